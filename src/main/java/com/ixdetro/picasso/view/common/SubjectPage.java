/*
 * Builds a vertically scrolling page for one subject: a header with a cover image, description and
 * outbound links, then a divider, then one block per content unit fetched as JSON from the request
 * URL. The constructor stores the bean and URL, then calls initView. initView adds the container,
 * adds the header unless the bean lacks a thumbnail, adds a loading view and starts the request.
 * On success the loading view is removed and the units and a footer are appended. On failure the
 * loading view shows its failed state, and its buttons retry. Touch and fling callbacks separately
 * track drag and fling state through two shared flags.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.view.layout.FlowLayout;
import com.ixdetro.view.layout.GridLayout;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SubjectPage extends ScrollView implements View.OnClickListener {

    /**
     * Interval in milliseconds between scroll position checks while a fling settles.
     */
    private static final int DELAY_MILLIS = 100;
    private Runnable mScrollChecker;
    /**
     * Scroll offset seen at the last check, compared with the current one by mScrollChecker.
     */
    private int mPreviousPosition;
    private MyOnScrollListener myOnScrollListener;
    /**
     * Set while a finger drag is under way; cleared on up, on cancel, or when a fling begins.
     */
    private boolean moveHasStarted = false;
    /**
     * True from fling start until mScrollChecker sees the position hold still.
     */
    private boolean flingStarted = false;
    private LinearLayout mLinearLayout;
    private String mRequestURL;
    private SubjectBean mSubjectBean;
    private List<UnitBean> mBeans;
    private View mLoadingView;
    private LayoutInflater inflater;
    private MediaPlayer mPlayer;
    private View contentView;
    private View footView;
    /**
     * True when the passed bean has no thumbnail URL; the header is then built from the server's
     * detail object after the response arrives, not in initView.
     */
    private boolean mNeedUpdate;

    public SubjectPage(Context context) {
        super(context);
    }

    public SubjectPage(Context context, SubjectBean bean, String url) {
        super(context);
        // Returning false leaves each event to the normal ScrollView handling; the listener only
        // updates moveHasStarted.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        moveHasStarted = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!moveHasStarted) {
                            moveHasStarted = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        moveHasStarted = false;
                        break;
                }
                return false;
            }
        });
        // The anonymous type makes this call resolve to the MyOnScrollListener overload, so it
        // sets myOnScrollListener, which fling and mScrollChecker call.
        setOnScrollListener(new MyOnScrollListener() {

            @Override
            public void onScrollStopped() {
                flingStarted = false;
            }

            @Override
            public void onScrollStarted() {
                flingStarted = true;
                moveHasStarted = false;
            }
        });
        // polls the scroll position until it stops changing after a fling
        mScrollChecker = new Runnable() {
            public void run() {
                int position = getScrollY();
                // Equal readings mean no movement within the last interval: a stored 340 and a
                // current 340 ends polling and reports the stop, while 340 then 512 stores 512 and
                // checks again 100 ms later.
                if (mPreviousPosition - position == 0) {
                    myOnScrollListener.onScrollStopped();
                    removeCallbacks(mScrollChecker);
                } else {
                    mPreviousPosition = getScrollY();
                    postDelayed(mScrollChecker, DELAY_MILLIS);
                }
            }
        };
        inflater = LayoutInflater.from(getContext());
        mSubjectBean = bean;
        if (TextUtils.isEmpty(bean.thumbURL)) {
            mNeedUpdate = true;
        }
        mRequestURL = url;
        mBeans = new ArrayList<>();
        // Must run last, since initView may build the header from the bean and starts the request
        // with the URL.
        initView();
    }

    private void initView() {
        mLinearLayout = new LinearLayout(getContext());
        // -1 and -1 are MATCH_PARENT for width and height.
        FrameLayout.LayoutParams mLinearLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        mLinearLayout.setLayoutParams(mLinearLayoutParams);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(mLinearLayout);
        // With a known thumbnail the header goes in now; otherwise onSuccess builds it from the
        // fetched bean.
        if (!mNeedUpdate)
            initHeadView();
        initLoadingView();
        // The loading view is in place before the request, so the callbacks can update its state.
        requestData();
    }

    public void initHeadView() {
        View headView = inflater.inflate(R.layout.subject_fragment_head, null, false);
        ImageView subjectHeadImage = headView.findViewById(R.id.subject_head_img);
        // Cover height is the screen width divided by the aspect ratio; for example, 1080 px wide
        // with a ratio of 2 gives 540 px.
        int height = (int) (DeviceUtil.getDisplayW(getContext()) / Const.PARAMS.SUBJECT_COVER_ASPECTRATIO);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, height);
        subjectHeadImage.setLayoutParams(lp);
        TextView subjectDesc = headView.findViewById(R.id.subject_head_desc);
        subjectDesc.setText(mSubjectBean.desc);
        GlideUtil.loadImage(getContext(), mSubjectBean.thumbURL, subjectHeadImage);
        LogUtil.e(this, "subjectThumbURL", "url=" + mSubjectBean.thumbURL);

        // Links are laid out as a flow; without any, the links label is hidden.
        if (mSubjectBean.links != null && mSubjectBean.links.size() > 0) {
            FlowLayout linkLayout = headView.findViewById(R.id.subject_head_outlink_layout);
            LinkBean.createLinkLayout(getContext(), linkLayout, mSubjectBean.links);
        } else {
            headView.findViewById(R.id.subject_head_outlink_tag).setVisibility(View.GONE);
        }

        // Index 0 keeps the header on top even when it is added after the loading view, as on the
        // deferred path; the 5 dp divider follows at index 1.
        mLinearLayout.addView(headView, 0);
        View blankview = new View(getContext());
        LinearLayout.LayoutParams blcLaytParams;
        blcLaytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(getContext(), 5));
        blankview.setLayoutParams(blcLaytParams);
        blankview.setBackgroundColor(getResources().getColor(R.color.bg_content));
        mLinearLayout.addView(blankview, 1);
    }

    private void initLoadingView() {
        // Created once, so the retry listeners below are attached only on that first creation.
        if (mLoadingView == null) {
            mLoadingView = LoadingViewManager.createLoadingView(getContext());
            // Retry resets the view to its loading state and reissues the same request.
            mLoadingView.findViewById(R.id.loading_failed_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
                    requestData();
                }
            });
            mLoadingView.findViewById(R.id.network_disconnection_btn)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With a connection it retries like the button above; without one it
                            // opens the system settings screen.
                            if (NetUtil.hasConnection(getContext())) {
                                LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
                                requestData();
                            } else {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                getContext().startActivity(intent);
                            }
                        }
                    });
        }
        // Appended after the header and divider when they are present.
        mLinearLayout.addView(mLoadingView);
    }

    private void requestData() {
        HttpClientSingleton.getInstance().get(getContext(), mRequestURL, new JsonHttpResponseHandler<List<UnitBean>>() {
            @Override
            protected List<UnitBean> parseResponse(String response) throws Throwable {
                List<UnitBean> beans = new ArrayList<>();
                try {
                    beans.addAll(UnitBean.getMetaInfo().getItemListFromJson(response, "res", "subject"));
                    // On the deferred path the subject bean is replaced by the "detail" object, so
                    // initHeadView can use its thumbnail, description and links.
                    if (mNeedUpdate)
                        mSubjectBean = (SubjectBean) SubjectBean.getMetaInfo().getItemFromJson(response, "res", "detail");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.i(SubjectPage.this, "UnitBeans size = " + beans.size());
                return beans;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<UnitBean> response) {
                // Built before the units are appended and inserted at index 0, so it stays on top.
                if (mNeedUpdate)
                    initHeadView();
                LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Success);
                mLoadingView.setVisibility(GONE);
                // Removed from the layout, not just hidden, so the units follow the header
                // directly.
                mLinearLayout.removeView(mLoadingView);
                if (response != null) {
                    // The results are appended to mBeans, and the whole list is then rendered.
                    mBeans.addAll(response);
                    initUnitView(mBeans);
                } else {
                    LogUtil.e(SubjectPage.this, "UnitBeans is null");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<UnitBean> errorResponse) {
                throwable.printStackTrace();
                // The loading view stays in place showing its failed state, where the retry
                // buttons are.
                LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Failed);
                // The analytics report is wrapped so its own errors do not escape the callback.
                try {
                    AnalysisUtil.AnalysisHttpException(getContext(), "json_error", mRequestURL, statusCode, throwable.getClass().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initUnitView(final List<UnitBean> beans) {
        // Unit positions start at 2 and advance only for units with non-null contentMetaInfo: with
        // three units where the second has none, the first and third get 2 and 3.
        int i = 2;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (UnitBean bn : beans) {
            if (bn.contentMetaInfo != null) {
                addUnit(inflater, bn, i, bn.contentMetaInfo.columns);
                i++;
            }
        }
        // The footer is created once and removed before being re-added, so it always ends the
        // list.
        if (footView == null) {
            footView = new View(getContext());
            LinearLayout.LayoutParams footViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DeviceUtil.dip2px(getContext(), 20));
            footView.setLayoutParams(footViewLayoutParams);
            footView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_content));
        }
        mLinearLayout.removeView(footView);
        mLinearLayout.addView(footView);

    }


    private void addUnit(LayoutInflater inflater, UnitBean unit, int position, int cols) {
        // Units with empty contents produce no view, though initUnitView still advances the
        // position for them.
        if (!unit.contents.isEmpty()) {
            unit.hasMore = false;
            View unitView = UnitBean.getMetaInfo().createHomeItemView(inflater, position, unit);
            unitView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_content));
            // The holder fills the inflated view from the unit; the title size, padding and grid
            // placement are then overridden here.
            ItemViewHolder<UnitBean> viewHolder = UnitBean.getMetaInfo().createHomeItemViewHolder(unitView, position, unit);
            viewHolder.updateView(getContext(), position, unit);
            int padding = getResources().getDimensionPixelSize(R.dimen.home_unit_margin);
            unitView.setPadding(padding, 0, padding, 0);
            TextView tv = unitView.findViewById(R.id.unit_title);
            tv.setTextSize(17);
            GridLayout itemGrid = unitView.findViewById(R.id.unit_grid);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the grid sits 8 dp below
            // the title.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.unit_title);
            layoutParams.topMargin = DeviceUtil.dip2px(getContext(), 8);
            itemGrid.setLayoutParams(layoutParams);
            mLinearLayout.addView(unitView);
            unitView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_content));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops playback only if it is running, then releases the player and drops the reference.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Receives raw scroll offsets; it is set through the OnScrollListener overload of
     * setOnScrollListener.
     */
    public interface OnScrollListener {
        void onScrollChanged(int x, int y);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        contentView = this.getChildAt(0);
        if (contentView != null && contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {

        }
        // Forwards the new horizontal and vertical offsets when a listener is set.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(l, t);
        }
    }

    private OnScrollListener mOnScrollListener;

    @Override
    public void onClick(View v) {
        // The view's tag carries the URL; a view with an empty or missing tag does nothing.
        String linkUrl = (String) v.getTag();
        if (!TextUtils.isEmpty(linkUrl)) {
            WebActivity.launch(getContext(), linkUrl);
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    /**
     * Starts the fling, then, if a fling listener is set, reports the start and begins polling for
     * the end.
     */
    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        if (null != myOnScrollListener) {
            myOnScrollListener.onScrollStarted();
            post(mScrollChecker);
        }
    }

    public void setOnScrollListener(MyOnScrollListener l) {
        myOnScrollListener = l;
    }

    /**
     * onScrollStarted is called from fling, and onScrollStopped from mScrollChecker.
     */
    public interface MyOnScrollListener {

        /**
         * when the scroll view's fling has stopped
         */
        void onScrollStopped();

        /**
         * when the scroll view's fling has started
         */
        void onScrollStarted();
    }

}
