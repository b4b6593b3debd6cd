/*
 * Shows one page of the guide: either a transparent page that only forwards taps, or a bundled ad
 * with an image, a description and two buttons. When GuideFragment.IS_LAST_PAGE_TRANSPARENT is
 * set, the layout is emptied and any tap calls the parent GuideFragment's click(). Otherwise
 * initView copies the ad's fields from AdUtil.getBundleAd(). onClick, the download listener and
 * onDestroy then read those fields when they report analytics events. Both click paths cast
 * getParentFragment() to GuideFragment, so this page must be hosted inside one.
 */
package com.ixdetro.picasso.view.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class SelectGuidePager extends Fragment implements View.OnClickListener {

    private Activity mActivity;

    private View mAdImageBg;
    private ImageView mAdImageView;
    private TextView mAdDesc;
    private Button mTryAdBtn;
    private Button mGoIxdetroBtn;

    /**
     * These stay empty strings when no bundle ad exists; otherwise they hold whatever the bean's
     * getters return.
     */
    private String mAppId = "";
    private String mAppName = "";
    private String mAppDesc = "";
    private String mAppUrl = "";
    private String mAppImg = "";

    /**
     * The context is not used; the fragment is created with no arguments.
     */
    public static SelectGuidePager newInstance(Context context) {
        SelectGuidePager fragment = new SelectGuidePager();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because downloadApk needs a context after view creation.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.select_guide_page, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // In transparent mode the root must be a RelativeLayout, since it is cast to one. The ad
        // views are never looked up, so the button handlers below are never wired.
        if (GuideFragment.IS_LAST_PAGE_TRANSPARENT) {
            ((RelativeLayout) rootView).removeAllViews();
            rootView.setBackgroundColor(Color.TRANSPARENT);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuideFragment fragment = (GuideFragment) getParentFragment();
                    fragment.click();
                }
            });
        } else {
            mAdImageBg = rootView.findViewById(R.id.guide_ad_bg);
            mAdImageView = (ImageView) rootView.findViewById(R.id.guide_ad_image);
            mAdDesc = (TextView) rootView.findViewById(R.id.guide_ad_desc);
            mTryAdBtn = (Button) rootView.findViewById(R.id.try_ad);
            mGoIxdetroBtn = (Button) rootView.findViewById(R.id.go_ixdetro);
            mTryAdBtn.setOnClickListener(this);
            mGoIxdetroBtn.setOnClickListener(this);
            // If the background fails to apply, the error is printed and the page still shows.
            try {
                mAdImageBg.setBackgroundResource(R.drawable.select_guide_bg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no bundle ad, the image loads from an empty URL and the description shows empty
            // text.
            AdBundleBean bean = AdUtil.getBundleAd();
            if (null != bean) {
                mAppId = bean.getId();
                mAppDesc = bean.getDesc();
                mAppImg = bean.getImg();
                mAppName = bean.getTitle();
                mAppUrl = bean.getTarget();
            }
            GlideUtil.loadImage(getActivity(), mAppImg, mAdImageView);
            mAdDesc.setText(mAppDesc);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_ad:
                AppBean appBean = new AppBean();
                appBean.apkURL = mAppUrl;
                appBean.name = mAppName;
                appBean.id = mAppId;
                downloadApk(appBean);
                // The event is sent after the download request, whether or not that request threw
                // inside downloadApk.
                AnalysisUtil.eventHasEventURL("ad_op_kb", mAppUrl, mAppName, mAppId);
                break;
            case R.id.go_ixdetro:
                AnalysisUtil.eventHasEventURL("guide_ixdetro", mAppUrl, mAppName, mAppId);
                break;
        }
        // This runs after any click this listener receives, so both buttons hand control back to
        // the parent guide.
        GuideFragment fragment = (GuideFragment) getParentFragment();
        fragment.click();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This fires on every destroy. In transparent mode the fields are still empty strings.
        AnalysisUtil.eventHasEventURL("ad_show_kb", mAppUrl, mAppName, mAppId);
    }

    private void downloadApk(final AppBean appBean) {
        try {
            // The save path is formatted from the ad id. Any existing file is deleted so the
            // download starts fresh.
            File appSaveFile = new File(String.format(Const.Dir.AD_APK_PATH, appBean.id));
            if (appSaveFile.exists()) {
                appSaveFile.delete();
            }
            // The id is registered with DownloadReceiver before the download starts, and the
            // install is tagged with this guide's install type.
            DownloadReceiver.downingList.add(appBean.id);
            appBean.installType = "ad_installed_kb";
            ApkDownUtil.downApkWithNotification(mActivity, appBean, false, true, new ApkDownUtil.DownloadApkListener() {

                @Override
                public void onDownloadSuccess() {
                    // Callbacks read the fragment's fields at the time they fire, not copies made
                    // when the download started.
                    AnalysisUtil.eventHasEventURL("ad_finished_kb", mAppUrl, mAppName, mAppId);
                }

                @Override
                public void onDownloadStop() {
                }

                @Override
                public void onStartDownload() {
                    AnalysisUtil.eventHasEventURL("ad_download_kb", mAppUrl, mAppName, mAppId);
                }

                @Override
                public void onLocalExistInstall() {
                }

                @Override
                public void onDownloadError() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
