/*
 * Wraps one ad from one of four sources (a GDT native data ref, a GDT express view, an
 * IxdetroNativeAd or an AdAnzhiBean) and copies its text and image URLs into common fields, so
 * list views can render any source the same way. Each constructor fills only its own source field.
 * The null checks in onClicked and onExposured then send the event to that source's SDK method and
 * to AdAnaUtil with the matching tag. A GDT app ad clicked off Wi-Fi goes through a confirm dialog
 * first. Ixdetro APK clicks and anzhi clicks start a download through AdUtil. The AdAnaUtil "show"
 * event is sent at most once per bean, while exposure reporting to the source runs on every call.
 */
package com.ixdetro.picasso.model.bean.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.nativead.model.IxdetroNativeAd;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.manager.UserActionManager;
import com.ixdetro.picasso.umevent.AdAnaUtil;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ij.tuwwu.R;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdParseBean implements Serializable{
    private static final String tag = AdParseBean.class.getSimpleName();
    /**
     * 广点通广告信息
     */
    public NativeADDataRef mGdtAd;
    /**
     * 广点通广告卡片展示model
     */
    public NativeExpressADView mGdtExpressAd;

    public IxdetroNativeAd mIxdetroAd;
    /**
     * 安智广告信息
     */
    public AdAnzhiBean mAnzhiAd;

    private String title;
    private String logoImgURL;
    private String desc;
    private String contentImgURL;
    private String btnTitle;
    /**
     * Size stays -1 unless the GDT native constructor sets it, so a reader must treat a negative
     * value as an unknown size.
     */
    private int imageW = -1;
    private int imageH = -1;
    /**
     * Created lazily by getContentImgURLS, and callers fill it through the returned list;
     * hasContentImgs counts it only once it holds at least three URLs.
     */
    private ArrayList<String> contentImageURLS;
    /**
     * 曝光
     */
    public boolean isShow;
    /**
     * Gates the AdAnaUtil "show" event to the first exposure. Each source branch in onExposured
     * clears it, so a bean holding several sources logs only the first one.
     */
    private boolean isAdneedUmengAnalytic=true;
    public AdParseBean() {
    }

    public AdParseBean(IxdetroNativeAd ad) {
        this.mIxdetroAd = ad;
        if (ad != null) {
            this.title = ad.getName();
            this.logoImgURL = ad.getImageLogo();
            this.desc = ad.getDesc();
            this.contentImgURL = ad.getImage();
            this.btnTitle = ad.getBtnName();
            if (Const.PARAMS.DEBUG) {
                this.title += "-ixdetro";
            }
        }
    }

    public AdParseBean(AdAnzhiBean ad) {
        this.mAnzhiAd = ad;
        if (ad != null) {
            this.title = ad.name;
            this.logoImgURL = ad.logoURL;
            this.desc = ad.desc;
            // Anzhi ads use logoURL for both logo and content image, so getId returns that URL
            // written twice.
            this.contentImgURL = ad.logoURL;
            this.btnTitle = "立即下载";
            if (Const.PARAMS.DEBUG) {
                this.title += "-anzhi";
            }
        }
    }

    public AdParseBean(NativeADDataRef ad) {
        this.mGdtAd = ad;
        if (ad != null) {
            // 大图广告使用:
            this.imageW = 1280;
            this.imageH = 720;
            this.title = ad.getTitle();
            this.desc = ad.getDesc();
            this.logoImgURL = ad.getIconUrl();
            this.contentImgURL = ad.getImgUrl();
            // The button text is computed once here from the app status; it is not refreshed when
            // the status changes later.
            this.btnTitle = getBtnText(ad);
            if (Const.PARAMS.DEBUG) {
                this.title += "-gdt";
            }
        }
    }

    /**
     * The express view renders itself, so no text or image fields are copied and they stay null.
     */
    public AdParseBean(NativeExpressADView ad){
        this.mGdtExpressAd = ad;
        if (ad != null){
            if (Const.PARAMS.DEBUG) {
                this.title += "-gdt";
            }
        }
    }

    public String toJsonString() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", getId());
        map.put("title", title);
        map.put("desc", desc);
        map.put("btnTitle", btnTitle);
        map.put("logoImgURL", logoImgURL);
        map.put("contentImgURL", contentImgURL);
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * Builds the id by joining the two URLs, e.g. "a.png" and "b.jpg" give "a.pngb.jpg", and two
     * null URLs give "nullnull".
     */
    public String getId() {
        return logoImgURL + contentImgURL;
    }

    /**
     * Maps the GDT app status code to a button label. Ads that are not apps, and codes outside the
     * listed cases, keep "浏览". Status 4 shows the download progress, e.g. progress 37 gives "37%".
     */
    private String getBtnText(NativeADDataRef ad) {
        String btnText = "浏览";
        if (!ad.isAPP()) {
            btnText = "浏览";
        } else {
            LogUtil.e(this, "updateAdUI", "Appstatus: " + ad.getAPPStatus());
            switch (ad.getAPPStatus()) {
                case 0:
                    btnText = "立即下载";// 未下载，请点击下载
                    break;
                case 1:
                    btnText = "启动";// 立即打开
                    break;
                case 2:
                    btnText = "更新";// 立即更新
                    break;
                case 4:
                    btnText = ad.getProgress() + "%";// 下载中，显示进度
                    break;
                case 8:
                    btnText = "安装";// 下载完成，请点击安装
                    break;
                case 16:
                    btnText = "下载失败，重新下载";// 下载失败，请重新下载
                    break;
            }
        }
        return btnText;
    }

    /**
     * The "" + concatenation turns a null title into the text "null" instead of returning null;
     * getDesc and getBtnTitle work the same way.
     */
    public String getTitle() {
        return "" + title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return "" + desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBtnTitle() {
        return "" + btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    /**
     * Returns an empty string when the URL is the literal text "null" in any letter case; a real
     * null is returned as null.
     */
    public String getLogoImgURL() {
        return "null".equalsIgnoreCase(logoImgURL) ? "" : logoImgURL;
    }

    public void setLogoImgURL(String logoImgURL) {
        this.logoImgURL = logoImgURL;
    }

    /**
     * Unlike the text getters, this returns the raw field, so it can be null.
     */
    public String getContentImgURL() {
        return contentImgURL;
    }

    public void setContentImgURL(String contentImgURL) {
        this.contentImgURL = contentImgURL;
    }

    public int getImageW() {
        return imageW;
    }

    public int getImageH() {
        return imageH;
    }

    public ArrayList<String> getContentImgURLS() {
        if (contentImageURLS == null)
            contentImageURLS = new ArrayList<String>();
        return contentImageURLS;
    }

    /**
     * True only when at least three content images were added, e.g. two URLs give false.
     */
    public boolean hasContentImgs() {
        return contentImageURLS != null && contentImageURLS.size() >= 3;
    }

    /**
     * 广告发生点击时的回调函数，用来告知SDK，Android端视图可响应点击。
     *
     * @param view 点击的View视图，用以统计哪些环节的点击
     */
    public void onClicked(View view) {
        // A null view does nothing. Otherwise the user click action is sent first, then every
        // non-null source is handled in turn.
        if (view != null) {
            UserActionManager.sendClickAdAction(view.getContext());
            if (mGdtAd != null) {
                // Only app ads off Wi-Fi are held back for user confirmation. The gdt click event
                // below is sent on either branch, and confirming the dialog sends one more.
                if (mGdtAd.isAPP() && !NetUtil.isWifiConnected(view.getContext()))
                    showDonloadAppDialog(view);
                else {
                    mGdtAd.onClicked(view);
                }
                AdAnaUtil.anaAd(view.getContext(),"gdt","click");
            }
            if (mIxdetroAd != null){
                ixdetroAdClick(view.getContext(),mIxdetroAd);
                AdAnaUtil.anaAd(view.getContext(),"ixdetro","click");
            }
            if (mAnzhiAd != null){
                anzhiAdClick(view.getContext(),mAnzhiAd);
                AdAnaUtil.anaAd(view.getContext(),"anzhi","click");
                LogUtil.i(tag,"anzhi ad click");
            }
        }
    }

    /**
     * The view must be non-null, since its context builds the dialog and the same view is handed
     * to the SDK on confirm.
     */
    public void showDonloadAppDialog(final View view) { // 显示是否下载APP的弹出确认框
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.notice_mobile_connection);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
                // The field is read again when the button is pressed, not when the dialog opens.
                if (mGdtAd != null){
                    mGdtAd.onClicked(view);
                    AdAnaUtil.anaAd(view.getContext(),"gdt","click");
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 当广告曝光时，调用如下接口，用于数据的上报。
     *
     * @param view 广告对应的View
     */
    public void onExposured(View view) {
        if (mGdtExpressAd != null){
            // The express ad view is rendered only at exposure time, so it draws its content on
            // the first exposure.
            mGdtExpressAd.render();
            isShow = true;
            LogUtil.i(tag, "GDTad show");
            if (isAdneedUmengAnalytic)
                AdAnaUtil.anaAd(view.getContext(),"gdt","show");
            // Cleared even when the event was not sent, so later exposures never log another
            // "show".
            isAdneedUmengAnalytic = false;
        }
        if (mGdtAd != null) {
            mGdtAd.onExposured(view);
            isShow = true;
            LogUtil.i(tag, "GDTad show");
            if (isAdneedUmengAnalytic)
                AdAnaUtil.anaAd(view.getContext(),"gdt","show");
            isAdneedUmengAnalytic = false;
        }
        if (mIxdetroAd != null){
            mIxdetroAd.adShow(view.getContext());
            isShow = true;
            LogUtil.i(tag, "ixdetro ad show");
            if (isAdneedUmengAnalytic)
                AdAnaUtil.anaAd(view.getContext(),"ixdetro","show");
            isAdneedUmengAnalytic = false;
        }
        if (mAnzhiAd != null){
            isShow = true;
            LogUtil.i(tag, "anzhi ad show");
            // The anzhi bean's own flag is set before its adShow call runs.
            mAnzhiAd.isShow = true;
            mAnzhiAd.adShow(view.getContext());
            if (isAdneedUmengAnalytic)
                AdAnaUtil.anaAd(view.getContext(),"anzhi","show");
            isAdneedUmengAnalytic = false;
        }
    }

    public void onDestroy() {
    }
    /**
     * The parameter is null-checked, but the rest reads mIxdetroAd. The only caller passes that same
     * field. Ads that are neither APK nor web only report the click.
     */
    private void ixdetroAdClick(Context context, IxdetroNativeAd ad) {
        if (ad != null) {
            ad.adClick(context);
            if (mIxdetroAd.isApk()) {
                String appTitle = mIxdetroAd.getName();
                String id = mIxdetroAd.getId();
                String apkUrl = mIxdetroAd.getTarget();
                AdBean adBean = new AdBean();
                // The AdBean carries only this position tag into AdUtil.downloadApk.
                adBean.setAdPos("ixdetro");
                AdUtil.downloadApk(context, id, apkUrl, appTitle, adBean);
                LogUtil.i(tag, "app title = " + appTitle);
            } else if (mIxdetroAd.isWeb()) {
                WebActivity.launch(context, mIxdetroAd.getTarget());
            }
        }
    }

    /**
     * Every anzhi click reports the click and then downloads the APK from targetURL. Unlike
     * ixdetro ads, there is no web branch.
     */
    private void anzhiAdClick(Context context, AdAnzhiBean ad){
        if (ad != null){
            ad.adClick(context);
            String appTitle = ad.name;
            String id = ad.id;
            String apkUrl = ad.targetURL;
            AdBean adBean = new AdBean();
            adBean.setAdPos("anzhi");
            AdUtil.downloadApk(context, id, apkUrl, appTitle, adBean);
            LogUtil.i(tag, "app title = " + appTitle);
        }
    }
}
