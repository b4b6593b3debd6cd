/*
 * Holds one splash (launch) ad record as a serializable bean: its id, app name, description,
 * image, target, package, tracker, rank, ad style, and start and end times kept as strings. The
 * is* checks compare adtype, ignoring case, with "apk", "web" and "display". getBeginTime and
 * getEndTime turn the time strings into ints, and isValidAd tests whether
 * DeviceUtil.currentTimeYYYYMMDD falls inside that window, counting both ends.
 */
package com.ixdetro.ad.bean.ixdetro;

import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.DeviceUtil;
import com.ixdetro.ad.bean.ixdetro.sub.TrackerBean;

import java.io.Serializable;

/**
 * 启动广告
 */
public class AdSplashBean implements Serializable {
    /**
     * Fixed so that instances serialized earlier still read back after fields change, as long as
     * the change stays compatible.
     */
    private static final long serialVersionUID = -5680946147876268374L;
    private String id;
    private String appname;
    private String desc;
    private String img;
    private String ontm; //广告开始时间
    private String offtm;//广告终点时间
    private String target;
    private String adtype; //广告样式
    private String pkg;
    private TrackerBean tracker;
    private int rank;


    public AdSplashBean() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOntm() {
        return ontm;
    }

    public void setOntm(String ontm) {
        this.ontm = ontm;
    }

    public TrackerBean getTracker() {
        return tracker;
    }

    public void setTracker(TrackerBean tracker) {
        this.tracker = tracker;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAdtype() {
        return adtype;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public String getOfftm() {
        return offtm;
    }

    public void setOfftm(String offtm) {
        this.offtm = offtm;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Null-safe and case-insensitive, so an adtype of "APK" or "Apk" also counts; a null adtype
     * makes all three checks false.
     */
    public boolean isApk() {
        return getAdtype() != null && getAdtype().equalsIgnoreCase("apk");
    }


    public boolean isWeb() {
        return getAdtype() != null && getAdtype().equalsIgnoreCase("web");
    }

    public boolean isDisplay() {
        return getAdtype() != null && getAdtype().equalsIgnoreCase("display");
    }

    /**
     * An empty, null or non-digit ontm gives 0, so "-5" or "12a" both read as 0. A digit string
     * beyond int range passes isDigitsOnly but makes Integer.parseInt throw NumberFormatException.
     */
    public int getBeginTime() {
        return !TextUtils.isEmpty(getOntm()) && TextUtils.isDigitsOnly(getOntm()) ? Integer.parseInt(getOntm()) : 0;
    }

    public int getEndTime() {
        return !TextUtils.isEmpty(getOfftm()) && TextUtils.isDigitsOnly(getOfftm()) ? Integer.parseInt(getOfftm()) : 0;
    }

    /**
     * Both bounds are inclusive. With ontm "100", offtm "200" and a current value of 150, the ad
     * is valid. A missing offtm makes the end 0, so no positive current value passes.
     */
    public boolean isValidAd() {
        int currentTime = DeviceUtil.currentTimeYYYYMMDD();
        return currentTime >= getBeginTime() && currentTime <= getEndTime();
    }


}
