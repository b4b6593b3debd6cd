/*
 * Runs the home tab's item list and, from the same JSON response, builds a stack of header "unit"
 * views above it. parseJsonForHeaderView drives this. The first response goes to parseJsonForUnit,
 * which fills mUnitBeans, mHolderViews and mUnitViews. Later responses only rebind the existing
 * holders through updateUnit. refreshData empties the beans and removes the header views so the
 * next response rebuilds them. Scroll callbacks keep oldVisibleItem, which decides lazy rebinds
 * and home-ad exposure; the nested Factory creates pages and tabs for three request URLs.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.AlertBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.UpgradeBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.PopupWindowManager;
import com.ixdetro.picasso.task.common.ApkDownloadDialogNoticeTask;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailVideoWpActivity;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.ringtone.RtItem;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class HomeContentPage<T extends ItemBean> extends ItemListView<T> {
    public static final String tag = HomeContentPage.class.getSimpleName();
    public static final String TAG = HomeContentPage.class.getSimpleName();

    /**
     * 上传进度回调，进度显示在首页的上传进度条上
     */
    public static final ComposerManager.OnComposerListener sComposerListener = new ComposerManager.OnComposerListener() {

        // Cached only in startUpload from HomeActivity.sInstance.uploadProgressBar; while it is
        // null, every later callback leaves all bars untouched.
        private ProgressBar progressBar;

        @Override
        public void startUpload(int total) {
            // The toast and the reset to 0 happen only when both the home activity instance and
            // its upload bar exist at upload start.
            LogUtil.i(TAG, "startUpload total = " + total);
            LogUtil.i(TAG, "startUpload homepage instance = " + HomeActivity.sInstance);
            if (HomeActivity.sInstance != null) {
                LogUtil.i(TAG, "startUpload upload progress = " + HomeActivity.sInstance.uploadProgressBar);
                if (HomeActivity.sInstance.uploadProgressBar != null) {
                    ToastUtil.showToast(HomeActivity.sInstance, "\u5f00\u59cb\u4e0a\u4f20");
                    progressBar = HomeActivity.sInstance.uploadProgressBar;
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }
                }
            }
        }

        @Override
        public void onProgress(String desc, ArrayList<String> filePaths, int progress, int total, double singlePercent) {
            LogUtil.i(TAG, "onProgress progress = " + progress + " total = " + total + " singlePercent = " + singlePercent);
            if (HomeActivity.sInstance != null && progressBar != null) {
                // singlePercent is the current file's fraction, so 0.37 becomes 37; the bar tracks
                // one file at a time, and progress/total is only logged.
                int progressInt = (int) (100.0 * singlePercent);
                LogUtil.i(TAG, "progressInt = " + progressInt);
                progressBar.setProgress(progressInt);
            }
        }

        @Override
        public void onSingleFileSuccess(String desc, ArrayList<String> filePaths, int progress, int total) {
            LogUtil.i(TAG, "onSingleFileSuccess progress = " + progress + " total = " + total);
            // Success or failure of a file both zero the bar, so the next file starts from empty.
            resetProgress();
        }

        @Override
        public void onSingleFileFail(String desc, ArrayList<String> filePaths, int progress, int total) {
            LogUtil.i(TAG, "onSingleFileFail progress = " + progress + " total = " + total);
            resetProgress();
        }

        @Override
        public void onFail(String desc, ArrayList<String> filePaths, int uploadCount) {
            LogUtil.i(TAG, "onFail uploadCount = " + uploadCount);
            resetProgress();
        }

        @Override
        public void finishUpload() {
            LogUtil.i(TAG, "finishUpload");
            resetProgress();
            // The bar is reset even when the activity is gone; only the toast needs the activity
            // instance.
            if (HomeActivity.sInstance != null) {
                ToastUtil.showGeneralToast(HomeActivity.sInstance, "\u4e0a\u4f20\u5b8c\u6210");
            }
        }

        private void resetProgress() {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
        }
    };

    /**
     * The CHOSEN unit last passed to metaAdToHomePage with ads enabled; refreshChoseUnit re-places
     * the ad on it.
     */
    protected UnitBean mChoseUnitBean;
    protected AlertBean mAlertBean;
    protected List<UnitBean> mUnitBeans = new ArrayList<UnitBean>();

    /**
     * Kept index-aligned with mUnitBeans: addUnit adds exactly one holder per bean, a no-op one
     * for empty units, so updateUnit can pair holder i with bean i.
     */
    protected List<ItemViewHolder<UnitBean>> mHolderViews = new ArrayList<ItemViewHolder<UnitBean>>();
    /**
     * Every header view this page adds (units, splits, nav view, title), so they can be shown,
     * hidden or removed as a group.
     */
    protected List<View> mUnitViews = new ArrayList<View>();

    /**
     * Ad currently placed in the chosen unit; its isShow flag gates exposure reporting in showAd.
     */
    protected AdParseBean mHomeAd;

    /**
     * Original item at the ad slot, saved the first time an ad replaces it and put back whenever
     * no usable ad is available.
     */
    private WpBean mBackUpBean;

    /**
     * Blocks overlapping requestBannerData calls; both the success and failure callbacks clear it.
     */
    private boolean isRequesting = false;
    
    
    /**
     * 记录上一次标记的firstVisibleItem
     */
    private int oldVisibleItem = -1;
    /**
     * Set by onScroll when scrolling back up onto updateIndex, consumed and cleared by lazyUpdate.
     */
    private boolean mNeedUpdate = false;
    /** 开始懒刷的index */
    private int updateIndex = 9;
    
    protected View mChoseUnitView;

    
    /**
     * All three factories use page size 30 and order "hot"; they differ only in request URL and
     * tab title.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo) {
        return new Factory<T>(metaInfo, UrlUtil.getMetaHomePageURL(), 30, "hot", R.string.hot_wallpaper);
    }
    
    
    public static <T extends ItemBean> PageWithTabFactory getFactoryVideoWp(ItemMetaInfo<T> metaInfo) {
        return new Factory<T>(metaInfo, UrlUtil.getVideoWpItemRecommendUrl(), 30, "hot", R.string.recommend);
    }

    public static <T extends ItemBean> PageWithTabFactory getFactoryPortraitWp(ItemMetaInfo<T> metaInfo) {
        return new Factory<T>(metaInfo, UrlUtil.getMetaPortraitHomePageURL(), 30, "hot", R.string.recommend);
    }
    
    public HomeContentPage(Context context) {
        this(context, null);
    }

    public HomeContentPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void initAdapter(List<T> items) {
        super.initAdapter(items);
    }

    @Override
    protected void initParams(Bundle args) {
        super.initParams(args);
        // Every list request from this page carries the device id under "did".
        mRequestParams.put("did", DeviceUtil.getUniqueID(getContext()));
    }
    
    private synchronized void requestBannerData() {
        LogUtil.i(tag, "requestBannerData isRequesting = " + isRequesting);
        // Returns without effect if there is no client or a request is still in flight.
        if(mHttpClient == null || isRequesting) {
            return;
        }
        isRequesting = true;
        RequestParams rp = new RequestParams();
        rp.put("limit", "30");
        rp.put("did", DeviceUtil.getUniqueID(getContext()));
        rp.put("order", "hot");
        rp.put("adult", "false");
        rp.put("first", "1");
        String url = UrlUtil.getMetaHomePageURL();
        // parseResponse yields null, so only the raw JSON string in onSuccess is used, and it goes
        // straight to parseJsonForUnit.
        mHttpClient.get(getContext(), url, rp, new JsonHttpResponseHandler<String>() {

            @Override
            protected String parseResponse(String jsonString) throws Throwable {
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonData, String bbb) {
                isRequesting = false;
                LogUtil.i(tag, "onSuccess rawResponse aaa = " + rawJsonData);
                parseJsonForUnit(rawJsonData);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, String bbb) {
                isRequesting = false;
            }
        });
    }
    
    /**
     * 异步请求完成后，解析单元的内容
     * 
     * @param rawJsonData
     *            原始数据
     */
    protected void parseJsonForUnit(String rawJsonData) {
        // Pages whose item type is the wallpaper type get no header units at all.
        if (mMetaInfo.type == WpBean.getMetaInfo().type) {
            return;
        }
        // 获取单元列表
        mUnitBeans = UnitBean.getMetaInfo().getItemListFromJson(rawJsonData, "res", "homepage");
        LogUtil.i(tag, "mUnitBeans size = " + (mUnitBeans == null ? 0 : mUnitBeans.size()));
        // Units are read from the "res"/"homepage" part of the response; a null or empty list
        // leaves the header area unbuilt.
        if (mUnitBeans != null && !mUnitBeans.isEmpty()) {
            // 创建单元view
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // 先检查版本升级
            checkNewVersion(mUnitBeans);

            // checkNewVersion has already run and may have removed the type-14 unit. This loop
            // then removes at most one bean, the first that is type 27 or of UPLOAD home type, and
            // stops. With both present, only the earlier one goes.
            for (Iterator<UnitBean> unitBeanIterator = mUnitBeans.iterator(); unitBeanIterator.hasNext();) {
                UnitBean bean = unitBeanIterator.next();
                LogUtil.i(tag, "bean type = " + (bean == null ? " is null" : bean.type));
                if ( bean != null && bean.type == 27) {
					unitBeanIterator.remove();
					
					LogUtil.i(tag, "remove navres");
					break;
				}else if (bean != null && bean.homeUnitType == UnitBean.HomeUnitType.UPLOAD) {//去掉上传单元
                    unitBeanIterator.remove();
                    LogUtil.i(tag, "remove upload");
                    break;
                }
            }

            // 把类型为13的单元移到最前
            int index = -1;
            // Moves the first type-13 unit to the front, e.g. [A, B, X13, C] becomes [X13, A, B,
            // C]; the list is left alone if X13 is already first or absent.
            for (UnitBean unit : mUnitBeans) {
                if (unit.type == 13) {
                    index = mUnitBeans.indexOf(unit);
                    break;
                }
            }
            if (index != 0 && index != -1 && index < mUnitBeans.size()) {
                UnitBean column = mUnitBeans.remove(index);
                mUnitBeans.add(0, column);
            }
            // Header order ends up as unit 0, nav view, split, units 1..n-1, margin split, then
            // title. Header views show in the order they are added.
            UnitBean firstBean = mUnitBeans.get(0);
            // 添加第一个单元
            addUnit(inflater, firstBean, 0);

            // 头部以下view和其中的内容view
            View navResView = View.inflate(getContext(), R.layout.nav_res_home_view, null);
            addHeaderView(navResView);
            mUnitViews.add(navResView);

            // 加分割线
            View splitView = addSplit();
            mUnitViews.add(splitView);

            // 把第一个后面的单元进行添加
            for (int i = 1; i < mUnitBeans.size(); i++) {
                // Passing the bean index as position keeps holder indexes equal to bean indexes.
                addUnit(inflater, mUnitBeans.get(i), i);
            }

            // 本周热点上方分割线
            View nextSplitView = addMarginSplit();
            mUnitViews.add(nextSplitView);

            // 加最下方的文字
            View titleView = addTitle();
            mUnitViews.add(titleView);
        }
    }

    @Override
    protected boolean parseJsonForHeaderView(String rawJsonData) {
        super.parseJsonForHeaderView(rawJsonData);
        try {
        	// The alert is parsed only while mAlertBean is null, so at most one popup per page
        	// instance. A non-empty message closes any open warning popup on HomeActivity and
        	// shows a new one anchored to this page.
        	if (mAlertBean == null) {
                mAlertBean = (AlertBean) AlertBean.getMetaInfo().getItemFromJson(rawJsonData);
                
                String msg = mAlertBean == null ? null : mAlertBean.msg;
                if (!TextUtils.isEmpty(msg) && getContext() instanceof HomeActivity) {
                	HomeActivity homeActivity = (HomeActivity)getContext();
                	PopupWindowManager.closeWarnNoticePopwindow(homeActivity.noticePopWindow);
                	homeActivity.noticePopWindow = PopupWindowManager.showWarnNoticePopwindow(homeActivity, this, msg);
                }
            }
        	// An empty unit list means units were never built or were cleared by refreshData. In
        	// that case they are built; otherwise the existing views are only rebound.
        	if (mUnitBeans != null && !mUnitBeans.isEmpty()) {
                updateUnit();
            } else {
                parseJsonForUnit(rawJsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // Always reports false; any exception or error from alert or unit parsing is printed and
        // swallowed, so the list itself still loads.
        return false;
    }

    /**
     * 添加"本周热点"以上的标题栏
     */
    private View addTitle() {
        // Inflated without a parent and added as a list header; the view is returned so the caller
        // can track it in mUnitViews.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_hot_title, null);
        addHeaderView(view);
        return view;
    }

    /**
     * 添加分割线
     */
    private View addSplit() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_nav_split, null);
        addHeaderView(view);
        return view;
    }

    /**
     * 添加分割线
     */
    private View addMarginSplit() {
        // Uses the same layout as addSplit; it is returned so it can be tracked for removal.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_nav_split, null);
        addHeaderView(view);
        return view;
    }

    private void addUnit(LayoutInflater inflater, UnitBean unit, final int position) {
        // An empty unit adds a holder whose updateView does nothing and adds no view, so holder
        // indexes stay in step with bean indexes.
        if (unit.contents.isEmpty()) {
            mHolderViews.add(new ItemViewHolder<UnitBean>() {

                @Override
                public void updateView(Context context, int pos, UnitBean data) {

                }
            });
            return;
        }
        // 把广告一路传递至首页
        metaAdToHomePage(unit);

        // hasMore is forced true before the view is built from the bean.
        unit.hasMore = true;
        View unitView = UnitBean.getMetaInfo().createHomeItemView(inflater, position, unit);
        
        // add chose view mChoseUnitView就是mHolderViews中那个，在此处保留一个引用
        if (unit.homeUnitType == UnitBean.HomeUnitType.CHOSEN) {
        	mChoseUnitView = unitView;
        }
        
        // 用户热门单元，点击进入网页版
        if (unit.contentMetaInfo.type == UserBean.getMetaInfo().type) {
        	// For units of user items, a click anywhere on the unit opens the user hot page in
        	// WebActivity.
        	unitView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WebActivity.launchShowTopHideShare(v.getContext(), UrlUtil.getUserHotPageUrl());
				}
			});
            
        }

        ItemViewHolder<UnitBean> holderView = UnitBean.getMetaInfo().createHomeItemViewHolder(unitView, position, unit);
        // The holder is bound right away with the unit's current contents; updateUnit rebinds it
        // later.
        holderView.updateView(getContext(), position, unit);
        // An UPLOAD unit publishes its own progress bar to HomeActivity, where sComposerListener
        // picks it up at the next startUpload.
        if (unit.homeUnitType == UnitBean.HomeUnitType.UPLOAD) {
            LogUtil.i(tag, "unit type is upload");
            if (HomeActivity.sInstance != null) {
                HomeActivity.sInstance.uploadProgressBar = (ProgressBar) unitView.findViewById(R.id.upload_progress_unit);
                if (HomeActivity.sInstance.uploadProgressBar != null) {
                    HomeActivity.sInstance.uploadProgressBar.setVisibility(View.VISIBLE);
                }
            }
        }
        addHeaderView(unitView);
        
        LogUtil.i(tag, "addUnit position = " + position);
        
        mHolderViews.add(holderView);

        mUnitViews.add(unitView);

        // Units of type 27, 201 or 9 get an extra split below them, also tracked for removal.
        if (unit.type == 27 || unit.type == 201 || unit.type == 9) {
            View splitNavView = addSplit();
            mUnitViews.add(splitNavView);
        }

    }

    private void updateUnit() {
        // Header views are made visible first, then each holder is rebound; empty units and
        // indexes past the holder list are skipped.
        showUnitView();
        for (int i = 0; i < mUnitBeans.size(); i++) {
            LogUtil.i(tag, "updateUnit position = " + i);
            if (!mUnitBeans.get(i).contents.isEmpty() && (i < mHolderViews.size())) {
                mHolderViews.get(i).updateView(getContext(), i, mUnitBeans.get(i));
            }
        }
    }
    
    private void clearUnitViews() {
    	// Removes the views from the list header only; mUnitViews and mHolderViews keep their
    	// entries.
    	for (View view : mUnitViews) {
    		removeHeaderView(view);
    	}
    }
    
    private void hideUnitView() {
        for (View view : mUnitViews) {
            // INVISIBLE keeps each view's space in the layout, unlike GONE.
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void showUnitView() {
        for (View view : mUnitViews) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 在精选单元的广告位上放入首页广告，没有可用广告时还原原来的内容
     * 
     * @param unit
     */
    private void metaAdToHomePage(UnitBean unit) {
        // Only CHOSEN units with ads enabled are touched. The slot comes from
        // AdUtil.getYdAdPosition and must exist: slot 2 needs at least 3 contents.
        if (unit.homeUnitType == UnitBean.HomeUnitType.CHOSEN && Const.PARAMS.HAS_AD && unit != null) {
            mChoseUnitBean = unit;
            int adPostion = AdUtil.getYdAdPosition();
            if (adPostion + 1 <= unit.contents.size()) {
                // 获取最新的首页广告
                AdParseBean adParse = AdManager.getHomeAd(getContext());
                // When a different ad object arrives, the previous one's isShow is cleared before
                // it is replaced.
                if (adParse != null && mHomeAd != null && mHomeAd != adParse) {
                    mHomeAd.isShow = false;
                }
                mHomeAd = adParse;

                // 首页广告的图逻辑：优先为大图 大图没有时显示logo
                if (mHomeAd == null) {
                    // 本次广告不存在
                    if (mBackUpBean != null) {
                        unit.contents.set(adPostion, mBackUpBean);
                    }
                } else {
                    // The content image is preferred and the logo is the fallback; if both are
                    // empty, the original item is restored.
                    String mainURL = mHomeAd.getContentImgURL();
                    if (TextUtils.isEmpty(mainURL)) {
                        mainURL = mHomeAd.getLogoImgURL();
                    }
                    // 大图logo都没有，依然显示原来的内容
                    if (TextUtils.isEmpty(mainURL)) {
                        LogUtil.i(tag, "home ad logourl is null or imageurl is null");
                        if (mBackUpBean != null) {
                            unit.contents.set(adPostion, mBackUpBean);
                        }
                    } else {
                        LogUtil.i(tag, "addUnit content is wpbean ");
                        // The backup is taken only once, before the first ad overwrites the slot,
                        // so later calls never save an ad as the backup. The cast expects the slot
                        // to hold a WpBean.
                        if (mBackUpBean == null) {
                            mBackUpBean = (WpBean) unit.contents.get(adPostion);
                        }
                        // The ad becomes a WpBean whose id and all image fields are the chosen
                        // URL, marked isAd and linked to the ad for click and exposure handling.
                        WpBean adWp = new WpBean();
                        adWp.id = mainURL;
                        adWp.isAd = true;
                        adWp.homeAdBean = mHomeAd;
                        adWp.imageURL = mainURL;
                        adWp.thumbURL = mainURL;
                        adWp.wp = mainURL;
                        LogUtil.i(tag, "main image = " + mainURL);
                        unit.contents.set(adPostion, adWp);
                    }
                }
            }
        }
        
    }

    @Override
    public void onGridItemClicked(View v, int position, long id) {
        LogUtil.i(this, "onGridItemClicked", "position=" + position);
        // Analytics run before the bounds check, so a click past the items is still logged, with
        // an empty item id.
        analysis(position);
        if (position >= mItems.size()) {
            return;
        }
        ItemBean bean = mItems.get(position);
        LogUtil.i(tag, "bean restype = " + bean.resType + " type = " + bean.metaInfo().type + " mMetaInfo.type = " + mMetaInfo.type);
        // Ad items handle their own click; items with resType 0 or 1128 do nothing.
        if (bean.isAdBean && bean.adParseBean != null) {// 广告特殊处理
            bean.adParseBean.onClicked(v);
        } else {
        	if (bean.resType != 0 && bean.resType != 1128) {
                if (bean.resType == VwBean.getMetaInfo().type) {
                    DetailVideoWpActivity.launch(getContext(), (VwBean)bean);
                } else {
                    // 装载列表，然后启动Detail，在Detail内部进行请求数据
                    ArrayList<ItemBean> items = new ArrayList<ItemBean>(mItems);
                    // The detail screen gets a cleaned copy of the items. Its start index is the
                    // clicked position minus the non-swipable entries counted by countOffsetOther,
                    // e.g. position 7 with 2 such entries opens index 5.
                    DatasUtil.cleanDatas(items);
                    // 计算"不可滑动单元"的数目
                    int offset = DatasUtil.countOffsetOther((List<ItemBean>) (List) mItems, mMetaInfo, position);
                    // 搭载时减去offset
                    DetailActivity.launch(getContext(), mMetaInfo, mRequestURL, mRequestParams, AsyncHttpClient.HTTP_TYPE.GET, items,
                            position - offset, false);
                }
            }
        }

    }

    private void analysis(final int position) {
        try {
            String itemId = "";
            if (position >= 0 && position < mItems.size()) {
                itemId = mItems.get(position).id;
            }
            // Every field falls back to an empty string, and any exception is printed rather than
            // thrown, so analytics never break a click.
            String module = mMetaInfo == null ? "" : mMetaInfo.module;
            String order = mRequestParams == null ? "" : mRequestParams.get("order");
            if (order == null) {
                order = "";
            }
            String url = mRequestURL == null ? "" : mRequestURL;
            AnalysisUtil.eventHasXd("item_list_click", position + "", url, module, order, itemId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void handleEmptyResult() {
        super.handleEmptyResult();
        // The empty-result image is set as the page background; resetBackground sets it back to
        // white.
        setBackgroundResource(R.drawable.no_result);
    }

    @Override
    public void refreshData() {
        // Emptying mUnitBeans makes the next parseJsonForHeaderView rebuild units through
        // parseJsonForUnit; the old header views are removed first.
        mUnitBeans.removeAll(mUnitBeans);
        clearUnitViews();
        super.refreshData();
    }

    public ItemListAdapter getItemListAdapter() {
        // Exposes the base class's adapter to callers outside this page.
        return mItemAdapter;
    }

    @Override
    protected void resetBackground() {
        setBackgroundColor(getResources().getColor(R.color.WHITE));
    }

    /**
     * 检查升级单元，不需要显示的升级单元会从列表中移除
     * 
     * @param data
     * @return true 表示升级单元仍保留在列表中
     */
    private boolean checkNewVersion(List<UnitBean> data) {
        // Looks at the first type-14 unit and reads its first content as an UpgradeBean.
        if (data == null || data.isEmpty()) {
            return false;
        }
        UnitBean updateBean = null;
        for (UnitBean bean : data) {
            if (bean.type == 14) {
                updateBean = bean;
                break;
            }
        }
        if (updateBean == null) {
            return false;
        }

        if (updateBean.contents.size() > 0) {
            UpgradeBean upgradeContent = (UpgradeBean) updateBean.contents.get(0);
            // If the server code is newer and the installed code is in forceVersions, the forced
            // dialog shows and the unit is dropped. If it is newer but not forced, the unit stays.
            // An equal or older code, or no contents, drops it. Example: installed 40, server 42,
            // forceVersions [40] gives the dialog and false.
            if (upgradeContent.code > (CtxUtil.getVersionCode(getContext()))) {
                for (Integer code : upgradeContent.forceVersions) {
                    if (CtxUtil.getVersionCode(getContext()) == code) { // 当前版本需要强制升级
                        forceUpdateClient(upgradeContent);
                        data.remove(updateBean);
                        updateBean = null;
                        break;
                    }
                }
            } else {
                data.remove(updateBean);
                updateBean = null;
            }
        } else {
            data.remove(updateBean);
            updateBean = null;
        }
        if (updateBean == null) {
            return false;
        }

        // 取消升级后一天内不显示升级单元
        long closeTime = PrefUtil.getLong(getContext(), "cancel_upgrade_key", 0L);
        long currentTime = System.currentTimeMillis();
        if (currentTime - closeTime <= 86400000L) {
            data.remove(updateBean);
            updateBean = null;
        }
        return data.contains(updateBean);
    }

    @Override
    protected void showRequestFailed() {
        // The loading view is switched to its failed state instead of the base class behaviour.
        LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Failed, true);
    }

    /**
     * 强制更新的对话框
     */
    private void forceUpdateClient(final UpgradeBean bean) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
        builder.setTitle(bean.title);
        builder.setMessage(bean.forceNotice);
        // The dialog can be dismissed. The positive slot carries the cancel label and only
        // dismisses; the negative slot, labelled update now, starts the APK download task with the
        // bean's URL.
        builder.setCancelable(true);
        builder.setNegativeButtonSelected(true);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.update_now, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApkDownloadDialogNoticeTask task = new ApkDownloadDialogNoticeTask(getContext(), bean.url, true, false, false, null);
                task.execute();
            }
        });
        builder.show();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        LogUtil.i(tag, "firstvisible item = " + firstVisibleItem);
        // 向上滚动且第一个可见项回到 updateIndex 时，标记需要刷新单元
        if (oldVisibleItem > firstVisibleItem && firstVisibleItem == updateIndex) {
            mNeedUpdate = true;
        }
        oldVisibleItem = firstVisibleItem;
        // Checked on every scroll callback, so exposure can be reported as soon as the top rows
        // come into view.
        showAd();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Units are rebound only when scrolling stops, not during the fling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            lazyUpdate();
        }
    }

    private void lazyUpdate() {
        // Rebinds only when the flag is set and the list rests at index 10 or above; the flag is
        // cleared either way.
        if (mNeedUpdate && oldVisibleItem <= (updateIndex + 1)) {
             updateUnit();
         }
         LogUtil.i(tag, "lazyUpdate oldVisibleItem = " + oldVisibleItem +
         " mNeedUpdate = " + mNeedUpdate);
         mNeedUpdate = false;
    }

    @Override
    public void onScrollIDLE() {
        super.onScrollIDLE();
        // With updateIndex 9, any rest position up to 8 rebinds the units; the initial -1 also
        // qualifies.
        if (oldVisibleItem <= (updateIndex - 1)) {
             updateUnit();
         }
    }

    @Override
    public void onSwitchIn(int oldIndex) {
        super.onSwitchIn(oldIndex);
    }

    @Override
    public void onSwitchOut(int newIndex) {
        super.onSwitchOut(newIndex);
        // 当tab选项卡需要切换的时候
        LogUtil.i(tag, "onSwitchOut");
        // Leaving the tab pauses any playing media and resets the last ringtone item, so audio
        // does not continue on another tab.
        if (MPlayerManager.getPlayer().isPlaying()) {
            MPlayerManager.pausePlayer();
        }
        RtItem.resetLastPlayRtItem();
    }

    /** 广告的出现的范围 */
    private int mAdStartIndex = 0;
    private int mAdEndIndex = 4;

    protected void showAd() {
        LogUtil.i(tag, "oldVisibleItem = " + oldVisibleItem + ", mAdStartIndex = " + mAdStartIndex + ", oldVisibleItem = "
                + oldVisibleItem + ", mAdEndIndex = " + mAdEndIndex);
        if (oldVisibleItem >= mAdStartIndex && oldVisibleItem <= mAdEndIndex) {
            LogUtil.i(tag, "should show = " + (mHomeAd == null ? "null" : mHomeAd.isShow));
            // Exposure is reported only while the ad's isShow is false.
            if (mHomeAd != null && !mHomeAd.isShow) {
                LogUtil.i(tag, "ad is show ad = " + mHomeAd.getContentImgURL());
                mHomeAd.onExposured(this);
            }
        }
    }

    public void refreshChoseUnit() {
    	  LogUtil.i(tag, "refreshChoseUnit called mChoseUnitBean = " + mChoseUnitBean + ", mChoseUnitView = " + mChoseUnitView);
        // Needs both a chosen bean and its view, which exist only after the chosen unit was built
        // with ads enabled.
        if (mChoseUnitBean != null && mChoseUnitView != null) {
        if (Const.PARAMS.HAS_AD) {
            metaAdToHomePage(mChoseUnitBean);
        } else if (mChoseUnitBean.contents != null && mChoseUnitBean.contents.size() > 0) {
			// Without ads, the saved original item goes back into the slot if the index is within
			// the contents.
			int index = AdUtil.getYdAdPosition();
			if (index > -1 && index < mChoseUnitBean.contents.size()
					&& mBackUpBean != null) {
				mChoseUnitBean.contents.set(index, mBackUpBean);
			}
		}
        // A new holder is made on the existing chosen view and bound at position 0 to show the
        // changed contents.
        UnitBean.getMetaInfo().createHomeItemViewHolder(mChoseUnitView, 0, mChoseUnitBean).updateView(getContext(), 0, mChoseUnitBean);
        }
    }

    @Override
    public String[] getURLs() {
        // The page's class-name tag is returned as its single entry.
        return new String[]{tag};
    }

    protected static class Factory<T extends ItemBean> extends ItemListView.Factory<T> {

        /**
         * String resource used for the tab title.
         */
        protected int mTabNameResId;

        public Factory(ItemMetaInfo<T> metaInfo, String url, int pageCount, String order, int tabNameResId) {
            super(metaInfo, url, pageCount, order);
            mTabNameResId = tabNameResId;
        }

        @Override
        protected int getTabNameResId() {
            return mTabNameResId;
        }

        @Override
        protected Bundle makeArguments(Bundle bundle) {
            bundle = super.makeArguments(bundle);
            return bundle;
        }

        @Override
        protected ItemListView<T> makePage(Context context) {
            // Each page gets a white background at creation, matching resetBackground.
            HomeContentPage<T> page = new HomeContentPage<T>(context);
            page.setBackgroundColor(context.getResources().getColor(R.color.WHITE));
            return page;
        }

        @Override
        public View createTab(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
            // The tab uses the home selector drawable and a colour state list, so its look follows
            // the tab's selected state.
            view.findViewById(R.id.tab_selected_v).setBackgroundResource(R.drawable.selector_tab_home);
            TextView name = (TextView) view.findViewById(R.id.tab_name);
            name.setText(getTabNameResId());
            name.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
            name.setBackgroundResource(R.color.bg_head);
            return view;
        }
    }

}
