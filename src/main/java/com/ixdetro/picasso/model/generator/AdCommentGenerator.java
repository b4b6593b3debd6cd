/*
 * Pages through comment ads from a server endpoint using a skip offset, keeps the latest page in a
 * pool, and picks ads by how many shows they have left. Each bean carries a showTimes and a
 * clickTimes counter. The caller reports a show with showAd, which lowers showTimes, and reports a
 * click with clickAd, which lowers clickTimes and drops the bean when clickTimes reaches zero.
 * getAd prefers beans with the most shows left and prefetches the next page once it hands out a
 * bean's last show near the end of the pool. The requestEnd flag, set in onStart and reset in
 * onFinish, stops a second request while one is in flight.
 */
package com.ixdetro.picasso.model.generator;

import android.content.Context;

import com.ixdetro.ad.JSONParseManager;
import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.AdCommentBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdCommentGenerator {
    private final static String tag = "AdCommentGenerator";

    public static AdCommentGenerator getInstance(){
        AdCommentGenerator adCommentGenerator = new AdCommentGenerator();
        return adCommentGenerator;
    }

    /**
     * Replaced on every successful page by the first bean's showTimes. It is the highest show
     * count that getAd searches for.
     */
    private int maxShowTime = 3;
    /**
     * Size of the tail window that triggers a prefetch in getAd.
     */
    private int requestCount = 3;
    private List<AdCommentBean> mAdPool = new ArrayList<AdCommentBean>();
    /**
     * Offset sent to the server. It grows by the page size on each success, so the next request
     * asks for the following page.
     */
    private int skip = 0;
    private boolean requestEnd = true;

    private AdCommentGenerator(){
    }

    public void requestAdPrivate(Context context){
        if(!requestEnd){
            LogUtil.i(tag, "requestAdPrivate requestEnd false");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("skip", skip + "");
        HttpClientSingleton.getInstance().get(context, UrlUtil.getCommentAdUrl(), params, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                requestEnd = false;
                LogUtil.i(tag, "on onStart = " + requestEnd);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                requestEnd = true;
                LogUtil.i(tag, "on onFinish = " + requestEnd);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                @SuppressWarnings("unchecked")
                final ArrayList<AdCommentBean> adCommentBeans = (ArrayList) JSONParseManager.getItems(AdCommentBean.class, content, "news");
                if(adCommentBeans == null || adCommentBeans.isEmpty()){
                    return;
                }
                maxShowTime = adCommentBeans.get(0).showTimes;
                AdCommentGenerator.this.mAdPool.removeAll(mAdPool);
                AdCommentGenerator.this.mAdPool.addAll(adCommentBeans);
                skip = skip + adCommentBeans.size();
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
            }
        });
    }

    public AdCommentBean getAd(Context context){
        if(mAdPool == null || mAdPool.isEmpty()){
            requestAdPrivate(context);
            return null;
        }

        // The outer loop counts down, so beans are returned in order of remaining shows. With
        // maxShowTime 3, beans with 3 shows left come first, then 2, then 1. A bean counts only if
        // its clickTimes is above zero. Beans with more shows than maxShowTime, or with none left,
        // are never returned.
        for(int index = maxShowTime; index > 0; index--){
            for (Iterator<AdCommentBean> iterator = this.mAdPool.iterator(); iterator.hasNext();){
                AdCommentBean tempAdCommentBean = iterator.next();
                if(tempAdCommentBean.showTimes == index){
                    if(tempAdCommentBean.clickTimes > 0){
                        // The prefetch fires only for a bean on its last show whose position is
                        // inside the tail. With 10 beans and requestCount 3, that means index 8 or
                        // 9.
                        if(index == 1 && mAdPool.indexOf(tempAdCommentBean) > mAdPool.size() - requestCount){
                            this.requestAdPrivate(context);
                        }
                        return tempAdCommentBean;
                    }
                }
            }
        }
        // Nothing eligible yields null without a new request, unlike the empty-pool case.
        return null;
    }

    public void showAd(AdCommentBean adCommentBean){
        if(adCommentBean != null){
            adCommentBean.showTimes--;
        }
    }

    public void clickAd(AdCommentBean adCommentBean){
        if(adCommentBean != null){
            adCommentBean.clickTimes--;
            // Removal happens only when the decrement lands exactly on zero. A bean that starts at
            // zero clicks goes negative and stays in the pool, although getAd no longer picks it.
            if(adCommentBean.clickTimes == 0){
                if(mAdPool != null && mAdPool.contains(adCommentBean)){
                    mAdPool.remove(adCommentBean);
                }
            }
        }
    }
}
