/*
 * Header view for a portrait wallpaper detail screen. After inflation it sets up the loading and
 * main image views, sizes the image area to the display width at a 1080:1920 ratio, and passes
 * image taps to a listener. setItem stores a PortraitWpBean and fills the author, image, like
 * count, description and shop link from it, so it relies on initView having run first. Favourite
 * and like actions update the bean's isFav and rank fields together with the menu view mMenuV. A
 * finished favourite can start an immediate download through the listener or a queued background
 * download, depending on two stored boolean preferences.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.task.wallpaper.portrait.UserFavPortraitWpDownloadTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.DetailHeaderOpView;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class PortraitWpDetailHeader extends DetailHeaderView {
    /**
     * Callback set by the host. onClick gets taps on the main image, and onDownload is called
     * after a favourite when the favourite-download preference is on.
     */
    public interface OnClickImageListener {
        public void onClick(View v);

        void onDownload();
    }

    private final String tag = PortraitWpDetailHeader.class.getSimpleName();

    /**
     * May be null, so every call site checks it before use.
     */
    private OnClickImageListener mListener;
    private ImageView mThumbLoading;
    private ImageView mThumb;

    private PortraitWpBean mItem;

    public PortraitWpDetailHeader(Context context) {
        super(context);
    }

    public PortraitWpDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortraitWpDetailHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs initView only after the children are inflated, so findViewById can find the image
        // views.
        initView();
    }

    public void setOnClickImageListener(OnClickImageListener listener) {
        mListener = listener;
    }


    /**
     * Call this only after inflation, because initData writes into mThumb and into the menu and
     * description views that initView sets up.
     */
    public void setItem(PortraitWpBean item) {
        mItem = item;
        initData();
    }

    @Override
    protected ItemBean getItemBean() {
        return mItem;
    }

    @Override
    protected void initData() {
        // atime is joined with an empty string so it can be passed as text.
        updateAuthor(mItem.user, mItem.atime + "");
        String downUrl = mItem.getImageURL();
        GlideUtil.loadImage(getContext(), downUrl, mThumb, R.drawable.transparent_bg);
        // The second argument says whether this id is already in the local like cache, the same
        // check that increaseHot uses.
        mMenuV.updateLikes(mItem.rank, KVManager.isUpLocalCache(getContext(), ((PortraitWpBean) mItem).id));
        mDescFlows.setData(mItem.metaInfo().type, mItem.desc, null, mItem.links);
        // An item whose ad bean has an ad gets its own menu entry and link; any other item gets a
        // fixed search URL that carries the device id.
        if (mItem.adBean != null && mItem.adBean.hasAd) {
            mMenuV.updateMore(mItem.adBean.adName,mItem.adBean.adIconUrl);
            shopUrl = mItem.adBean.adURL;
        } else {
            shopUrl = "http://redirect.simba.taobao.com/mbrd?w=lark&f=http://re.m.taobao.com/tssearch?refpid=YOUR_PID&k=YOUR_KEY&p=YOUR_PID&d=os=android&imei=" + DeviceUtil.getUniqueID(mContext);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Sizes the image container to the screen before the child views are configured.
        setContentHeight();
        mAuthorRl.setVisibility(View.VISIBLE);
        mThumbLoading = (ImageView) findViewById(R.id.bp_head_detail_img_loading);
        // Both Exception and Error are caught, so a failure while loading these drawables, such as
        // an OutOfMemoryError, only prints a stack trace and the header stays usable.
        try {
            mThumbLoading.setBackgroundDrawable(getResources().getDrawable(R.drawable.loading_2ratio1));
            mThumbLoading.setImageDrawable(getResources().getDrawable(R.drawable.loading_detail));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        mThumb = (ImageView) findViewById(R.id.bp_head_detail_img);
        // The description title row is hidden in this header.
        mDescTitleRl.setVisibility(View.GONE);
        mThumb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.i(v, "on click");
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });

    }

    @Override
    protected String getAnalysisAction() {
        return "portraitwp";
    }


    /**
     * Sets both image views to the container height and derives the width at 1080:1920 with
     * integer division; for example, a 1600-pixel-high container gives 1600*1080/1920 = 900 pixels
     * wide.
     */
    private void resetSize() {
        View view = findViewById(R.id.big_image_layout);
        android.widget.RelativeLayout.LayoutParams rootParams = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
        android.widget.RelativeLayout.LayoutParams loadingParams = (android.widget.RelativeLayout.LayoutParams) mThumbLoading.getLayoutParams();
        loadingParams.height = rootParams.height;
        loadingParams.width = (loadingParams.height * 1080) / 1920;
        mThumbLoading.setLayoutParams(loadingParams);
        android.widget.RelativeLayout.LayoutParams imgParams = (android.widget.RelativeLayout.LayoutParams) mThumb.getLayoutParams();
        imgParams.height = rootParams.height;
        imgParams.width = (imgParams.height * 1080) / 1920;
        mThumb.setLayoutParams(imgParams);
    }


    @Override
    protected void favContent() {
        favContent(true);
    }

    /**
     * When openDown is true it always calls updateFav with a completion listener. When it is false
     * it calls updateFav only if the menu does not already show a favourite, and passes a null
     * listener, so no download follows.
     */
    public void favContent(boolean openDown) {
        // Logs the like event with the isFav value from before the toggle.
        AnalysisUtil.eventLike(mItem.isFav, mItem.metaInfo().module, AnalysisKey.URL_DETAIL, ((PortraitWpBean) mItem).id);
        DetailHeaderOpView.OnFavFinishListener listener = null;
        if (openDown) {
            listener = new DetailHeaderOpView.OnFavFinishListener() {

                @Override
                public void onFavFinish(boolean fav) {
                    mItem.isFav = fav;
                    boolean fav_down = PrefUtil.getBoolean(getContext(), "FAVOUR_DOWNLOAD", false);
                    if (fav_down && fav && !mItem.isCopyright) {
                        if (mListener != null) {
                            mListener.onDownload();
                        }
                    } else if (!fav_down && !mItem.isCopyright) {
                        boolean syncfavIsOpen = PrefUtil.getBoolean(getContext(),
                                "key_sync_fav_portrait_open", false);
                        if (syncfavIsOpen) {
                            UserFavPortraitWpDownloadTask.addWpBeanToQueue(getContext(), mItem);
                        }
                    }

                }
            };
        }
        if (openDown) {
            mMenuV.updateFav(((PortraitWpBean) mItem).id, mItem.metaInfo().module, mItem.metaInfo().module, listener);
        } else {
            if (!openDown && !mMenuV.isFav()) {
                mMenuV.updateFav(((PortraitWpBean) mItem).id, mItem.metaInfo().module, mItem.metaInfo().module, listener);
            }
        }
    }

    @Override
    public void updateFav(boolean fav) {
        // Keeps the bean and the menu in step when the favourite state is changed from outside.
        mItem.isFav = fav;
        mMenuV.updateFavSate(fav);
    }

    @Override
    protected void increaseHot() {
        // A like counts once per id. If the id is already cached it only shows a toast; otherwise
        // it records the id locally, raises rank by one and sends the request.
        if (KVManager.isUpLocalCache(getContext(), ((PortraitWpBean) mItem).id)) {
            ToastUtil.showToast(getContext(), R.string.liked);
        } else {
            KVManager.putUpComment(getContext(), ((PortraitWpBean) mItem).id);
            mItem.rank = mItem.rank + 1;
            requestSourceUp(mItem.metaInfo().module, ((PortraitWpBean) mItem).id);
        }

    }


    @Override
    protected int masterContentHeight() {
        // Height of the image plus the author row, as currently laid out.
        return mThumb.getHeight() + mAuthorRl.getHeight();
    }

    @Override
    public void setContentHeight() {
        View view = findViewById(R.id.big_image_layout);
        // Applied only when the container is a RelativeLayout, because its params are cast to
        // RelativeLayout.LayoutParams.
        if (view instanceof RelativeLayout) {
            // Screen-wide image area with a 1080x1920 aspect ratio
            int width = DeviceUtil.getDisplayW(mContext);
            // For example, a 1080-pixel-wide display gives 1920 and a 720-pixel-wide one gives
            // 1280.
            int height = (width * 1920) / 1080;
            android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) ((RelativeLayout) view).getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            findViewById(R.id.big_image_layout).setLayoutParams(layoutParams);
        }
    }

}
