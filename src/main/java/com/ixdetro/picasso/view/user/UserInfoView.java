/*
 * Draws a user's profile header: name, avatar, gender icon, five stat counters, signature, VIP
 * panels, an arrival label, and up to three medal and three title icons. After inflation, initView
 * caches the child views and registers this view as click handler on ten of them. onClick maps the
 * clicked id to one OnItemClickListener callback and drops taps while no listener is set. setUser
 * stores a bean and calls updateUI, which rebuilds all content from it. The remaining public
 * methods let a host hide or relabel parts when showing its own profile versus someone else's.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.ArrivalManager;
import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.util.TimeUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;
import com.ms.square.android.expandabletextview.ExpandableTextView;

public class UserInfoView extends RelativeLayout implements View.OnClickListener{
    private final String tag = "UserInfoView";
    private TextView mNameTv;
    private ImageView mAvatarIv;
    private ImageView mSexIv;
    private TextView mLevelTv, mFansTv, mFollowTv, mScoreTv, mActiveTv, mVisitTv;
    private View mHelpView, mRankListView, mMedalView, mHonorView, mUserInfoEditView;
    private ExpandableTextView mSignExTv;
    private TextView mUserArrivalTv;
    private View mUserArrivalLL;
    private LinearLayout mMedalLL, mTitleLL;
    private TextView mMedalTitleTv, mTitleTitleTv;
    private View mOpenVipViewRl, mOpenVipView;
    private View mVipRl;
    private TextView mVipEndTimeTv;
    private View mContinueVipView;
    private ImageView mVipIcon;

    /**
     * Set by setOnItemClickListener; while null, onClick only logs and ignores taps.
     */
    private OnItemClickListener mListener;
    /**
     * Bean last given to setUser; updateUI draws from it and stops early when it is null.
     */
    private UserBean mItem;

    public UserInfoView(Context context) {
        super(context);
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();

    }

    private void initView(){
        mNameTv = (TextView) findViewById(R.id.user_info_name_tv);
        mAvatarIv = (ImageView) findViewById(R.id.user_info_avatar_iv);
        mSexIv = (ImageView) findViewById(R.id.user_head_image_sex_iv);
        mLevelTv = (TextView) findViewById(R.id.user_info_level_tv);
        // The level label starts hidden; updateUI shows it only when the bean has a non-empty
        // level.
        mLevelTv.setVisibility(View.GONE);
        mVipIcon = (ImageView) findViewById(R.id.user_info_vip_iv);
        mRankListView = findViewById(R.id.user_rank_list_rl);
        mHelpView = findViewById(R.id.user_help_rl);
        mUserInfoEditView = findViewById(R.id.user_info_edit_iv);

        mActiveTv = (TextView) findViewById(R.id.user_active_total_tv);
        mScoreTv = (TextView) findViewById(R.id.user_score_total_tv);
        mVisitTv = (TextView) findViewById(R.id.user_visit_total_tv);
        mFansTv = (TextView) findViewById(R.id.user_fans_total_tv);
        mFollowTv = (TextView) findViewById(R.id.user_follow_total_tv);

        mSignExTv = (ExpandableTextView) findViewById(R.id.user_info_sign_expand_text_view);


        mUserArrivalTv = (TextView)findViewById(R.id.user_info_arrival_tv);
        mUserArrivalLL = findViewById(R.id.user_info_arrival_ll);

        mMedalLL = (LinearLayout)findViewById(R.id.user_medal_list_ll);
        mTitleLL = (LinearLayout)findViewById(R.id.user_honor_list_ll);

        mMedalView = findViewById(R.id.user_medal_rl);
        mHonorView = findViewById(R.id.user_honor_rl);

        mMedalTitleTv = (TextView)findViewById(R.id.user_medal_title_tv);
        mTitleTitleTv = (TextView)findViewById(R.id.user_honor_title_tv);

        mOpenVipViewRl = findViewById(R.id.user_info_open_vip_rl);
        mOpenVipView = findViewById(R.id.user_info_open_vip_tv);

        mVipRl = findViewById(R.id.user_info_vip_rl);
        mVipEndTimeTv = (TextView)findViewById(R.id.user_vip_endtime_tv);
        mContinueVipView = findViewById(R.id.user_vip_continue_tv);


        // Each view here routes to onClick, which dispatches by id. A view added here also needs a
        // matching case there, or its taps produce no callback.
        mMedalView.setOnClickListener(this);
        mHonorView.setOnClickListener(this);
        mRankListView.setOnClickListener(this);
        mUserInfoEditView.setOnClickListener(this);
        mHelpView.setOnClickListener(this);
        mUserArrivalTv.setOnClickListener(this);
        mFollowTv.setOnClickListener(this);
        mFansTv.setOnClickListener(this);
        mOpenVipView.setOnClickListener(this);
        mContinueVipView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        LogUtil.i(tag, "on click");
        if(mListener == null){
            LogUtil.i(tag, "listener null");
            return;
        }

        // Ids not listed below produce no callback.
        switch (view.getId()){
            case R.id.user_rank_list_rl:
                mListener.onRankClick(view);
                break;
            case R.id.user_help_rl:
                mListener.onHelpClick(view);
                break;
            case R.id.user_info_edit_iv:
                mListener.onSetClick(view);
                break;
            case R.id.user_follow_total_tv:
                mListener.onFollowClick(view);
                break;
            case R.id.user_fans_total_tv:
                mListener.onFansClick(view);
                break;
            case R.id.user_info_arrival_tv:
                // The header itself is passed along so the handler can act on it, not only on the
                // tapped label.
                mListener.onArrivalClick(view, this);
                break;
            case R.id.user_medal_rl:
                mListener.onMedalClick(view);
                break;
            case R.id.user_honor_rl:
                mListener.onTitleClick(view);
                break;
            case R.id.user_info_open_vip_tv:
                mListener.onOpenVipClick(view);
                break;
            case R.id.user_vip_continue_tv:
                mListener.onContinueVipClick(view);
                break;
        }
    }

    /**
     * The icon rows are cleared first, so a null bean leaves them empty instead of showing the
     * previous user's icons.
     */
    public void updateUI(){
        mMedalLL.removeAllViews();
        mTitleLL.removeAllViews();

        if(mItem == null){
            return;
        }

        // The arrival label switches between two strings depending on whether an arrival was
        // recorded today.
        if(ArrivalManager.isArrivaledToday(getContext())){
            mUserArrivalTv.setText(getResources().getString(R.string.arrival_today_text));
        }else{
            mUserArrivalTv.setText(getResources().getString(R.string.arrival_text));
        }

        // The open and renew VIP panels appear only when someone is logged in, the bean's id
        // matches the logged-in uid (ignoring case), and online config enables VIP. Otherwise both
        // panels are hidden and only the icon reflects the bean's isVip. For example, viewing
        // another user who is VIP shows the icon but no panel.
        if(UserUtil.isLogin() && mItem.id.equalsIgnoreCase(UserUtil.getInstance().getUid())
                && UmengOnlineUtil.isOpenVip(getContext())){
            // This global flag describes the logged-in user, not the bean's isVip field.
            if(Const.PARAMS.IS_VIP){
                mVipIcon.setVisibility(View.VISIBLE);
                mOpenVipViewRl.setVisibility(View.GONE);
                mVipRl.setVisibility(View.VISIBLE);

                String endTime = VipManager.getEndTimeLocal(getContext());
                // The stored end time is reformatted as yyyy-MM-dd and shown after a short prefix.
                mVipEndTimeTv.setText("至" + TimeUtil.createTimeFormat("yyyy-MM-dd", endTime));
            }else{
                mVipIcon.setVisibility(View.GONE);
                mOpenVipViewRl.setVisibility(View.VISIBLE);
                mVipRl.setVisibility(View.GONE);
            }
        }else{
            hintVipInfo();
            if(mItem.isVip){
                mVipIcon.setVisibility(View.VISIBLE);
            }else{
                mVipIcon.setVisibility(View.GONE);
            }
        }

        GlideUtil.loadImageShape(getContext(), mItem.avatar, mAvatarIv, 1, DeviceUtil.dip2px(getContext(), 2.0F));

        mNameTv.setText("" + mItem.name);

        // Each counter shows two lines through Html.fromHtml: the bold black number over a grey
        // label from resources. For example, rank 12 shows "12" above the pt label. Note that this
        // counter shows rank, not an activity field.
        mActiveTv.setText(Html.fromHtml("<font color='#000000'><b>" + mItem.rank + "</b></font>" + "<br/><font color='#bababa'>" + this.getContext().getResources().getString(R.string.user_pt) + "</font>"));
        mScoreTv.setText(Html.fromHtml("<font color='#000000'><b>" + mItem.score + "</b></font>" + "<br/><font color='#bababa'>" + this.getContext().getResources().getString(R.string.user_score) + "</font>"));
        mVisitTv.setText(Html.fromHtml("<font color='#000000'><b>" + mItem.visit + "</b></font>" + "<br/><font color='#bababa'>" + this.getContext().getResources().getString(R.string.user_visit) + "</font>"));
        mFansTv.setText(Html.fromHtml("<font color='#000000'><b>" + mItem.follower + "</b></font>" + "<br/><font color='#bababa'>" + this.getContext().getResources().getString(R.string.user_fans) + "</font>"));
        mFollowTv.setText(Html.fromHtml("<font color='#000000'><b>" + mItem.follow + "</b></font>" + "<br/><font color='#bababa'>" + this.getContext().getResources().getString(R.string.user_follow) + "</font>"));
        if(TextUtils.isEmpty(mItem.level)){
            mLevelTv.setText("");
            mLevelTv.setVisibility(View.GONE);
        }else{
            mLevelTv.setText("" + mItem.level);
            mLevelTv.setVisibility(View.VISIBLE);
        }

        // The signature is trimmed and replaced by the default string when null or blank. It then
        // gets a label prefix and is handed to the expandable text view.
        String signStr = mItem.desc;
        if(signStr != null){
            signStr = signStr.trim();
        }
        if(TextUtils.isEmpty(signStr)){
            signStr = getResources().getString(R.string.user_default_sign);
        }
        signStr = "签名："+signStr;
        mSignExTv.resetView(signStr, -2);

        // Gender "0" selects the male drawable and "1" the female one; any other value hides the
        // icon.
        if (mItem.gender.equals("0")) {
            mSexIv.setBackgroundResource(R.drawable.user_sex_male);
        } else if (mItem.gender.equals("1")) {
            mSexIv.setBackgroundResource(R.drawable.user_sex_female);
        } else {
            mSexIv.setVisibility(GONE);
        }

        //设置勋章和头衔
        int iconSize = DeviceUtil.dip2px(getContext(), 35.0F);
        // With the 35dp icon size above and this margin on each side, each icon takes 45dp of row
        // width.
        int iconMarginSize = DeviceUtil.dip2px(getContext(), 5.0F);
        mMedalLL.removeAllViews();
        int medalSize = 0;
        // At most three medals are shown: five medals give three icons, two give two, and none
        // gives the placeholder text below.
        if(mItem.medalBeans.size() <= 3){
            medalSize = mItem.medalBeans.size();
        }else{
            medalSize = 3;
        }
        for(int i = 0; i < medalSize; i++){
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
            lp.setMargins(iconMarginSize, 0, iconMarginSize, 0);
            iv.setLayoutParams(lp);
            GlideUtil.loadImage(getContext(), mItem.medalBeans.get(i).iconUrl, iv);

            mMedalLL.addView(iv);
        }
        if(medalSize == 0){
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setSingleLine(true);
            tv.setLines(1);
            tv.setText(getResources().getString(R.string.medal_none));
            tv.setTextColor(getResources().getColor(R.color.text_desc));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            mMedalLL.addView(tv);
        }

        mTitleLL.removeAllViews();
        int titleSize = 0;
        // Titles follow the same cap of three and the same placeholder rule as medals.
        if(mItem.titleBeans.size() <= 3){
            titleSize = mItem.titleBeans.size();
        }else{
            titleSize = 3;
        }
        for(int i = 0; i < titleSize; i++){
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
            lp.setMargins(iconMarginSize, 0, iconMarginSize, 0);
            iv.setLayoutParams(lp);
            GlideUtil.loadImage(getContext(), mItem.titleBeans.get(i).iconUrl, iv);

            mTitleLL.addView(iv);
        }
        if(titleSize == 0){
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setSingleLine(true);
            tv.setLines(1);
            tv.setText(getResources().getString(R.string.title_none));
            tv.setTextColor(getResources().getColor(R.color.text_desc));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            mTitleLL.addView(tv);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    /**
     * Hides both VIP panels. The null checks let it run before inflation has assigned the views.
     */
    public void hintVipInfo(){
        if(mVipRl != null){
            mVipRl.setVisibility(View.GONE);
        }
        if(mOpenVipViewRl != null){
            mOpenVipViewRl.setVisibility(View.GONE);
        }
    }

    /**
     * Renders at once, so it must be called after inflation because updateUI uses the views found
     * in initView.
     */
    public void setUser(UserBean bean){
        mItem = bean;
        updateUI();
    }

    /**
     * This container is not cached by initView; it is looked up on each call, and the null check
     * allows layouts without it.
     */
    public void hideTopView(){
        if(findViewById(R.id.user_rank_set_rl) != null){
            findViewById(R.id.user_rank_set_rl).setVisibility(View.GONE);
        }
    }

    /**
     * Picks the medal and title headings for one's own profile or for another user's.
     */
    public void resetMedalTitleText(boolean isMine){
        if(isMine){
            mMedalTitleTv.setText(getResources().getString(R.string.user_medal));
            mTitleTitleTv.setText(getResources().getString(R.string.user_title));
        }else{
            mMedalTitleTv.setText(getResources().getString(R.string.user_other_medal));
            mTitleTitleTv.setText(getResources().getString(R.string.user_other_title));
        }
    }

    public void hideInfoEditView(){
        mUserInfoEditView.setVisibility(GONE);
    }

    /**
     * Toggles the whole arrival row, not just its label.
     */
    public void hideArrivalView(boolean hide){
        if(hide){
            mUserArrivalLL.setVisibility(GONE);
        }else{
            mUserArrivalLL.setVisibility(VISIBLE);
        }
    }

    /**
     * The next updateUI overwrites this text with the today/not-today string.
     */
    public void setArrivalText(CharSequence text){
        mUserArrivalTv.setText(text);
    }

    /**
     * One callback per clickable view in the header; only the arrival callback also receives the
     * header itself.
     */
    public interface OnItemClickListener{
        public void onMedalClick(View view);
        public void onTitleClick(View view);
        public void onSetClick(View view);
        public void onRankClick(View view);
        public void onHelpClick(View view);
        public void onArrivalClick(View view, UserInfoView userInfoView);
        public void onFollowClick(View view);
        public void onFansClick(View view);
        public void onOpenVipClick(View view);
        public void onContinueVipClick(View view);
    }
}
