/*
 * Shows how many more points an item costs, lets the user earn them from a score-wall list, and
 * lets them spend them. The LwBean arrives in the Intent under Key_Bean and is read in onCreate
 * before any view is filled. updateData writes the item name and cost. updateScore rewrites the
 * held and still-needed lines each time SWScoreManager reports a change through the registered
 * listener. The download button compares the cost with the current total and either shows a toast
 * or sets LwDetailBottomBar.USESCORE and finishes.
 */
package com.ixdetro.picasso.view.scroewall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.scorewall.SWListBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.livewallpaper.LwDetailBottomBar;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class SWMoreScoreActivity extends GeneralActivity {
    private static final String Key_Bean = "key_sw_bean";
    
    /**
     * The item travels as a Serializable extra, so LwBean must be serializable; onCreate reads it
     * back with the same key.
     */
    public static void launch(Context context, LwBean item){
        Bundle bundle = new Bundle();
        bundle.putSerializable(Key_Bean, item);
        Intent intent = new Intent(context, SWMoreScoreActivity.class);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    private LwBean mItem;
    
    private LinearLayout rootView;
    private View mBack;
    private TextView mTitle;

    private TextView mAppName;
    private TextView mAppScore;
    private TextView mHasScore;
    private TextView mNeedScore;
    private View mDownload;
    
    private SWMoreScorePage mPage;
    
    private SWLocalScoreActivity.NotifyScoreChangeListener mNotifyScoreChangeListener = new SWLocalScoreActivity.NotifyScoreChangeListener() {
        @Override
        public void onChange() {
            updateScore();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Read before setContentView and initView, because the download click handler and
        // updateData both dereference mItem.
        mItem = (LwBean)getIntent().getExtras().getSerializable(Key_Bean);
        
        setContentView(R.layout.sw_morescore_activity);
        initView();
        initSWMoreScorePage();
        updateData(mItem);
    }

    private void initView() {
        rootView = (LinearLayout)findViewById(R.id.root_layout);
        mBack = findViewById(R.id.back_layout);
        mTitle = (TextView) findViewById(R.id.title);

        mAppName = (TextView) findViewById(R.id.sw_app_name);
        mAppScore = (TextView) findViewById(R.id.sw_app_score);
        mDownload = findViewById(R.id.sw_app_download);
        mHasScore = (TextView) findViewById(R.id.sw_has_score);
        mNeedScore = (TextView) findViewById(R.id.sw_need_score);

        mTitle.setText(getResources().getString(R.string.sw_more_score));
        
        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        mDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocks the exchange while the cost exceeds the total. A cost of 100 with a total
                // of 80 gives 20 > 0, so the toast shows; a total of 100 or more lets it through.
                if (mItem.score - SWScoreManager.getLocalScore().totalScore > 0) {
                    ToastUtil.showToast(v.getContext(), "积分不足无法兑换，请继续获取积分");
                    return;
                }
                // The exchange is signalled through the static flag on LwDetailBottomBar rather
                // than through an activity result.
                LwDetailBottomBar.USESCORE = true;
                finish();
            }
        });
        SWScoreManager.addNotifyScoreChangeListener(mNotifyScoreChangeListener);
    }
    
    private void updateData(LwBean item) {
        mAppName.setText(item.name);
        mAppScore.setText(item.score + "积分");
        updateScore();
    }
    
    /**
     * Called from updateData and from the score listener; both lines are recomputed from
     * SWScoreManager on each call.
     */
    private void updateScore() {
        mHasScore.setText(Html.fromHtml(getLocalScoreStr()));
        mNeedScore.setText(Html.fromHtml(getNeedScoreStr()));
    }
    
    private String getLocalScoreStr(){
        return "已有:<font color=\"#2c9ae3\">" + SWScoreManager.getLocalScore().totalScore
                + "积分</font>";
    }
    private String getNeedScoreStr(){
        // The shortfall is clamped at zero for display: a cost of 100 with 150 held gives -50,
        // which is shown as 0.
        int score = mItem.score - SWScoreManager.getLocalScore().totalScore;
        return "还需:<font color=\"#f96565\">" + ((score > 0) ? score : 0)
                + "积分</font>";
    }
    
    private void initSWMoreScorePage() {
        mPage = (SWMoreScorePage)SWMoreScorePage.getFactory(
                SWListBean.getMetaInfo(),
                UrlUtil.getScoreWallUrl(CtxUtil.getUmengChannel(SWMoreScoreActivity.this),
                        CtxUtil.getVersionCode(SWMoreScoreActivity.this)), 30, "new").createPage(this,
                null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = DeviceUtil.dip2px(this, 10);
        layoutParams.rightMargin = layoutParams.leftMargin;
        mPage.setLayoutParams(layoutParams);
        mPage.setPadding(0, DeviceUtil.dip2px(this, 6), 0, 0);
        // addView appends the page after the children already in the XML root layout.
        rootView.addView(mPage);

        // Items are requested at once here, with no delay.
        mPage.requestItems();
    }
    
    public void onDestroy() {
        // This removal pairs with the registration in initView.
        SWScoreManager.removeNotifyScoreChangeListener(mNotifyScoreChangeListener);
        super.onDestroy();
    }
}
