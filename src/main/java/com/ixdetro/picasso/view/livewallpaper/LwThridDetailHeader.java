/*
 * Fills the header of a live wallpaper detail screen from the item passed to setItem, and opens a
 * share menu from the share label. onFinishInflate binds the views, so setItem must come after
 * inflation. updateData then loads the thumbnail into the left image and writes the hot count,
 * name, formatted size and description flow. Each share target sends the screenshot file at
 * Const.SHARE.SCREEN_SHOT_PATH, and some targets add a fixed title, description and link.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.livewallpaper.LwThirdBean;
import com.ixdetro.picasso.share.Share;
import com.ixdetro.picasso.share.ShareContentModel;
import com.ixdetro.picasso.share.ShareToWX;
import com.ixdetro.picasso.share.ShareType;
import com.ixdetro.picasso.view.common.DetailHeadDescFlows;
import com.ixdetro.picasso.view.common.ShareMenuLayout;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

public class LwThridDetailHeader extends RelativeLayout implements View.OnClickListener{

    /**
     * Set by setItem and read both by updateData and by the share menu's finish callback, which
     * records the share against this item.
     */
    private LwThirdBean mLwBean;
    private TextView mTitle,mSize,mHot,mShare;
    private ImageView mImageViewLeft,mImageViewRight;
    private DetailHeadDescFlows mDescFlows;
    public LwThridDetailHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LwThridDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LwThridDetailHeader(Context context) {
        super(context);
    }
    
    public void setItem(LwThirdBean item){
        mLwBean = item;
        updateData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }
    
    private void initView(){
        mShare = (TextView) findViewById(R.id.lw_share);
        mHot = (TextView) findViewById(R.id.wp_dhot);
        mImageViewLeft = (ImageView) findViewById(R.id.lw_thrid_img1);
        mImageViewRight = (ImageView) findViewById(R.id.lw_thrid_img2);
        mTitle = (TextView) findViewById(R.id.lw_dname);
        mSize = (TextView) findViewById(R.id.lw_dsize);
        mDescFlows = (DetailHeadDescFlows) findViewById(R.id.detail_header_flow_ll);
        // The share label gets its own listener, because this class's onClick is not attached to
        // any view here.
        mShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initShareMenu();
            }
        });
    }
    
    /**
     * Builds a new menu and popup on every tap; the popup reference is final so that the finish
     * callback can dismiss it.
     */
    private void initShareMenu() {
        ShareMenuLayout shareMenuLayout = ShareMenuLayout.createMenuLayout(getContext(), 16847121);
        final PopupWindow mShareMenu = shareMenuLayout.show();
        shareMenuLayout.setonShareListener(new ShareMenuLayout.ShareListener() {

            @Override
            public void onWxTimeline() {
                // The timeline and session targets share only the screenshot image, passing the
                // image mode ordinal of ShareToWX.WXOP.
                ShareContentModel model = new ShareContentModel();
                model.setImgFile(Const.SHARE.SCREEN_SHOT_PATH);
                Share.share(getContext(), ShareType.WX_Timeline, ShareToWX.WXOP.IMG.ordinal(), model);
            }

            @Override
            public void onWxSession() {
                ShareContentModel model = new ShareContentModel();
                model.setImgFile(Const.SHARE.SCREEN_SHOT_PATH);
                Share.share(getContext(), ShareType.WX_Session,ShareToWX.WXOP.IMG.ordinal(), model);
            }

            @Override
            public void onSinaWb() {
                // Targets that take text add a fixed description, title and target link along with
                // the screenshot.
                ShareContentModel model = new ShareContentModel();
                model.setDesc("手机美化精灵，美化你的手机, 新浪应用中心下载地址 http://www.app.example");
                model.setTitle("新浪微博分享");
                model.setShowTartgUrl("http://www.app.example");
                model.setImgFile(Const.SHARE.SCREEN_SHOT_PATH);
                Share.share(getContext(), ShareType.Sina_weibo, -1, model);
            }

            @Override
            public void onQQ() {
                ShareContentModel model = new ShareContentModel();
                model.setImgFile(Const.SHARE.SCREEN_SHOT_PATH);
                Share.share(getContext(), ShareType.QQ, 5, model);
            }

            @Override
            public void onQzone() {
                ShareContentModel model = new ShareContentModel();
                model.setDesc("手机美化精灵，美化你的手机");
                model.setTitle("QQ空间分享");
                model.setShowTartgUrl("http://www.app.example");
                model.setImgFile(Const.SHARE.SCREEN_SHOT_PATH);
                Share.share(getContext(), ShareType.QZONE, 1, model);
            }

            @Override
            public void onOther() {
                ShareContentModel model = new ShareContentModel();
                model.setDesc("手机美化精灵，美化你的手机");
                model.setTitle("分享");
                model.setShowTartgUrl("http://www.app.example");
                model.setImgFile(Const.SHARE.SCREEN_SHOT_PATH);
                Share.share(getContext(), ShareType.Other, -1, model);
            }

            @Override
            public void onClickFinish() {
                // After any share finishes, the share is recorded against the item's module and
                // id, and then the popup is closed.
                Share.addSharePoiont(getContext(), mLwBean.metaInfo().module, mLwBean.metaInfo().module, mLwBean.id);
                mShareMenu.dismiss();
            }
        });
    }

    /**
     * Requires initView to have run. The hot text comes from a format resource with rank as its
     * argument, and the size is passed through FileUtil.transfSize before it is formatted.
     */
    private void updateData(){
        GlideUtil.loadImage(getContext(), mLwBean.thumbURL, mImageViewLeft,R.drawable.loading_lw);
        mHot.setText(String.format(getResources().getString(R.string.hot), mLwBean.rank));
        mTitle.setText(String.format("名称：%s", mLwBean.name));
        mSize.setText(String.format("大小：%s", FileUtil.transfSize(mLwBean.size)));

        // The description, tags and links go to the flow view together with the item's meta type.
        mDescFlows.setData(mLwBean.metaInfo().type, mLwBean.desc, mLwBean.tags, mLwBean.links);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


}
