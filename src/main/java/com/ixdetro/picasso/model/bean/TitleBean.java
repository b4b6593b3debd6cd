/*
 * Keeps a static, process-wide list of TitleBean entries loaded from the server. getTitleBeans
 * returns that list at once and, while it is empty, starts an asynchronous request. When the
 * response parses, replaceContent swaps the list contents in place, so callers holding the
 * returned list see the new entries later. The first caller therefore usually gets an empty list.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TitleBean extends HonorBean{
    private static final long serialVersionUID = -4011503876906941110L;
    //全部的title表
    private static List<TitleBean> mTitleBeans = new ArrayList<TitleBean>();
    //通过请求，传递进缓存
    public static List<TitleBean> getTitleBeans(final Context context){
        // Recreates the list if it was ever null, so callers always receive a list.
        if(mTitleBeans == null) mTitleBeans = new ArrayList<TitleBean>();
        // Each call made while the list is still empty starts another request, so repeated calls
        // before the first response can send several requests.
        if(mTitleBeans.isEmpty()) requestTitle(context);
        return mTitleBeans;
    }
    /**
     * A null result leaves the current entries in place; otherwise the contents are replaced in
     * the same list object, so references already returned by getTitleBeans stay current.
     */
    private static void replaceContent(List<TitleBean> titleBeans){
        if(titleBeans != null){
            mTitleBeans.clear();
            mTitleBeans.addAll(titleBeans);
        }
    }
    //请求服务器，获取title
    public static void requestTitle(final Context context){
        HttpClientSingleton.getInstance().get(context,UrlUtil.getAllTitleURL(),new JsonHttpResponseHandler<List<TitleBean>>() {
            @Override
            protected List<TitleBean> parseResponse(String responseBody) throws Throwable {
                List<TitleBean> titleBeans = new ArrayList<TitleBean>();
                JSONObject jsonObject = new JSONObject(responseBody);
                if(jsonObject != null){
                    jsonObject = jsonObject.optJSONObject("res");
                    if(jsonObject != null){
                        JSONArray jsonArray = jsonObject.optJSONArray("title");
                        for(int i = 0;i < jsonArray.length();i++){
                            TitleBean titleBean = new TitleBean();
                            titleBean.readJson(jsonArray.getJSONObject(i));
                            titleBeans.add(titleBean);
                        }
                    }
                }
                return titleBeans;
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawResponse, List<TitleBean> response) {
                // Runs after parseResponse and receives its list as response.
                replaceContent(response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, List<TitleBean> errorResponse) {
            }
        });
    }
}
