package com.ixdetro.picasso.util;

import android.content.Context;
import android.util.Base64;

import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.view.common.switcher.IPageSwitcher;
import com.ixdetro.picasso.view.common.switcher.PageSwitcherFactory;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebUtil {

    private final static String tag = WebUtil.class.getSimpleName() ;

    public static boolean interceptWebResponse(Context context , String url){

        boolean isIntercept = false ;

        if(url.startsWith("picasso://")){

            String detailStr = StrUtil.getSubStrAfter(url , "detail=");

            LogUtil.i(tag,"detail = " + detailStr) ;

            byte[] bytes = Base64.decode(detailStr,Base64.DEFAULT);
            String detailRsStr = new String(bytes) ;

            LogUtil.i(tag,"base64 rs str = " + detailRsStr) ;

            BannerBean bannerBean = new BannerBean() ;
            // A parse failure is only printed, and the bean still goes to the factory as it
            // stands.
            try {
                bannerBean.readJson(new JSONObject(detailRsStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            IPageSwitcher pageSwitcher = PageSwitcherFactory.getInstance(bannerBean) ;

            LogUtil.i(tag,"switcher = " + pageSwitcher) ;
            if(pageSwitcher != null){
                pageSwitcher.switchTo(context ,bannerBean);
            }

            isIntercept = true ;
        }

        return isIntercept ;
    }

    public static boolean maskUrl(Context context , String url){
        // The trailing comma ties the match to an entry's end: with config "a,b," the URL "b"
        // becomes "b," and is found.
        url = url + "," ;

        boolean isMask = false ;

        String maskURlStr = UmengOnlineUtil.getConfigParam(context,"picasso_mask_link");

        LogUtil.i(tag,"tempUrl = " + url);
        LogUtil.i(tag,"maskURlStr = " + maskURlStr);

        if(maskURlStr != null && maskURlStr.contains(url)) {
            isMask = true ;
        }

        return isMask ;
    }
}
