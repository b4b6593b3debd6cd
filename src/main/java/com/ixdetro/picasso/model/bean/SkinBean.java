/*
 * Describes a downloadable skin archive with an active time window, parsed from JSON, and reports
 * whether the current time falls inside or past that window.
 */
package com.ixdetro.picasso.model.bean;

import android.text.TextUtils;

import com.ixdetro.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinBean extends ItemBean {
    private static final long serialVersionUID = -6143969792755953364L;
    private static final String tag = "SkinBean";

    public String zip;

    public long onlineTimeMs;
    public long offlineTimeMs;
    
    @Override
    public ItemMetaInfo<SkinBean> metaInfo() {
        return getMetaInfo();
    }
    
    @Override
    public void readJson(JSONObject obj) throws JSONException {
        id = obj.optString("id");
        // The id falls back to "_id" and then to a value built from the online time, so
        // zipFileName always has a non-empty id to use.
        if(TextUtils.isEmpty(id)){
            id = obj.optString("_id");
        }
        zip = obj.optString("zip");
        // JSON times are in seconds and become milliseconds: 1500 becomes 1500000, and a missing
        // time becomes 0.
        onlineTimeMs = obj.optLong("online_time")*1000;
        offlineTimeMs = obj.optLong("offline_time")*1000;
        if(TextUtils.isEmpty(id)){
            id = "b7"+onlineTimeMs+"b8";
        }
        
        LogUtil.i(tag, "current time = "+System.currentTimeMillis());
        LogUtil.i(tag, "online time = "+onlineTimeMs);
        LogUtil.i(tag, "offline time = "+offlineTimeMs);
    }
    
    public boolean isValidSkin(){
        long time = System.currentTimeMillis();
        // Both ends are inclusive; with both times missing, any current clock is past the window,
        // so this returns false and isOfflineSkin returns true.
        return time >= onlineTimeMs && time <= offlineTimeMs;
    }
    
    public boolean isOfflineSkin(){
        long time = System.currentTimeMillis();
        return time > offlineTimeMs;
    }
    
    public String zipFileName(){
        return id + ".zip";
    }

    private static ItemMetaInfo<SkinBean> sMetaInfo;
    
    public static ItemMetaInfo<SkinBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<SkinBean>();
            sMetaInfo.cls = SkinBean.class;
            sMetaInfo.module = "skin";
            sMetaInfo.name = "skin";
        }
        return sMetaInfo;
    }
}
