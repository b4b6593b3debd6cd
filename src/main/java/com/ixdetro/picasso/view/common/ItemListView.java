/*
 * Shows a paged list of items loaded from a remote endpoint, with a loading header on top and a
 * loading footer below. A nested Factory packs meta info, request URL, count, order and an
 * optional cached response into a Bundle. init unpacks that Bundle, builds the header and footer,
 * and installs a first adapter. requestItems then does one of three things: it replays the cached
 * response, it re-notifies an adapter over items it already holds, or it sends the first-page
 * request. The response handler reads ad blocks and a version, may insert ad beans, and rebuilds
 * the adapter; if the list is not idle, it waits for onScrollIDLE. mItems, mAdBlocks and
 * mRequestParams are shared with each adapter built.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.AdBlockBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.view.LoadingMovieGifView;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ItemListView<T extends ItemBean> extends InnerListView implements INavPage,
        BaseGridListViewAdapter.GridItemClickListener, AbsListView.OnScrollListener, IRefreshPage {
    private static final String tag = ItemListView.class.getSimpleName();
    /**
     * Read from the Bundle key "MetaInfo". It supplies padding, columns, type, module and JSON
     * parsing, and many methods dereference it, so init with a Bundle has to run before them.
     */
    protected ItemMetaInfo<T> mMetaInfo;
    protected String mRequestURL;
    /**
     * Cached response from the Bundle. requestItems replays it and sets it to null only after the
     * item parse and adapter rebuild succeed.
     */
    protected String mResponse;
    /**
     * Position of this page in the pager, or -1 when the Bundle lacks it. onAttachPager requests
     * data only when the pager's current item equals it.
     */
    protected int mPageIndex;
    /**
     * Set when a successful response carries an empty, non-null list, which makes onSwitchIn skip
     * requesting. Each new first-page request clears it.
     */
    protected boolean mNoMore;

    /**
     * Backing list handed to every adapter that initAdapter builds, and passed whole to the item
     * click listener.
     */
    protected ArrayList<T> mItems = new ArrayList<T>();
    /**
     * Ad blocks keyed by the row index that parseJsonForAdBlocks computes. The adapter reads the
     * same instance.
     */
    protected SparseArray<AdBlockBean> mAdBlocks = new SparseArray<AdBlockBean>();
    protected LoadingFooterView mFooterView;
    protected ItemListAdapter<T> mItemAdapter;
    /**
     * One parameter object used by the first request and handed to the adapter, so later pages see
     * the same keys unless resetParams prunes them.
     */
    protected RequestParams mRequestParams = new RequestParams();
    protected AsyncHttpClient mHttpClient;
    /**
     * Stops overlapping first-page requests. It is set just before sending and cleared in the
     * handler's onFinish.
     */
    protected boolean mRequesting = false;
    protected AsyncHttpClient.HTTP_TYPE mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
    protected ItemListView.OnItemClickListener<T> mItemClickListener;
    protected RequestDataListsner mRequestDataListener;
    /**
     * Passed into each new adapter. refreshData sets it back to 0.
     */
    protected int mExtraSkip;

    /**
     * While false, a successful response is parked in mRequestDatas instead of rebuilding the
     * adapter. onSwitchIn and onSwitchOut set it false, and onScrollIDLE sets it true again.
     */
    protected boolean mIsScrollIdle = true; // 判断当前滚动状态是否是IDLE
    protected List<T> mRequestDatas = null;
    protected LinearLayout mLoadingView;
    /**
     * Taken from "res.version" of the last parsed response. initAdapter adds it to the parameters
     * when it is non-empty, and requestItems clears it before each first-page request.
     */
    protected String mVersion;

    /**
     * Clears the cache color hint, takes the shared HTTP client, links scrolling to the home
     * layout, and registers itself as its own scroll listener.
     */
    public ItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCacheColorHint(Color.parseColor("#00000000"));
        mHttpClient = HttpClientSingleton.getInstance();
        setAssociateScrollable(HomeActivity.getMainLayout());
        setOnScrollListener(this);
    }

    public ItemListView(Context context) {
        this(context, null);
        setCacheColorHint(Color.parseColor("#00000000"));
    }

    /**
     * The order matters: initParams sets mMetaInfo and mRequestURL first, and initFooterView ends
     * by building the adapter, which needs both.
     */
    public void init(Bundle args) {
        initParams(args);
        initHeaderView();
        initFooterView();
    }

    protected int getPadding() {
        return DeviceUtil.dip2px(getContext(), mMetaInfo.padding);
    }

    /**
     * Applies the meta padding, converted from dip to pixels, to the top and bottom edges only.
     */
    protected void setPaddingTopAndBottom() {
        setPadding(0, getPadding(), 0, getPadding());
    }

    protected void resetPaddingTopAndBottom() {
        setPadding(0, 0, 0, 0);
    }

    /**
     * Despite the name pattern, this keeps only the bottom padding and clears the top one.
     */
    protected void resetTopPadding() {
        setPadding(0, 0, 0, getPadding());
    }

    /**
     * Keeps only the top padding. The adapter's startLoading callback uses it when a page starts
     * loading.
     */
    protected void resetBottomPadding() {
        setPadding(0, getPadding(), 0, 0);
    }

    /**
     * Adds an empty, non-content header whose height equals getPadding, so later headers get
     * spacing below them.
     */
    protected void addHeaderViewBottomMargin() {
        View view = new View(getContext());
        AbsListView.LayoutParams lpMargin = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, getPadding());
        view.setLayoutParams(lpMargin);
        addHeaderView(view);
    }

    /**
     * Builds the hidden footer. Its retry tap goes to the adapter's requestItems, which loads
     * later pages, not to this view's first-page request. It ends with initAdapter(null), so the
     * list has an adapter right after init.
     */
    protected void initFooterView() {
        mFooterView = (LoadingFooterView) LayoutInflater.from(getContext()).inflate(R.layout.list_loading_footer, null);
        mFooterView.setLoadFailedSendRequestListener(new LoadingFooterView.LoadFailedSendRequestListener() {
            @Override
            public void onClick(View view) {
                mItemAdapter.requestItems();
            }
        });
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.loading_footer_height);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, height);
        mFooterView.setLayoutParams(lp);
        mFooterView.setGravity(Gravity.CENTER);
        addFooterView(mFooterView, null, true);
        mFooterView.setVisibility(View.GONE);
        initAdapter(null);
    }

    /**
     * If creating the header fails with an Exception or an Error, it is logged and mLoadingView
     * stays null. An OutOfMemoryError also asks for garbage collection. With a null header,
     * nothing is added, and the other header methods check for null.
     */
    protected void initLoadingView() {
        try {
            mLoadingView = LoadingViewManager.createLoadingView(getContext());
        } catch (Exception e) {
            mLoadingView = null;
            CrashlyticsUtil.logException(e);
        } catch (Error e) {
            mLoadingView = null;
            CrashlyticsUtil.logException(e);
            if (e instanceof OutOfMemoryError) {
                System.gc();
            }
        }
        if (mLoadingView == null)
            return;
        addHeaderView(mLoadingView);
        // Retry puts the header back into its loading state and calls requestItems. A request is
        // sent only if there is no cached response, mItems is empty and no request is pending.
        mLoadingView.findViewById(R.id.loading_failed_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
                requestItems();
            }
        });
        // With a connection this retries like the failed-load button; without one it opens the
        // system settings screen.
        mLoadingView.findViewById(R.id.network_disconnection_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtil.hasConnection(getContext())) {
                    LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
                    requestItems();
                } else {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Does nothing when there is no header or when it is gone.
     */
    protected void setLoadingText(String text) {
        if (mLoadingView == null || mLoadingView.getVisibility() == View.GONE) {
            return;
        }
        TextView textView = (TextView) mLoadingView.findViewById(R.id.loading_textview);
        textView.setText(text);
    }

    /**
     * Stops the animation and hides the inner root; the header row itself stays in the list.
     */
    public void closeLoadingView() {
        if (mLoadingView != null) {
            LoadingMovieGifView mLoadingGifView = (LoadingMovieGifView) mLoadingView.findViewById(R.id.loading_gifview);
            mLoadingGifView.finishLoading();
            mLoadingView.findViewById(R.id.loading_layout_inner_root).setVisibility(View.GONE);
        }
    }

    public void openLoadingView() {
        if (mLoadingView != null) {
            LoadingMovieGifView mLoadingGifView = (LoadingMovieGifView) mLoadingView.findViewById(R.id.loading_gifview);
            setLoadingText(getContext().getResources().getString(R.string.loading));
            mLoadingGifView.startLoading();
            mLoadingView.findViewById(R.id.loading_layout_inner_root).setVisibility(LinearLayout.VISIBLE);
        }
    }

    /**
     * Items from the Bundle pre-fill mItems. "limit" is set only for a positive count, while
     * "order" is put even when absent. addChannelForSearch reads mRequestURL, so it must run after
     * the URL is set.
     */
    protected void initParams(Bundle args) {
        if (args != null) {
            mMetaInfo = (ItemMetaInfo<T>) args.getSerializable("MetaInfo");
            mPageIndex = args.getInt("PageIndex", -1);
            ArrayList<T> items = (ArrayList<T>) args.getSerializable("Items");
            mResponse = args.getString("Response");
            if (items != null) {
                mItems.addAll(items);
            }
            mRequestURL = args.getString("RequestURL");
            int requestCount = args.getInt("RequestCount");
            String requestOrder = args.getString("RequestOrder");
            if (requestCount > 0) {
                mRequestParams.put("limit", String.valueOf(requestCount));
            }
            mRequestParams.put("order", requestOrder);
            addChannelForSearch();
        }
    }

    /**
     * Only replaces the field. An adapter that already exists keeps the URL it was built with
     * until initAdapter runs again.
     */
    public void resetRequestURL(String url) {
        this.mRequestURL = url;
    }

    /**
     * 搜索接口的请求需要带上渠道参数
     */
    protected void addChannelForSearch() {
        // Adds the app's channel parameter only when the request URL contains the search
        // endpoint's base address.
        if (mRequestURL.contains("http://search.gallery.example/v1")) {
            mRequestParams.put("channel", CtxUtil.getUmengChannel(getContext()));
        }

    }

    /**
     * Keeps only "order", "limit" and "did", so "first", "version" and anything added with
     * addRequestParam are dropped. When the meta type is 7 and a user id is present, it adds
     * "uid", then re-adds the channel for search URLs.
     */
    protected void resetParams() {
        String order = mRequestParams.get("order");
        String limit = mRequestParams.get("limit");
        String did = mRequestParams.get("did");
        mRequestParams.removeAll();
        if (limit != null) {
            mRequestParams.put("limit", limit);
        }
        if (did != null) {
            mRequestParams.put("did", did);
        }
        mRequestParams.put("order", order);
        if (mMetaInfo.type == 7) {
            if (!TextUtils.isEmpty(UserUtil.getInstance().getUid())) {
                mRequestParams.put("uid", UserUtil.getInstance().getUid());
            }
        }
        LogUtil.w("ItemListView", "Reset Request Params");
        addChannelForSearch();
    }

    public void addRequestParam(String key, String value) {
        mRequestParams.put(key, value);
    }

    public void removeRequestParams(String key) {
        mRequestParams.remove(key);
    }

    public void setOnItemClickListener(ItemListView.OnItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    public void setRequestDataListener(RequestDataListsner listener) {
        this.mRequestDataListener = listener;
    }

    public RequestDataListsner getRequestDataListener() {
        return mRequestDataListener;
    }

    protected void initHeaderView() {
        initLoadingView();
    }

    /**
     * Shows the footer spinner with the loading text and makes the footer visible.
     */
    private void startLoadingView() {
        mFooterView.showLoadingView();
        mFooterView.setText(R.string.loading);
        mFooterView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles result codes from the adapter's LoadingListener. Code 1 clears the no-more mark and
     * shows loading again. Code 2 shows the failure text without a spinner, leaving the footer's
     * retry tap to call the adapter. Any code other than 1, 2 or 3 changes nothing.
     */
    private void finishLoadingView(int result) {
        switch (result) {
        case 1:
            mFooterView.showNoMore(false);
            startLoadingView();
            break;
        case 2:
            mFooterView.setText(R.string.load_failed);
            mFooterView.hideLoadingView();
            break;
        case 3:
            // No results
            mFooterView.setText(R.string.no_more);
            mFooterView.hideLoadingView();
            mFooterView.showNoMore(true);
            break;
        }
    }

    /**
     * Builds a new adapter on each call, over the shared mItems, mAdBlocks and mRequestParams, and
     * replaces the previous one with setAdapter. The version is put into the parameters first so
     * the adapter's later page requests carry it.
     */
    protected void initAdapter(List<T> items) {
        LogUtil.i(this, "initAdapter", "items = " + items + " mRequestURL=" + mRequestURL);
        if (!TextUtils.isEmpty(mVersion)) {
            mRequestParams.put("version", mVersion);
        }
        mItemAdapter = new ItemListAdapter<T>(getContext(), mMetaInfo, HttpClientSingleton.getInstance(), mRequestURL,
                mRequestParams, mRequestType, mItems, mAdBlocks, mExtraSkip);
        mItemAdapter.setLoadingListener(new ItemListAdapter.LoadingListener() {
            @Override
            public void startLoading() {
                resetBottomPadding();
                startLoadingView();
            }

            @Override
            public void finishLoading(int result) {
                finishLoadingView(result);
            }
        });
        mItemAdapter.setOnGridClickListener(this);
        setAdapter(mItemAdapter);
        if (items != null) {
            // Only non-null lists are added. The null call from initFooterView just installs an
            // empty adapter.
            mItemAdapter.addItems(items);
        }
    }

    /**
     * Empties the adapter and hides the footer before calling requestItems, whose network branch
     * runs only when mItems is empty and no cached response is left.
     */
    @Override
    public void refreshData() {
        mExtraSkip = 0;
        if (mItemAdapter != null) {
            mItemAdapter.clearItems();
            mItemAdapter.notifyDataSetChanged();
        }
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
        requestItems();
    }

    /**
     * Checks the cached response first, then any items already held, then the network. So a page
     * restored with items never refetches here.
     */
    public void requestItems() {
        LogUtil.i("requestItems", "mRequestURL = " + mRequestURL + ", mRequesting=" + mRequesting + ", mResponse="
                + mResponse);
        mRequestParams.printHead();

        if (mResponse != null) {
            List<T> items = null;
            try {

                // Header parse failures are only printed, so ad blocks and items are still parsed
                // from the same response.
                parseJsonForHeaderView(mResponse);

            } catch (Exception e) {
                e.printStackTrace();
            }

            parseJsonForAdBlocks(mResponse);
            try {
                items = mMetaInfo.getItemListFromJson(mResponse);
                initAdapter(items);
                // Cleared only after a successful parse and rebuild. If parsing throws, the same
                // response is replayed on the next call.
                mResponse = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!mItems.isEmpty()) {
            if (mItemAdapter != null) {
                mItemAdapter.notifyDataSetChanged();
            }
        } else if (mHttpClient != null && mRequestURL != null && !mRequesting) {
            LogUtil.e(this, "Request data ");
            mVersion = null;
            // Starts the first page from the pruned parameter set, so no paging state from an
            // earlier load leaks in.
            resetParams();
            mRequesting = true;

            LogUtil.e(this, "LoadingView", "loading_layout_inner_root start");
            // The header is created here if it was never created or creation failed before;
            // otherwise the existing one is restarted.
            if (mLoadingView == null) {
                initLoadingView();
            } else {
                openLoadingView();
            }

            // default params
            mRequestParams.put("first", "1");

            mNoMore = false;
            LogUtil.i("requestItems", "mRequestParams = " + mRequestParams.toString());
            // Sends by mRequestType. Any type other than POST, GET or PUT sends a DELETE to the
            // URL without the parameters.
            if (mRequestType == AsyncHttpClient.HTTP_TYPE.POST) {
                mHttpClient.post(getContext(), mRequestURL, mRequestParams, getJsonHttpHandler());
            } else if (mRequestType == AsyncHttpClient.HTTP_TYPE.GET) {
                mHttpClient.get(getContext(), mRequestURL, mRequestParams, getJsonHttpHandler());
            } else if (mRequestType == AsyncHttpClient.HTTP_TYPE.PUT) {
                mHttpClient.put(getContext(), mRequestURL, mRequestParams, getJsonHttpHandler());
            } else {
                LogUtil.e(this, "this request way haven't instance");
                mHttpClient.delete(mRequestURL, getJsonHttpHandler());
            }
        }

    }

    /**
     * An empty, non-null list marks no more data, but a null list does not. The listener's hasData
     * is true only for a non-empty list. When not idle, the list is parked, and a later response
     * replaces one still parked.
     */
    protected void requestDatasSuccess(int statusCode, Header[] headers, String rawResponse, List<T> response) {
        LogUtil.i(this, "onSuccess", "statusCode = " + statusCode + ", content = " + rawResponse + "wallpapers="
                + (response == null ? 0 : response.size()));

        if (response != null && response.isEmpty()) {
            mNoMore = true;
        }
        if (mRequestDataListener != null) {
            mRequestDataListener.onSuccess(response == null || response.isEmpty() ? false : true);
        }

        if (mIsScrollIdle) {
            initAdapter(response);
            closeLoadingView();
            mRequestDatas = null;
        } else {
            mRequestDatas = response;
        }

    }

    /**
     * Clears the background and returns a fresh handler for each request. hasMultipleRes belongs
     * to that handler; parseResponse sets it from the body and onSuccess reads it.
     */
    protected JsonHttpResponseHandler<List<T>> getJsonHttpHandler() {
        resetBackground();
        return new JsonHttpResponseHandler<List<T>>() {
            boolean hasMultipleRes = false;

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing the flag here, for success or failure, is what lets the next
                // requestItems call send again.
                mRequesting = false;
                if (mRequestDataListener != null) {
                    mRequestDataListener.onFinish();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawResponse, List<T> response) {
                LogUtil.i(tag, "mRequestURL = " + mRequestURL);

                // Ad beans are inserted only when ads are on, the URL is non-empty, the response
                // is not flagged "hasmultiple", the meta type is not 26, and mItems fills whole
                // rows. The row argument is full rows minus ads already present: 12 items, 3
                // columns and 1 ad give 12/3 - 1 = 3.
                if (Const.PARAMS.HAS_AD && !TextUtils.isEmpty(mRequestURL)) {
                    if (!hasMultipleRes && mMetaInfo.type != 26) {
                        String order = mRequestParams == null ? "" : mRequestParams.get("order");
                        AdManager.AdType adType = AdManager.AdType.Ad360;
                        if (mItems.size() % mMetaInfo.columns == 0) {
                            int i = mItems.size() / mMetaInfo.columns
                                    - DatasUtil.gdtAdCount((List<ItemBean>) (List) mItems);
                            DatasUtil
                                    .insertAdGdtBeans(getContext(), mMetaInfo, (List) response, order, i, adType);
                        }
                    }
                }

                // Runs after any ad insertion, so the inserted beans also pass through it before
                // delivery.
                DatasUtil.metaDatas(mMetaInfo, (List) response);
                requestDatasSuccess(statusCode, headers, rawResponse, response);
            }

            // Switches the header to its failure text and state, tells the listener, and reports
            // the error for analysis; errors from that report are only printed.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, List<T> errorResponse) {
                LogUtil.e(this, "onFailure", "statusCode = " + statusCode + ", error = " + e.toString());
                setLoadingText(getContext().getResources().getString(R.string.load_failed));
                showRequestFailed();
                if (mRequestDataListener != null) {
                    mRequestDataListener.onFail();
                }
                try {
                    AnalysisUtil.AnalysisHttpException(getContext(), "json_error", mRequestURL, statusCode, e
                            .getClass().getName());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // Reads "res.hasmultiple" and "res.version" from the raw body, then pushes a non-empty
            // version into the current adapter's parameters so its next pages carry it. Any JSON
            // error sets the header result to false. Because the base header parse returns true,
            // handleEmptyResult is reached here only when the body fails JSON parsing and no data
            // is found.
            @Override
            protected List<T> parseResponse(String responseBody) throws Throwable {
                LogUtil.w("ItemListView", "responseBody = " + responseBody);
                boolean isHeadNotEmpty = false;
                try {

                    isHeadNotEmpty = parseJsonForHeaderView(responseBody);

                    JSONObject root = new JSONObject(responseBody);
                    if (root != null) {
                        JSONObject res = root.optJSONObject("res");
                        if (res != null) {
                            hasMultipleRes = res.optBoolean("hasmultiple");
                        }
                        if (res != null) {
                            mVersion = res.optString("version");
                            if (mItemAdapter != null && !TextUtils.isEmpty(mVersion)) {
                                mItemAdapter.getRequestParams().put("version", mVersion);
                            }
                        }
                    }

                } catch (Exception e) {
                    isHeadNotEmpty = false;
                    e.printStackTrace();
                }

                parseJsonForAdBlocks(responseBody);
                List<T> dataArea = mMetaInfo.getMetaItemListFromJson(responseBody);
                if ((dataArea == null || dataArea.size() == 0) && !isHeadNotEmpty) {
                    handleEmptyResult();
                }
                // Returned as parsed, including null, so requestDatasSuccess can tell null from
                // empty.
                return dataArea;
            }

        };
    }

    protected void showRequestFailed() {
        LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Failed);
    }

    /**
     * Empty hook that parseResponse calls when there is neither data nor header content;
     * subclasses fill it in.
     */
    protected void handleEmptyResult() {

    }

    protected void resetBackground() {
        setBackgroundDrawable(null);
    }

    /**
     * Key is the block's position divided by columns, plus a running offset, so each later block
     * moves one row further. With 2 columns, blocks at 4 and 10 get keys 4/2+0=2 and 10/2+1=6.
     * Blocks from each parsed response are appended to the same array.
     */
    protected void parseJsonForAdBlocks(String json) {
        ItemMetaInfo<AdBlockBean> metaInfo = AdBlockBean.getMetaInfo();
        ArrayList<AdBlockBean> blocks = metaInfo.getItemListFromJson(json);
        if (blocks != null) {
            int offset = 0;
            for (AdBlockBean bean : blocks) {
                mAdBlocks.append(bean.position / mMetaInfo.columns + offset++, bean);
            }
        }
    }

    /**
     * Returning true tells parseResponse the header has content, so empty data alone does not
     * trigger handleEmptyResult. Subclasses override this.
     */
    protected boolean parseJsonForHeaderView(String responseBody) {
        return true;
    }

    /**
     * Only the page the pager currently shows starts loading on attach.
     */
    @Override
    public void onAttachPager(ViewPager pager) {
        int currentIndex = pager.getCurrentItem();
        LogUtil.i(this, "onAttachPager", "mPageIndex=" + mPageIndex + ", currentIndex=" + currentIndex);
        if (currentIndex == mPageIndex) {
            requestItems();
        }
    }

    /**
     * Only logs. Applying parked data happens in onScrollIDLE.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        LogUtil.i("ItemListView", "onScrollStateChanged", "scrollState = " + scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Marks the list idle and applies any parked response by closing the header and rebuilding the
     * adapter.
     */
    @Override
    public void onScrollIDLE() {
        LogUtil.i(this, "onScrollIDLE mRequestDatas = " + mRequestDatas);
        mIsScrollIdle = true;
        if (mRequestDatas != null) {
            closeLoadingView();
            initAdapter(mRequestDatas);
            mRequestDatas = null;
        }
    }

    @Override
    public void onScrollTop() {
        LogUtil.i(this, "onScrollTop");
        smoothScrollToPosition(0);
    }

    /**
     * Requests unless the last response marked no more data, then marks the list not idle. A
     * response arriving after that waits for onScrollIDLE, though a cached-response replay
     * rebuilds the adapter at once.
     */
    @Override
    public void onSwitchIn(int oldIndex) {
        LogUtil.i(this, "onSwitchIn", "oldIndex=" + oldIndex);
        if (!mNoMore) {

            requestItems();
        }
        mIsScrollIdle = false;
    }

    @Override
    public void onSwitchOut(int newIndex) {
        LogUtil.i(this, "onSwitchOut", "newIndex=" + newIndex);
        mIsScrollIdle = false;
    }

    /**
     * Passes the whole shared list with the adapter's position rather than a single item.
     */
    @Override
    public void onGridItemClicked(View v, int position, long itemId) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, mItems, position);
        }
    }

    /**
     * Returns the meta module, or an empty string before meta info is set.
     */
    @Override
    public String[] getURLs() {
        return new String[] { mMetaInfo == null ? "" : mMetaInfo.module };
    }

    public static interface OnItemClickListener<T> {
        public void onItemClick(View v, ArrayList<T> items, int position);
    }

    /**
     * onSuccess says whether the response held any items, onFail follows a failed request, and
     * onFinish follows either one.
     */
    public static interface RequestDataListsner {
        public void onFail();

        public void onSuccess(boolean hasData);

        public void onFinish();
    }

    /**
     * Holds the settings for one tab. createPage builds the view with makePage and then runs init
     * with the packed arguments.
     */
    public abstract static class Factory<T extends ItemBean> extends PageWithTabFactory {
        protected ItemMetaInfo<T> mMetaInfo;
        protected String mResponse;
        protected String mRequestURL;
        protected int mRequestCount;
        protected String mRequestOrder;

        protected Factory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount, String requestOrder) {
            this(metaInfo, null, requestURL, requestCount, requestOrder);
        }

        protected Factory(ItemMetaInfo<T> metaInfo, String response, String requestURL, int requestCount,
                String requestOrder) {
            mMetaInfo = metaInfo;
            mResponse = response;
            mRequestURL = requestURL;
            mRequestCount = requestCount;
            mRequestOrder = requestOrder;
        }

        protected int getTabNameResId() {
            return mMetaInfo.nameResId;
        }

        protected String getTabNameResString(Context context) {
            return context.getResources().getString(getTabNameResId());
        }

        protected int getTabBgResId() {
            // A zero resource id means unset, so the default tab selector is used.
            return mMetaInfo.tabBgResId == 0 ? R.drawable.selector_tab_home : mMetaInfo.tabBgResId;
        }

        protected int getTabColorResId() {
            // A zero resource id means unset, so the default text color selector is used.
            return mMetaInfo.tabColorResId == 0 ? R.color.selector_tab_name_text : mMetaInfo.tabColorResId;
        }

        protected abstract ItemListView<T> makePage(Context context);

        /**
         * Reuses the caller's Bundle when one is given. It never writes "PageIndex" or "Items", so
         * those come only from the caller's Bundle.
         */
        protected Bundle makeArguments(Bundle args) {
            if (args == null) {
                args = new Bundle();
            }
            args.putSerializable("MetaInfo", mMetaInfo);
            args.putString("Response", mResponse);
            args.putString("RequestURL", mRequestURL);
            args.putInt("RequestCount", mRequestCount);
            args.putString("RequestOrder", mRequestOrder);
            return args;
        }

        @Override
        public View createPage(Context context, Bundle args) {
            ItemListView<T> page = makePage(context);
            page.init(makeArguments(args));
            return page;
        }

        @Override
        public View createTab(Context context) {
            View tabView = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
            View selectedView = tabView.findViewById(R.id.tab_selected_v);
            selectedView.setBackgroundResource(getTabBgResId());
            TextView tabName = ((TextView) tabView.findViewById(R.id.tab_name));
            tabName.setText("" + getTabNameResString(context));
            tabName.setTextColor(context.getResources().getColorStateList(getTabColorResId()));
            return tabView;
        }

    }

}
