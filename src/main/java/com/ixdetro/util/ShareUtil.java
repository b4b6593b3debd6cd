/*
 * Shares text, images or web pages through ShareMenuLayout and Share. The initShare* entry points
 * either open a channel menu (initShareMenu) or share straight to one channel. When a channel is
 * picked, the menu listener routes by content type: 1 text, 2 image, 3 web page. Image and
 * web-page shares first download the image with DownloadShareImageTask and finish in its doShare
 * callback. Web links are built from a fixed base plus a type-based path and the item id.
 */
package com.ixdetro.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.share.Share;
import com.ixdetro.picasso.share.ShareContentModel;
import com.ixdetro.picasso.share.ShareToSinaWeibo;
import com.ixdetro.picasso.share.ShareType;
import com.ixdetro.picasso.share.SinaWeiboMediaModel;
import com.ixdetro.picasso.task.common.DownloadShareImageTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.ShareMenuLayout;

import java.io.File;

/**
 * 分享框
 *
 */
public class ShareUtil {

    private static final String tag = ShareUtil.class.getSimpleName();

    /**
     * Content type 1 (text); the channel mask is narrowed further inside initShareMenu.
     */
    public static void initShareText(Context context, String imageURL, String title, String msg, String shareURL) {
        initShareMenu(context, 16847121, 1, imageURL, title, msg, shareURL, null, null);
    }

    public static void initShareImg(Context context, String imageURL, String title, String msg, String shareURL) {
        initShareMenu(context, 17895697, 2, imageURL, title, msg, shareURL, null, null);
    }

    public static void initShareWeb(Context context, String imageURL, String title, String msg, String shareURL) {
        initShareMenu(context, 16847121, 3, imageURL, title, msg, shareURL, null, null);
    }

    public static void initShareWeb(Context context, ItemMetaInfo metaInfo, ItemBean itemBean, String imageURL, String title, String msg) {
        initShareWeb(context, 16847121, metaInfo, itemBean, imageURL, title, msg);
    }

    /**
     * metaInfo must be non-null. Type 7 uses the album path, and all other types use
     * createShareURL. With an empty path the link is just the base with no id, so itemBean is read
     * only when a path exists. For example, type 1 with id "abc" gives base + "/p/abc".
     */
    public static void initShareWeb(Context context, int shareMenuType, ItemMetaInfo metaInfo, ItemBean itemBean, String imageURL, String title, String msg) {

        String subURL;

        if (metaInfo.type == 7) {
            subURL = createAlbumURL(itemBean);
        } else {
            subURL = createShareURL(metaInfo);
        }

        String shareURL = "http://share.example";
        if (!TextUtils.isEmpty(subURL)) {
            shareURL = shareURL + subURL + "/" + itemBean.id;
        }
        LogUtil.i(tag, "shareURL = " + shareURL);

        initShareMenu(context, shareMenuType, 3,
                imageURL, title, msg, shareURL, metaInfo, itemBean);
    }

    /**
     * Shares directly to one channel without a menu. Unlike initShareWeb, this always uses
     * createShareURL, never the album path. For Sina Weibo only, a fixed suffix is appended to the
     * description, or used alone when msg is empty.
     */
    public static void shareWeb(Context context, ShareType shareType, ItemMetaInfo metaInfo, ItemBean itemBean, String imageURL, String title, String msg) {

        String subURL = createShareURL(metaInfo);

        String shareURL = "http://share.example";
        if (!TextUtils.isEmpty(subURL)) {
            shareURL = shareURL + subURL + "/" + itemBean.id;
        }
        LogUtil.i(tag, "shareURL = " + shareURL);

        if (shareType == ShareType.Sina_weibo) {
            String sinaDesc = msg;
            if (TextUtils.isEmpty(sinaDesc)) {
                sinaDesc = "(来自@安卓壁纸)";
            } else {
                sinaDesc += "(来自@安卓壁纸)";
            }
            initShareWebPage(context, shareType, imageURL, shareURL, title, sinaDesc, msg);
        } else {
            initShareWebPage(context, shareType, imageURL, shareURL, title, msg, msg);
        }

    }

    /**
     * Unlisted types return an empty string, which callers treat as "no path, no id".
     */
    private static String createShareURL(ItemMetaInfo metaInfo) {
        String subURL = "";
        if (metaInfo.type == 1) {
            subURL = "/p";
        } else if (metaInfo.type == 2) {
            subURL = "/l";
        } else if (metaInfo.type == 3) {
            subURL = "/s";
        } else if (metaInfo.type == 4) {
            subURL = "/r";
        } else if (metaInfo.type == 8) {
            subURL = "/subject";
        } else if (metaInfo.type == 30) {
            subURL = "/avatar";
        }
        return subURL;
    }

    /**
     * Returns a path only for albums whose content is wallpaper or ringtone, compared by meta
     * type; anything else returns an empty string.
     */
    private static String createAlbumURL(ItemBean itemBean) {
        if (itemBean instanceof AlbumBean && ((AlbumBean) itemBean).contentMetaInfo != null) {
            if (((AlbumBean) itemBean).contentMetaInfo.type == WpBean.getMetaInfo().type) {
                return "/p/album";
            } else if (((AlbumBean) itemBean).contentMetaInfo.type == RtBean.getMetaInfo().type) {
                return "/r/album";
            }
        }
        return "";
    }

    /**
     * @param shareType        分享菜单中显示的分享渠道
     * @param shareContentType 分享内容类型：1 文本，2 图片，3 网页
     */
    public static void initShareMenu(final Context context, int shareType, final int shareContentType,
                                     final String imageURL, final String title, final String msg,
                                     final String shareURL, final ItemMetaInfo metaInfo, final ItemBean itemBean) {
        // Callers passing a non-Activity context get no menu and no share.
        if (context instanceof Activity) {

            // The channel bitmask is clipped to the allowed channels before the menu is built;
            // text shares get a narrower mask.
            shareType = shareType & 0x1111111;
            if (shareContentType == 1) {//文本分享只保留部分渠道
                shareType = shareType & 0x1001001;
            }

            ShareMenuLayout shareMenuLayout = ShareMenuLayout.createMenuLayout((Activity) context, shareType);
            final PopupWindow mShareMenu = shareMenuLayout.show();
            shareMenuLayout.setonShareListener(new ShareMenuLayout.ShareListener() {

                // Each channel callback shares according to shareContentType, then logs a
                // "web_share" event with the link and a channel label. The event is logged even
                // when the content type is not 1, 2 or 3.
                @Override
                public void onWxTimeline() {
                    initShareByContentType(ShareType.WX_Timeline, msg);
                    AnalysisUtil.event("web_share", shareURL, "wxtl");
                }

                @Override
                public void onWxSession() {
                    initShareByContentType(ShareType.WX_Session, msg);
                    AnalysisUtil.event("web_share", shareURL, "wxs");
                }

                @Override
                public void onSinaWb() {
                    String sinaDesc = msg;
                    if (TextUtils.isEmpty(sinaDesc)) {
                        sinaDesc = "(来自@安卓壁纸)";
                    } else {
                        sinaDesc += "(来自@安卓壁纸)";
                    }
                    initShareByContentType(ShareType.Sina_weibo, sinaDesc);
                    AnalysisUtil.event("web_share", shareURL, "sina");

                }

                @Override
                public void onQQ() {
                    initShareByContentType(ShareType.QQ, msg);
                    AnalysisUtil.event("web_share", shareURL, "qq");

                }

                @Override
                public void onQzone() {
                    initShareByContentType(ShareType.QZONE, msg);
                    AnalysisUtil.event("web_share", shareURL, "qzone");

                }

                @Override
                public void onOther() {
                    initShareByContentType(ShareType.Other, msg);
                    AnalysisUtil.event("web_share", shareURL, "other");


                }

                // Records a share point with the item's module and id, falling back to "other" for
                // whichever one is missing, then closes the popup.
                @Override
                public void onClickFinish() {
                    LogUtil.i(tag, "onClickFinish metaInfo = " + metaInfo + " itembean = " + itemBean);

                    String module = "other";
                    String id = module;
                    if (metaInfo != null) {
                        module = metaInfo.module;
                    }
                    if (itemBean != null) {
                        id = itemBean.id;
                    }
                    Share.addSharePoiont(context, module, module, id);
                    mShareMenu.dismiss();
                }

                // A text share has no image, so the image file is set to an empty string. An empty
                // description falls back to a fixed default text.
                private void initShareText(ShareType shareType, String desc) {
                    ShareContentModel shareContentModel = new ShareContentModel();
                    shareContentModel.setTitle(title);

                    if (!TextUtils.isEmpty(desc)) {
                        shareContentModel.setDesc(desc);
                    } else {
                        shareContentModel.setDesc("安卓壁纸，美化你的手机");
                    }

                    shareContentModel.setShowTartgUrl(shareURL);
                    shareContentModel.setImgFile("");

                    Share.shareText(context, shareType, shareContentModel);
                }

                // Sharing waits for the image download. The desc passed here, or the default text
                // when it is empty, replaces msg as the description. A null file means the share
                // goes out without an image path.
                private void initShareImage(final ShareType shareType, final String desc) {
                    DownloadShareImageTask downloadShareImageTask = new DownloadShareImageTask(context, imageURL) {

                        @Override
                        public void doShare(File shareImageFile) {
                            ShareContentModel shareContentModel = new ShareContentModel();
                            shareContentModel.setTitle(title);
                            shareContentModel.setDesc(msg);
                            shareContentModel.setShowTartgUrl(shareURL);

                            if (!TextUtils.isEmpty(desc)) {
                                shareContentModel.setDesc(desc);
                            } else {
                                shareContentModel.setDesc("安卓壁纸，美化你的手机");
                            }

                            if (null != shareImageFile) {
                                shareContentModel.setImgFile(shareImageFile.getAbsolutePath());
                            }

                            Share.shareImage(context, shareType, shareContentModel);
                        }
                    };
                    downloadShareImageTask.execute();
                }

                // Any content type other than 1, 2 or 3 shares nothing.
                private void initShareByContentType(ShareType shareType, String desc) {
                    if (shareContentType == 1) {//text
                        initShareText(shareType, desc);
                    } else if (shareContentType == 2) {//img
                        initShareImage(shareType, desc);
                    } else if (shareContentType == 3) {
                        ShareUtil.initShareWebPage(context, shareType, imageURL, shareURL, title, desc, msg);
                    }
                }

            });
        }
    }

    /**
     * With no image URL the page is shared at once without a thumbnail; otherwise sharing is
     * deferred until the download's doShare callback, which may receive a null file.
     */
    public static void initShareWebPage(final Context context, final ShareType shareType,
                                        final String imageURL, final String shareURL,
                                        final String title, final String desc, final String msg) {
        if (TextUtils.isEmpty(imageURL)) {
            shareWeb(context, shareType, shareURL, null, title, desc, msg);
        } else {
            DownloadShareImageTask downloadShareImageTask = new DownloadShareImageTask(context, imageURL) {
                @Override
                public void doShare(File shareImageFile) {
                    shareWeb(context, shareType, shareURL, shareImageFile, title, desc, msg);
                }
            };
            downloadShareImageTask.execute();
        }
    }

    /**
     * The content model's description comes from msg, not desc. desc is used only for the Sina
     * Weibo media model, which is why callers pass the suffixed text as desc.
     */
    private static void shareWeb(Context context, ShareType shareType, final String shareURL,
                                 File shareImageFile, String title, String desc, String msg) {
        ShareContentModel shareContentModel = new ShareContentModel();
        shareContentModel.setTitle(title);
        shareContentModel.setDesc(msg);

        // QQ and Qzone get msg with a fixed leading prefix stripped.
        if (shareType == ShareType.QQ || shareType == ShareType.QZONE) {
            String tencentDesc = opTencentDesc(msg);
            shareContentModel.setDesc(tencentDesc);
        }
        shareContentModel.setShowTartgUrl(shareURL);

        if (shareImageFile != null) {
            shareContentModel.setImgFile(shareImageFile.getAbsolutePath());
        }

        LogUtil.i("WebClient", "share url = " + shareURL);
        if (shareType == ShareType.Sina_weibo) {
            // 创建网页消息
            SinaWeiboMediaModel sinaWeiboMediaModel = new SinaWeiboMediaModel();
            sinaWeiboMediaModel.type = ShareToSinaWeibo.SinaWeiboMediaType.WebPage;
            sinaWeiboMediaModel.title = title;
            if (!TextUtils.isEmpty(desc)) {
                sinaWeiboMediaModel.description = desc;
            }
            sinaWeiboMediaModel.actionUrl = shareURL;
            // The default text copies the description, so it stays null when desc is empty.
            sinaWeiboMediaModel.defaultText = sinaWeiboMediaModel.description;
            if (shareImageFile != null) {
                sinaWeiboMediaModel.thumbImagePath = shareImageFile.getAbsolutePath();
            }
            shareContentModel.setSinaWeiboMediaModel(sinaWeiboMediaModel);

        }
        Share.shareWebPage(context, shareType, shareContentModel);
    }

    /**
     * Returns "" for null. If msg starts with the fixed prefix, that prefix is removed; otherwise
     * msg is returned unchanged.
     */
    private static String opTencentDesc(String msg) {
        String qqDesc;
        if (msg == null) {
            qqDesc = "";
        } else {
            qqDesc = msg;
            if (qqDesc.startsWith("我在@安卓壁纸 #发现视频# ")) {
                qqDesc = qqDesc.substring("我在@安卓壁纸 #发现视频# ".length(), msg.length());
            }
        }
        return qqDesc;
    }

    public static void initShareImage(final Context context, final ShareType shareType,
                                      final String url, final String title,
                                      final String desc, final String shareURL) {

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The download is started on a later pass of that loop rather than inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                DownloadShareImageTask downloadShareImageTask = new DownloadShareImageTask(context, url) {

                    @Override
                    public void doShare(File shareImageFile) {
                        ShareContentModel shareContentModel = new ShareContentModel();
                        shareContentModel.setTitle(title);
                        shareContentModel.setDesc(desc);
                        shareContentModel.setShowTartgUrl(shareURL);

                        if (null != shareImageFile) {
                            shareContentModel.setImgFile(shareImageFile.getAbsolutePath());
                        }

                        Share.shareImage(context, shareType, shareContentModel);
                    }
                };
                downloadShareImageTask.execute();
            }
        });

    }

}
