/*
 * Routes share requests to a platform helper chosen by ShareType, then reports each attempt to
 * AnalysisUtil under a platform tag. The three content-specific methods differ only in the WeChat
 * operation they pick from ShareToWX.WXOP by ordinal and in the number they pass to QQ and QZone.
 * share lets the caller supply that number directly. Sina Weibo receives the same call for every
 * content kind, and the Other target falls back to a text-only share when the model has no file
 * path. addSharePoiont is separate: it posts a share record to the server for a logged-in user.
 */
package com.ixdetro.picasso.share;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;

import java.io.File;

import org.apache.http.Header;

public class Share {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 3;

    /**
     * 分享图片
     */
    public static void shareImage(Context ctx, ShareType type, ShareContentModel shareImgModel) {

        // WeChat is called with 0 for a session and 1 for the timeline, using operation ordinal 0;
        // QQ gets 5 and QZone gets 1. A type that matches no branch leaves shareTo empty, and the
        // analytics event is still sent.
        String shareTo = "";
        if (type == ShareType.WX_Session) {
            shareTo = "wx_session";
            ShareToWX.share(ctx, 0, shareImgModel, ShareToWX.WXOP.values()[0]);
        } else if (type == ShareType.WX_Timeline) {
            shareTo = "wx_timeline";
            ShareToWX.share(ctx, 1, shareImgModel, ShareToWX.WXOP.values()[0]);
        } else if (type == ShareType.Sina_weibo) {
            shareTo = "sina_weibo";
            ShareToSinaWeibo.shareTextAndMedia(ctx, shareImgModel);
        } else if (type == ShareType.Other) {
            shareTo = "other";

            // An empty or null file path switches to a text-only share, so the image chooser is
            // never given a missing file.
            if (TextUtils.isEmpty(shareImgModel.getFilePath())) {
                ShareToOther.shareText(ctx, shareImgModel);
            } else {
                ShareToOther.share(ctx, new File(shareImgModel.getFilePath()), shareImgModel);
            }
        } else if (type == ShareType.QQ) {
            shareTo = "qq";
            ShareToQQ.share(ctx, 5, shareImgModel);
        } else if (type == ShareType.QZONE) {
            shareTo = "qq_zone";
            ShareToQZone.share(ctx, 1, shareImgModel);

        }


        // 分析
        AnalysisUtil.eventHasXd("share", shareTo, null, shareImgModel.model, shareImgModel.id);

    }

    /**
     * 分享网页
     */
    public static void shareWebPage(Context ctx, ShareType type, ShareContentModel shareImgModel) {
        String shareTo = "";
        if (type == ShareType.WX_Session) {
            shareTo = "wx_session";
            // Same dispatch as shareImage, but with WeChat operation ordinal 2, 1 for QQ and 0 for
            // QZone.
            ShareToWX.share(ctx, 0, shareImgModel, ShareToWX.WXOP.values()[2]);
        } else if (type == ShareType.WX_Timeline) {
            shareTo = "wx_timeline";
            ShareToWX.share(ctx, 1, shareImgModel, ShareToWX.WXOP.values()[2]);

        } else if (type == ShareType.Sina_weibo) {
            shareTo = "sina_weibo";
            ShareToSinaWeibo.shareTextAndMedia(ctx, shareImgModel);
        } else if (type == ShareType.Other) {
            shareTo = "other";

            if (TextUtils.isEmpty(shareImgModel.getFilePath())) {
                ShareToOther.shareText(ctx, shareImgModel);
            } else {
                ShareToOther.share(ctx, new File(shareImgModel.getFilePath()), shareImgModel);
            }
        } else if (type == ShareType.QQ) {

            shareTo = "qq";
            ShareToQQ.share(ctx, 1, shareImgModel);
        } else if (type == ShareType.QZONE) {
            shareTo = "qq_zone";
            ShareToQZone.share(ctx, 0, shareImgModel);

        }

        // 分析
        AnalysisUtil.eventHasXd("share", shareTo, null, shareImgModel.model, shareImgModel.id);
    }

    /**
     * 分享文本
     */
    public static void shareText(Context ctx, ShareType type, ShareContentModel shareModel) {
        String shareTo = "";
        if (type == ShareType.WX_Session) {
            shareTo = "wx_session";
            // Text uses WeChat operation ordinal 1 and passes 1 to both QQ and QZone. The Other
            // target always shares text here, even when the model has a file path.
            ShareToWX.share(ctx, 0, shareModel, ShareToWX.WXOP.values()[1]);
        } else if (type == ShareType.WX_Timeline) {
            shareTo = "wx_timeline";
            ShareToWX.share(ctx, 1, shareModel, ShareToWX.WXOP.values()[1]);


        } else if (type == ShareType.Sina_weibo) {
            shareTo = "sina_weibo";
            ShareToSinaWeibo.shareTextAndMedia(ctx, shareModel);
        } else if (type == ShareType.Other) {
            shareTo = "other";
            ShareToOther.shareText(ctx, shareModel);

        } else if (type == ShareType.QQ) {


            shareTo = "qq";
            ShareToQQ.share(ctx, 1, shareModel);
        } else if (type == ShareType.QZONE) {
            shareTo = "qq_zone";
            ShareToQZone.share(ctx, 1, shareModel);


        }

        // 分析
        AnalysisUtil.eventHasXd("share", shareTo, null, shareModel.model, shareModel.id);
    }

    /**
     * seType has two roles: it is the WXOP ordinal on the WeChat branches and the share type on
     * the QQ and QZone branches. One value must therefore suit whichever branch runs. For example,
     * the 5 that shareImage passes to QQ would throw ArrayIndexOutOfBoundsException on a WeChat
     * branch unless WXOP had at least six constants.
     */
    public static void share(Context ctx, ShareType type, int seType, ShareContentModel shareImgModel) {
        String shareTo = "";
        if (type == ShareType.WX_Session) {
            shareTo = "wx_session";
            ShareToWX.share(ctx, 0, shareImgModel, ShareToWX.WXOP.values()[seType]);
        } else if (type == ShareType.WX_Timeline) {
            shareTo = "wx_timeline";
            ShareToWX.share(ctx, 1, shareImgModel, ShareToWX.WXOP.values()[seType]);
        } else if (type == ShareType.Sina_weibo) {
            shareTo = "sina_weibo";
            ShareToSinaWeibo.shareTextAndMedia(ctx, shareImgModel);
        } else if (type == ShareType.Other) {
            shareTo = "other";
            if (TextUtils.isEmpty(shareImgModel.getFilePath())) {
                ShareToOther.shareText(ctx, shareImgModel);
            } else {
                ShareToOther.share(ctx, new File(shareImgModel.getFilePath()), shareImgModel);
            }
        } else if (type == ShareType.QQ) {
            shareTo = "qq";
            ShareToQQ.share(ctx, seType, shareImgModel);
        } else if (type == ShareType.QZONE) {
            shareTo = "qq_zone";
            ShareToQZone.share(ctx, seType, shareImgModel);
        }

        // 分析
        AnalysisUtil.eventHasXd("share", shareTo, null, shareImgModel.model, shareImgModel.id);
    }

    /**
     * Does nothing unless a user is logged in and both source and method are non-empty; tuwanId
     * goes to the URL builder unchecked.
     */
    public static void addSharePoiont(Context ctx, String source, String method, String tuwanId) {
        if (UserUtil.getInstance().getUser() == null || TextUtils.isEmpty(source) || TextUtils.isEmpty(method)) {

            return;

        }
        // Fire-and-forget: parseResponse returns null, success is ignored, and failure only prints
        // the stack trace, so callers get no result.
        HttpClientSingleton.getInstance().post(ctx, UrlUtil.getUserShare(source, method, tuwanId), null, new JsonHttpResponseHandler<HttpCodeBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, HttpCodeBean response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, HttpCodeBean errorResponse) {
                throwable.printStackTrace();

            }

            @Override
            protected HttpCodeBean parseResponse(String rawJsonData) throws Throwable {
                return null;
            }
        });
    }

}
