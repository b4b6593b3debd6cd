/*
 * Holds one ad entry parsed from a JSON object. It tracks whether the ad has been shown, both in
 * memory and through `KVManager` under a key built from the ad id and the current day. `adShow`
 * writes that day's key, and `isShow` checks the in-memory flag first and then the key. Because
 * the key changes each day, the stored mark only counts for the day it was written.
 */
package com.ixdetro.picasso.model.bean.ad;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.model.BaseAd;
import com.ixdetro.picasso.model.manager.KVManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AdAnzhiBean extends BaseAd {

    public String id;
    public String name;
    public String desc;
    public String versionName;
    public String versionCode;
    public String logoURL;
    public String pkgName;
    public String targetURL;

    public boolean isShow;

    /**
     * Several JSON keys differ from the field names: "introduce" goes to `desc`, "pkg" to
     * `pkgName`, "replaceurl" to `targetURL`, and "iconurl" to `logoURL`.
     */
    public AdAnzhiBean(JSONObject json) {
        this.id = json.optString("id");
        this.name = json.optString("name");
        this.desc = json.optString("introduce");
        this.pkgName = json.optString("pkg");
        this.targetURL = json.optString("replaceurl");
        this.logoURL = json.optString("iconurl");
        this.versionName = json.optString("version");
        this.versionCode = json.optString("version_code");
    }

    /**
     * Only a non-empty, all-digit string is parsed: "120" gives 120, while "1.2", "-3" or an empty
     * value give 0.
     */
    public int getVersionCode() {
        return !TextUtils.isEmpty(versionCode) && TextUtils.isDigitsOnly(versionCode) ?
                Integer.parseInt(versionCode) : 0;
    }

    @Override
    public void adShow(Context context) {
        this.isShow = true;
        KVManager.put(shareCountKey(id), this.id);
    }

    @Override
    public void adClick(Context context) {

    }


    public boolean isShow(){
        // A show recorded earlier the same day by another instance still counts here, since the
        // stored key only depends on the id and today's date.
        return this.isShow ? this.isShow : KVManager.containsKey(shareCountKey(this.id));
    }

    /**
     * Builds a per-day key from the id, two underscores and today's date as `yyyyMMdd`, so id "a1"
     * gives "a1__" followed by eight date digits. Any exception or error is printed and the
     * fallback return is used.
     */
    private static String shareCountKey(String nameKey) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Date curDate = new Date(System.currentTimeMillis());
            String dateText = formatter.format(curDate);
            return nameKey + "__" + dateText;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return "";
    }
}
