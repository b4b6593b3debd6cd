/*
 * Uploads a picture file as the user's avatar in a multipart HTTP POST and reports the outcome to
 * an optional listener. onPreExecute shows a loading dialog. doInBackground builds an Apache
 * HttpClient, posts the file under the "avatar" part with any extra string fields, sends the
 * application's session id as a header, and parses the JSON reply. onPostExecute closes the
 * dialog, and finish passes the result to the listener. The background step leaves mCode and
 * mResponseStr set for finish to read, and it returns true only when the server's "code" field is
 * 0.
 */
package com.ixdetro.picasso.task.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Silences deprecation warnings for the Apache HTTP client classes this task is built on.
 */
@SuppressWarnings("deprecation")
public class UploadUserHeadTask extends AsyncTaskNew<String, Void, Boolean> {
    private Context ctx;
    private CustomAlertDialog downPrg;
    private String mPicPath;
    private String mResponseStr = "";
    private String mUserId;
    private Map<String, String> mParamMap;

    /**
     * Header name under which the session id from the application object is sent with the upload.
     */
    public static final String SESSION = "X-Transmission-Session-Id";

    private static final String VERSION = "1.0";
    private static final int DEFAULT_MAX_CONNECTIONS = 10;
    private static final int DEFAULT_MAX_PERROUTE = 5;
    /**
     * Thirty seconds, used below for the pool wait, the socket read and the connect timeouts
     * alike.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;

    private int maxConnections = DEFAULT_MAX_CONNECTIONS;
    private int perRoute = DEFAULT_MAX_PERROUTE;
    private int timeout = DEFAULT_SOCKET_TIMEOUT;

    /**
     * Server result code. It stays -1 when no body arrives, the reply has no "code" field, or an
     * exception is thrown before it is read, so the listener can tell those cases from a code sent
     * by the server.
     */
    private int mCode = -1;

    private UploadListener listener;

    public interface UploadListener {
        void onSuccess(int code, String responseStr);

        void onFailure(int code, String responseStr);
    }

    /**
     * The map entries become extra text parts, picPath names the file to send, and userId picks
     * the target URL. A null map is allowed and sends just the file.
     */
    public UploadUserHeadTask(Context context, Map<String, String> paramMap, String picPath, String userId) {
        this.mParamMap = paramMap;
        this.mPicPath = picPath;
        this.mUserId = userId;
        ctx = context;
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * The urls arguments are ignored, because the URL comes from the user id. Any exception
     * returns false, including a missing file, a network failure or a reply that is not JSON.
     */
    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            BasicHttpParams params = new BasicHttpParams();
            // Caps how long to wait for a pooled connection, separate from the socket timeouts set
            // below.
            ConnManagerParams.setTimeout(params, timeout);
            ConnManagerParams.setMaxConnectionsPerRoute(params,
                    new ConnPerRouteBean(perRoute));
            ConnManagerParams.setMaxTotalConnections(params, maxConnections);

            HttpConnectionParams.setSoTimeout(params, timeout);
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setTcpNoDelay(params, true);
            HttpConnectionParams.setSocketBufferSize(params,
                    DEFAULT_SOCKET_BUFFER_SIZE);

            // Set the protocol version and user agent.
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // Gives a user agent of the form "ixdetro-client,1.0".
            HttpProtocolParams.setUserAgent(params,
                    String.format("%s,%s",
                            "ixdetro-client", VERSION));

            HttpClient httpclient = new DefaultHttpClient(params);

            IxdetroApplication appCtx = (IxdetroApplication) ctx.getApplicationContext();

            httpclient.getParams().setParameter(
                    CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpPost httppost = new HttpPost(UrlUtil.getUserModifyInfo(mUserId));

            MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
            File postFile = new File(mPicPath);
            ContentBody cbFile = new FileBody(postFile);
            // The file goes in the part named "avatar". FileBody opens it only when the entity is
            // written, so a missing file fails inside execute and the task returns false.
            mpEntity.addPart("avatar", cbFile);

            // 加入其他参数
            if (mParamMap != null) {
                Set<String> keySet = mParamMap.keySet();
                // Each map entry becomes its own text part, with the key as the part name.
                for (Iterator<String> it = keySet.iterator(); it.hasNext(); ) {
                    String key = (String) it.next();

                    ContentBody cbParam = new StringBody(mParamMap.get(key));
                    mpEntity.addPart(key, cbParam);
                }
            }

            // This cast requires the application object to be an IxdetroApplication. Otherwise the
            // ClassCastException also ends in false.
            httppost.addHeader(SESSION, appCtx.getSession());
            httppost.setEntity(mpEntity);
            LogUtil.i(this , "doInBackground", "executing request "
                    + httppost.getRequestLine());
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();
            LogUtil.i(this , "doInBackground", "response status=" + response.getStatusLine());
            if (resEntity != null) {
                // 解析返回元数据
                String resultText = EntityUtils.toString(resEntity, "utf-8");
                // Saved before parsing so the listener still receives the raw body when it is not
                // valid JSON.
                mResponseStr = resultText;
                JSONObject jsonObject = new JSONObject(resultText);
                // optString gives an empty string when the reply has no avatar field.
                String avatar = jsonObject.optString("avatar");
                if (jsonObject.has("code")) {
                    mCode = jsonObject.optInt("code");
                    if (mCode == 0) {
                        // Only a code of 0 stores the returned avatar under the "User_Update_New"
                        // preference; other codes leave that preference untouched.
                        PrefUtil.putString(ctx, "User_Update_New",
                                avatar);
                    }
                }
                LogUtil.i(this , "doInBackground", "resultText=" + resultText);
            } else {
                // With no response body the stored avatar value is cleared and mCode stays -1, so
                // the task reports failure.
                PrefUtil.putString(ctx, "User_Update_New", null);
            }

            if (resEntity != null) {
                // Reads any remaining body so the connection is released before the manager is
                // shut down.
                resEntity.consumeContent();
            }

            // When HttpClient instance is no longer needed,
            // shut down the connection manager to ensure
            // immediate deallocation of all system resources
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Success means exactly a server code of 0; every other value, including the initial -1,
        // counts as failure.
        if (mCode == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPreExecute() {

        // Shows a loading dialog with the upload tip while the request runs.
        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                ctx);
        builder.setIsLoadingDialog(true);
        builder.setMessage(ctx.getString(R.string.upload_head_tip));
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back closes the dialog and finishes the screen, which needs ctx to be an
                // Activity. Nothing here cancels the task, so the upload keeps running.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    ((Activity) ctx).finish();
                    return true;
                } else {
                    return false;
                }
            }

        });

        downPrg = builder.show();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog is dismissed only if onPreExecute created it and it is still showing.
        if (downPrg != null && downPrg.isShowing()) {
            downPrg.dismiss();
        }
    }

    @Override
    protected void finish(Boolean result) {
        super.finish(result);

        // Both callbacks receive the same code and body fields, so a listener can inspect the
        // server reply even on failure. With no listener the result is dropped.
        if (result) {
            if (listener != null) {
                listener.onSuccess(mCode, mResponseStr);
            }
        } else {
            if (listener != null) {
                listener.onFailure(mCode, mResponseStr);
            }
        }
    }
}
