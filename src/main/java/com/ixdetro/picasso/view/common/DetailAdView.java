/*
 * Shows a detail-page ad in one of two forms: a native ad whose title, description, logo and
 * button text come from an AdParseBean, or a BannerView added as a child, which hides those native
 * fields. The child views are looked up in onFinishInflate, and updateUI uses them without null
 * checks, so setAdParseBean should only be called after inflation. onExposured starts the banner
 * load at most once and passes the exposure to the bean. Clicks go to the bean and are counted in
 * analytics. Detaching from the window destroys both the bean and the banner.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

/**
 * 描述：广告view
 */
public class DetailAdView extends LinearLayout implements View.OnClickListener {

    private static final String tag = DetailAdView.class.getSimpleName();
    private AdParseBean mAdParseBean;

    private TextView adTitle;
    private ImageView adLogo;
    private TextView adDesc;
    private Button btnDownload;

    private BannerView mBannerView;
    /**
     * Set after the first loadAD call and never cleared in this class, so the banner is loaded at
     * most once per view instance, even after a detach and reattach.
     */
    private boolean mBannerIsLoad = false;

    public DetailAdView(Context context) {
        super(context);
    }

    public DetailAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null bean is ignored, so the previous bean and its UI stay in place.
     */
    public void setAdParseBean(AdParseBean adParseBean) {
        if(adParseBean != null) {
            mAdParseBean = adParseBean;
            updateUI();
        }
    }

    public void setBannerView(BannerView bannerView){
        // The root background is made transparent only when the layout contains that root id.
        // Without it, no background change is made.
        if(findViewById(R.id.ad_info_detail_root_view) != null) {
            findViewById(R.id.ad_info_detail_root_view).setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        mBannerView = bannerView;
        // Every callback is empty, so banner events are neither logged nor passed on.
        mBannerView.setADListener(new BannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
            }

            @Override
            public void onADReceiv() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        });
        // The banner is appended as the last child. Android's addView throws if the banner already
        // has a parent, so the same banner cannot be set twice.
        addView(mBannerView);
        // These null checks allow setBannerView to run before inflation, when the native fields
        // are still null.
        if (btnDownload != null) {
            btnDownload.setVisibility(GONE);
        }
        if (adDesc != null) {
            adDesc.setVisibility(GONE);
        }
        if (adLogo != null) {
            adLogo.setVisibility(GONE);
        }
        if (adLogo != null) {
            adLogo.setVisibility(GONE);
        }
        if (adTitle != null) {
            adTitle.setVisibility(GONE);
        }
    }

    private void updateUI() {
        btnDownload.setText(mAdParseBean.getBtnTitle());
        // A null or empty logo URL sets the logo's width to 0 instead of hiding it, so the view
        // stays in the layout but takes no width.
        if (mAdParseBean.getLogoImgURL() == null || mAdParseBean.getLogoImgURL().isEmpty()) {
            // This cast requires the logo's parent to be a RelativeLayout. Any other parent throws
            // ClassCastException.
            RelativeLayout.LayoutParams mAdLogoParams = (RelativeLayout.LayoutParams) adLogo.getLayoutParams();
            mAdLogoParams.width = 0;
            adLogo.setLayoutParams(mAdLogoParams);
        } else {
            RelativeLayout.LayoutParams mAdLogoParams = (RelativeLayout.LayoutParams) adLogo.getLayoutParams();
            mAdLogoParams.width = DeviceUtil.dip2px(getContext(), 50f);
            adLogo.setLayoutParams(mAdLogoParams);
            GlideUtil.loadImage360(getContext(), mAdParseBean.getLogoImgURL(), adLogo);
        }
        LogUtil.i(tag, "updateUI content img = " + mAdParseBean.getContentImgURL() + " logo img = " + mAdParseBean.getLogoImgURL());
        adTitle.setText(mAdParseBean.getTitle());
        adDesc.setText(mAdParseBean.getDesc());
    }

    /**
     * The banner load runs first, then the bean exposure. Each step does nothing when its object
     * is absent.
     */
    public void onExposured() {
        loadBannerView();
        if (mAdParseBean != null) {
            mAdParseBean.onExposured(this);
        }
    }

    public boolean isShow() {
        // Reports false when no bean is set. The flag itself lives on the bean, so it is shared
        // with any other holder of that bean.
        return mAdParseBean == null ? false : mAdParseBean.isShow;
    }

    /**
     * Without a bean, the value is dropped.
     */
    public void setShow(boolean isShow) {
        if (mAdParseBean != null) {
            mAdParseBean.isShow = isShow;
        }
    }

    private void loadBannerView() {
        if (mBannerView == null) {
            return;
        }
        if (!mBannerIsLoad) {//只加载一次
            mBannerView.loadAD();
            mBannerIsLoad = true;
        }
    }

    /**
     * Runs only for views inflated from XML. A view built in code never gets its child fields set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        btnDownload = findViewById(R.id.btn_download);
        adTitle = findViewById(R.id.ad_name);
        adLogo = findViewById(R.id.ad_logo);
        adDesc = findViewById(R.id.ad_desc);
        // The button and the whole view share one handler, so onClick receives either the button
        // or this view.
        btnDownload.setOnClickListener(this);
        setOnClickListener(this);
    }

    /**
     * Releases the bean and the banner when the view leaves the window. Because mBannerIsLoad
     * stays true, a reattached view will not call loadAD again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.i(tag, "onDetachedFromWindow");
        if (mAdParseBean != null) {
            mAdParseBean.onDestroy();
        }
        if (mBannerView != null) {
            mBannerView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.i(tag, "广告点击");
        // Clicks are ignored without a bean. Otherwise the same analytics label and number are
        // sent whichever view was tapped.
        if(mAdParseBean != null) {
            mAdParseBean.onClicked(v);
            AdUtil.analyticsGdtNativeAdClick(v.getContext(), "image-click", -10000);
        }
    }
}
