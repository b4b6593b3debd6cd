/*
 * Static facade over the AdAgent ad SDK. initAd reads the close_ad_guide online switch into a
 * shared closed flag and initializes the agent only when ads stay on. While that flag is set, the
 * bundle, app-detail and splash getters return null or do nothing. The forwarding methods pass
 * fetch, show, click and download calls to AdAgent.getInstance() and catch every Exception and
 * Error. On top of them, insertAd splices fetched ads into a content list, adClickAction routes a
 * click to an installed app, an APK download or a web page, metaPageTabs adds ad-backed web tabs,
 * and getGdtSplitRows computes insertion rows from a JSON online config.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.ixdetro.ad.AdAgent;
import com.ixdetro.ad.ixdetro.DBDiskCache;
import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.bean.ixdetro.sub.AppDetailConfigBean;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.UserActionManager;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.view.common.DetailAdView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdUtil {
    private static final String tag = "AdUtil";

    /**
     * Returns true only when the online value close_ad_guide equals true, ignoring case. An empty
     * or missing value, or any other text, leaves ads on and returns false.
     */
    public static boolean checkCloseAd(Context context) {
        String cloaseAd = UmengOnlineUtil.getConfigParam(context, "close_ad_guide");
        LogUtil.i(tag, "cloaseAd = " + cloaseAd);
        if (!TextUtils.isEmpty(cloaseAd)) {
            if (cloaseAd.equalsIgnoreCase("true"))
                return true;
        }
        return false;
    }

    /**
     * Holds the result of checkCloseAd and is written only by initAd. It starts false, so the
     * guarded getters query AdAgent until initAd has run and turned ads off.
     */
    private static boolean mIsClosed = false;

    public static boolean isClosed() {
        return mIsClosed;
    }
    
    /**
     * Resets both placement counters before deciding the closed flag. AdAgent.init and setDebug
     * run only when ads stay open, so with ads closed the agent is not initialized here. If
     * checkCloseAd itself throws, the assignment is skipped and mIsClosed keeps its previous
     * value.
     */
    public static void initAd(Context context, boolean isDebug) {
        try {
            resetAdQuitIndex();
            resetAdBiginsideIndex();
            mIsClosed = checkCloseAd(context);
            if(!mIsClosed) {
                AdAgent.init(context, PLATFORM, CtxUtil.getUmengChannel(context), true);
                AdAgent.setDebug(isDebug);
            }
        } catch(Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e){
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
    }
    
    /**
     * Only clears the two placement counters; it leaves mIsClosed and the agent as they are.
     */
    public static void destoryAd() {
        try {
            resetAdQuitIndex();
            resetAdBiginsideIndex();
        } catch(Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e){
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
    }
    
    // ========================== quit ad ===========================
    private static int AD_QUIT_INDEX = 0;
    
    /**
     * After a reset, the next adQuitIndex call returns 1.
     */
    public static void resetAdQuitIndex() {
        AD_QUIT_INDEX = 0;
    }
    
    /**
     * Pre-increments, so successive calls return 1, 2, 3 and so on. It is not synchronized.
     */
    public static int adQuitIndex() {
        return ++AD_QUIT_INDEX;
    }
    
    /**
     * Returns null when ads are closed or the agent throws. Failures here are also logged through
     * CrashlyticsUtil, whereas getAdApp and the getters below it only print them.
     */
    public static AdBundleBean getBundleAd() {
        AdBundleBean bean = null;
        try {
            if (!isClosed()) {
                bean = AdAgent.getInstance().getBundleBean();
            }
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch(Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
        return bean;
    }
    
    public static AdBundleBean getAdApp() {
        AdBundleBean bean = null;
        try {
            if (!isClosed()) {
                bean = AdAgent.getInstance().getBundleApp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch(Error e) {
            e.printStackTrace();
        }
        return bean;
    }
    
    /**
     * The returned config supplies the per-type tab counts that metaPageTabs reads. It is null
     * when ads are closed or the lookup fails.
     */
    public static AppDetailConfigBean getAppDetailConfig() {
        AppDetailConfigBean bean = null;
        try {
            if(!isClosed()) {
                bean = AdAgent.getInstance().getAppDetailCondfig();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch(Error e) {
            e.printStackTrace();
        }
        return bean;
    }
    
    /**
     * Each call asks the agent for one bean. metaPageTabs calls it repeatedly and stops at the
     * first null that remains after its retries.
     */
    public static AdAppDetailBean getAppDetailBean() {
        AdAppDetailBean bean = null;
        try {
            if(!isClosed()) {
                bean = AdAgent.getInstance().getAppDetailBean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch(Error e) {
            e.printStackTrace();
        }
        return bean;
    }
    
    /**
     * The result is delivered through listener. When ads are closed or the call throws, this
     * method never invokes the listener, so callers must not wait on it unconditionally.
     */
    public static void getSplashAd(Context context, DBDiskCache.OnSplashFinishListener listener) {
        try {
            if(!isClosed()) {
                AdAgent.getInstance().getSplashBean(context, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch(Error e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null, not an empty list, when ads are closed or the call fails.
     */
    public static List<AdSplashBean> getSplashAds() {
        List<AdSplashBean> list = null;
        try {
            if(!isClosed()) {
                list = AdAgent.getInstance().getSplashBeans();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch(Error e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * The show and click overloads are synchronized on the AdUtil class, so they are serialized
     * against each other and against insertAd. Unlike the getters, they forward to the agent
     * without checking the closed flag.
     */
    public static synchronized void showAd(AdSplashBean bean) {
        try {
            AdAgent.getInstance().showAd(bean);
        } catch (Exception e) {
            e.printStackTrace();
        } catch(Error e) {
            e.printStackTrace();
        }
    }
    
    public static synchronized void clickAd(AdSplashBean bean) {
        try {
            AdAgent.getInstance().clickAd(bean);
        } catch (Exception e) {
            e.printStackTrace();
        } catch(Error e) {
            e.printStackTrace();
        }
    }
    
    public static synchronized void showAd(AdAppDetailBean bean) {
        try {
            AdAgent.getInstance().showAd(bean);
        } catch (Exception e) {
            e.printStackTrace();
        } catch(Error e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A null bean returns at once without reaching the agent.
     */
    public static synchronized void showAd(int position, AdBean detailAdBean) {
        if (detailAdBean == null)
            return;
        try {
            AdAgent.getInstance().showAd(detailAdBean);
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * adClickAction calls this just before starting the real APK download through downloadApk.
     */
    public static synchronized void downloadAd(AdBean detailAdBean) {
        if (detailAdBean == null)
            return;
        try {
            AdAgent.getInstance().downloadAd(detailAdBean);
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
    }
    /**
     * Also reached from analyticsClick, which calls it only for a non-null item.
     */
    public static synchronized void clickAd(AdBean detailAdBean) {
        try {
            AdAgent.getInstance().clickAd(detailAdBean);
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
    }
    /**
     * Returns the fixed value 5, independent of config or state.
     */
    public static synchronized int getYdAdPosition() {
            return 5;
    }
    
    // =========================== biginside ad =====================
    private static int AD_BIGINSIDE_INDEX = 0;
    
    /**
     * Unlike adQuitIndex, the biginside counter has separate increment and read methods. A caller
     * can read the current value with adBiginsideIndex without advancing it.
     */
    public static int increaseOneAdBiginsideIndex() {
        return ++AD_BIGINSIDE_INDEX;
    }
    
    public static int adBiginsideIndex() {
        return AD_BIGINSIDE_INDEX;
    }
    
    public static void resetAdBiginsideIndex() {
        AD_BIGINSIDE_INDEX = 0;
    }
    
    /**
     * A negative position returns null before reaching the agent; zero is accepted. BIG and
     * BIGINSIDE pass the listener through, and QUIT always passes null. HOMEPAGE or a null type
     * returns null. The closed flag is not checked here.
     */
    public static AdBean getAd(int postion, AdType type, AdAgent.AdvThirdListener listener) {
        if(postion < 0) {
            LogUtil.e("AdUtil", "position must > 0");
            return null;
        }
        try{
            if (type == AdType.BIG) {
                return AdAgent.getInstance().getAd(AD_BIG, postion, listener);
            } else if (type == AdType.BIGINSIDE) {
                return AdAgent.getInstance().getAd(AD_BIGINSIDE, postion, listener);
            } else if (type == AdType.QUIT) {
                return AdAgent.getInstance().getAd(AD_QUIT, postion, null);
            } else {
                return null;
            }
        } catch(Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Range fetch used by insertAd. Only BIG and BIGINSIDE are served; any other type, and any
     * failure, yields null.
     */
    public static List<AdBean> getad(int start, int end, AdType type) {
        try {
            if (type == AdType.BIG) {
                return AdAgent.getInstance().getAds(AD_BIG, start, end);
            } else if (type == AdType.BIGINSIDE) {
                return AdAgent.getInstance().getAds(AD_BIGINSIDE, start, end);
            }
        } catch(Exception e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        } catch (Error e) {
            CrashlyticsUtil.logException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches a range of ads and inserts each into items as a DetailAdBean, returning how many
     * were added. The range starts at adSkip = skip - adCount and ends at adSkip + limit -
     * initPosition. Example: skip 40, adCount 4, limit 20 and initPosition 0 give adSkip 36 and a
     * request for 36..56. An ad with index 39 then lands at slot 39 - 36 - 1 + 0 = 2.
     */
    public synchronized static int insertAd(int skip, int limit, int adCount, int initPosition, AdType type, List items) {
        int insertedCount = 0;
        int adSkip = skip - adCount;
        List<AdBean> advList = getad(adSkip, adSkip + limit - initPosition, type);
        LogUtil.i(tag, "ad item list = " + advList + " skip = " + skip + " adCount = " + adCount);
        // A null list inserts nothing. A null element ends the loop early and returns the count so
        // far, so ads after it in the list are dropped.
        if(advList != null) {
            for(AdBean advItem : advList) {
                if(advItem == null)
                    return insertedCount;
                DetailAdBean detailAdBean = new DetailAdBean();
                detailAdBean.isAd = true;
                detailAdBean.id = advItem.getId();
                // wp, imageURL and thumbURL all take the material image, so every image view
                // showing the ad loads the same URL.
                detailAdBean.wp = advItem.getMaterialBean().getImg();
                detailAdBean.imageURL = detailAdBean.wp;
                detailAdBean.thumbURL = detailAdBean.wp;
                detailAdBean.desc = advItem.getDesc();
                detailAdBean.adItem = advItem;
                // resType is copied from the type reported by the bean's own metaInfo().
                detailAdBean.resType = detailAdBean.metaInfo().type;
                // Index adSkip + 1 maps to slot initPosition. Each ad is added before the next
                // position is computed, so later ads are placed into a list already grown by the
                // earlier insertions.
                int position = advItem.getIndex() - adSkip - 1 + initPosition;
                LogUtil.i(tag, "skip = " + adSkip + " limit = " + limit + " position = " + position + " size = " + items.size() + " advItemBean.getPosition() = " + advItem.getPosition());
                // Out-of-range positions are clamped: negative ones go to the front and those past
                // the end are appended, so List.add does not throw IndexOutOfBoundsException here.
                if (position < 0) {
                    items.add(0, detailAdBean);
                } else if(position >= items.size()) {
                    items.add(detailAdBean);
                } else {
                    items.add(position, detailAdBean);
                }
                insertedCount++;
            }
        }
        return insertedCount;
    }
    
    /**
     * Records the click first, through the user action, analytics and the AdAgent click report in
     * analyticsClick. APK ads then open the app if its package is installed and otherwise start a
     * download. Web ads open WebActivity on the target, and any other kind shows a not-supported
     * toast. item must be non-null, since its methods are called before any check.
     */
    public static void adClickAction(final Context context, final AdBean item, int position, String webLoadURL){
        LogUtil.i(tag, "package name = " + item.getPkg());
        UserActionManager.sendClickAdAction(context);
        analyticsClick(context, item, position);
        if(item.isApk()) {
            // An empty package name skips the installed check and goes straight to the download
            // branch.
            if(!TextUtils.isEmpty(item.getPkg()) && CtxUtil.isAppInstalled(context, item.getPkg())) {
                try {
                    openApp(context, item.getPkg());
                } catch (Exception e) {
                    e.printStackTrace();
                } catch(Error e) {
                    e.printStackTrace();
                }
            } else {
            	try {
    				// A missing target is the only case that aborts here. A missing id or title is
    				// filled in, so downloadApk's non-empty checks can pass.
    				if(TextUtils.isEmpty(item.getTarget())) {
    					ToastUtil.showToast(context, R.string.op_failed);
    					return;
    				}
    				if(TextUtils.isEmpty(item.getId())) {
    					// Writes the current epoch milliseconds back into the bean as its id.
    					item.setId("" + System.currentTimeMillis());
    				}
    				if(TextUtils.isEmpty(item.getTitle())) {
    	        		String time = "" + System.currentTimeMillis();
    	        		// Keeps the second half of the millisecond string; a 13-digit value has
    	        		// 13/2 = 6 leading digits dropped, leaving its last 7 digits.
    	        		time = time.substring(time.length()/2);
    	            	item.setTitle("APP " + time);
    	            }
    			} catch(Exception e) {
    				CrashlyticsUtil.logException(e);
    				e.printStackTrace();
    			} catch (Error e) {
    				CrashlyticsUtil.logException(e);
    				e.printStackTrace();
    			}
    	        // The agent's download report is sent before downloadApk starts the download
    	        // itself.
    	        AdUtil.downloadAd(item);
    	        AdUtil.downloadApk(context, item.getId(), item.getTarget(), item.getTitle(), item);
            }
        } else if(item.isWeb()) {
            WebActivity.launch(context, item.getTarget());
        } else {
            ToastUtil.showToast(context, R.string.system_not_support);
        }
    }
    
    /**
     * Asks for confirmation in a cancelable dialog before leaving the app. Only the positive
     * button launches the package; cancel just dismisses.
     */
    private static void openApp(final Context context, final String packageName) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.start_other_app);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               CtxUtil.launchAppFormPackage(context, packageName);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
           }
        });
        builder.show();
    }
    
    /**
     * Builds an AppBean for a download with a notification. An empty id, URL or name shows a
     * failure toast and returns before anything is recorded. installType is app_ad_installed_
     * followed by advItem.getAdPos(), so advItem must be non-null.
     */
    public static void downloadApk(final Context context, String adId, String apkURL, String adName, final AdBean advItem) {
        final AppBean appBean = new AppBean();
        if(TextUtils.isEmpty(adId) || TextUtils.isEmpty(apkURL) || TextUtils.isEmpty(adName)) {
            ToastUtil.showToast(context, R.string.op_failed);
            return;
        }
        appBean.id = adId;
        appBean.apkURL = apkURL;
        appBean.name = adName;
        appBean.installType = "app_ad_installed_" + advItem.getAdPos();
        // The contains check keeps the same id from being listed twice in
        // DownloadReceiver.downingList.
        if(!DownloadReceiver.downingList.contains(appBean.id)) {
            DownloadReceiver.downingList.add(appBean.id);
        }
        // Only start and success are sent to analytics, each with the APK URL and the ad position.
        // The start callback also shows a toast; the stop, error and existing-file callbacks take
        // no action.
        ApkDownUtil.downApkWithNotification(context, appBean, true, true, new ApkDownUtil.DownloadApkListener() {
            @Override
            public void onStartDownload() {
                ToastUtil.showToast(context, R.string.start_download);
                AnalysisUtil.eventHasEventURL("app_ad_start_download", appBean.apkURL, advItem.getAdPos());
            }
            @Override
            public void onLocalExistInstall() {
            }
            @Override
            public void onDownloadStop() {
            }
            @Override
            public void onDownloadSuccess() {
                AnalysisUtil.eventHasEventURL("app_ad_finish_download", appBean.apkURL, advItem.getAdPos());
            }
            @Override
            public void onDownloadError() {
            }
        });
    }
    
    /**
     * AD_BIG, AD_BIGINSIDE and AD_QUIT are the placement keys that getAd and getad pass to
     * AdAgent.
     */
    public final static String AD_BIG = "big";
    public final static String AD_HOMEPAGE = "homepage_x";
    public final static String AD_BIGINSIDE = "biginside";
    public final static String AD_QUIT = "quit";
    
    /**
     * HOMEPAGE has no branch in getAd or getad, so requests made with it return null.
     */
    public enum AdType {
        BIG, BIGINSIDE, QUIT, HOMEPAGE
    }
    
    /**
     * A non-static inner class holding only constants, which are read as AdUtil.AdSortType.AD_GDT
     * without an instance.
     */
    public class AdSortType {
        public final static String AD_360 = "360";
        public final static String AD_GDT = "gdt";
        public final static String AD_BAIDU = "baidu";
    }
    
    /**
     * The result entry is show or click followed by the boolean, for example show true when an ad
     * was present.
     */
    public static void analyticsYdReport(Context context, boolean isView, boolean hasAD) {
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("tag", "test");
        keys.put("version", CtxUtil.getVersionName(context));
        keys.put("channel", CtxUtil.getUmengChannel(context));
        if(isView) {
            keys.put("view_result", "show " + hasAD);
        } else {
            keys.put("click_result", "click " + hasAD);
        }
    }
    
    /**
     * Only a non-null item is reported. The event carries the position as text along with the ad's
     * placement, id and title. The AdAgent click report is sent here through clickAd, not by
     * adClickAction itself.
     */
    public static void analyticsClick(Context context, AdBean item, int position) {
        if(item != null) {
            Map<String, String> keys = new HashMap<String, String>();
            keys.put("tag", "test");
            keys.put("version", CtxUtil.getVersionName(context));
            keys.put("channel", CtxUtil.getUmengChannel(context));
            keys.put("click", item.getTitle());
            keys.put("queue", item.getAdPos());
            AnalysisUtil.eventHasXd("ad_op", "" + position, "", item.getAdPos(), item.getId(), item.getTitle());
            clickAd(item);
        }
    }
    
    /**
     * Returns early when context is null or type is empty, before the context is used for any
     * lookup.
     */
    public static void analyticsGdtNativeAdClick(Context context, String type, int position) {
        if(context == null || TextUtils.isEmpty(type))
            return;
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("tag", "test");
        keys.put("version", CtxUtil.getVersionName(context));
        keys.put("channel", CtxUtil.getUmengChannel(context));
        keys.put("click", type);
        keys.put("positon", "" + position);
    }
    
    /**
     * Sends the ad_show event with the same fields as analyticsClick, but sends no report to
     * AdAgent; showAd is called separately.
     */
    public static void analyticsShow(Context context, AdBean item, int position) {
        if(item != null) {
            Map<String, String> keys = new HashMap<String, String>();
            keys.put("tag", "test");
            keys.put("version", CtxUtil.getVersionName(context));
            keys.put("channel", CtxUtil.getUmengChannel(context));
            keys.put("show", item.getTitle());
            keys.put("queue", item.getAdPos());
            AnalysisUtil.eventHasXd("ad_show", "" + position, "", item.getAdPos(), item.getId(), item.getTitle());
        }
    }
    
    /**
     * The type entry joins type and action with an underscore; for example, splash and show give
     * splash_show.
     */
    public static void analyticsSplashAd(Context context, String type, String action) {
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("tag", "test");
        keys.put("version", CtxUtil.getVersionName(context));
        keys.put("type", type + "_" + action);
    }
    
    /**
     * Platform name passed to AdAgent.init.
     */
    private final static String PLATFORM = "picasso";
    private static final int WEB = 1;
    private static final int APP = 2;
    private static final int HTML = 3;
    
    /**
     * Pads tabNames with module-index names until it matches pageFactories in length. For example,
     * module wall with 2 names and 4 factories adds wall-0 and wall-1. A tabNames list that is
     * already as long or longer is left alone.
     */
    public static void metaPageTabNames (List<String> tabNames, List<PageWithTabFactory> pageFactories, ItemMetaInfo metaInfo) {
        if (tabNames == null || pageFactories == null || metaInfo == null)
            return;
        if (tabNames.size() < pageFactories.size()) {
            int delta = pageFactories.size() - tabNames.size();
            for (int i = 0; i < delta; i++) {
                tabNames.add(metaInfo.module + "-" + i);
            }
        }
    }
    
    /**
     * Same as the four-argument form, with no local tab styling.
     */
    public static void metaPageTabs(List<String> tabNames, List<PageWithTabFactory> pageFactories, ItemMetaInfo metaInfo) {
        metaPageTabs(tabNames, pageFactories, metaInfo, null);
    }
    
    /**
     * Replaces tabNames with ad-backed tab names and appends one InnerWebPage factory per tab to
     * pageFactories; existing factories are kept. The tab count comes from the app-detail config
     * field selected by metaInfo.type.
     */
    public static void metaPageTabs(List<String> tabNames, List<PageWithTabFactory> pageFactories, ItemMetaInfo metaInfo, ItemMetaInfo metaInfoLocal) {
        LogUtil.i(tag, "metaPageTabs metainfo module = " + (metaInfo == null ? "null" : metaInfo.module));
        if (tabNames == null || pageFactories == null || metaInfo == null )
            return;
        // Checked before tabNames.clear(), so with ads closed or no config the caller's tab names
        // survive.
        if (getAppDetailConfig() == null)
            return;
        tabNames.clear();
        int count = 0;
        // Type codes 1, 4, 2, 3, 9 and 17 each select one config field. Any other type keeps count
        // 0, so tabNames ends up cleared and empty.
        if(metaInfo.type == 1) {
            count = AdUtil.getAppDetailConfig().getWallpaper();
        } else if(metaInfo.type == 4) {
            count = AdUtil.getAppDetailConfig().getRing();
        } else if(metaInfo.type == 2) {
            count = AdUtil.getAppDetailConfig().getLive();
        } else if(metaInfo.type == 3) {
            count = AdUtil.getAppDetailConfig().getLock();
        } else if(metaInfo.type == 9) {
            count = AdUtil.getAppDetailConfig().getL3_dv();
        } else if(metaInfo.type == 17){
            count = AdUtil.getAppDetailConfig().getAppwall_dv();
        }
        // A count of zero, a negative count or a count above 10 adds no tabs at all rather than
        // being capped.
        final int maxCount = 10;
        if(count > 0 && count <= maxCount) {
            AdAppDetailBean appDetailBean = null;
            for (int i = 0; i < count; i++) {
                try {
                    // Makes up to three attempts to get a non-null bean. If all fail, the method
                    // returns and keeps the tabs added in earlier rounds.
                    appDetailBean = getAppDetailBean();
                    if(appDetailBean == null) {
                        appDetailBean = getAppDetailBean();
                    }
                    if(appDetailBean == null) {
                        appDetailBean = getAppDetailBean();
                    }
                    if(appDetailBean == null)
                        return;
                    // A name already present triggers one more fetch, and that second bean is used
                    // without comparing its name.
                    if(tabNames.contains(appDetailBean.getName())) {
                        appDetailBean = getAppDetailBean();
                    }
                    if(appDetailBean == null)
                        return;
                    final String name = appDetailBean.getName();
                    tabNames.add(name);
                    // When metaInfoLocal is given, the tab also takes its background and color
                    // resources.
                    if(metaInfoLocal == null) {
                        pageFactories.add(InnerWebPage.getFactory(metaInfo, appDetailBean));
                    } else {
                        pageFactories.add(InnerWebPage.getFactory(metaInfo, appDetailBean, metaInfoLocal.tabBgResId, metaInfoLocal.tabColorResId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } catch(Error e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
    
    /**
     * Same rule as checkCloseAd, applied to open_360_ad: true only for the text true in any case.
     */
    public static boolean ad360IsOpen(Context context) {
        String ad360Open = UmengOnlineUtil.getConfigParam(context, "open_360_ad");
        if(!TextUtils.isEmpty(ad360Open)) {
            if(ad360Open.equalsIgnoreCase("true"))
                return true;
        }
        return false;
    }
    
    /**
     * Parses the gdt_ad_splitcount_config_6 online value as a JSON object. Empty or unparsable
     * text gives null.
     */
    private static JSONObject getGdtUmengConfig(Context context) {
        String gdtUmeng = UmengOnlineUtil.getConfigParam(context, "gdt_ad_splitcount_config_6");
        if(TextUtils.isEmpty(gdtUmeng))
            return null;
        try {
            JSONObject data = new JSONObject(gdtUmeng);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch(Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the ad rows inside the window start to end (end excluded), as offsets from start.
     * The array under splitkey lists fixed rows, and its last two entries are also read as a
     * repeat start and a step. Every entry except the last counts as a fixed row, so the repeat
     * start is itself a candidate. Example: [3, 8, 10, 5] with start 10 and end 30 gives fixed
     * rows 3, 8, 10 and repeats 15, 20, 25, 30. The rows 10, 15, 20 and 25 fall inside, returned
     * as 0, 5, 10, 15.
     */
    public static ArrayList<Integer> getGdtSplitRows(Context context, String splitkey, int start, int end) {
        ArrayList<Integer> willInsertRows = new ArrayList<Integer>();
        // Returns an empty list, never null, when the online config is invalid, the JSON is
        // missing, the key is empty or the array has fewer than two entries.
        if(IxdetroOnlineConfig.invalid())
            return willInsertRows;
        JSONObject jsonObject = getGdtUmengConfig(context);
        if(jsonObject == null || TextUtils.isEmpty(splitkey))
            return willInsertRows;
        JSONArray rowArray = jsonObject.optJSONArray(splitkey);
        if(rowArray == null || rowArray.length() < 2)
            return willInsertRows;
        LogUtil.i(tag, "start = " + start + " end = " + end);
        // the last two entries are the row the repetition starts from and the repeat step
        int startRange = rowArray.optInt(rowArray.length() - 2);
        int step = rowArray.optInt(rowArray.length() - 1);
        ArrayList<Integer> fitInsertRows = new ArrayList<Integer>();
        for(int index = 0, size = rowArray.length() - 1; index < size; index++) {
            fitInsertRows.add(rowArray.optInt(index));
        }
        // Repeats stop at the last row not past end; a non-positive step, or an end not beyond the
        // repeat start, adds none.
        if(end > startRange && step > 0) {
            for(int index = 1; index * step + startRange <= end; index++) {
                fitInsertRows.add(index * step + startRange);
            }
        }
        // Duplicates are kept, so a row that appears both as a fixed row and as a repeat yields
        // two equal offsets.
        for (int willInsertRow : fitInsertRows) {
            if (willInsertRow < start || willInsertRow >= end)
                continue;
            LogUtil.i(tag, "willInsertRow aaa = " + willInsertRow);
            int temp = willInsertRow - start;
            if (temp < 0)
                continue;
            willInsertRows.add(temp);
        }
        for (int willInsertRow : willInsertRows) {
            LogUtil.i(tag, "willInsertRow = " + willInsertRow);
        }
        LogUtil.i(tag, "getGdtSplitRows  willInsertRows length = " + willInsertRows.size());

        return willInsertRows;
    }
    
    /**
     * Returns null when AdManager has no native ad or inflation fails. The view is inflated
     * without a parent, so the caller must attach it and supply layout params.
     */
    public static DetailAdView createDetailAdView(Context context) {
        try {
            AdParseBean bean = AdManager.getDetailNativeAd(context, AdManager.AdType.Ad360);
            if(bean == null)
                return null;
            DetailAdView adView = (DetailAdView) LayoutInflater.from(context).inflate(R.layout.ad_detail_view, null);
            adView.setAdParseBean(bean);
            return adView;
        } catch(Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        } catch (Error e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
        return null;
    }
    
    /**
     * Same as createDetailAdView, but inflates the video layout.
     */
    public static DetailAdView createDetailAdViewVideo(Context context) {
        try {
            AdParseBean bean = AdManager.getDetailNativeAd(context, AdManager.AdType.Ad360);
            if(bean == null)
                return null;
            DetailAdView adView = (DetailAdView) LayoutInflater.from(context).inflate(R.layout.ad_detail_view_video, null);
            adView.setAdParseBean(bean);
            return adView;
        } catch(Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        } catch (Error e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
        return null;
    }
}
