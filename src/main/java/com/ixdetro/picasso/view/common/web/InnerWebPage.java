/*
 * Provides a tab page that shows a CustomWebView inside the app's ViewPager navigation, along with
 * a factory that builds the page and its tab view. WebPageFactory.createPage inflates the layout
 * and puts the ad bean and URL into the Bundle under KEY_AD_BEAN and "appurl". It then calls
 * initView, which reads them back and sets up the WebView, loading spinner, chrome client,
 * download listener and WebClient. The URL is not loaded at once: initPager loads it only when the
 * pager attaches with this page current or when scrolling goes idle. Once a load passes 80%
 * progress, mLoadingEnd blocks further loadUrl calls until resetLoadUrl clears it.
 */
package com.ixdetro.picasso.view.common.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

/**
 * 自定义的内部可加载并跳转页面
 * @param <T>
 */
public class InnerWebPage<T extends ItemBean> extends LinearLayout implements INavPage,
		NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener, AnalysisNameInterface,CustomWebView.InputChangedListener,IRefreshPage {
	/** 标签 */
	private static final String TAG = InnerWebPage.class.getSimpleName();

	/**
	 * 加载网站
	 */
	public static final int LOAD_URL = 0;
	
	/**
	 * 渲染直播壁纸
	 */
	public static final int EVENT_SET_LIVE = 1;

	
	
	/** ItemMetaInfo */
	protected ItemMetaInfo<T> mMetaInfo;
	
	//当前页面在主页面ViewPager中的位置
	protected int mPageIndex = -1;
	//ViewPager状态
	protected boolean mIsScrollIdle = true;
	
	//广告实体类键
	protected static final String KEY_AD_BEAN = "key_ad_bean";
	
	//webView加载页面是否完成
	private boolean mLoadingEnd = false;
	//当前应用加载地址
	private String mUrl;
	//广告实体类
	private AdAppDetailBean mAdBean;
	
	//自定义webView
	private CustomWebView mWebView;
	//webView加载转圈view
	private LinearLayout mLoadingView;
	/**
	 * Created lazily by closeInput and used only to post the delayed re-show of this page.
	 */
	private Handler mHandlerShowViewHandler;//处理键盘弹出的时候延时显示View
	/**
	 * Acts as both the WebViewClient and the JavaScript bridge; refreshData asks it for the last
	 * load error.
	 */
	private WebClient client;
	
	public InnerWebPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The tab label comes from a string resource id; the page has no ad bean, so KEY_AD_BEAN is
	 * stored as null.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactory(
			ItemMetaInfo<T> metaInfo,
			String url,
			int navNameResId){ 
		return new WebPageFactory<T>(metaInfo,url,navNameResId); 
	}
	
	public static <T extends ItemBean> PageWithTabFactory getFactory(
			ItemMetaInfo<T> metaInfo,
			String url,
			String navName){ 
		return new WebPageFactory<T>(metaInfo,url,navName); 
	}
	
	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo,
																	AdAppDetailBean bean){ 
		return new WebPageFactory<T>(metaInfo,bean); 
	}
	
	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo,
																	AdAppDetailBean bean,
																	int tabBgResId,
																	int textBgResId){ 
		return new WebPageFactory<T>(metaInfo,bean,tabBgResId,textBgResId); 
	}
	
	
	/**
	 * Holds the page and tab settings given to getFactory; createPage builds the web page and
	 * createTab builds its tab view.
	 */
	public static class WebPageFactory<T extends ItemBean> extends PageWithTabFactory{
		
		protected ItemMetaInfo<T> mMetaInfo;
		protected AdAppDetailBean mInnerAdBean;
		protected String mUrl;
		protected String mNavName;
		protected int mNavNameResId;
		protected int mTabBgResId;
		protected int mTextBgResId;
		protected WebPageFactory(ItemMetaInfo<T> metaInfo,
				String url,
				int navNameResId){
			mMetaInfo = metaInfo;
			mUrl = url;
			mNavNameResId = navNameResId;
		}
		
		protected WebPageFactory(ItemMetaInfo<T> metaInfo,
				String url,
				String navName){
			mMetaInfo = metaInfo;
			mUrl = url;
			mNavName = navName;
		}
		
		/**
		 * Takes both the URL and the tab label from the ad bean, which must not be null here.
		 */
		protected WebPageFactory(ItemMetaInfo<T> metaInfo,
				AdAppDetailBean bean){
			mMetaInfo = metaInfo;
			mUrl = bean.getUrl();
			mNavName = bean.getName();
			mInnerAdBean = bean;
		}
		
		protected WebPageFactory(ItemMetaInfo<T> metaInfo,
				AdAppDetailBean bean,
				int tabBgResId,
				int textBgResId){
			mMetaInfo = metaInfo;
			mUrl = bean.getUrl();
			mNavName = bean.getName();
			mInnerAdBean = bean;
			mTabBgResId = tabBgResId;
			mTextBgResId = textBgResId;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public View createPage(Context context,Bundle args){
			// The layout is inflated without a parent, and its root must be an InnerWebPage or
			// this cast throws ClassCastException.
			InnerWebPage<T> page = (InnerWebPage<T>) LayoutInflater.from(context).inflate(
					R.layout.web_page, null);
			
			// A null Bundle is replaced so the two puts below always have a target.
			if(args == null)
				args = new Bundle();
			
			
			// For the URL constructors mInnerAdBean is null, so initView's instanceof check fails
			// and mAdBean stays unset.
			args.putSerializable(KEY_AD_BEAN, mInnerAdBean);
			args.putString("appurl", mUrl);
			
			page.initView(args,mMetaInfo);
			
			return page;
		}
		
		protected int getTabNameResId(){
			return mNavNameResId;
		}
		
		protected int getTabBgResId(){
			// A resource id of 0 means the meta info set none, so the default home tab selector is
			// used.
			return mMetaInfo.tabBgResId == 0 ? R.drawable.selector_tab_home : mMetaInfo.tabBgResId;
		}
		
		protected int getTabColorResId(){
			return mMetaInfo.tabColorResId == 0 ? R.color.selector_tab_name_text : mMetaInfo.tabColorResId;
		}
		
		@Override
		public View createTab(Context context){
			View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			View tabBgSelect = view.findViewById(R.id.tab_selected_v);
			// The order of preference is the explicit id from the four-argument constructor, then
			// the meta info id, then the default.
			int tabBgResId = mTabBgResId == 0 ? getTabBgResId() : mTabBgResId;
			
			tabBgSelect.setBackgroundResource(tabBgResId);
			TextView tabName = (TextView) view.findViewById(R.id.tab_name);
			tabName.setSingleLine(true);
			tabName.setLines(1);
			// A non-empty name string takes precedence; otherwise the label comes from
			// mNavNameResId.
			if(!TextUtils.isEmpty(mNavName)){
				tabName.setText(mNavName);
			}else{
			tabName.setText(getTabNameResId());
			}
			
			int textBgResId = mTextBgResId == 0 ?getTabColorResId() : mTextBgResId; 
			tabName.setTextColor(context.getResources().getColorStateList(textBgResId));
			return view;
		}
		
	}
	
	/** 初始化view */
	public void initView(Bundle args,ItemMetaInfo<T> metaInfo) {
		this.mMetaInfo = metaInfo;
		
		LogUtil.i(this, "args.get(KEY_AD_BEAN) = " + args.get(KEY_AD_BEAN));
		if (args.get(KEY_AD_BEAN) instanceof AdAppDetailBean) {
			mAdBean = (AdAppDetailBean) args.get(KEY_AD_BEAN);
		}

		// The default of -1 never equals a ViewPager index, which starts at 0, so onAttachPager
		// will not trigger a load.
		mPageIndex = args.getInt("PageIndex", -1);
		mUrl = args.getString("appurl");
		
		mWebView = (CustomWebView) findViewById(R.id.web_view);

		mLoadingView = (LinearLayout) findViewById(R.id.loading_layout);
		//使转圈view处于webview的中间位置
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The spinner sits a quarter of the way down the display. With a height of 1920 px and 30
		// px for 10 dp, the margin is 480 - 30 = 450.
		params.topMargin = DeviceUtil.getDisplayH(getContext()) / 4
				- DeviceUtil.dip2px(getContext(), 10);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mLoadingView.setLayoutParams(params);
		mLoadingView.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = DeviceUtil.dip2px(getContext(), 8);
		mLoadingView.setPadding(padding, padding, padding, padding);
		mLoadingView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		mLoadingView.setOrientation(LinearLayout.VERTICAL);

		// If applying the settings fails, the exception is logged and setup continues with
		// whatever settings took effect.
		try {
			mWebView.getSettings().setJavaScriptEnabled(true);

			//实现页面自适应手机屏幕
			mWebView.getSettings().setUseWideViewPort(true);
		    mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

			mWebView.getSettings().setDomStorageEnabled(true);
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
			e.printStackTrace();
		}
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				//如果当前进度大于80则浏览器加载完毕，移除加载提示条
				LogUtil.i(TAG, "newProgress = " + progress + " url = " + view.getUrl());
				// Progress above 80, not only at 100, counts as loaded. Clearing history while on
				// the origin URL stops back navigation from going before the start page.
				if (progress > 80) {
					if (view.getUrl() != null && view.getUrl().equalsIgnoreCase(getOriginURL()))
						view.clearHistory();
					mLoadingView.setVisibility(View.GONE);
					mLoadingEnd = true;
				} else {
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingEnd = false;
				}
				super.onProgressChanged(view, progress);
			}
		});
		
		// Downloads are handed to the system as an ACTION_VIEW intent for the URL instead of being
		// fetched by the WebView.
		mWebView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				getContext().startActivity(intent);
			}
		});
		client = new WebClient(
				getContext(),
				null,
				mWebView);
		mWebView.setWebViewClient(client);
		// Page scripts can call the client's exposed methods through the global name "Android".
		mWebView.addJavascriptInterface(client, "Android");
		mWebView.requestFocusFromTouch();

		/**********监听输入法的打开与关闭*************/
		mWebView.setOnInputListener(this);
	}

	/**
	 * The meta info module name, or "" when there is no meta info, is followed by the class tag.
	 */
	@Override
	public String[] getURLs() {
		return new String[] {
				mMetaInfo != null ? mMetaInfo.module : "",
				TAG
		};
	}
	
	/**
	 * 加载Url
	 */
	public void loadUrl(String url){
		// Nothing loads before initView has run, or once the current load has passed 80%. The page
		// is registered with WebViewUtil after each attempt, even one that threw.
		if(mWebView != null && !mLoadingEnd){
			mLoadingEnd = false;
			try {
				mWebView.loadUrl(url);
			} catch (Exception e) {
				CrashlyticsUtil.logException(e);
				e.printStackTrace();
			}
			WebViewUtil.addInnerWebPage(this);
		}
	}
	
	/**
	 * 重新加载url
	 * @param url
	 */
	public void resetLoadUrl(String url){
		// Clearing the flag first lets loadUrl's guard pass even after a completed load.
		mLoadingEnd = false;
		loadUrl(url);
	}
	
	private void initPager() {
		// Loads only while the pager is idle, so a load does not start in the middle of a swipe.
		if (mIsScrollIdle) {
			/* 若当前ViewPager状态为IDLE */
			LogUtil.i(this, "initPager", "adpater=" );
				loadUrl(mUrl);

		}
	}
	
	/**
	 * 滑动状态改变<br>
	 * 状态,包括<br>
	 * SCROLL_STATE_IDLE(停止状态),<br>
	 * SCROLL_STATE_DRAGGING(拖动中状态),<br>
	 * SCROLL_STATE_SETTLING(滑动中状态)
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		LogUtil.d(this, "onPageScrollStateChanged", "newState="
				+ state);
	}

	/**
	 * pager滑动<br>
	 * offset pager滚动的百分比<br>
	 * offsetPixels pager滚动的距离(像素)
	 */
	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		LogUtil.d(this, "onPageScrolled", "index=" + index
				+ ", offset=" + offset + ", offsetPixels=" + offsetPixels);
	}

	@Override
	public void onPageSelected(int index) {
		LogUtil.i(this, "onPageSelected", "index=" + index);
	}

	@Override
	public void onTabSelected(int index) {
		LogUtil.i(this, "onTabSelected", "index=" + index);
	}

	@Override
	public void onTabDoubleTap() {
		LogUtil.i(this, "onTabDoubleTap");
	}

	@Override
	public void onAttachPager(ViewPager pager) {

		int currentIndex = pager.getCurrentItem();
		LogUtil.i(this, "onAttachPager",
		"mPageIndex=" + mPageIndex
		+ ", currentIndex="+ currentIndex);

		// Only the page that is currently showing in the pager loads when the pager attaches.
		if (currentIndex == mPageIndex) {
		initPager();
		}

	}


	@Override
	public void onScrollIDLE() {
		LogUtil.i(this, "onScrollIDLE");
		// A load that was held back during a swipe starts here, once the pager has settled.
		mIsScrollIdle = true;
		initPager();
	}

	@Override
	public void onScrollTop() {
		LogUtil.i(this, "onScrollTop");
		// A javascript: URL scrolls the current document to the top without navigating away and
		// leaves mLoadingEnd unchanged.
		mWebView.loadUrl("javascript:window.scrollTo(0,0)");
	}

	@Override
	public void onSwitchIn(int oldIndex) {
		LogUtil.i(this, "onSwitchIn", "oldIndex=" + oldIndex);
		LogUtil.i(this, "mAdBean = " + mAdBean);
		// Passes mAdBean, which is null for pages built from a plain URL, each time the page is
		// switched in.
		AdUtil.showAd(mAdBean);
		// The flag is cleared before initPager, so initPager loads nothing here and the load waits
		// for onScrollIDLE.
		mIsScrollIdle = false;
		initPager();
	}

	@Override
	public void onSwitchOut(int newIndex) {
		LogUtil.i(this, "onSwitchOut", "newIndex=" + newIndex);
		// Blocks initPager from loading until the next onScrollIDLE.
		mIsScrollIdle = false;
	}

	@Override
	public void openInput() {
		LogUtil.e(this, "openInput", "openInput");

	}

	@Override
	public void closeInput() {
		// The page is hidden and shown again 100 ms later on the looper of the thread that created
		// the handler.
		setVisibility(GONE);
		if(mHandlerShowViewHandler == null)
			mHandlerShowViewHandler = new Handler();
			
		mHandlerShowViewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setVisibility(VISIBLE);
			}
		}, 100);
		
		LogUtil.e(this, "closeInput", "closeInput");
	}
	

	public CustomWebView getWebView(){
		return mWebView;
	}
	
	public String getOriginURL() {
		// Returns "" instead of null so the equalsIgnoreCase check in onProgressChanged always
		// gets a non-null argument.
		return mUrl == null ? "" : mUrl;
	}

	@Override
	public void refreshData() {
		if(mWebView != null){
			try {
				// Retries the URL that last failed if the client recorded one; otherwise it
				// reloads the current page. Any exception is printed and the refresh is dropped.
				if(client.isLastLoadError() && !TextUtils.isEmpty(client.getLastErrorUrl())){
					//如果最后一次为加载失败状态,则重新加载错误页面
					mWebView.loadUrl(client.getLastErrorUrl());
				}else{
					mWebView.reload();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
