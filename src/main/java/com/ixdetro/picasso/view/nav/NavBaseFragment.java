/*
 * Gives the navigation fragments shared back-key and visibility handling. A back press first goes
 * to back(), which steps back through the web history of an InnerWebPage shown inside the current
 * PrimaryPage. If nothing is handled there, the home tab is brought forward, then the home pager
 * returns to its first page, and only after that the app quits with a cleanup callback. Subclasses
 * take part by overriding getAdapter and getViewPager; with the base versions returning null,
 * back() handles nothing.
 */
package com.ixdetro.picasso.view.nav;

import android.content.Context;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadService;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.observer.PushDataObserver;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.task.common.CheckLocalUnInstallAppTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebViewUtil;
import com.ixdetro.picasso.view.guide.GuideFragmentAdapter;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.QuitAppUtil;

public class NavBaseFragment extends BaseFragment implements IRefreshPage {
	private final static String tag = NavBaseFragment.class.getSimpleName();
	protected int mPrimaryIndex = -1;

	/**
	 * URL that was current just before the last goBack; back() compares it with the page's current
	 * URL to detect a back step that stayed on the same address.
	 */
	private String mPreviousURL = "";
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stops any playing ringtone once this fragment is no longer visible to the user.
		if (!isVisibleToUser) {
			MPlayerManager.stopRingtone(null);
		}
	}
	public void visibleHint(boolean isVisibleToUser) {
		LogUtil.i(tag,"visibleHint isVisibleToUser = " + isVisibleToUser);
	}
	@Override
	public boolean onBackPressed() {
		if (!back()) {
			// Home fragment hidden or detached inside HomeActivity: the switch goes through the
			// bottom bar, so it runs the same path as tapping the Home tab.
			if ((NavFragmentManager.getHomeFragment().isHidden() || !NavFragmentManager.getHomeFragment().isAdded()) && (getActivity() instanceof HomeActivity)) {
				((HomeActivity) getActivity()).getBottomBar().performClickNav(NavBottomBar.NavType.HOME);
			} else {
				// Home is showing but on a later pager page, so back returns it to page 0 instead
				// of quitting.
				if (NavFragmentManager.getHomeFragment().getViewPager() != null && NavFragmentManager.getHomeFragment().getViewPager().getCurrentItem() != 0) {
					NavFragmentManager.getHomeFragment().getViewPager().setCurrentItem(0);
				}else{
					AnalysisUtil.onBackPressed(getActivity());
					// The quit callback releases the guide bitmaps, web views, the download whose
					// id the application holds, the listed downloads, the download service and the
					// push observer; the uninstall-check teardown runs last, with its exceptions
					// caught.
					QuitAppUtil.quitApp(getActivity(), false, new QuitAppUtil.QuitAppListener() {
						public void quitApp(Context context) {
							GuideFragmentAdapter.recycleBitmap();
							WebViewUtil.removeAll();
							String id = ((IxdetroApplication)context.getApplicationContext()).splashDownApkId;
							
							DownloadCommonUtils.stopApk(context,id);
							DownloadCommonUtils.stopAll(context,DownloadReceiver.downingList);
							DownloadService.pauseAll();
							PushDataObserver.destory();
							try {
								CheckLocalUnInstallAppTask.onDestory(context);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
		// Always true, so the back key is consumed here in every case.
		return true;
	}

	protected NavPagerAdapter getAdapter() {
		return null;
	}

	protected NavViewPager getViewPager(){
		return null;
	}
	/**
	 * return true如果内容有过处理*/
	protected boolean back() {
		final boolean[] result = {true}; 
		if (getAdapter() == null || getViewPager() == null) {
			result[0]  = false;
		}else{
			try {
				INavPage page = getAdapter().getPage(getViewPager().getCurrentItem());
				if (page instanceof PrimaryPage) {
					INavPage iNavPage = ((PrimaryPage) page).getCurrentPage();
					if (iNavPage != null && iNavPage instanceof InnerWebPage) {
						InnerWebPage webPage = (InnerWebPage) iNavPage;
						if (webPage.getWebView().canGoBack()) {
							LogUtil.i(tag, "_mPreviousURL = " + mPreviousURL);
							LogUtil.i(tag, "webviewgetURL = " + webPage.getWebView().getUrl());
							// Example: on page B the first back records B and calls goBack; if the
							// view still shows B at the next back, the origin URL is reloaded and
							// history cleared instead.
							if (mPreviousURL.equalsIgnoreCase(webPage.getWebView().getUrl())) {
								webPage.getWebView().loadUrl(webPage.getOriginURL());
								webPage.getWebView().clearHistory();
								return result[0];
							}
							mPreviousURL = webPage.getWebView().getUrl();
							webPage.getWebView().goBack();
							return result[0];
						}
						// The web page has no history left, so back is not handled and
						// onBackPressed goes on to its own steps.
						result[0]  = false;
					}
					else{
						result[0]  = false;
					}
				}
				else{
					result[0]  = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result[0]  =  false;
			}
		}
		return result[0];
	}
	@Override
	public void refreshData() {}
}
