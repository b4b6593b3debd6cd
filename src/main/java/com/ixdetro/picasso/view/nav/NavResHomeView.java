/*
 * Builds a home navigation strip of five entries, each with an icon above its text, which open
 * live wallpapers, a ringtone web page, avatars and two wallpaper categories. When inflation
 * finishes, onFinishInflate loads the two category beans from serialized cache files, or builds
 * defaults when a file gives nothing, and only then binds the views, because the labels come from
 * the beans' names. The view is its own click listener: onClick dispatches on the clicked view's
 * id, records two analytics counts and launches the matching activity, handing over the cached or
 * default bean for the two category entries.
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

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.HomeCategoryActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class NavResHomeView extends LinearLayout implements View.OnClickListener{

	private static final String tag = NavResHomeView.class.getSimpleName();
	
	public NavResHomeView(Context context) {
		super(context);
	}
	
	public NavResHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NavResHomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private TextView mResGirlTv;
	private TextView mResAnimationTv;
	private TextView mResLwTv;
	private TextView mResRtTv;
	private TextView mResAvatarTv;
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must run before initView, which dereferences mGirlBean and mAnimationBean to set the
		// labels and would throw NullPointerException if they were still null.
		initCateBean();
		initView();
	}
	
	private void initView() {
		mResGirlTv = (TextView)findViewById(R.id.nav_girl_res_home_tv);
		mResAnimationTv = (TextView)findViewById(R.id.nav_animation_res_home_tv);
		mResLwTv = (TextView)findViewById(R.id.nav_lw_res_home_tv);
		mResRtTv = (TextView)findViewById(R.id.nav_rt_res_home_tv);
		mResAvatarTv = (TextView)findViewById(R.id.nav_avatar_res_home_tv);
		
		mResGirlTv.setOnClickListener(this);
		mResAnimationTv.setOnClickListener(this);
		mResLwTv.setOnClickListener(this);
		mResRtTv.setOnClickListener(this);
		mResAvatarTv.setOnClickListener(this);
		
		// Every entry gets a 40dp square icon on top through setIcon; only the two category
		// entries get their text set here, the other three keep the text from the layout.
		int iconRid = R.drawable.nav_res_girl_new;
		setIcon(mResGirlTv, iconRid);
		iconRid = R.drawable.nav_res_animation_new;
		setIcon(mResAnimationTv, iconRid);
		iconRid = R.drawable.nav_res_lwsl_new;
		setIcon(mResLwTv, iconRid);
		iconRid = R.drawable.nav_res_rt_new;
		setIcon(mResRtTv, iconRid);
		iconRid = R.drawable.nav_res_avatar_new;
		setIcon(mResAvatarTv, iconRid);
		
		// String concatenation turns a null name from a cached bean into the text "null" rather
		// than passing null to setText.
		mResGirlTv.setText("" + mGirlBean.name);
		mResAnimationTv.setText("" + mAnimationBean.name);
	}
	
	/**
	 * Id given to the default girl-category bean when its cache file yields nothing;
	 * CATE_FILE_GIRL names the file that initCateBean tries first.
	 */
	public static final String CATE_ID_GIRL = "4e4d610cdf714d2966000000";
	public static final String CATE_FILE_GIRL = "cate_wp_girl"; //美女
	
	
	public static final String CATE_ID_ANIMATION = "4e4d610cdf714d2966000003";
	public static final String CATE_FILE_ANIMATION = "cate_wp_animation"; //动漫
	
	/**
	 * Assigned once in initCateBean, never null afterwards, and handed to HomeCategoryActivity
	 * when the matching entry is clicked.
	 */
	private CategoryBean mGirlBean;
	private CategoryBean mAnimationBean;
	
	/**
	 * Both categories follow one pattern: deserialize the bean from its cache file, and if that
	 * returns null, build a default with a fixed id, name, type 1, thumbnail URL and wallpaper
	 * meta info. The two timestamped log lines bracket these file reads, which run on whatever
	 * thread calls onFinishInflate.
	 */
	private void initCateBean() {
		
		LogUtil.i(tag, "init cate bean start time === " + System.currentTimeMillis());
		CategoryBean tempGirlBean = (CategoryBean)FileUtil.unSerializableFromFile(getContext(), CATE_FILE_GIRL);
		LogUtil.i(tag, "girl bean in cache == " + tempGirlBean);
		if (tempGirlBean == null) {
			tempGirlBean = new CategoryBean();
			tempGirlBean.id = CATE_ID_GIRL;
			tempGirlBean.name = "美女";
			tempGirlBean.type = 1;
			tempGirlBean.thumbURL = "http://img5.ixdetro.com/598593dae7bce77a72eb3f52?imageMogr2/thumbnail/!640x480r/gravity/Center/crop/640x480";
			tempGirlBean.contentMetaInfo = WpBean.getMetaInfo();
		} 
		mGirlBean = tempGirlBean;
		
		CategoryBean tempAnimationBean = (CategoryBean)FileUtil.unSerializableFromFile(getContext(), CATE_FILE_ANIMATION);
		LogUtil.i(tag, "animation bean in cache == " + tempAnimationBean);
		if (tempAnimationBean == null) {
			tempAnimationBean = new CategoryBean();
			tempAnimationBean.id = CATE_ID_ANIMATION;
			tempAnimationBean.name = "动漫";
			tempAnimationBean.type = 1;
			tempAnimationBean.thumbURL = "http://img5.ixdetro.com/59895d4ce7bce76b94272cff?imageMogr2/thumbnail/!640x480r/gravity/Center/crop/640x480";
			tempAnimationBean.contentMetaInfo = WpBean.getMetaInfo();
		} 
		mAnimationBean = tempAnimationBean;
		
		LogUtil.i(tag, "init cate bean end time === " + System.currentTimeMillis());
	}
	
	/**
	 * A drawable fresh from resources has empty bounds, and setCompoundDrawables draws with the
	 * bounds already set, so without setBounds the icon would not show; the size is 40dp converted
	 * to pixels through DeviceUtil.dip2px.
	 */
	private void setIcon(TextView text, int drawableId) {
		Drawable drawable = text.getResources().getDrawable(drawableId);
		int iIconSize = (int)DeviceUtil.dip2px(text.getContext(), 40);
		drawable.setBounds(0, 0, iIconSize, iIconSize);
		text.setCompoundDrawables(null, drawable, null, null);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the five entries reach default and do nothing; each case records an
		// AnalysisUtil event and a PageAnaUtil count before starting the destination.
		switch (v.getId()) {
		
		case R.id.nav_lw_res_home_tv:
			AnalysisUtil.event("res_home_op", "livewallpaper");
			PageAnaUtil.handleCount(v.getContext(), "home_livewallpaper");
			ContentActivity.launch(v.getContext(), LwBean.getMetaInfo());
			break;
			
		case R.id.nav_rt_res_home_tv:
			AnalysisUtil.event("res_home_op", "ringtone");
			PageAnaUtil.handleCount(v.getContext(), "home_ring");
			WebActivity.launch(v.getContext(), UrlUtil.getRingUrl(), true);
			break;
			
		case R.id.nav_avatar_res_home_tv:
			AnalysisUtil.event("wp_home_op", "wp_home_avatar");
			PageAnaUtil.handleCount(v.getContext(), "home_headshow");
			ContentActivity.launch(getContext(), AvatarBean.getMetaInfo());
			break;
			
		// The category entries pass the bean loaded at inflate time, so a bean read from disk wins
		// over the built-in defaults for the whole life of this view.
		case R.id.nav_girl_res_home_tv:
			AnalysisUtil.event("res_home_op", "livewallpaper");
			PageAnaUtil.handleCount(v.getContext(), "home_beauty");
			HomeCategoryActivity.launchActivity(v.getContext(), mGirlBean, WpBean.getMetaInfo());
			break;
			
		case R.id.nav_animation_res_home_tv:
			AnalysisUtil.event("res_home_op", "livewallpaper");
			PageAnaUtil.handleCount(v.getContext(), "home_Anime");
			HomeCategoryActivity.launchActivity(v.getContext(), mAnimationBean, WpBean.getMetaInfo());
			break;

		default:
			break;
		}
	}

}
