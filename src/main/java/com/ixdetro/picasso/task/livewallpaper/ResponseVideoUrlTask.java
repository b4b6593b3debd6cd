/*
 * Fetches the preview video URL for one live wallpaper id and posts it, URL-encoded, to the given
 * Handler. doInBackground requests the data URL for that id, parses the response as JSON and reads
 * resp.preview. onPostExecute always sends a message, carrying an empty string when there is no
 * network or the request, parsing or encoding fails.
 */
package com.ixdetro.picasso.task.livewallpaper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixdetro.picasso.Const;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseVideoUrlTask extends AsyncTaskNew<Void,Void,String>{
    private String id;
    private Context mContext;
    private Handler mHandler;

    public ResponseVideoUrlTask(Context mContext, String id, Handler mHandler) {
        this.mContext = mContext;
        this.id = id;
        this.mHandler = mHandler;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The id is appended to the base URL without encoding.
        String url = Const.URL.Lw.LWP_DATA_LIST_URL + "id=" + id;
        JSONObject json = null;
        // Without a network connection json stays null and the task returns null.
        if (NetUtil.isNetworkAvailable(mContext)) {
            String response = NetUtil.requestData(mContext, url);
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        String videoUrl = null;
        if (json != null){
            try {
                videoUrl = json.getJSONObject("resp").getString("preview");
                videoUrl = URLEncoder.encode(videoUrl,"utf-8");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return videoUrl;
    }

    @Override
    protected void onPostExecute(String result) {
        String videoUrl = "";
        // A null result is mapped to an empty string, so the receiver always finds a string under
        // "videoUrl".
        if (result == null){
            videoUrl = "";
        }else{
            videoUrl = result;
        }
        Message msg = Message.obtain();
        // The handler tells this message apart from others by its what value.
        msg.what = 1002;
        Bundle b = new Bundle();
        b.putString("videoUrl", videoUrl);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }
}
