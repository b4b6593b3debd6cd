/*
 * Opens a horizontally paged detail view over a list of items, centred on the one the user picked.
 * The static launch overloads all end in one method that drops null entries, cuts a window of up
 * to 21 items around the chosen one, moves the request's skip offset to the window's first item,
 * and passes everything in the Intent extras that onCreate reads back. When a loading flag is set,
 * the current item's full detail is fetched before initView builds the DetailPagerAdapter.
 * Listeners are static and shared by all instances, and onDestroy empties them. The
 * downloaded-count badge, one-time guides and the rate prompt are kept across visits through
 * PrefUtil.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.DetailPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.screenlocker.SlSettingActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.RateTLUtils;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

public class DetailActivity<T extends ItemBean> extends GeneralActivity implements ViewPager.OnPageChangeListener , View.OnClickListener{
    private static final String TAG = DetailActivity.class.getSimpleName();
    /**
     * Extra keys shared by launch, which writes them, and onCreate, which reads them back; the two
     * sides must stay in step.
     */
    private static final String KEY_REQUEST_URL="RequestURL";
    private static final String KEY_REQUEST_PARAMS="RequestParams";
    private static final String KEY_ITEMS="Items";
    private static final String KEY_ITEM_INDEX="ItemIndex";
    private static final String REQUEST_TYPE = "request_type";
    private static final String KEY_NEED_LOADING = "key_need_loading";
    private static final String PORTRAIT_GUIDE = "PORTRAIT_GUIDE";
    protected String mRequestURL;
    protected RequestParams mRequestParams;
    /**
     * Position of the chosen item inside mItems, the trimmed window, not inside the caller's full
     * list.
     */
    protected int mItemIndex;
    protected ItemMetaInfo<T> mMetaInfo;
    protected ArrayList<T> mItems;
    protected DetailViewPager mViewPager;

    protected DetailPagerAdapter<T> mAdapter;

    protected ArrayList<Integer> mAdPositions;
    
    protected AsyncHttpClient.HTTP_TYPE mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
    

    private RelativeLayout mBackLayout;
    private ImageButton mSearch, mUser;//right
    private TextView mTitleView;
    private TextView mLocalNum;
    private DownLoadFinishListener mDownLoadFinishListener;

    private boolean mNeedLoad;
    
    private boolean isShowRateDialog;
    private boolean isPauseForRate;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        long l = System.currentTimeMillis();
        Bundle mBundle = getIntent().getExtras();
        mRequestURL = mBundle.getString(KEY_REQUEST_URL);
        mRequestParams = (RequestParams)mBundle.getSerializable(KEY_REQUEST_PARAMS);
        mRequestType = (AsyncHttpClient.HTTP_TYPE) mBundle.getSerializable(DetailActivity.REQUEST_TYPE);
        mItems = mBundle.getParcelableArrayList(KEY_ITEMS);
        mItemIndex = mBundle.getInt(KEY_ITEM_INDEX);
        
        // Meta info from the caller wins; when launch was given none, it comes from the chosen
        // item itself.
        mMetaInfo = (ItemMetaInfo<T>)mBundle.getSerializable("MetaInfo");
        if (mMetaInfo == null) {
        	mMetaInfo = mItems.get(mItemIndex).metaInfo();
		}
        mNeedLoad = mBundle.getBoolean(KEY_NEED_LOADING);
        // Suffixing the key with the meta name gives each kind of item its own stored download
        // count. This must happen before initViewAndData, because initView resets the count under
        // this key.
        LOCAL_TIP_NUM = LOCAL_TIP_NUM + mMetaInfo.name;
        long l2 = System.currentTimeMillis();
        LogUtil.d(TAG, (l2-l) + "");
        setContentView(R.layout.detail_activity);
        initViewAndData();
        // Bumps the badge by one each time a download finishes and stores the new count. The catch
        // also covers a badge that initView has not yet found, while mLocalNum is still null
        // during loading.
        mDownLoadFinishListener = new DownLoadFinishListener() {
            @Override
            public void onFinish() {
                String text = mLocalNum.getText().toString();
                try {
                    int num = Integer.parseInt(text);
                    num++;
                    mLocalNum.setText(String.format("%s",num));
                    mLocalNum.setVisibility(View.VISIBLE);
                    PrefUtil.putInt(DetailActivity.this, LOCAL_TIP_NUM, num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        manualAnalysisPage();
        if(mMetaInfo != null && mMetaInfo.module.equalsIgnoreCase(PortraitWpBean.getMetaInfo().module)) {
            // The portrait guide shows only once: the flag is stored as soon as the cover is made
            // visible, not when it is tapped away.
            if (!PrefUtil.getBoolean(this, PORTRAIT_GUIDE, false)) {
                findViewById(R.id.portrait_cover_tv).setVisibility(View.VISIBLE);
                findViewById(R.id.portrait_cover_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                    }
                });
                PrefUtil.putBoolean(this, PORTRAIT_GUIDE, true);
            }
        }
        // Remembered so that onPause and onResume can tell when the user comes back from the rate
        // prompt.
        if(RateTLUtils.showRateDialog(this)){
        	isShowRateDialog = true;
        }
    }
    
    @Override
    public boolean autoAnalysisPage() {
        return false;
    }

    /**
     * Callbacks for pager motion: scroll fires while the pager is actually moving, and scrollIDLE
     * fires with the current position once it settles.
     */
    public static interface ViewPagerScrollIDLEListener {
        void scrollIDLE(int position);
        
        void scroll();
    }


    /**
     * Static, so every DetailActivity instance and everything registered here share one list, and
     * it outlives any one activity.
     */
    private static ArrayList<ViewPagerScrollIDLEListener> mIdleListeners  = new ArrayList<DetailActivity.ViewPagerScrollIDLEListener>();

    public static void addScrollIDLEListener(ViewPagerScrollIDLEListener listener) {
        mIdleListeners.add(listener);
    }

    public static void removeScrollIDLEListener(ViewPagerScrollIDLEListener listener) {
        mIdleListeners.remove(listener);
    }

    public static void notifyScrollIDLEListener(int position) {
        for (ViewPagerScrollIDLEListener listener : mIdleListeners) {
            listener.scrollIDLE(position);
        }
    }
    
    public static void notifyScrollListener() {
        for (ViewPagerScrollIDLEListener listener : mIdleListeners) {
            listener.scroll();
        }
    }

    /**
     * Number of items kept on each side of the chosen one; the window holds at most COUMT = 21
     * items.
     */
    private static final int COUMT_SIDE = 10;

    private static final int COUMT = COUMT_SIDE * 2 + 1;

    /**
     * Shorthand for a GET request without loading.
     */
    public static <T extends ItemBean> void launch(Context context, String requestURL
            , RequestParams requestParams, ArrayList<T> items, int itemIndex) {
        launch(context, requestURL, requestParams, AsyncHttpClient.HTTP_TYPE.GET, items, itemIndex);
    }

    public static <T extends ItemBean> void launch(Context context, String requestURL
            , RequestParams requestParams, AsyncHttpClient.HTTP_TYPE requestType, ArrayList<T> items, int itemIndex) {
        launch(context, requestURL, requestParams, requestType, items, itemIndex, false);
    }

    /**
     * Passes no meta info, so no skip correction is made and onCreate takes the meta info from the
     * chosen item.
     */
    public static <T extends ItemBean> void launch(Context context, String requestURL
            , RequestParams requestParams, AsyncHttpClient.HTTP_TYPE requestType, ArrayList<T> items, int itemIndex, boolean needLoad) {
        launch(context, null, requestURL, requestParams, requestType, items, itemIndex, needLoad);
    }

    public static <T extends ItemBean> void launch(Context context, ItemMetaInfo metaInfo, String requestURL
            , RequestParams requestParams, AsyncHttpClient.HTTP_TYPE requestType, ArrayList<T> items, int itemIndex, boolean needLoad) {
        // An index past the end of the list makes launch do nothing at all.
        if (itemIndex < items.size()) {
            long startTime = System.currentTimeMillis();
            T t = items.get(itemIndex);
            
            //去掉null的bean
            ArrayList<T> destArrayList = new ArrayList<T>(items);
            // Each null in the list is removed from the copy, so positions are counted over real
            // items only.
            for (Iterator<T> iter = items.iterator(); iter.hasNext(); ) {
                T item = iter.next();
                if (item == null)
                    destArrayList.remove(item);
            }

            int destSize = destArrayList.size();
            // The chosen item's position is looked up again, because removing nulls may have
            // shifted it.
            int dataPostion = destArrayList.indexOf(t);

            int start = dataPostion - COUMT_SIDE;
            int end = dataPostion + COUMT_SIDE;
            
            // keep the window of COUMT items inside the list bounds
            if (start < 0) {
                end -= start;
                start = 0;
            }
            if (end > destSize - 1) {
                end = destSize - 1;
            }
            // A window short of COUMT after clamping is widened toward the front. With 8 items and
            // position 5, end is 7 and start becomes -13, then 0, so all 8 items go through.
            if (end - start < (COUMT - 1)) {
                start = end - COUMT + 1;
            }
            if (start < 0) {
                start = 0;
            }

            ArrayList<T> result = new ArrayList<T>();
            // Copied into a new ArrayList, because a subList view cannot be put into the Bundle as
            // a parcelable list.
            result.addAll(destArrayList.subList(start, end + 1));
            
            RequestParams rp = null;
            if (requestParams != null) {
                // A copy of the caller's params, so the skip written here does not change the
                // caller's object.
                rp = new RequestParams(requestParams);
                // The first item's position in the null-free list. This equals start unless an
                // equal item appears earlier, and it lets the pager's requests continue from the
                // window's edge.
                int skip = destArrayList.indexOf(result.get(0));
                LogUtil.i(TAG, "skip = " + skip);
                LogUtil.i(TAG, "metaInfo = " + metaInfo);
                //根据元信息修正skip偏移
                if (metaInfo != null) {
                    // Lowered by the offset DatasUtil.countOffsetRe computes from the list, the
                    // meta info and the current skip.
                    skip -= DatasUtil.countOffsetRe(destArrayList, metaInfo, skip);
                }
                rp.put("skip", skip+ "");
                LogUtil.i(TAG, "fix skip = " + skip);
            }
            LogUtil.i(TAG, "result.size = " + result.size());
            LogUtil.i(TAG, "requestURL = " + requestURL);
            Bundle mBundle = new Bundle();
            mBundle.putString(KEY_REQUEST_URL, requestURL);
            mBundle.putSerializable(KEY_REQUEST_PARAMS, rp);
            mBundle.putParcelableArrayList(KEY_ITEMS, result);
            // The index is given relative to the trimmed window, matching what onCreate puts into
            // mItemIndex.
            mBundle.putInt(KEY_ITEM_INDEX, result.indexOf(t));
            mBundle.putSerializable(DetailActivity.REQUEST_TYPE, requestType);
            mBundle.putBoolean(KEY_NEED_LOADING, needLoad);
            mBundle.putSerializable("MetaInfo", metaInfo);
            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtras(mBundle);
            long t1 = System.currentTimeMillis();
            LogUtil.d(TAG, (t1 - startTime)+"");
            context.startActivity(intent);
        }
    }

    /**
     * Set by onPageScrolled when a drag does not move the pager, and read when scrolling goes idle
     * to decide on the no-more toast.
     */
    private boolean mMoveHasMore = false;

    /**
     * Scroll offset from the previous onPageScrolled call, compared with the new one to detect a
     * pager that does not move.
     */
    private float mViewPagerX = 0;

    /**
     * Base key for the stored download count; onCreate appends the meta name to it.
     */
    private String LOCAL_TIP_NUM = "local_tip_num";

    private void resetLocalTipNum() {
        // The stored count and the badge are cleared together so they stay in step.
        PrefUtil.putInt(this, LOCAL_TIP_NUM, 0);
        if (mLocalNum != null) {
            mLocalNum.setVisibility(View.GONE);
            mLocalNum.setText("0");
        }
    }

    @Override
    protected void onDestroy() {
        resetLocalTipNum();
        // This clears the whole static list, including listeners registered by any other instance
        // still alive.
        mIdleListeners.removeAll(mIdleListeners);
        super.onDestroy();
    }

    private void initViewAndData() {
        
        // Without loading, the pager is built at once from the items passed in. With loading, a
        // full-screen loading view covers the layout until the detail request succeeds.
        if (!mNeedLoad) {
            initView();
        } else {
            try {
                final View loadingView = LoadingViewManager.createLoadingView(this);
                final ResizeRelativeLayout rootLayoutView = (ResizeRelativeLayout) findViewById(R.id.root_resize_layout);
                rootLayoutView.removeView(loadingView);
                rootLayoutView.addView(loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
                // Retry puts the loading view back into its loading state and sends the same
                // detail request again.
                loadingView.findViewById(R.id.loading_failed_try).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingViewManager.resetLoadingState(loadingView, LoadingViewManager.RequestResultType.Loading);
                        requestItemDetail(rootLayoutView, loadingView);
                    }
                });
                
                loadingView.findViewById(R.id.network_disconnection_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a connection it retries like the retry button; without one it opens
                        // the system settings screen.
                        if (NetUtil.hasConnection(v.getContext())) {
                            LoadingViewManager.resetLoadingState(loadingView, LoadingViewManager.RequestResultType.Loading);
                            requestItemDetail(rootLayoutView, loadingView);
                        } else {
                            Intent intent =new Intent("android.settings.SETTINGS");
                            v.getContext().startActivity(intent);
                        }
                    }
                });
                requestItemDetail(rootLayoutView, loadingView);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    private void requestItemDetail(final ResizeRelativeLayout rootLayoutView, final View loadingView) {
        // The detail URL is built from the module and the id of the current item only; the other
        // items in the window are not fetched here.
        String requestURL = UrlUtil.getItemDetailUrl(mMetaInfo.module, mItems.get(mItemIndex).id);
        HttpClientSingleton.getInstance().get(this, requestURL, new JsonHttpResponseHandler<T>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawResponse, T response) {
                // Throws NullPointerException instead of building the pager with no item.
                if (response == null)
                    throw new NullPointerException("response is null, please check");
                rootLayoutView.removeView(loadingView);
                // The fetched detail takes the place of the current item before initView hands
                // mItems to the adapter.
                mItems.set(mItemIndex, response);
                initView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, T errorResponse) {
                // initView has not run at this point, so the back button has no listener yet.
                // Wiring it here lets the user leave after a failure.
                View backView = findViewById(R.id.detail_activity_back_layout);
                if (backView != null) {
                    backView.setOnClickListener(DetailActivity.this);
                }
                LoadingViewManager.resetLoadingState(loadingView, LoadingViewManager.RequestResultType.Failed);
                ToastUtil.showToast(DetailActivity.this, R.string.op_failed);
            }

            @Override
            protected T parseResponse(String responseBody) throws Throwable {
                // The item is parsed from the "res" field of the response body, using the meta
                // info for the current module.
                return mMetaInfo.getItemFromJson(responseBody, "res", mMetaInfo.module);
            }
        });
    }

    protected void initView() {
        mTitleView = (TextView) findViewById(R.id.detail_title);
        mTitleView.setText(mMetaInfo.nameResId);
        mLocalNum  = (TextView) findViewById(R.id.dfunum);
        mSearch = (ImageButton) findViewById(R.id.imageButton3);
        mUser = (ImageButton) findViewById(R.id.imageButton2);
        mBackLayout = ((RelativeLayout) findViewById(R.id.detail_activity_back_layout));
        mViewPager = (DetailViewPager) findViewById(R.id.detail_viewpager);
        //清除本地下载数提示
        resetLocalTipNum();
        mAdapter = new DetailPagerAdapter<T>(this, mViewPager, getSupportFragmentManager(), mMetaInfo, HttpClientSingleton.getInstance(), mRequestURL, mRequestParams, mRequestType
                ,mItems , mItemIndex);
        mViewPager.setAdapter(mAdapter);
        // The page is set before the change listener is attached, so no onPageSelected fires for
        // the first page. The eventPage call below reports it instead.
        mViewPager.setCurrentItem(mItemIndex);
        mViewPager.setOnPageChangeListener(this);
        mSearch.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mUser.setOnClickListener(this);

        eventPage(mItemIndex);
        // For meta type 3 a lock-screen settings guide is laid over the screen, once; the flag is
        // cleared as soon as the guide is added.
        if(mMetaInfo!= null && mMetaInfo.type == 3) {
            boolean isFistSlDetail = PrefUtil.getBoolean(this, "first_into_sl_detail", true);
            if(isFistSlDetail) {
                final View sl_detail_guideView = LayoutInflater.from(this).inflate(R.layout.sl_detail_guide, null);
                TextView sl_guide_tip = (TextView) sl_detail_guideView.findViewById(R.id.sl_guide_tip);
                // Sets the tip text as two white lines through Html.fromHtml.
                sl_guide_tip.setText(Html.fromHtml("<font color=\"#ffffff\">更多锁屏设置</font><br/><font color=\"#ffffff\">请戳这里</font>"));
                sl_detail_guideView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sl_detail_guideView.setVisibility(View.GONE);
                    }
                });

                // Any touch hides the guide, and returning false lets the touch still reach the
                // click listeners.
                sl_detail_guideView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        LogUtil.i(TAG, "sl_detail_guideView setOnTouchListener");
                        sl_detail_guideView.setVisibility(View.GONE);
                        return false;
                    }
                });

                // Tapping the guide icon hides the guide and opens the lock-screen settings
                // screen.
                sl_detail_guideView.findViewById(R.id.sl_guide_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sl_detail_guideView.setVisibility(View.GONE);
                        Intent intent = new Intent(DetailActivity.this, SlSettingActivity.class);
                        startActivity(intent);
                    }
                });

                final ResizeRelativeLayout rootLayoutView = (ResizeRelativeLayout) findViewById(R.id.root_resize_layout);
                rootLayoutView.removeView(sl_detail_guideView);
                rootLayoutView.addView(sl_detail_guideView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                PrefUtil.putBoolean(this, "first_into_sl_detail", false);
            }

        }
    }

    private boolean closeKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isKeyboardShow = false;
        try {
            // hideSoftInputFromWindow returns true only when a keyboard was actually hidden. Any
            // exception is caught and counts as no keyboard.
            isKeyboardShow = imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isKeyboardShow;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_activity_back_layout:
                // The first back tap only closes an open keyboard; the activity finishes only when
                // no keyboard was showing.
                if (!closeKeyboard(v)) {
                    try {
                        AnalysisUtil.eventHasEventURL("detail_page_back",mMetaInfo.module);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
                break;
            case R.id.imageButton2:
                // Opening the local downloads screen clears the badge and the stored count, just
                // as resetLocalTipNum does.
                mLocalNum.setVisibility(View.GONE);
                mLocalNum.setText("0");

                PrefUtil.putInt(this, LOCAL_TIP_NUM, 0);
                AnalysisUtil.event("detail_click_local", mMetaInfo == null ? "" : mMetaInfo.module, TAG);
                PageAnaUtil.handleCount(this, "wpdetail_downloadmanager");
                LocalActivity.launch(this, mMetaInfo.type);
                break;

            case R.id.imageButton3:
                AnalysisUtil.event("search", mMetaInfo == null ? "" : mMetaInfo.module, TAG);
                PageAnaUtil.handleCount(this, "wpdetail_search");
                SearchActivity.launch(this);
                break;
        }
    }

    public DownLoadFinishListener getDownLoadFinishListener() {
        return mDownLoadFinishListener;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        LogUtil.e(TAG, "onPageScrollStateChanged arg0 = " + arg0);
        boolean showToast = true;
        // No toast is needed at the first or last page when the adapter still has more items in
        // that direction.
        if (mViewPager.getCurrentItem() == 0 && mAdapter.previousHasMore()) {
            showToast = false;
        } else if (mViewPager.getCurrentItem() == mAdapter.getCount() -1 && mAdapter.nextHasMore()) {
            showToast = false;
        }
        if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
            // The no-more toast appears only for a drag that did not move the pager at an edge
            // with nothing further. Every other idle state tells the listeners the settled page.
            if (mMoveHasMore && showToast) {
                ToastUtil.showToast(this, R.string.no_more);
            } else {
                notifyScrollIDLEListener(mViewPager.getCurrentItem());
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Two calls in a row with offset 0 mean the drag did not move the pager. Any other change
        // counts as real movement and is passed to the scroll listeners.
        if (arg1 == 0 && mViewPagerX == 0) {
            mMoveHasMore = true;
        } else {
            notifyScrollListener();
            mMoveHasMore = false;
        }
        mViewPagerX = arg1;
    }

    @Override
    public void onPageSelected(int arg0) {
        LogUtil.e(TAG, "onPageSelected arg0 = " + arg0);
        eventPage(arg0);
    }
    
    private void eventPage(int index) {
        // Reports the module, the DetailPage name and the id of the item shown at that index.
        AnalysisUtil.eventPage(this, new String[]{mMetaInfo == null ? "" : mMetaInfo.module, DetailPage.class.getSimpleName(), mItems.get(index).id});
    }

    @Override
    public String[] getURLs() {
        return new String[]{mMetaInfo == null ? "" : mMetaInfo.module, TAG};
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open comment popup and consumes the key; otherwise normal back
            // handling goes ahead.
            if (CommentPopupWindow.dismiss())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	LogUtil.i(TAG, "onResume isPauseForRate = " + isPauseForRate);
    	// Checks the rate result only when the last pause followed showing the rate prompt; the
    	// flag is then cleared, so the check runs once.
    	if(isPauseForRate){
    		RateTLUtils.checkSuccess(this);
    	}
    	isPauseForRate = false;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Any comment popup is closed whenever the activity leaves the foreground.
    	CommentPopupWindow.dismiss();
    	LogUtil.i(TAG, "onPause isShowRateDialog = " + isShowRateDialog);
    	// Only the first pause after the rate prompt was shown is marked; the show flag is cleared
    	// straight away.
    	if(isShowRateDialog){
    		isPauseForRate = true;
    	}
    	isShowRateDialog = false;
    }
}
