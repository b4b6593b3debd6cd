/*
 * Builds the request and web-page addresses the app uses, by plain string concatenation or
 * String.format, with no state and no network access. Most server endpoints start from one of the
 * Const.URL host constants, usually through getMainPageUrl, which adds one path segment after
 * HOST_MAIN. The rest are fixed absolute addresses. Search keywords are the only inputs passed
 * through encodeSearchKeyword; every other argument is inserted as given, so callers must supply
 * values that are already valid inside a path or query string.
 */
package com.ixdetro.picasso.util;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.NetUtil;

import java.net.URLEncoder;

public class UrlUtil {
    /**
     * Shared prefix for most endpoints below: the type becomes the first path segment, so type
     * "user" yields HOST_MAIN + "/user". Helpers that pass a literal such as "user", "push" or
     * "business" rely on this instead of a caller's type.
     */
    public static String getMainPageUrl(String type) {
        return Const.URL.HOST_MAIN + "/" + type;
    }

    public static String getPushURL(String pathName) {
        return Const.URL.HOST_MAIN + "/push/" + pathName;
    }

    /**
     * Turns the flag into a 0/1 query value; versionCode 120, channel "abc" and isFirst true give
     * HOST_MAIN + "/push/keyword?versionCode=120&channel=abc&first=1".
     */
    public static String getPushHotSearchKeyword(int versionCode, String channel, boolean isFirst) {
        int first = 0;
        if(isFirst) {
            first = 1;
        }
        return Const.URL.HOST_MAIN + "/push/keyword?versionCode=" + versionCode +"&channel=" + channel + "&first=" + first;
    }

    /**
     * Appends a query to getNoticeCenterUrl, which has no query of its own, so "?" is the right
     * separator here and in getNoticeCenterNotificationUrl.
     */
    public static String getNoticeCenterMsgUrl() {
        return getNoticeCenterUrl() + "?tab=message";
    }

    public static String getNoticeCenterNotificationUrl() {
        return getNoticeCenterUrl() + "?tab=notice";
    }

    public static String getPushNotifyTokenUrl() {
        return Const.URL.HOST_MAIN + "/notifytoken";
    }

    public static String getHomePageUrl(String type){
        return getMainPageUrl(type) + "/homepage";
    }

    public static String getMetaHomePageURL() {
        return Const.URL.HOST_MAIN_V3 + "/homepage";
    }

    public static String getMetaPortraitHomePageURL() {
        return Const.URL.HOST_MAIN_V3 + "/homepage/vertical";
    }

    public static String getRecommendListUrl(String type) {
        return getMainPageUrl(type) + "/recommend";
    }

    /**
     * The type fills two path segments: type "avatar" gives HOST_MAIN + "/avatar/avatar". The
     * two-argument overload below keeps the first segment and uses sort as the second.
     */
    public static String getItemListUrl(String type) {
        return getMainPageUrl(type) + "/" + type;
    }

    public static String getItemListUrlV2(String type) {
        return Const.URL.HOST_MAIN_V2 + "/" + type + "/" + type;
    }

    /**
     * Same path as getItemListUrl plus a flag query; this one sends flag=2 and getSlDynamicListUrl
     * sends flag=1, which is the only difference between them.
     */
    public static String getSlStaticListUrl(String type) {
        return getMainPageUrl(type) + "/" + type + "?flag=2";
    }

    public static String getSlDynamicListUrl(String type) {
        return getMainPageUrl(type) + "/" + type + "?flag=1";
    }

    public static String getItemDetailUrl(String type, String itemId) {
        return getMainPageUrl(type) + "/" + type + "/" + itemId;
    }

    /**
     * Type "wallpaper" with sort "hot" gives HOST_MAIN + "/wallpaper/hot", without repeating the
     * type.
     */
    public static String getItemListUrl(String type, String sort) {
        return getMainPageUrl(type) + "/" + sort;
    }

    public static String getCateListUrl(String type) {
        return getMainPageUrl(type) + "/category";
    }

    public static String getCateDetailUrl(String type, String categoryId) {
        return getMainPageUrl(type) + "/category/" + categoryId + "/" + type;
    }

    public static String getAvatarCategoryUrl(String type, String categoryId) {
        return getMainPageUrl(type) + "/" + type + "?cid=" + categoryId;
    }

    public static String getCateAlbumlUrl(String type, String categoryId) {
        return getMainPageUrl(type) + "/category/" + categoryId + "/album";
    }

    public static String getChosenListUrl(String type) {
        return getMainPageUrl(type) + "/banner";
    }

    public static String getAlbumListUrl(String type) {
        return getMainPageUrl(type) + "/album";
    }

    public static String getAlbumItemListUrl(String type, String albumId) {
        return getMainPageUrl(type) + "/album/" + albumId + "/" + type;
    }

    public static String getAlbumItemDetailUrl(String type, String albumId) {
        return getMainPageUrl(type) + "/album/" + albumId;
    }

    /**
     * Built on HOST_MAIN directly, not through getMainPageUrl; the second argument goes into the
     * uid query parameter and detail is always 1.
     */
    public static String getSubjectItemListUrl(String subjectId, String type) {
        return Const.URL.HOST_MAIN + "/subject/" + subjectId + "?uid=" + type + "&detail=" + "1";
    }

    public static String getTagItemListUrl(String type) {
        return Const.URL.HOST_MAIN + "/" + type + "/tag" + "/" + type;
    }

    public static String getTagAlbumItemListUrl(String type, String tagName) {
        return Const.URL.HOST_MAIN + "/" + type + "/tag" + "/album" + "?name=" + tagName;
    }

    /**
     * Search addresses use their own fixed host with a /v1/search prefix. The keyword is the last
     * path segment and goes through encodeSearchKeyword, so "a b" is sent as "a+b".
     */
    public static String getKeywordAllItemListUrl(String keyword) {
        return "http://search.wallpaper-app.example" + "/v1" + "/search" + "/all" + "/resource" + "/" + encodeSearchKeyword(keyword);
    }

    /**
     * Same address as the one-argument overload, with the app's version code added as the only
     * query parameter.
     */
    public static String getKeywordAllItemListUrl(String keyword, Context context) {
        return "http://search.wallpaper-app.example" + "/v1" + "/search" + "/all" + "/resource" + "/" + encodeSearchKeyword(keyword)
                + "?version=" + CtxUtil.getVersionCode(context);
    }

    /**
     * Like getKeywordAllItemListUrl but with the type in place of "all";
     * getKeywordAlbumItemListUrl below also puts "album" in place of "resource".
     */
    public static String getKeywordItemListUrl(String type, String keyword) {
        return "http://search.wallpaper-app.example" + "/v1" + "/search" + "/" + type + "/resource" + "/" + encodeSearchKeyword(keyword);
    }

    public static String getKeywordAlbumItemListUrl(String type, String keyword) {
        return "http://search.wallpaper-app.example" + "/v1" + "/search" + "/" + type + "/album" + "/" + encodeSearchKeyword(keyword);
    }

    public static String getCommentUrl(String type,
                                       String suid, String uid) {
        // HOST_MAIN_V2 is joined into the format pattern before formatting, so it must contain no
        // '%'. The three arguments then fill the %s slots in order: "wallpaper", "s1", "9" give
        // HOST_MAIN_V2 + "/wallpaper/s1/9/comment".
        return String.format(Const.URL.HOST_MAIN_V2+"/%s/%s/%s/comment", type, suid, uid);
    }

    public static String addCommentUrl(String type, String suid, String uid) {
        // Same layout as getCommentUrl, with a "/user" segment in front of the type.
        return String.format(Const.URL.HOST_MAIN_V2+"/user/%s/%s/%s/comment", type, suid, uid);
    }


    /**
     * Unlike the two comment URLs above, this one is built on HOST_MAIN, and the comment id
     * follows "/comment".
     */
    public static String upCommentUrl(String type, String source, String cid, String id) {
        return String.format(Const.URL.HOST_MAIN +"/user/%s/%s/%s/comment/%s", type, source, cid, id);
    }

    public static String upSourceUrl() {
        return Const.URL.HOST_MAIN_V2 + "/source/up";
    }

    /**
     * Built on the "user" segment, so uid "9" and type "wallpaper" give HOST_MAIN +
     * "/user/9/wallpaper"; getUserUploadList adds "?action=upload" to the same path.
     */
    public static String getFavBeanUrl(String type, String uid) {
        return getMainPageUrl("user") + "/" + uid + "/" + type;
    }

    public static String getUserUploadList(String uid, String type) {
        return getMainPageUrl("user") + "/" + uid + "/" + type + "?action=upload";
    }

    public static String getQuitAd() {
        return getMainPageUrl("push") + "/quitad";
    }

    public static String getUserLogin() {
        return getMainPageUrl("user") + "/login";
    }

    public static String getUserLogout() {
        return Const.URL.HOST_MAIN_V2 + "/user/logout";
    }

    public static String getUserSocialLogin() {
        return getMainPageUrl("user") + "/social" + "/login";
    }

    public static String getUserResgister() {
        return getMainPageUrl("user") + "/register";
    }

    public static String getUserProfile(String uid) {
        return getMainPageUrl("user") + "/" + uid;
    }

    /**
     * UserUtil.refreshMyselfData appends "?device_id=..." to this address, so it must keep having
     * no query string of its own.
     */
    public static String getUserProfileVip(String uid) {
        return getMainPageUrl("user") + "/vip/" + uid;
    }

    public static String getUserResetPwd() {
        return getMainPageUrl("user") + "/passwd/reset";
    }

    public static String getUserChangePwd() {
        return getMainPageUrl("user") + "/passwd/change";
    }

    /**
     * Produces the same address as getUserProfile for the same id.
     */
    public static String getUserModifyInfo(String id) {
        return getMainPageUrl("user") + "/" + id;
    }

    public static String getUserFav(String type, String suid, String uid) {
        return Const.URL.HOST_MAIN + "/" + type + "/" + suid + "/" + uid + "/favor";
    }

    public static String getUserShare(String type, String suid, String uid) {
        return Const.URL.HOST_MAIN + "/" + type + "/" + suid + "/" + uid + "/share";
    }

    public static String getUserBindAsesk() {
        return Const.URL.HOST_MAIN + "/user/bund";
    }

    public static String getUserBindSocial() {
        return Const.URL.HOST_MAIN + "/user/social/bund";
    }

    public static String getBundleUrl(String channel, String deviceid) {
        return getMainPageUrl("push") + "/bundle?channel=" + channel + "&did="+deviceid;
    }

    /**
     * The int type is written by %s as its decimal text. Everything after "#!" is a URL fragment,
     * so the ids reach the page's own script and are not part of the path the server receives.
     */
    public static String getAlbumShareWebpageUrl(int type, String id, String albumId) {
        return String.format("http://subject.wallpaper-app.example/#!album/view/%s/%s/%s", type, id, albumId);
    }

    public static String getSubjectShareWebpageUrl(String type, String id) {
        return String.format("http://subject.wallpaper-app.example/#!subject/view/%s/%s", type, id);
    }

    /**
     * The channel is appended straight after SPLASH_URL with no separator added here, so that
     * constant supplies the start of the query; allow is always 1. getDiyTabUrl follows the same
     * pattern with DIYTAB_URL.
     */
    public static String getSplashUrl(String channel,int version,String did){
        return Const.URL.SPLASH_URL + channel + "&versionCode=" + version + "&allow=1&did="+did;
    }

    public static String getDiyTabUrl(String channel, int versionCode) {
        return Const.URL.DIYTAB_URL+ channel + "&versionCode=" + versionCode;
    }

    /**
     * Lands under the "business" segment: channel "c" and versionCode 5 give HOST_MAIN +
     * "/business/applist?channel=c&versionCode=5".
     */
    public static String getScoreWallUrl(String channel, int versionCode) {
        return  getMainPageUrl("business") + "/applist?channel=" + channel + "&versionCode=" + versionCode;
    }

    public static String getCustomLeftMenuUrl(String channel) {
        return getMainPageUrl("business") + "/sidebar?channel=" + channel;
    }

    public static String getNewLockerImagesLoaderUrlByUID(String uid) {
        return getMainPageUrl("user") + "/" + uid + "/wallpaper/feed";
    }

    /**
     * uid "9" and wid "3" give HOST_MAIN + "/user/9/wallpaper/3/hide".
     */
    public static String getSlStaticHideImagesUrl(String uid, String wid) {
        return getMainPageUrl("user") + "/" + uid + "/wallpaper/" + wid + "/hide";
    }
    public static String getAlbumFeedListURL(String uid, String aid) {
        return getMainPageUrl("user") + "/" + uid + "/album" + "/" + aid + "/wallpaper/feed";
    }
    public static String getAllTitleURL() {
        return getMainPageUrl("user") + "/title";
    }

    public static String getSendTitleURL() {
        return getMainPageUrl("user") + "/sendtitle";
    }

    public static String getClickAdActionURL(String uid) {
        return getMainPageUrl("user") + "/" + uid + "/click/ad";
    }

    public static String getArrivalURL(String uid) {
        return getMainPageUrl("user") + "/" + uid + "/sign";
    }

    public static String getFollowUserURL(String followedUserId) {
        return getMainPageUrl("user") + "/" + followedUserId + "/follow";
    }

    public static String getWpUploadURL() {
        return getMainPageUrl("wallpaper") + "/upload";
    }

    /**
     * 获取皮肤
     */
    public static String getSkinURL() {
        return getMainPageUrl("client") + "/skin";
    }

    /**
     * URLEncoder applies form encoding: spaces become "+" and reserved or non-ASCII characters
     * become percent-escaped UTF-8 bytes, so "a b/c" becomes "a+b%2Fc".
     */
    public static String encodeSearchKeyword(String keyword)
    {
        try {
            return URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when encoding throws, for example for a null keyword. The keyword is then
        // returned unencoded, and null stays null.
        return keyword;
    }

    /**
     * The %s slots are filled in order by the version code, channel, network type and device
     * unique ID from the helper classes; a null from any of them appears as the text "null".
     */
    public static String getAppWallDefaultURL(Context mContext) {
        return String.format("%s?versioncode=%s&channel=%s&net=%s&imei=%s", "http://apps.wallpaper-app.example/app/list",
                CtxUtil.getVersionCode(mContext)
                , CtxUtil.getUmengChannel(mContext),
                NetUtil.getNetworkType(mContext),
                DeviceUtil.getUniqueID(mContext));
    }

    public static String getLwDownloadUrl() {
        return "http://static.wallpaper-app.example/liveapk/LiveWallpaper.apk";
    }

    public static String getDiscoverUrl() {
        return "http://m.wallpaper-app.example/explore";
    }

    public static String getSquareUrl() {
        return "http://m.wallpaper-app.example/user/square";
    }

    public static String getGameUrl() {
        return "http://m.wallpaper-app.example/user/games";
    }

    public static String getLiveShowUrl() {
        return "http://live.partner-show.example/?union=UNION_ID";
    }
    public static String getRingUrl() {
        return "http://ring.partner-media.example:88/MjAwMDIzMTdfYmEzMTVhNjU2MGI1NmRlMQ==";
    }
    public static String getOneBuyUrl() {
        return "http://onebuy.wallpaper-app.example";
    }

    public static String getHomeRecommendUrl() {
        return Const.URL.HOST_MAIN + "/recommend/home/float";
    }

    public static String getWebSubjectUrl() {
        return "http://m.wallpaper-app.example/subject?topbar=hidden";
    }

    public static String getWebAvatarCategoryUrl() {
        return "http://m.wallpaper-app.example/avatar/category";
    }

    public static String getWebSubjectDetailUrl(String id) {
        return "http://m.wallpaper-app.example/subject/" + id;
    }

    public static String getNoticeCenterUrl() {
        return "http://m.wallpaper-app.example/user/notice";
    }

    public static String getUserRank(String uid) {
        return "http://m.wallpaper-app.example/user/top?uid="+uid;
    }

    public static String getUserTitle(String uid) {
        return "http://m.wallpaper-app.example/user/title?uid="+uid;
    }

    public static String getUserMedal(String uid) {
        return "http://m.wallpaper-app.example/user/medal?uid="+uid;
    }

    public static String getIntro() {
        return  "http://m.wallpaper-app.example/user/intro";
    }

    public static String getFaq() {
        return "http://m.wallpaper-app.example/faq";
    }

    public static String getUserHotPageUrl() {
        return "http://m.wallpaper-app.example/user/hot_user";
    }

    public static String getUserSelfUserFollowPageUrl() {
        return "http://m.wallpaper-app.example/user/following";
    }

    public static String getUserFollowPageUrl(String uid) {
        return "http://m.wallpaper-app.example/user/following?uid=" + uid;
    }

    public static String getUserFansPageUrl(String uid) {
        return "http://m.wallpaper-app.example/user/follower?uid=" + uid;
    }

    public static String getUserUploadPageUrl() {
        return "http://m.wallpaper-app.example/user/upload";
    }

    public static String getUploadStatementPageUrl() {
        return "http://upload.wallpaper-app.example/image/lawnotice";
    }

    public static String getPortraitHelpUrl() {
        return "http://m.wallpaper-app.example/faq_wallpaper_set";
    }

    public static String getOpenVipUrl() {
        return "http://m.wallpaper-app.example/user/vip/price";
    }

    public static String getCommentAdUrl() {
        return "http://newsad.wallpaper-app.example" + "/v1/news";
    }

    public static String getCateAlbumURL() {
        return Const.URL.HOST_MAIN + "/wallpaper/tab";
    }

    /**
     * The type fills two path segments, as in getItemListUrl, but on the video host.
     */
    public static String getVideoWpItemListUrl(String type) {
        return "https://videowp.wallpaper-app.example" + "/v1/"+type+"/" + type;
    }

    public static String getVideoWpCategoryItemListUrl(String category) {
        return "https://videowp.wallpaper-app.example" + "/v1/videowp/category/" + category;
    }

    public static String getVideoWpCategoryListUrl() {
        return "https://videowp.wallpaper-app.example" + "/v1/videowp/category" ;
    }

    public static String getVideoWpItemRecommendUrl() {
        return "https://videowp.wallpaper-app.example" + "/v1/videowp/featured";
    }
    /**
     * Ends with an empty url parameter; callers append the value, which is not encoded here.
     */
    public static String getVideoWpStaticURL() {
        return "https://videowp.wallpaper-app.example" + "/v1/videowp/temp?url=";
    }

}
