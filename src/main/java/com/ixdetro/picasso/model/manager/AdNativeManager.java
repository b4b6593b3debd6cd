/*
 * Serves native ads for each ad position by asking per-platform generators for a cached ad in a
 * priority order taken from online config. Callers first run init, which sets up the generators of
 * every position instance. getAd then walks the configured platform list, wraps the first ad found
 * in an AdParseBean and asks that platform for a replacement. Comment ads use a separate path
 * (getCommentAd, showCommentAd, clickCommentAd) that only the Comment instance serves. The
 * generators are the only state each instance holds, and clear empties their caches.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.nativead.model.IxdetroNativeAd;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.picasso.model.bean.AdCommentBean;
import com.ixdetro.picasso.model.bean.ad.AdAnzhiBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.generator.AdIxdetroGenerator;
import com.ixdetro.picasso.model.generator.AdAnzhiGenerator;
import com.ixdetro.picasso.model.generator.AdCommentGenerator;
import com.ixdetro.picasso.model.generator.AdGdtGenerator;
import com.ixdetro.util.LogUtil;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance exists per ad position (PosType), each created lazily through its own holder class.
 * Each instance keeps its own generators for the "ixdetro", "gdt" and "anzhi" platforms; the Comment
 * instance keeps only a comment generator.
 */
public class AdNativeManager {
    private static final String tag = AdNativeManager.class.getSimpleName();

    /**
     * The generator fields stay null until initPrivate runs (or, for the Comment instance,
     * initCommentPrivate, which sets only mGeneorComment), so the request and get paths that use
     * them without a null check need init first.
     */
    private AdGdtGenerator mGeneorGDT;
    private AdIxdetroGenerator mGeneorIxdetro;
    private AdCommentGenerator mGeneorComment;
    private AdAnzhiGenerator mGeneorAnzhi;
    private IxdetroOnlineConfig.PosType mType;

    public static void initAdGlobalConfig(Context context){
    }
    /**
     * Must run before getAd or requestAd, because the "ixdetro" and "gdt" paths call their
     * generators without a null check. Six positions get all three platform generators and the
     * Comment position gets only its comment generator.
     */
    public static void init(Context context){
        getInstanceListRaw().initPrivate(context);
        getInstanceDetailRaw().initPrivate(context);
        getInstanceHomeRect().initPrivate(context);
        getInstanceComment().initCommentPrivate(context);
        getInstanceAppStart().initPrivate(context);
        getInstanceFloat().initPrivate(context);
        getInstanceListRawVertical().initPrivate(context);
    }

    /**
     * The sort list holds platform names in priority order, for example ["gdt", "ixdetro"], and is
     * passed unchanged to the overload below.
     */
    public static AdParseBean getAd(Context context, IxdetroOnlineConfig.PosType type){
        ArrayList<String> sort = IxdetroOnlineConfig.getSort(type);
        LogUtil.i(tag, "get ad sort = " + sort + " type = " + type);
        return getAd(context,type, sort);
    }

    /**
     * ListRawVertical is the only position with a public existence check; it delegates to
     * internalhasAd on that instance.
     */
    public static boolean hasAdListRawVertical(){
        return getInstanceListRawVertical() == null ? false: getInstanceListRawVertical().internalhasAd();
    }

    /**
     * Comment and any unlisted type take the else branch, log an error and return null, so comment
     * ads must come through getCommentAd.
     */
    public static AdParseBean getAd(Context context,IxdetroOnlineConfig.PosType type, ArrayList<String> sort){
        AdParseBean ad = null;

        if(type == IxdetroOnlineConfig.PosType.ListRaw){
            ad = getAd(context, getInstanceListRaw(), sort);
        }else if(type == IxdetroOnlineConfig.PosType.ListRawVertical){
            ad = getAd(context, getInstanceListRawVertical(), sort);
        }else if(type == IxdetroOnlineConfig.PosType.DetailRaw){
            ad = getAd(context, getInstanceDetailRaw(), sort);
        }else if(type == IxdetroOnlineConfig.PosType.HomeRect){
            ad = getAd(context, getInstanceHomeRect(), sort);
        }else if(type == IxdetroOnlineConfig.PosType.AppStartPopWindow){
            ad = getAd(context, getInstanceAppStart(), sort);
        }
        else if(type == IxdetroOnlineConfig.PosType.Float){
            ad = getAd(context, getInstanceFloat(), sort);
        }
        else {
            LogUtil.e(tag, "not support type = " + type);
        }

        return ad;
    }

    /**
     * These three forward to the Comment instance and return null or do nothing while its
     * generator is still unset.
     */
    public static AdCommentBean getCommentAd(Context context){
        return getInstanceComment()!= null? getInstanceComment().getCommentAdPrivate(context):null;
    }

    public static void showCommentAd(AdCommentBean bean){
        if(getInstanceComment() != null) getInstanceComment().showCommentAdPrivate(bean);
    }

    public static void clickCommentAd(AdCommentBean bean){
        if(getInstanceComment() != null) getInstanceComment().clickCommentAdPrivate(bean);
    }

    /**
     * Returns null for a null manager or an empty sort list. Otherwise it stops at the first
     * platform with a cached ad and asks that platform for one replacement. For example, with sort
     * ["gdt", "ixdetro"], an empty gdt cache and a cached ixdetro ad, gdt is requested twice, then
     * the ixdetro ad is returned and ixdetro is requested once. If no platform has an ad, the
     * result is null after every listed platform has been requested twice.
     */
    private static AdParseBean getAd(Context context, AdNativeManager manager, ArrayList<String> sort){
        AdParseBean ad = null;
        LogUtil.i(tag,"sort size = " + (sort == null ? "null" : sort.size()) + " manager = " + manager);
        if(manager == null )return ad;
        if(sort == null || sort.isEmpty())return ad;
        for (String platform : sort){
            // The DetailRaw instance is the only one that passes true for the third argument.
            if(manager == getInstanceDetailRaw()){
                ad = manager.getAdPrivate(context,platform, true);
            }else{
                ad = manager.getAdPrivate(context,platform, false);
            }

            LogUtil.i(tag, "getAd platform = " + platform + " ad = " + ad);
            if(ad != null){
                manager.requestAdPrivate(context,platform);
                return ad;
            }
            // no ad cached for this platform: request it twice before trying the next one
            manager.requestAdPrivate(context,platform);
            manager.requestAdPrivate(context,platform);
        }
        return ad;
    }

    /**
     * Starts a fetch without returning anything. Types outside the six handled ones, including
     * Comment, are only logged.
     */
    public static void requestAd(Context context,IxdetroOnlineConfig.PosType type, String platform){
        if(type == IxdetroOnlineConfig.PosType.ListRaw){
            getInstanceListRaw().requestAdPrivate(context,platform);
        }else if(type == IxdetroOnlineConfig.PosType.ListRawVertical){
            getInstanceListRawVertical().requestAdPrivate(context,platform);
        }else if(type == IxdetroOnlineConfig.PosType.DetailRaw){
            getInstanceDetailRaw().requestAdPrivate(context,platform);
        }else if(type == IxdetroOnlineConfig.PosType.HomeRect){
            getInstanceHomeRect().requestAdPrivate(context,platform);
        }else if(type == IxdetroOnlineConfig.PosType.AppStartPopWindow){
            getInstanceAppStart().requestAdPrivate(context,platform);
        }else if(type == IxdetroOnlineConfig.PosType.Float){
            getInstanceFloat().requestAdPrivate(context,platform);
        }
        else {
            LogUtil.e(tag, "not support type = " + type);
        }
        return;
    }

    /**
     * Empties the generator caches of five positions; HomeRect and Comment are not touched by this
     * call.
     */
    public static void clear(){
        getInstanceListRaw().clearPrivate();
        getInstanceDetailRaw().clearPrivate();
        getInstanceAppStart().clearPrivate();
        getInstanceFloat().clearPrivate();
        getInstanceListRawVertical().clearPrivate();
    }



    private static class AdNativeListRawHolder{
        public static final AdNativeManager INSTANCE = new AdNativeManager(IxdetroOnlineConfig.PosType.ListRaw);
    }

    private static class AdNativeListRawVerticalHolder{
        public static final AdNativeManager INSTANCE = new AdNativeManager(IxdetroOnlineConfig.PosType.ListRawVertical);
    }

    private static class AdNativeDetailRawHolder{
        public static final AdNativeManager INSTANCE = new AdNativeManager(IxdetroOnlineConfig.PosType.DetailRaw);
    }

    private static class AdNativeHomeRectHolder{
        public static final AdNativeManager INSTANCE = new AdNativeManager(IxdetroOnlineConfig.PosType.HomeRect);
    }

    private static class AdNativeAppStartHolder{
        public static final AdNativeManager INSTANCE = new AdNativeManager(IxdetroOnlineConfig.PosType.AppStartPopWindow);
    }

    private static class AdNativeFloatHolder {
        public static final AdNativeManager INSTANCE = new AdNativeManager(IxdetroOnlineConfig.PosType.Float);
    }
    private static AdNativeManager getInstanceListRaw(){
        return AdNativeListRawHolder.INSTANCE;
    }
    private static AdNativeManager getInstanceListRawVertical(){
        return AdNativeListRawVerticalHolder.INSTANCE;
    }
    private static AdNativeManager getInstanceDetailRaw(){
        return AdNativeDetailRawHolder.INSTANCE;
    }

    private static AdNativeManager getInstanceHomeRect(){
        return AdNativeHomeRectHolder.INSTANCE;
    }
    private static AdNativeManager getInstanceAppStart(){
        return AdNativeAppStartHolder.INSTANCE;
    }
    private static AdNativeManager getInstanceFloat(){  return AdNativeFloatHolder.INSTANCE;}
    private static AdNativeManager getInstanceComment(){
        return AdNativeCommentHolder.INSTANCE;
    }
    private static class AdNativeCommentHolder{
        public static final AdNativeManager INSTANCE = new AdNativeManager(IxdetroOnlineConfig.PosType.Comment);
    }

    private AdNativeManager(IxdetroOnlineConfig.PosType type){
        mType = type;
    }

    /**
     * Looks up each platform's position id for this instance's type, then creates and initialises
     * the generators. The GDT generator gets the "gdt" app key and a flag that is true only for
     * ListRawVertical.
     */
    private void initPrivate(Context context){
        String posiIxdetro = getPosId(mType,"ixdetro");
        String posiGDT = getPosId(mType,"gdt");
        String posiAnzhi = getPosId(mType,"anzhi");
        LogUtil.i(tag,"type = " + mType + " posiIxdetro == " + posiIxdetro);
        mGeneorIxdetro = AdIxdetroGenerator.getInstance(posiIxdetro);
        mGeneorIxdetro.init(context);

        String appkeyGdt = IxdetroOnlineConfig.getAppkey(IxdetroOnlineConfig.AppKeyType.AppKey_GDT);
        if (mType == IxdetroOnlineConfig.PosType.ListRawVertical){
            mGeneorGDT = AdGdtGenerator.getInstance(appkeyGdt,posiGDT, true);
            mGeneorGDT.init(context);
        }else {
            mGeneorGDT = AdGdtGenerator.getInstance(appkeyGdt,posiGDT,false);
            mGeneorGDT.init(context);
        }


        String appkeyAnzhi = IxdetroOnlineConfig.getAppkey(IxdetroOnlineConfig.AppKeyType.AppKey_Anzhi);
        mGeneorAnzhi = AdAnzhiGenerator.getInstance(appkeyAnzhi,posiAnzhi);
        // "anzhi" starts fetching as soon as init runs, while "ixdetro" and "gdt" only initialise
        // here and fetch on the first requestAd.
        mGeneorAnzhi.requestAdPrivate(context);

    }

    private void initCommentPrivate(Context context){
        mGeneorComment = AdCommentGenerator.getInstance();
    }

    /**
     * Returns "" when the config has no map for the type or the platform name is empty. A platform
     * missing from a map that does exist yields whatever map.get returns for it, which is null for
     * a HashMap.
     */
    private String getPosId(IxdetroOnlineConfig.PosType type, String platform){
        HashMap<String, String> map = IxdetroOnlineConfig.getPosIdMap(type);
        return map == null || TextUtils.isEmpty(platform) ? "": map.get(platform);
    }

    private void requestAdPrivate(Context context,String platform){
        requestAdPrivate(context,platform,1);
    }

    /**
     * Platform names match case-insensitively. Only the gdt generator receives count, and the
     * two-argument overload always passes 1.
     */
    private void requestAdPrivate(Context context,String platform,int count){
        if("ixdetro".equalsIgnoreCase(platform)){
            mGeneorIxdetro.requestAd(context);
        }else if("gdt".equalsIgnoreCase(platform)){
            mGeneorGDT.requestAd(context,count);
        }else if("anzhi".equalsIgnoreCase(platform)){
            mGeneorAnzhi.requestAdPrivate(context);
        }
        else {
            LogUtil.e(tag ,"not support platform = " + platform);
        }
        return;
    }

    /**
     * Wraps whatever the chosen generator returns (an IxdetroNativeAd, a NativeExpressADView or an
     * AdAnzhiBean) in an AdParseBean. It returns null when that generator has nothing cached or
     * the platform name is not recognised.
     */
    private AdParseBean getAdPrivate(Context context, String platform, boolean is360UseShowPool){
        AdParseBean adBean = null;
        if("ixdetro".equalsIgnoreCase(platform)){
            IxdetroNativeAd ad = mGeneorIxdetro.getAd();
            if(ad != null){
                adBean = new AdParseBean(ad);
            }
        }else if("gdt".equalsIgnoreCase(platform)){
            NativeExpressADView ad = mGeneorGDT.getAd();
            if(ad != null){
                adBean = new AdParseBean(ad);
            }
        }
        else if("anzhi".equalsIgnoreCase(platform)){
            if(mGeneorAnzhi == null){
                LogUtil.e(tag,"gdt geneor is null");
            }else{
                AdAnzhiBean anzhi = mGeneorAnzhi.getAd(context);
                if(anzhi != null){
                    adBean = new AdParseBean(anzhi);
                }
            }
        }
        else {
            LogUtil.e(tag ,"not support platform = " + platform);
        }

        return adBean;
    }

    private AdCommentBean getCommentAdPrivate(Context context){
        return mGeneorComment != null ? mGeneorComment.getAd(context): null;
    }
    private void showCommentAdPrivate(AdCommentBean bean){
        if(mGeneorComment != null) mGeneorComment.showAd(bean);
    }
    private void clickCommentAdPrivate(AdCommentBean bean){
        if(mGeneorComment != null) mGeneorComment.clickAd(bean);
    }

    /**
     * Checks the platforms in a fixed order, "ixdetro", then "gdt", then "anzhi", regardless of the
     * configured sort order. It only reports whether an ad exists and takes nothing from the
     * cache.
     */
    public boolean internalhasAd(){
        boolean ret = false;
        if(mGeneorIxdetro != null && mGeneorIxdetro.hasAd()){
            ret = true;
            LogUtil.i(tag,"internalhasAd ixdetro");
        }else if(mGeneorGDT != null && mGeneorGDT.hasAd()){
            ret = true;
            LogUtil.i(tag,"internalhasAd gdt");
        }else if(mGeneorAnzhi != null && mGeneorAnzhi.hasAd()){
            ret = true;
            LogUtil.i(tag,"internalhasAd anzhi");
        }
        return ret;
    }

    /**
     * Null checks let this run on an instance that was never initialised, such as the Comment one.
     */
    private void clearPrivate(){
        if(mGeneorIxdetro != null) mGeneorIxdetro.clear();
        if(mGeneorGDT != null) mGeneorGDT.clear();
        if(mGeneorAnzhi != null) mGeneorAnzhi.clear();
    }
}
