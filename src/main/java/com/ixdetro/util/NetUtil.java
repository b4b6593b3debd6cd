/*
 * Reports what kind of network is active and runs blocking HTTP GET, form POST and downloads.
 * Every request opens its connection through getHttpConnectionProxy, which sets the shared
 * timeouts and, from API 23, the system default proxy. readBody accepts only 2xx statuses and
 * reads the whole body into memory, and readResponse decodes it as UTF-8. The public request
 * methods log their errors through LogUtil and disconnect in finally, so callers get null instead
 * of an exception. downloadFileToPath writes to a temp file and moves it into place only after a
 * length check.
 */
package com.ixdetro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UserUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Network state and blocking HTTP over HttpURLConnection. Call the request and download methods
 * off the main thread; they return null on any failure.
 */
public class NetUtil {
    private static final String tag = NetUtil.class.getSimpleName();

    public static final String NETWORK_WIFI = "WIFI";
    /** A 2G mobile network (GPRS, EDGE, CDMA 1x...). */
    public static final String NETWORK_GPRS = "GPRS";
    public static final String NETWORK_3G = "3G";
    public static final String NETWORK_4G = "4G";
    /** Any other mobile network. */
    public static final String NETWORK_MOBILE = "MOBILE";
    /** Neither Wi-Fi nor mobile (ethernet, bluetooth...). */
    public static final String NETWORK_OTHER = "OTHER";
    /** No usable network. */
    public static final String NETWORK_DISABLED = "DISABLED";

    /** Header that carries the login session, as in BaseWebView and UploadUserHeadTask. */
    private static final String HEADER_SESSION = "X-Transmission-Session-Id";

    /**
     * Both values are in milliseconds: 15 s to connect and 30 s to read. The read timeout applies
     * to each blocking read, not to the whole transfer, so a slow but steady download is not cut
     * off.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * Size of each chunk copied in readBody. It limits each read, not the body, which is kept
     * whole in memory.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    // ======================= network state =======================

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // Any exception from the service lookup is logged and turned into null, which the callers
        // treat as no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            LogUtil.e(tag, "getActiveNetworkInfo", e.toString());
        }
        return null;
    }

    /** Some network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // The active network can exist while it is still connecting, so isConnected is checked as
        // well.
        return info != null && info.isConnected();
    }

    /** Same as isNetworkAvailable. */
    public static boolean hasConnection(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** One of the NETWORK_* names: WIFI, GPRS, 3G, 4G, MOBILE, OTHER or DISABLED. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_DISABLED;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // A connected network that is neither Wi-Fi nor mobile, such as ethernet, returns here
        // before the subtype is read.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        // The subtype is matched against TelephonyManager constants. For example, a connected LTE
        // network gives "4G" and NETWORK_TYPE_HSPAP gives "3G". Any subtype not listed, including
        // NETWORK_TYPE_UNKNOWN, falls through to "MOBILE".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_GPRS;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                return NETWORK_MOBILE;
        }
    }

    // ======================= HTTP =======================

    /**
     * An unopened connection to url with the app's timeouts, going through the proxy the system
     * has set for the active network, if any.
     */
    public static HttpURLConnection getHttpConnectionProxy(Context context, String url) throws IOException {
        URL u = new URL(url);
        Proxy proxy = getSystemProxy(context);
        // openConnection only creates the object. Nothing goes over the network until the response
        // code or a stream is requested, so callers can still set the method and headers.
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        // Redirects are followed, but HttpURLConnection does not follow one that switches between
        // http and https. Such a redirect comes back as a 3xx status, and readBody then returns
        // null.
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    private static Proxy getSystemProxy(Context context) {
        // ConnectivityManager.getDefaultProxy exists only from API 23, hence the version check.
        // With a null context there is no service to ask, so no explicit proxy is used.
        if (Build.VERSION.SDK_INT < 23 || context == null) {
            // Older systems publish the proxy through the http.proxyHost property, which
            // HttpURLConnection already honours.
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.ProxyInfo info = cm == null ? null : cm.getDefaultProxy();
            // A proxy with a blank host, or a port of 0 or less, is ignored, and the connection is
            // made without it.
            if (info != null && !TextUtils.isEmpty(info.getHost()) && info.getPort() > 0) {
                // createUnresolved does not look up the proxy host name here; the lookup happens
                // when the connection is made.
                return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(info.getHost(), info.getPort()));
            }
        } catch (Exception e) {
            LogUtil.e(tag, "getSystemProxy", e.toString());
        }
        return null;
    }

    /** GET; the body as UTF-8 text, or null when the request fails or the status is not 2xx. */
    public static String requestData(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            // Nothing is sent yet; the request goes out when readResponse calls getResponseCode.
            connection = getHttpConnectionProxy(context, url);
            connection.setRequestMethod("GET");
            return readResponse(connection);
        } catch (Exception e) {
            // Catching Exception also covers runtime errors. One example is the ClassCastException
            // thrown when the url scheme does not give an HttpURLConnection.
            LogUtil.e(tag, "requestData", url + " " + e);
        } finally {
            if (connection != null) {
                // disconnect runs on success and on failure alike.
                connection.disconnect();
            }
        }
        return null;
    }

    /** POST of params as a form, without the login session. */
    public static String requestPostData(Context context, String url, Map<String, String> params) {
        return requestPostData(context, url, params, false);
    }

    /**
     * POST of params as an application/x-www-form-urlencoded form. With withSession the login
     * session goes along in its header. The body as UTF-8 text, or null on failure or non-2xx.
     */
    public static String requestPostData(Context context, String url, Map<String, String> params, boolean withSession) {
        HttpURLConnection connection = null;
        try {
            // The form is encoded before the connection is opened, so its exact byte count is
            // known for the fixed-length mode below.
            byte[] body = encodeForm(params).getBytes("UTF-8");
            connection = getHttpConnectionProxy(context, url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The header is added only when UserUtil.getSession returns non-empty text. Otherwise
            // the POST is sent without it and no error is raised.
            if (withSession) {
                String session = UserUtil.getSession();
                if (!TextUtils.isEmpty(session)) {
                    connection.setRequestProperty(HEADER_SESSION, session);
                }
            }
            // Fixed-length mode sends Content-Length equal to body.length. It has to be set before
            // getOutputStream, and writing a different number of bytes throws. With a null or
            // empty params map, the length is 0 and the body is empty.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
                out.flush();
            } finally {
                // The output stream is closed before readResponse asks for the status, which ends
                // the request body.
                out.close();
            }
            return readResponse(connection);
        } catch (Exception e) {
            LogUtil.e(tag, "requestPostData", url + " " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Pairs are written in the map's iteration order. Entries with a null key are skipped, and a
     * null value gives an empty value. For example, q mapped to "a b" and x mapped to null become
     * "q=a+b&x=", because URLEncoder writes a space as '+'.
     */
    private static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }

    private static String readResponse(HttpURLConnection connection) throws IOException {
        byte[] bytes = readBody(connection);
        // A null from readBody, which means a non-2xx status, is returned as null and not decoded.
        return bytes == null ? null : new String(bytes, "UTF-8");
    }

    /** The body of a 2xx response; null for any other status. */
    private static byte[] readBody(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not gone out yet. It returns -1 when the
        // response is not valid HTTP, and the range check below treats that as a failure.
        int code = connection.getResponseCode();
        // For example, 200 and 204 pass, while 304, 404 and 500 log a warning and return null
        // before any body is read.
        if (code < 200 || code >= 300) {
            LogUtil.w(tag, "readBody", "status " + code + " for " + connection.getURL());
            return null;
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            // read returns -1 only at the end of the stream. A read can fill less than the buffer,
            // so only count bytes are copied each time.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ======================= downloads =======================

    /** Downloads url into memory; null on failure or non-2xx. */
    public static byte[] downloadFile(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = getHttpConnectionProxy(context, url);
            // No method is set, so the request is a GET. A non-2xx status gives null through
            // readBody.
            return readBody(connection);
        } catch (IOException e) {
            LogUtil.e(tag, "downloadFile", url + " " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /** Downloads url to filePath through the temp file filePath + ".tmp". */
    public static String downloadFileToPath(Context context, String url, String filePath) {
        // For example, a filePath of a.jpg is first downloaded into a.jpg.tmp.
        return downloadFileToPath(context, url, filePath, filePath + ".tmp");
    }

    /**
     * Downloads url into tempPath, then moves it to filePath, so filePath never holds a partial
     * file. Returns filePath, or null on failure (the temp file is then removed).
     */
    public static String downloadFileToPath(Context context, String url, String filePath, String tempPath) {
        // A null or empty argument returns null before any connection is opened or file is
        // touched.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(tempPath)) {
            return null;
        }
        File tempFile = new File(tempPath);
        File targetFile = new File(filePath);
        HttpURLConnection connection = null;
        // saved becomes true only after the length check and the move, so every other way out,
        // including the early return on a bad status, leaves it false and lets finally delete the
        // temp file.
        boolean saved = false;
        try {
            connection = getHttpConnectionProxy(context, url);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                LogUtil.w(tag, "downloadFileToPath", "status " + code + " for " + url);
                return null;
            }
            // getContentLength returns -1 when the server sends no usable length, and then the
            // length check below is skipped.
            long expected = connection.getContentLength();
            InputStream in = connection.getInputStream();
            try {
                // The stream is closed in finally whether saveFileFromInputStream returns true or
                // false or throws.
                saved = FileUtil.saveFileFromInputStream(in, tempFile);
            } finally {
                in.close();
            }
            // For example, with a Content-Length of 1000 and a 900-byte temp file, saved becomes
            // false, the temp file is deleted in finally, and null is returned.
            if (saved && expected >= 0 && tempFile.length() != expected) {
                LogUtil.w(tag, "downloadFileToPath", "short file " + tempFile.length() + "/" + expected);
                saved = false;
            }
            if (saved) {
                // An existing target file is deleted before the move. If moveFile then returns
                // false, saved becomes false, finally deletes the temp file, and null is returned.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                saved = FileUtil.moveFile(tempFile, targetFile);
            }
        } catch (IOException e) {
            LogUtil.e(tag, "downloadFileToPath", url + " " + e);
            saved = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // This runs only while saved is false, whether the failure came from a bad status, a
            // short file, a failed move or an IOException.
            if (!saved && tempFile.exists()) {
                tempFile.delete();
            }
        }
        return saved ? filePath : null;
    }
}
