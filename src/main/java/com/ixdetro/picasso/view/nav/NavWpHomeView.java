/*
 * Lays out three shortcut entries and, once inflated, finds their text views, handles their clicks
 * and gives each a top icon scaled to 30dp. Skin icons are used only when the active skin supplies
 * all three. Otherwise all three fall back to bundled drawables, so skin and default icons are
 * never mixed. Each click logs an analytics event and then opens recommended wallpapers, a subject
 * web page or avatar content.
 */
package com.ixdetro.picasso.view.nav;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.SkinManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

public class NavWpHomeView extends LinearLayout implements View.OnClickListener {
    private static final String tag = NavWpHomeView.class.getSimpleName();

    private TextView mRecommendTv;
    private TextView mSubjectTv;
    private TextView mAlbumTv;

    public NavWpHomeView(Context context) {
        super(context);
    }

    public NavWpHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NavWpHomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The child views exist only after inflation, so they are looked up here. A view built in code
     * with no children would get null text views and fail when the listeners are set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mRecommendTv = (TextView) findViewById(R.id.nav_wp_recommend_tv);
        mSubjectTv = (TextView) findViewById(R.id.nav_wp_prefecture_tv);
        mAlbumTv = (TextView) findViewById(R.id.nav_wp_avatar_tv);

        mRecommendTv.setOnClickListener(this);
        mSubjectTv.setOnClickListener(this);
        mAlbumTv.setOnClickListener(this);

        // isValidSkin also applies the skin icons when it returns true, so the default icons are
        // only set when it returns false.
        if (!isValidSkin()) {
            setIcon(mRecommendTv, R.drawable.home_nav_wp_recommend);
            setIcon(mSubjectTv, R.drawable.home_nav_wp_subject);
            setIcon(mAlbumTv, R.drawable.home_nav_avatar);
        }
    }

    private boolean isValidSkin() {
        boolean valid = false;
        if (SkinManager.isValidSkin()) {
            Drawable recDrawable = SkinManager.getRecommendDrawable(getContext());
            Drawable subjDrawable = SkinManager.getSubjectDrawable(getContext());
            Drawable avaDrawable = SkinManager.getAvatarDrawable(getContext());
            // If any one skin drawable is missing, none are applied and the method returns false.
            if (recDrawable != null && subjDrawable != null && avaDrawable != null) {
                setIcon(mRecommendTv, recDrawable);
                setIcon(mSubjectTv, subjDrawable);
                setIcon(mAlbumTv, avaDrawable);
                valid = true;
            }
        }
        return valid;
    }

    /**
     * setCompoundDrawables draws at the bounds already set, so each drawable gets a square of the
     * pixel size DeviceUtil gives for 30dp. Without this it could show with zero size.
     */
    private void setIcon(TextView textview, int resId) {
        Drawable drawable = textview.getResources().getDrawable(resId);
        int size = DeviceUtil.dip2px(textview.getContext(), 30.0F);
        drawable.setBounds(0, 0, size, size);
        textview.setCompoundDrawables(null, drawable, null, null);
    }

    private void setIcon(TextView textview, Drawable drawable) {
        int size = DeviceUtil.dip2px(textview.getContext(), 30.0F);
        drawable.setBounds(0, 0, size, size);
        textview.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_wp_recommend_tv:
                AnalysisUtil.event("wp_home_op", "recommend");
                ContentActivity.launch(v.getContext(), WpBean.getMetaInfo(), 2);
                break;
            case R.id.nav_wp_prefecture_tv:
                AnalysisUtil.event("wp_home_op", "wp_home_prefecture");
                WebActivity.launchOnlyBack(getContext(), UrlUtil.getWebSubjectUrl(),
                        getContext().getString(R.string.subject));
                break;
            case R.id.nav_wp_avatar_tv:
                AnalysisUtil.event("wp_home_op", "wp_home_avatar");
                ContentActivity.launch(getContext(), AvatarBean.getMetaInfo());
                break;
            default:
                break;
        }
    }
}
