/*
 * Shows a native ad as one item in the app's feed lists, with all items sharing one lazily built
 * ItemMetaInfo that picks an ad layout per feed style and binds it. When a row is first bound, or
 * a recycled view is bound at a new position, the view holder asks AdManager for an AdParseBean.
 * It then fills the title, description, logo, and either a single poster or a three-image strip,
 * and routes clicks to the ad's click reporting and analytics. If no ad is available yet, one more
 * fetch and render is posted to the main thread after a second. When the ad carries an express
 * view, that view is moved into the row's ad root, older express views there are destroyed, and
 * the plain widgets are hidden.
 */
package com.ixdetro.picasso.model.bean.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * adParseBean is assigned only by the view-holder code below; readJson leaves the bean untouched,
 * so ad content never comes from JSON.
 */
public class AdGdtBean extends EntityItemBean {
    private static final long serialVersionUID = -5237141671655539663L;
    /**
     * Both methods delegate to the Parcel constructor, which must read fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<AdGdtBean> CREATOR = new Parcelable.Creator<AdGdtBean>() {
        @Override
        public AdGdtBean createFromParcel(Parcel in) {
            return new AdGdtBean(in);
        }

        @Override
        public AdGdtBean[] newArray(int size) {
            return new AdGdtBean[size];
        }
    };
    private static final String tag = AdGdtBean.class.getSimpleName();
    /**
     * Passed to AdManager.getNativeAd on every fetch, so it selects which ad source this item asks
     * for.
     */
    public AdManager.AdType adType = AdManager.AdType.AdGDT;
    /**
     * Null until the row is bound; null means no ad is ready, which makes updateView fetch and
     * retryUpdateAd schedule a second try.
     */
    public AdParseBean adParseBean;

    public AdGdtBean() {
    }

    /**
     * Reads two flag bytes, the file path, the resource type and the id, in writeToParcel's order;
     * adType falls back to its initializer and adParseBean stays null after unparceling.
     */
    protected AdGdtBean(Parcel in) {
        // Any nonzero byte counts as true, matching the 1 or 0 that writeToParcel writes.
        byte tmpIsSelected = in.readByte();
        isSelected = tmpIsSelected != 0;
        byte tmpIsAd = in.readByte();
        isAd = tmpIsAd != 0;
        filePath = in.readString();
        resType = in.readInt();
        id = in.readString();
    }

    /**
     * Cached single instance shared by every AdGdtBean; set on the first getMetaInfo call and
     * reused after that.
     */
    private static ItemMetaInfo<AdGdtBean> sMetaInfo;

    /**
     * Returns the cached instance; the first call builds an anonymous ItemMetaInfo subclass whose
     * overrides supply the views and the binding for ad rows.
     */
    public static ItemMetaInfo<AdGdtBean> getMetaInfo() {
        if (sMetaInfo != null) {
            return sMetaInfo;
        }

        // Layouts, strings, colors and drawables are handed to ItemMetaInfo; the overrides below
        // choose a specific ad layout for each feed style.
        sMetaInfo = new ItemMetaInfo<AdGdtBean>(AdGdtBean.class, 1128,
                "ad", "ad", R.string.ad_recommend, R.layout.ad_gdt_item,
                R.layout.wp_local_item, R.color.main_wallpaper, R.drawable.selector_tab_home, R.drawable.wp_album, R.drawable.selector_nav_wp,
                R.color.selector_tab_name_text, R.drawable.selector_btn_bg_wp, 0, 0, 1, 1, 0, 0) {

            @Override
            public View createFeedsItemView(LayoutInflater inflater, int position, final AdGdtBean item) {
                // Inflated without a parent; the ad content is filled in later by the view
                // holder's updateView.
                return inflater.inflate(R.layout.ad_gdt_feeds, null);
            }

            @Override
            public View createMultiColumnFeedsItemView(LayoutInflater inflater, int position, AdGdtBean item) {
                return inflater.inflate(R.layout.ad_gdt_multi_column_feeds, null);
            }

            @Override
            public View createRingFeedsItemView(LayoutInflater inflater, int position, AdGdtBean item) {
                return inflater.inflate(R.layout.ad_gdt_ring_feeds, null);
            }

            @Override
            public View createAlbumFeedsItemView(LayoutInflater inflater, int position, AdGdtBean item) {
                // The album variant sizes its container from the album item's aspect ratio so the
                // ad row matches album rows; for example, a 1080 px display with aspectRatio 2.0
                // gives a 1080 by 540 container.
                final View view = inflater.inflate(R.layout.ad_gdt_album_feeds, null);

                View adContainer = view.findViewById(R.id.ad_container);
                int dw = DeviceUtil.getDisplayW(view.getContext());
                int height = (int) (dw / AlbumBean.getMetaInfo().aspectRatio);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dw, height);
                // The album margin is in dp and is applied only on the left and right; top and
                // bottom stay 0.
                int margin = DeviceUtil.dip2px(view.getContext(), AlbumBean.getMetaInfo().margin);
                layoutParams.setMargins(margin,0,margin,0);
                adContainer.setLayoutParams(layoutParams);

                // Makes the logo square with its side equal to the container height, for example
                // 540 by 540, but only when that height is positive and the layout has a logo.
                ImageView imageView = view.findViewById(R.id.ad_logo);
                if (height > 0 && imageView != null) {
                    RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                    imgLayoutParams.width = height;
                    imgLayoutParams.height = height;
                    imageView.setLayoutParams(imgLayoutParams);
                    LogUtil.i(tag, "createAlbumFeedsItemView ad logo width = " + imgLayoutParams.width + " height = " + imgLayoutParams.height);
                }
                // With the VIP offer off, the tag shows the ad_recommend text. With it on, tapping
                // the tag opens the VIP flow unless the tag text still equals ad_recommend,
                // compared ignoring case.
                final TextView adTagTv = view.findViewById(R.id.ad_tag_view_tv);
                if (!UmengOnlineUtil.isOpenVip(view.getContext())) {
                    adTagTv.setText(R.string.ad_recommend);
                } else {
                    view.findViewById(R.id.ad_tag_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!adTagTv.getText().toString().equalsIgnoreCase(v.getContext().getString(R.string.ad_recommend)))
                                launchVip(v.getContext());
                        }
                    });
                }
                return view;
            }

            @Override
            public View createItemView(LayoutInflater inflater, int position, AdGdtBean item) {
                return super.createItemView(inflater, position, item);
            }

            @Override
            public ItemViewHolder<AdGdtBean> createItemViewHolder(final View view, final int position, final AdGdtBean bean) {
                return new ItemViewHolder<AdGdtBean>() {
                    @Override
                    public void updateView(Context context, final int position, final AdGdtBean bean) {
                        LogUtil.i(tag, "start get tag = " + System.currentTimeMillis());
                        // The layout id serves as the tag key under which the view remembers the
                        // position it was last bound to.
                        final int layoutID = R.layout.ad_gdt_feeds;
                        // On first bind the position is only recorded. A later bind at a different
                        // position means the view was recycled, so a fresh ad replaces the bean's
                        // current one. Rebinding at the same position keeps the existing ad.
                        if (view.getTag(layoutID) == null) {
                            view.setTag(layoutID, position);
                        } else {
                            int tag = (int) view.getTag(layoutID);
                            if (position != tag) {
                                bean.adParseBean = AdManager.getNativeAd(view.getContext(), bean.adType);
                            }
                            view.setTag(layoutID, position);
                        }
                        LogUtil.i(tag, "start get tag  end = " + System.currentTimeMillis());

                        // Covers a first bind, or an earlier fetch that returned null.
                        if (bean.adParseBean == null) {
                            bean.adParseBean = AdManager.getNativeAd(view.getContext(), bean.adType);
                        }
                        // updateAdUI does nothing when the ad is null, and retryUpdateAd then
                        // schedules a second attempt. Both Exception and Error are caught and
                        // printed, so a failure here does not propagate out of binding.
                        try {
                            updateAdUI(view, bean.adParseBean, position);
                            retryUpdateAd(view, position, bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            // Acts only while the bean still has no ad. It posts one runnable to the main looper
            // that fetches again after 1000 ms and renders into the captured view and position. If
            // that fetch also returns null, nothing else is scheduled.
            private void retryUpdateAd(final View view, final int position, final AdGdtBean bean) {
                if (bean != null && bean.adParseBean == null) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                bean.adParseBean = AdManager.getNativeAd(view.getContext(), bean.adType);
                                LogUtil.i(tag, "start handler update ad data ad = " + bean.adParseBean);
                                updateAdUI(view, bean.adParseBean, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    if (runnable != null) {
                        try {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(runnable, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Does nothing unless both the view and the ad are non-null. Const.PARAMS.HAS_AD sets
            // the visibility of ad_root_view, and content_root_view is used only when the layout
            // has no ad_root_view.
            public void updateAdUI(final View view, final AdParseBean adParseBean, final int position) {
                RelativeLayout adRootView = null;
                View adContentRootView = null;
                if (view != null && adParseBean != null) {
                    adRootView = (RelativeLayout) view.findViewById(R.id.ad_root_view);
                    adContentRootView = view.findViewById(R.id.content_root_view);
                    if (!Const.PARAMS.HAS_AD) {
                        if (adRootView != null) {
                            adRootView.setVisibility(View.GONE);
                        } else if (adContentRootView != null) {
                            adContentRootView.setVisibility(View.GONE);
                        }
                    } else {
                        if (adRootView != null) {
                            adRootView.setVisibility(View.VISIBLE);
                        } else if (adContentRootView != null) {
                            adContentRootView.setVisibility(View.VISIBLE);
                        }
                    }
                    // btn_download, ad_logo, ad_name and ad_desc are used without null checks, so
                    // every layout bound here must contain them.
                    Button btnDownload = (Button) view.findViewById(R.id.btn_download);
                    btnDownload.setText(adParseBean.getBtnTitle());
                    ImageView adLogo = view.findViewById(R.id.ad_logo);
                    // Without a logo URL, a width of 0 collapses the logo. Otherwise the width is
                    // set to the height, making it square before the image loads.
                    if (adParseBean.getLogoImgURL() == null || adParseBean.getLogoImgURL().isEmpty()) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adLogo.getLayoutParams();
                        params.width = 0;
                        adLogo.setLayoutParams(params);
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adLogo.getLayoutParams();
                        params.width = params.height;
                        adLogo.setLayoutParams(params);
                        GlideUtil.loadImage360(view.getContext(), adParseBean.getLogoImgURL(), adLogo);
                    }
                    ImageView adPoster = view.findViewById(R.id.ad_poster);
                    View adPosterMulti = view.findViewById(R.id.ad_poster_multi);
                    TextView adName = view.findViewById(R.id.ad_name);
                    adName.setText(adParseBean.getTitle());
                    final TextView adDesc = view.findViewById(R.id.ad_desc);
                    adDesc.setText(adParseBean.getDesc());
                    // Exposure is reported every time the row is rendered, after the text fields
                    // are filled.
                    adParseBean.onExposured(view);
                    LogUtil.i(tag, "广告展示");
                    // A click on the button is forwarded to the ad's onClicked and logged for
                    // analytics together with the row position.
                    btnDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.i(tag, "广告点击");
                            adParseBean.onClicked(v);
                            AdUtil.analyticsGdtNativeAdClick(v.getContext(), "image-click", position);
                        }
                    });
                    // Same VIP tag handling as in the album layout, repeated here because this
                    // method binds every layout variant.
                    final TextView adTagTv = view.findViewById(R.id.ad_tag_view_tv);
                    if (!UmengOnlineUtil.isOpenVip(view.getContext())) {
                        adTagTv.setText(R.string.ad_recommend);
                    } else {
                        view.findViewById(R.id.ad_tag_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!adTagTv.getText().toString().equalsIgnoreCase(v.getContext().getString(R.string.ad_recommend)))
                                    launchVip(v.getContext());
                            }
                        });
                    }
                    // Poster handling runs only for layouts that contain ad_poster.
                    if (adPoster != null) {
                        View.OnClickListener adClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtil.i(tag, "广告点击");
                                adParseBean.onClicked(v);
                                AdUtil.analyticsGdtNativeAdClick(v.getContext(), "btn-click", position);
                            }
                        };
                        RelativeLayout rlView = view.findViewById(R.id.ad_container);
                        // Ads with several content images get a container fixed at 133 dp and a
                        // visible, clickable multi-image strip. The single poster is set
                        // INVISIBLE, so it keeps its space, and its click listener is cleared.
                        if (adParseBean.hasContentImgs()) {
                            if (rlView != null) {
                                ViewGroup.LayoutParams layoutParams = rlView.getLayoutParams();
                                if (layoutParams != null) {
                                    layoutParams.height = DeviceUtil.dip2px(view.getContext(), 133);
                                    rlView.setLayoutParams(layoutParams);
                                }
                            }
                            if (adPosterMulti != null) {
                                adPosterMulti.setVisibility(View.VISIBLE);
                                render360MultiView(adParseBean, adPosterMulti);
                                adPosterMulti.setOnClickListener(adClickListener);
                            }
                            adPoster.setVisibility(View.INVISIBLE);
                            adPoster.setOnClickListener(null);
                        } else {
                            // Height follows the image's width to height ratio. For example, 1280
                            // by 720 gives about 1.78, so a 1080 px display yields dh 607. When dh
                            // is at least the display width (square or tall images), dh becomes
                            // 160 dp. Either way 55 dp is added for the text area.
                            if (rlView != null) {
                                ViewGroup.LayoutParams layoutParams = rlView.getLayoutParams();
                                if (adParseBean.getImageH() > 100 && adParseBean.getImageH() > 100) {
                                    float whRadio = (float) adParseBean.getImageW() / (float) adParseBean.getImageH();
                                    int dw = DeviceUtil.getDisplayW(view.getContext());
                                    int dh = (int) (dw / whRadio);
                                    if(dh >= dw) dh = DeviceUtil.dip2px(view.getContext(), 160);
                                    layoutParams.height = DeviceUtil.dip2px(view.getContext(), 55) + dh;
                                    rlView.setLayoutParams(layoutParams);
                                } else if(layoutParams != null){
                                    // Used when the image size is not above 100; the container
                                    // then gets a fixed 215 dp.
                                    layoutParams.height = DeviceUtil.dip2px(view.getContext(), 215);
                                    rlView.setLayoutParams(layoutParams);
                                }
                            }
                            if (adPosterMulti != null) {
                                adPosterMulti.setVisibility(View.INVISIBLE);
                                adPosterMulti.setOnClickListener(null);
                            }
                            adPoster.setVisibility(View.VISIBLE);
                            // The poster loads without a placeholder and becomes the click target
                            // instead of the strip.
                            GlideUtil.loadImage360Noplaceholder(view.getContext(), adParseBean.getContentImgURL(), adPoster);
                            adPoster.setOnClickListener(adClickListener);
                            // 广告内容渲染
                            if (adParseBean.mGdtExpressAd != null) {
                                if (adParseBean.mGdtExpressAd.getParent() != null
                                        && adParseBean.mGdtExpressAd.getParent() instanceof RelativeLayout) {
                                    RelativeLayout realAdContainer = (RelativeLayout) adParseBean.mGdtExpressAd.getParent();
                                    realAdContainer.removeView(adParseBean.mGdtExpressAd);
                                }
                            }

                            // The express view is centered with width equal to the real display
                            // width minus 2 dp, and height equal to 16:9 of that display width
                            // plus 64 dp. For example, with width 1080 and density 3, 607.5 + 192
                            // = 799.5, which truncates to 799.
                            if (adParseBean.mGdtExpressAd != null && adRootView != null) {
                                adRootView.setVisibility(View.VISIBLE);
                                double h = 9 * 1f / 16 * DeviceUtil.getRealDisplayW(view.getContext())
                                        + DeviceUtil.dip2px(view.getContext(), 64);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DeviceUtil.getRealDisplayW(view.getContext())
                                        - DeviceUtil.dip2px(view.getContext(), 2), (int) h);
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                                adRootView.addView(adParseBean.mGdtExpressAd, layoutParams);
                                // Any other NativeExpressADView left in the root from a previous
                                // bind is destroyed and removed, so the root keeps just the
                                // current one.
                                for (int i = 0; i < adRootView.getChildCount(); i++) {
                                    View lastAd = adRootView.getChildAt(i);
                                    if (lastAd instanceof NativeExpressADView && lastAd != adParseBean.mGdtExpressAd) {
                                        ((NativeExpressADView) lastAd).destroy();
                                        adRootView.removeView(lastAd);
                                    }
                                }
                                // The express view draws its own content, so the plain widgets are
                                // hidden to avoid showing the ad twice.
                                if (btnDownload != null) btnDownload.setVisibility(View.GONE);
                                if (adName != null) adName.setVisibility(View.GONE);
                                if (adDesc != null) adDesc.setVisibility(View.GONE);
                                if (adLogo != null) adLogo.setVisibility(View.GONE);
                                if (adPoster != null) adPoster.setVisibility(View.GONE);
                                if (adTagTv != null) adTagTv.setVisibility(View.GONE);
                            } else {
                                // Without an express view the root is hidden no matter what HAS_AD
                                // set above, and the plain widgets are made visible again in case
                                // an earlier bind hid them.
                                if (adRootView != null) adRootView.setVisibility(View.GONE);
                                if (btnDownload != null) btnDownload.setVisibility(View.VISIBLE);
                                if (adName != null) adName.setVisibility(View.VISIBLE);
                                if (adDesc != null) adDesc.setVisibility(View.VISIBLE);
                                if (adLogo != null) adLogo.setVisibility(View.VISIBLE);
                                if (adPoster != null) adPoster.setVisibility(View.VISIBLE);
                                if (adTagTv != null) adTagTv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            // Images load only when at least three URLs are present; with fewer, the strip's image
            // views keep whatever they showed before.
            public void render360MultiView(AdParseBean bean, View view) {
                ImageView imgV0 = view.findViewById(R.id.ad_poster_multi_iv_0);
                ImageView imgV1 = view.findViewById(R.id.ad_poster_multi_iv_1);
                ImageView imgV2 = view.findViewById(R.id.ad_poster_multi_iv_2);
                ArrayList<String> urlsList = bean.getContentImgURLS();
                if (urlsList.size() >= 3) {
                    GlideUtil.loadImage360(view.getContext(), urlsList.get(0), imgV0);
                    GlideUtil.loadImage360(view.getContext(), urlsList.get(1), imgV1);
                    GlideUtil.loadImage360(view.getContext(), urlsList.get(2), imgV2);
                }
            }
        };
        return sMetaInfo;
    }

    /**
     * Does nothing on a null context. The VIP web page opens only when UserUtil.checkIsLogin
     * returns true for the delete-ad login message.
     */
    private static void launchVip(Context context) {
        if (context != null) {
            if (UserUtil.checkIsLogin(context, R.string.delete_ad_need_login)) {
                WebActivity.launch(context, UrlUtil.getOpenVipUrl(), true, true);
            }
        }
    }

    /**
     * Intentionally empty in effect: ad data comes from AdManager at bind time, not from JSON.
     */
    @Override
    public void readJson(JSONObject json) throws JSONException {

    }

    @Override
    public ItemMetaInfo<AdGdtBean> metaInfo() {
        return getMetaInfo();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeString(this.filePath);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }
}
