/*
 * A pager page that shows a remote web page in a WebView, built by the nested factory, which
 * inflates the layout, puts the URL into the argument bundle and calls initView. initView adds
 * query parameters to that URL, places the loading indicator, enables JavaScript and attaches a
 * progress callback plus a WebClient. Loading is deferred: initPager loads only while the
 * inherited mIsScrollIdle flag is true, which onScrollIDLE sets and onSwitchIn and onSwitchOut
 * clear. mLoadingEnd is shared by the progress callback and loadUrl, so a page that has passed 80
 * percent is not loaded again.
 */
package com.ixdetro.picasso.view.aw;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.picasso.view.common.web.WebClient;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ij.tuwwu.R;

public class AWPage<T extends ItemBean> extends PrimaryPage {
	
	private static final String tag = AWPage.class.getSimpleName();
	
	private WebView mWebView;
	private String mUrl;
	
	protected HomeActivity mActivity;
	protected int mPageIndex = -1;
	protected ItemMetaInfo<T> mMetaInfo;
	
	private WebClient client;
	private boolean mLoadingEnd = false;
	private LinearLayout mLoadingView;
	
	public AWPage(Context c, AttributeSet attrs) {
		super(c, attrs);
		// The cast requires the context to be a HomeActivity; any other context throws
		// ClassCastException here.
		mActivity = (HomeActivity) c;
	}

	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> info, String url) {
		return new AppListWebPageFactory<T>(info, url);
	}

	
	public static class AppListWebPageFactory<T extends ItemBean> extends PageWithTabFactory {

		protected ItemMetaInfo<T> mMetaInfo;
		protected String mUrl;

		protected AppListWebPageFactory(ItemMetaInfo<T> info, String url) {
			mMetaInfo = info;
			mUrl = url;
		}

		@Override
		public View createPage(Context context, Bundle args) {
			// The root of applist_web_page must be an AWPage, or this cast fails.
			AWPage<T> view = 
				(AWPage<T>) LayoutInflater.from(context).inflate(R.layout.applist_web_page, null);
			
			// A null bundle is replaced so the URL can still be passed; with no "PageIndex" entry,
			// mPageIndex stays -1.
			if (args == null) {
				args = new Bundle();
			}
			args.putString("appurl", mUrl);
			view.initView(args, mMetaInfo);
			
			return view;
		}

		@Override
		public View createTab(Context context) {
			View tab = LayoutInflater.from(context).inflate(R.layout.main_nav_tab, null);
			ImageView tabIcon = (ImageView) tab.findViewById(R.id.tab_icon);
			tabIcon.setImageResource(mMetaInfo.tabIconResId);
			TextView tabName = (TextView) tab.findViewById(R.id.tab_name);
			tabName.setText(mMetaInfo.nameResId);
			tabName.setTextColor(context.getResources().getColorStateList(
					mMetaInfo.tabColorResId));

			return tab;
		}
	}

	
	private void initView(Bundle args, ItemMetaInfo<T> info) {

		mMetaInfo = info;
		mPageIndex = args.getInt("PageIndex", -1);
		mUrl = args.getString("appurl");
		// A base URL u becomes "u?versioncode=V&channel=C&net=N&imei=I", filled from the version
		// code, channel, network type and device ID read for the activity.
		mUrl = String.format("%s?versioncode=%s&channel=%s&net=%s&imei=%s", mUrl, CtxUtil.getVersionCode(mActivity),
     			CtxUtil.getUmengChannel(mActivity), NetUtil.getNetworkType(mActivity), DeviceUtil.getUniqueID(mActivity));
		
		mWebView = (WebView) findViewById(R.id.web_view);
		
		mLoadingView = (LinearLayout) findViewById(R.id.loading_layout);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The indicator sits a quarter of the screen height down, less 10dp; for example, on a
		// 1920px screen at density 3 that is 480 - 30 = 450px.
		param.topMargin = DeviceUtil.getDisplayH(mActivity) / 4 - DeviceUtil.dip2px(mActivity, 10);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mLoadingView.setLayoutParams(param);
		mLoadingView.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = DeviceUtil.dip2px(mActivity, 8);
		mLoadingView.setPadding(padding, padding, padding, padding);
		mLoadingView.setBackgroundColor(this.getContext().getResources().getColor(R.color.transparent));
		mLoadingView.setOrientation(LinearLayout.VERTICAL);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebChromeClient(new WebChromeClient() {

			// the loading indicator is hidden once the page is more than 80% loaded
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtil.i(tag, "newProgress = " + newProgress);
				// Progress 81 hides the indicator and marks loading done, and a later value of 80
				// or less shows it again and clears the flag.
				if (newProgress > 80) {
					mLoadingView.setVisibility(View.GONE);
					mLoadingEnd = true;
				} else {
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingEnd = false;
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		
		client = new WebClient(mActivity, null, mWebView);
		mWebView.setWebViewClient(client);
		// The same client handles navigation and is exposed to page scripts under the name
		// "Android".
		mWebView.addJavascriptInterface(client, "Android");
	}

	public void loadUrl(String url) {
		// Once mLoadingEnd is true, calls do nothing, so returning to the page does not reload it.
		if (mWebView != null && !mLoadingEnd) {
			mLoadingEnd = false;
			mWebView.loadUrl(url);
		}
	}
	
	private void initPager() {
		// mIsScrollIdle is inherited from PrimaryPage and is set only by onScrollIDLE in this
		// class.
		if (mIsScrollIdle) {
			LogUtil.i(this, "initPager", "adpater=");
			
			// The analytics event is sent on every idle call, even when loadUrl then skips the
			// load.
			AnalysisUtil.eventHasEventURL("show_url", mUrl, mUrl);
			loadUrl(mUrl);
		}
	}
	
	@Override
	public void switchTo(int newIndex) {
		LogUtil.i(this, "switchTo");
	}
	
	@Override
    public void onAttachPager(ViewPager pager) {
		int index = pager.getCurrentItem();
		LogUtil.i(this, "onAttachPager", "mPageIndex=" + mPageIndex + ", currentIndex=" + index);
		// Only the page that is currently shown in the pager starts loading when it is attached.
		if (index == mPageIndex) {
			initPager();
		}
	}
	
	@Override
	public void onScrollIDLE() {
		LogUtil.i(this, "onScrollIDLE");
		mIsScrollIdle = true;
		initPager();
	}
	
	@Override
	public void onSwitchIn(int mainIndex) {
		LogUtil.i(this, "onSwitchIn", "oldIndex=" + mainIndex);
		// The flag is cleared before initPager, so this call never loads, and the load waits for
		// onScrollIDLE.
		mIsScrollIdle = false;
		initPager();
	}

	@Override
	public void onSwitchOut(int newMainIndex) {
		LogUtil.i(this, "onSwitchOut", "newIndex=" + newMainIndex);
		mIsScrollIdle = false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		LogUtil.d(this, "onPageScrollStateChanged", "newState=" + state);
	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		LogUtil.d(this, "onPageScrolled", "index=" + index + ", offset=" + offset + ", offsetPixels=" + offsetPixels);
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
	public String[] getURLs() {
		// Gives the module name, or an empty string before initView has set the meta info,
		// followed by the class name.
		return new String[]{mMetaInfo != null ? mMetaInfo.module : "", tag};
	}
	
}
