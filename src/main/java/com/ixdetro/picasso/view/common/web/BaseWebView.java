package com.ixdetro.picasso.view.common.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseWebView extends WebView {
	public static final String tag = BaseWebView.class.getSimpleName();

	public BaseWebView(Context context) {
		super(context);
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	@Override
	public void loadUrl(String url) {
		// A null or empty url is only logged; nothing is loaded.
		if(TextUtils.isEmpty(url)){
			LogUtil.i(this, "url = " + url);
			return;
		}
		
		Uri uri = Uri.parse(url);
		
		LogUtil.i("CtxUtil", "host = " + (uri == null ? "uri is null" : uri.getHost()));
		
		String ixdetroHost = "ixdetro.com";
		
		// The application context must be an IxdetroApplication, or this cast throws.
		IxdetroApplication application = (IxdetroApplication) getContext().getApplicationContext();
		
		// Only ixdetro.com and its subdomains get the session, package and version headers. Every
		// other host loads with no extra headers.
		if (uri != null && !TextUtils.isEmpty(uri.getHost())
				&& isHostOrSubdomain(uri.getHost(), ixdetroHost)) {
			
			Map<String, String> headerMap = new HashMap<String, String>();
			
			String session = application.getSession();

			headerMap.put("X-Transmission-Session-Id", session);
			headerMap.put("Ixdetro-UA-Compatible", getContext().getPackageName());
			headerMap.put("Ixdetro-VERSION-Compatible", CtxUtil.getVersionCode(getContext()) + "");

			loadUrl(url, headerMap);

		} else
			super.loadUrl(url);
	}

	/**
	 * An exact match or a dot-separated suffix counts, case-insensitively. For example
	 * "img.ixdetro.com" matches but "xadesk.com" does not. Locale.US keeps lowercasing independent
	 * of the device locale.
	 */
	private static boolean isHostOrSubdomain(String host, String domain) {
		String h = host.toLowerCase(Locale.US);
		return h.equals(domain) || h.endsWith("." + domain);
	}

}
