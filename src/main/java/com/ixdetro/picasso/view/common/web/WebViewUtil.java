/*
 * Keeps a static registry of WebViews, held weakly, and tears them down, and adds helpers for
 * web-page screens: queuing a download through the system DownloadManager, building a two-item
 * popup menu that opens or shares a URL, and reading URL query parameters that decide whether the
 * top and bottom bars are hidden. Pages register through addInnerWebPage and unregister through
 * removeInnerWebPage, and both build the same key from the page, so the same page object must be
 * passed to both. Removal and bulk teardown end in destoryWebViewInner, which hides, clears and
 * destroys the view. The registry is a plain static HashMap with no synchronization.
 */
package com.ixdetro.picasso.view.common.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewUtil{
	private static final String tag = WebViewUtil.class.getSimpleName();
	/**
	 * Values are weak references, so the registry does not keep a WebView alive; get() returns
	 * null once the view has been collected, and destoryWebViewInner skips a null view.
	 */
	private static Map<String, WeakReference<WebView>> INNERWEBS = new HashMap<String, WeakReference<WebView>>();
	
	public static void addInnerWebPage(InnerWebPage webpage) {
		String hexCode = Integer.toHexString(System.identityHashCode(webpage));
		addWebView(webpage.getOriginURL() + hexCode, webpage.getWebView());
	}

	public static void removeInnerWebPage(InnerWebPage innerWebPage) {
		String hexCode = Integer.toHexString(System
				.identityHashCode(innerWebPage));
		removeWebView(innerWebPage.getOriginURL() + hexCode);
	}

	public static void addWebView(String key, WebView page) {
		// put replaces any entry already stored under the same key, and the WebView it held is not
		// destroyed here.
		INNERWEBS.put(key, new WeakReference<WebView>(page));
		LogUtil.i(tag, "addWebView size = " + INNERWEBS.size() + " key = " + key);
	}
	
	public static void removeAll() {
		// Walks every entry and destroys each WebView that is still reachable. Entries whose
		// reference has been cleared pass null through to destoryWebViewInner.
		Set<Entry<String, WeakReference<WebView>>> set = INNERWEBS.entrySet();
		Iterator<Entry<String, WeakReference<WebView>>> it = set.iterator();
		while (it.hasNext()) {
			Entry<String, WeakReference<WebView>> entry = it.next();
			WeakReference<WebView> value = entry.getValue();
			String key = entry.getKey();
			WebView webView = value.get();
			LogUtil.i(tag, "removeAll key = " + key + " webview = " + webView);
			destoryWebView(webView);
		}
	}

	public static void removeWebView(String key) {
		LogUtil.i(tag, "removeWebView key = " + key);
		// remove returns null for an unknown key, and then nothing is destroyed.
		WeakReference<WebView> value = INNERWEBS.remove(key);
		if (value != null) {
			WebView webView = value.get();
			destoryWebView(webView);
		}
	}

	private static void destoryWebViewTimer(final Activity activity,
			final WebView webView) {
		// Teardown waits for the zoom-controls timeout and then runs on the UI thread, because the
		// Timer thread must not touch the view.
		if (activity != null && webView != null) {
			// 设置zoom control的消失时间 单位 ms
			long time = ViewConfiguration.getZoomControlsTimeout();
			LogUtil.i(tag, " destoryWebViewTimer time = " + time);
			Timer timer = new Timer();
			// The task runs once, on the Timer's own background thread, after time milliseconds.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (activity != null) {
						// 销毁的时候，在主线程中销毁
						try {
							// runOnUiThread moves the destroy calls onto the main thread, where
							// WebView methods must be called.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LogUtil.i(tag, "runOnUiThread destoryWebViewInner");
									destoryWebViewInner(webView);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
							e.printStackTrace();
						}
					}
				}
			}, time);
		}
	}

	// 销毁webview
	private static void destoryWebViewInner(WebView webView) {
		LogUtil.i(tag, "destoryWebViewInner = " + webView);
		// Any Exception or Error is printed and swallowed, so a failing teardown never reaches the
		// caller.
		try {
			if (webView != null) {
				// The steps run in order: hide, switch off zoom controls, clear content, drop
				// child views, then destroy. destroy comes last because the view must not be used
				// after it.
				webView.setVisibility(View.GONE);
				webView.getSettings().setBuiltInZoomControls(false);
				webView.clearView();
				webView.removeAllViews();
				webView.removeAllViewsInLayout();
				webView.destroy();
				LogUtil.i(tag, "web view destory");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public static void destoryWebView(WebView webView) {
		// On API 21 and above with an Activity context, the call gets a second try block. Every
		// branch ends in destoryWebViewInner.
		if (VerUtil.sdkSupport(21)) {
			if (webView != null && webView.getContext() instanceof Activity) {
				try {
					destoryWebViewInner(webView);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			} else {
				destoryWebViewInner(webView);
			}
		} else {
			destoryWebViewInner(webView);
		}
	}
	
	/**
	 * Returns true once the request is enqueued. Returns false below API 9 or when any step
	 * throws, for example a null URL or a missing external storage directory.
	 */
	public static boolean downloadFileSysDownloadManager(Context context, String downloadUrl, String mimetype) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				boolean result = true;
				String fileName = FileUtil.getFileNameOfUrl(downloadUrl);
				// When no usable file name comes out of the URL, the file is named after the
				// decimal string of the URL's hashCode, which can be negative, such as "-12345".
				if (TextUtils.isEmpty(fileName) || fileName.equals(downloadUrl)) {
					fileName = String.valueOf(downloadUrl.hashCode());
				}
		        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		        Request request = new Request(Uri.parse(downloadUrl));
		        request.setTitle(fileName);
		        request.setDescription(context.getResources().getString(R.string.downloading_wait));
		        if (!TextUtils.isEmpty(mimetype)) {
		        	request.setMimeType(mimetype);
		        }
		        request.setVisibleInDownloadsUi(true);
		        request.setShowRunningNotification(true);
		        // From API 11 the finished file is scanned by the media scanner, and the
		        // notification stays visible after completion.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        request.allowScanningByMediaScanner();
			        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		        }
		        // The file is saved under the public Downloads directory with the chosen name.
		        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
				// The download id returned by enqueue is not kept.
				manager.enqueue(request);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	 /**
	  * Inflates web_op_menu and wires three click targets, each of which first forwards the click
	  * to the listener. Returns null when inflation or a view lookup throws.
	  */
	 public static View createPopMenuView(final Context context, final String url, final String title, final OnPopClickListener listener) {
    	View popupView = null;
        try {
        	LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupView = layoutInflater.inflate(R.layout.web_op_menu, null);
			View opParent = popupView.findViewById(R.id.op_parent);
			// A click on the menu's root only forwards to the listener, with no action of its own.
			opParent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
			
			LinearLayout itemLl1 = (LinearLayout) popupView.findViewById(R.id.web_menu_item1);
			LinearLayout itemLl2 = (LinearLayout) popupView.findViewById(R.id.web_menu_item2);
			itemLl1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					}
					try {
						// An empty URL does nothing here, while the share item shows a toast. If
						// no activity can handle the VIEW intent, startActivity throws, and the
						// catch shows the failure toast.
						if (!TextUtils.isEmpty(url)) {
							Intent intent = new Intent();
					        intent.setAction("android.intent.action.VIEW");
					        Uri content_url = Uri.parse(url);
					        intent.setData(content_url);
					        context.startActivity(intent);
						}
					}catch(Exception e) {
						ToastUtil.showToast(v.getContext(), R.string.op_failed);
						e.printStackTrace();
					}catch(Error e) {
						ToastUtil.showToast(v.getContext(), R.string.op_failed);
						e.printStackTrace();
					}
				}
			});
			
			itemLl2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					}
					if (TextUtils.isEmpty(url)) {
						ToastUtil.showToast(v.getContext(), R.string.op_failed);
					} else {
						String temTitle = title;
						// With no title given, a default share text from resources is used.
						if (TextUtils.isEmpty(temTitle)) {
							temTitle = v.getContext().getString(R.string.share_default_notice);
						}
						ShareUtil.initShareWeb(v.getContext(), null, temTitle, "", url);
					}
				}
			});
			return popupView;
        } catch(Exception e) {
        	e.printStackTrace();
        }catch(Error e) {
        	e.printStackTrace();
        }
        return null;
    }
	 
	 public static interface OnPopClickListener {
		 public void onClick(View v);
	 }
	 
	 /**
	  * Returns false for an empty URL. An explicit bottombar parameter wins: "bottombar=true"
	  * gives false, and any other non-empty value, such as "false" or "no", gives true. Without
	  * the parameter, the result follows isMadeskDomain.
	  */
	 public static boolean isHideBottomBar(String url){
		 boolean result = false;
			if (TextUtils.isEmpty(url) || Uri.parse(url) == null) {
				return result;
			} 
			
			Uri uri = Uri.parse(url);
			if (!TextUtils.isEmpty(uri.getQueryParameter("bottombar"))) {
				//主动设置了bottombar, 则跟随主动设置
				boolean bHidden = Boolean.parseBoolean(uri.getQueryParameter("bottombar"));
				return !bHidden;
			} else {
				//madesk域名隐藏， 其他不隐藏
				result = isMadeskDomain(url);
				return result;
			}
	 }
	 
	 /**
	  * Returns true (hidden) for an empty URL. Otherwise the bar is shown only when topbar parses
	  * as true, ignoring case: "topbar=TRUE" gives false, while an absent "topbar" or "topbar=1"
	  * gives true.
	  */
	 public static boolean isHideTopBar(String url){
		 boolean result = true;
			if (TextUtils.isEmpty(url) || Uri.parse(url) == null) {
				return result;
			} else {
				result = TextUtils.isEmpty(Uri.parse(url).getQueryParameter("topbar")) || !Boolean.parseBoolean(Uri.parse(url).getQueryParameter("topbar"));
			}
			return result;
	 }
	 
	 /**
	  * Matches by substring on the host, so subdomains and any host containing either fragment
	  * count. A URL with no host, such as a relative path, gives false.
	  */
	 public static boolean isMadeskDomain(String url) {
		boolean result = false;
		 Uri uri = Uri.parse(url);
		  if (uri != null) {
			  String host = uri.getHost();
			  if (!TextUtils.isEmpty(host) && (host.contains("ixdetro.com") || host.contains("aoi.androidesk.com"))) {
				  result = true;  
			  }
		  }
		  
		  return result;
	 }
}
