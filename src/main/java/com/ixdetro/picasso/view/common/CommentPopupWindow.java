/*
 * Shows a bottom popup with actions on one comment: reply, up-vote, a row of titles to award to
 * the comment's author, and a help link. A single static instance is reused while calls come from
 * the same context and is rebuilt when the context object changes; reuse only refreshes the
 * listener, comment, list holder and UI. Every action is reported to an OnCommendOpListener, and
 * the up-vote action passes both the popup's and the list item's views so both can be updated.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.CommentTitleAdapter;
import com.ixdetro.picasso.model.adapter.common.DetailAdapter;
import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

import java.util.List;

public class CommentPopupWindow {

    private List<TitleBean> mTitleBeans;
    private CommentTitleAdapter mAdapter;

    /**
     * Shared instance for the whole process, paired with oldContext to decide between reuse and
     * rebuilding.
     */
    private static CommentPopupWindow mCommentPopupWindow;
    private static Context oldContext;

    private static CommentPopupWindow getInstance() {
        return mCommentPopupWindow;
    }

    /**
     * Contexts are compared by reference, so a new activity gets a new popup; height is used only
     * when building, so a later call from the same context keeps the first height.
     */
    public static void show(View view, OnCommendOpListener onCommendOpListener, CommentBean commentBean, DetailAdapter.ViewItemHolder viewItemHolder,int height) {
        if (mCommentPopupWindow == null || oldContext != view.getContext()) {
            mCommentPopupWindow = new CommentPopupWindow(view.getContext(), onCommendOpListener, commentBean, viewItemHolder,height);

            oldContext = view.getContext();
        } else {
            mCommentPopupWindow.update(view.getContext(), onCommendOpListener, commentBean, viewItemHolder);
        }
        mCommentPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns false when no popup has been created yet.
     */
    public static boolean dismiss() {
        return getInstance() == null ? false : getInstance().dismissPop();
    }

    // 上下文
    private Context mContext;
    /**
     * Built once per instance with full width (-1, MATCH_PARENT) and the given height, without
     * focus.
     */
    private PopupWindow mPopupWindow;
    private RecyclerView titleRecyclerView;
    private RelativeLayout recomment, upcomment;
    private TextView sendText;
    private ImageView recommentIcon, upcommentIcon;
    private TextView recommentText, upcommentText;
    private View help,shadow;

    private void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Returns true only when the popup was showing and was dismissed here; any exception or error
     * is printed and gives false.
     */
    private boolean dismissPop() {
        try{
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Swaps in the new listener, comment and holder before redrawing, so clicks afterwards act on
     * the new comment; failures in updateUI are printed and logged to Crashlytics rather than
     * thrown.
     */
    private void update(Context context, OnCommendOpListener onCommendOpListener, CommentBean commentBean, DetailAdapter.ViewItemHolder viewItemHolder) {
        this.mContext = context;
        mOnCommendOpListener = onCommendOpListener;
        mCommentBean = commentBean;
        mViewItemHolder = viewItemHolder;
        try {
            updateUI();
        }catch (Exception e){
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }catch (Error e){
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    /**
     * Needs mCommentBean with a non-null user and name, plus the views from createPopupWindowView;
     * the up icon reflects isup and the count shows size.
     */
    private void updateUI() {

        if (mCommentBean.isup) {
            upcommentIcon.setImageResource(R.drawable.detail_comment_op_up_selected);
        } else {
            upcommentIcon.setImageResource(R.drawable.detail_comment_op_up_normal);
        }
        upcommentText.setText(mCommentBean.size + "");

        sendText.setText(Html.fromHtml("赐予 <font color='#666666'>"+mCommentBean.userBean.name.trim()+"</font> 称号"));

        // Title beans are reloaded on every update, and the item click reads the current
        // mTitleBeans and mCommentBean fields, so a tap uses the latest comment's author.
        mTitleBeans=TitleBean.getTitleBeans(mContext);
        // The adapter is created and attached once per popup; later updates only give it the new
        // context and refresh it.
        if(mAdapter==null) {
            mAdapter=new CommentTitleAdapter(mContext, mTitleBeans);
            mAdapter.setOnItemClickListener(new CommentTitleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if(mOnCommendOpListener!=null) {
                        mOnCommendOpListener.onSendTitle(view,mTitleBeans.get(position),mCommentBean.userBean);
                    }
                }
            });
            titleRecyclerView.setAdapter(mAdapter);
        }else{
            mAdapter.setContext(mContext);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fields are set before createPopupWindowView because that method calls updateUI, which reads
     * the comment and context.
     */
    private CommentPopupWindow(Context context, OnCommendOpListener onCommendOpListener, CommentBean commentBean, DetailAdapter.ViewItemHolder viewItemHolder,int height) {
        super();
        mContext = context;
        mOnCommendOpListener = onCommendOpListener;
        mCommentBean = commentBean;
        mViewItemHolder = viewItemHolder;
        // 获取自定义布局文件
        View view = createPopupWindowView(context);
        // 创建弹出窗口对象
        mPopupWindow = new PopupWindow(view, -1, height, false);

        // Outside touches reach the popup so it can be dismissed by tapping outside.
        mPopupWindow.setOutsideTouchable(true);

    /*
     * 一下两部分是用来设置点击窗口之外，窗口消失用的。缺一不可。
     * 不同API对背景Drawable的实现有不同的实现
     */
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * All three action views share this listener; nothing happens when no op listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnCommendOpListener != null) {
                switch (v.getId()) {
                    case R.id.detail_comment_op_recomment_rl:
                        // Reply closes the popup before notifying, so the reply UI is not covered.
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        mOnCommendOpListener.onReply(v, mCommentBean);
                        break;
                    case R.id.detail_comment_op_up_rl:
                        mOnCommendOpListener.onUpComment(v, upcommentIcon, upcommentText, mViewItemHolder.upImg, mViewItemHolder.upTv, mCommentBean);
                        break;
                    case R.id.detail_comment_op_help_iv:
                        String uid = mCommentBean.userBean.id;
                        // The help page opens only when the comment's author has a non-empty id.
                        if(!TextUtils.isEmpty(uid)) {
                            WebActivity.launch(v.getContext(), UrlUtil.getUserTitle(uid), true, true);
                        }
                        break;
                }
            }
        }
    };
    private CommentBean mCommentBean;
    private DetailAdapter.ViewItemHolder mViewItemHolder;
    private OnCommendOpListener mOnCommendOpListener;

    /**
     * Callbacks for the popup's actions; onUpComment receives the popup's up icon and count and
     * the list item's as well.
     */
    public interface OnCommendOpListener {
        void onSendTitle(View v, TitleBean titleBean, UserBean userBean);

        void onReply(View v, CommentBean commentBean);

        void onUpComment(View v, ImageView upcommentIcon, TextView upcommentText, ImageView up_img, TextView up_tv, CommentBean commentBean);
    }

    /**
     * 创建 弹出窗显示的View
     *
     * @param context 上下文
     */
    private View createPopupWindowView(Context context) {
        // Inflates the layout once, keeps the views later calls update, and wires the click
        // handlers.
        View view = View.inflate(context, R.layout.detail_comment_op, null);
        shadow=(View)view.findViewById(R.id.shadow);
        recomment = (RelativeLayout) view.findViewById(R.id.detail_comment_op_recomment_rl);
        upcomment = (RelativeLayout) view.findViewById(R.id.detail_comment_op_up_rl);

        sendText = (TextView) view.findViewById(R.id.detail_comment_op_two_tv);

        // Reply and up-vote share the same inner layout, so their icon and text are looked up
        // inside each row rather than from the root view.
        recommentIcon = (ImageView) recomment.findViewById(R.id.detail_header_menu_icon_iv);
        recommentText = (TextView) recomment.findViewById(R.id.detail_header_menu_text_tv);
        upcommentIcon = (ImageView) upcomment.findViewById(R.id.detail_header_menu_icon_iv);
        upcommentText = (TextView) upcomment.findViewById(R.id.detail_header_menu_text_tv);
        help = (View) view.findViewById(R.id.detail_comment_op_help_iv);

        recommentIcon.setImageResource(R.drawable.detail_comment_replay);
        recommentText.setText(R.string.reply);

        titleRecyclerView = (RecyclerView) view.findViewById(R.id.detail_comment_op_title_rv);
        // The title row scrolls horizontally, and its height is fixed at 70dp converted to pixels
        // whatever the content, while the width takes the given spec.
        titleRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                setMeasuredDimension(widthSpec, DeviceUtil.dip2px(mContext, 70));
            }
        });

        help.setOnClickListener(clickListener);
        recomment.setOnClickListener(clickListener);
        upcomment.setOnClickListener(clickListener);
        // A tap on the shadow area dismisses the popup without notifying the listener.
        shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        try {
            updateUI();
        }catch (Exception e){
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }catch (Error e){
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
        return view;
    }

}
