package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.util.CtxUtil;

/**
 * The app-wide AsyncHttpClient. Every getInstance call also refreshes the session header from
 * UserUtil, so requests made after a login or logout carry the current session.
 */
public class HttpClientSingleton {

    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

    private HttpClientSingleton() {
    }

    public static AsyncHttpClient getInstance() {
        String session = UserUtil.getSession();
        CLIENT.addHeader(AsyncHttpClient.HEADER_SESSION, TextUtils.isEmpty(session) ? null : session);
        return CLIENT;
    }

    /**
     * Same form as the avatar upload's agent, with the app's version name, e.g. "ixdetro-client,5.2".
     */
    public static void setUserAgent(Context context) {
        CLIENT.setUserAgent(String.format("%s,%s", "ixdetro-client", CtxUtil.getVersionName(context)));
    }
}
