/*
 * Shows one subject on a full screen: a SubjectPage list fills the root, and a 50dp title bar with
 * back and share buttons is laid over its top. The subject arrives as a Parcelable extra written
 * by launch and read in onCreate. As the list scrolls, the bar switches from transparent with
 * white icons to white with dark icons once the cover has scrolled up under it, and switches back
 * when scrolled down. The share button builds a title and hint text from the subject and passes
 * them to ShareUtil.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ShareUtil;
import com.ij.tuwwu.R;

public class SubjectActivity extends GeneralActivity implements View.OnClickListener{
	private static final String TAG = SubjectActivity.class.getSimpleName();
	/**
	 * onCreate reads the subject back from the "Subject" key, so the screen relies on being
	 * started through this method.
	 */
	public static void launch(Context ctx, SubjectBean subjectBean) {
                Bundle args = new Bundle();
                args.putParcelable("Subject", subjectBean);
                Intent intent = new Intent(ctx, SubjectActivity.class);
                intent.putExtras(args);
                ctx.startActivity(intent);
        }
	private int mTopImageHeight;
        private int mTopLayoutHeight;
	private boolean isTopViewShadow = true;
	private ImageView mBackLayout;
	private View mTopBottomLineView;
	private SubjectBean mSubjectBean;
	 @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.subject_activity);
                // Everything after this dereferences mSubjectBean, so it must be read before
                // initView.
                mSubjectBean = (SubjectBean)getIntent().getExtras().getParcelable("Subject");
                initView();
		// autoAnalysisPage returns false, so the page report is triggered here, after the subject
		// is available for getURLs.
		manualAnalysisPage();
        }

	@Override
	public boolean autoAnalysisPage() {
		return false;
	}

	private void initView() {
		RelativeLayout root = (RelativeLayout) findViewById(R.id.subject_root);
		// The list URL combines the subject id with the current user's uid.
		SubjectPage subjectPage = new SubjectPage(this, (SubjectBean)mSubjectBean, UrlUtil.getSubjectItemListUrl(((SubjectBean)mSubjectBean).id, UserUtil.getInstance().getUid()));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		subjectPage.setLayoutParams(layoutParams);
		root.addView(subjectPage);
		// 添加顶部标题栏
		final RelativeLayout top_view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.subject_fragment_top, null);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(this,50));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		
		top_view.setLayoutParams(layoutParams);
		// The bar is added after the page, so the RelativeLayout draws it above the list.
		root.addView(top_view);

		mBackLayout = (ImageView) top_view.findViewById(R.id.back_imageview);
		mBackLayout.setOnClickListener(this);
		
		mTopBottomLineView = top_view.findViewById(R.id.bottom_line);

		// 添加右边的分享按钮
		int widthHeight = DeviceUtil.dip2px(this, 32);
		// These rules apply inside top_view, where the button is added below: right-aligned,
		// vertically centred in the 50dp bar, 10dp from the right edge.
		RelativeLayout.LayoutParams shareImg_params = new RelativeLayout.LayoutParams(widthHeight, widthHeight);
                shareImg_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
                shareImg_params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                shareImg_params.rightMargin = DeviceUtil.dip2px(this, 10);
		
		final ImageButton shareImageBtn = new ImageButton(this);
		shareImageBtn.setLayoutParams(shareImg_params);
		shareImageBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				initShareMenu();
			}

		});

		RelativeLayout topLayout = (RelativeLayout) top_view.findViewById(R.id.top_bar);
		// Resource loads may fail. Exceptions and errors are logged, and an OutOfMemoryError first
		// requests a collection, so the bar is still added with default visuals.
		try {
			shareImageBtn.setBackgroundResource(R.drawable.local_share_white);
			topLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			if (e instanceof OutOfMemoryError) {
				System.gc();
			}
			CrashlyticsUtil.logException(e);
		}
		top_view.addView(shareImageBtn);
		// Starts in the transparent state, matching the white share icon set above.
		isTopViewShadow = true;
		// Cover height is derived from the screen width; for example, 1080 px wide with a ratio of
		// 1.5 gives 720 px.
		mTopImageHeight = (int) (DeviceUtil.getDisplayW(this) / Const.PARAMS.SUBJECT_COVER_ASPECTRATIO);
		mTopLayoutHeight = DeviceUtil.dip2px(this, 50);
		subjectPage.setOnScrollListener(new SubjectPage.OnScrollListener() {

			@Override
			public void onScrollChanged(int x, int y) {
				
				// The switch point is where the cover's bottom meets the bar's bottom: a 720 px
				// cover under a 150 px bar turns white at y ≥ 570. The flag makes each branch run
				// once per crossing instead of on every scroll event.
				if (y >= mTopImageHeight - mTopLayoutHeight && isTopViewShadow) {
					isTopViewShadow = false;
					
					try {
						top_view.setBackgroundColor(getResources().getColor(R.color.WHITE));
						mBackLayout.setBackgroundResource(R.drawable.back_black);
						shareImageBtn.setBackgroundResource(R.drawable.local_share);
					} catch (Exception e) {
						CrashlyticsUtil.logException(e);
					} catch (Error e) {
						CrashlyticsUtil.logException(e);
					}
					mTopBottomLineView.setVisibility(View.VISIBLE);

				} else if (y < mTopImageHeight - mTopLayoutHeight && !isTopViewShadow) {
					try {
						top_view.setBackgroundColor(getResources().getColor(R.color.transparent));
						mBackLayout.setBackgroundResource(R.drawable.back_white);
						shareImageBtn.setBackgroundResource(R.drawable.local_share_white);
					} catch (Exception e) {
						CrashlyticsUtil.logException(e);
					} catch (Error e) {
						e.printStackTrace();
						CrashlyticsUtil.logException(e);
					}
					isTopViewShadow = true;
					mTopBottomLineView.setVisibility(View.GONE);
				}
			}
		});
	
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// Either id closes the screen; initView registers this listener only on
			// back_imageview.
			case R.id.title:
		    	case R.id.back_imageview:

				finish();
				break;
		}
	
	}

	@Override
	public String[] getURLs() {
		// Identifies the page for analysis by class name and subject id.
		return new String[]{getClass().getSimpleName(), ((SubjectBean)mSubjectBean).id};
	}

	private void initShareMenu() {
		String shareTitle = mSubjectBean.title;
		// An empty or null title falls back to a fixed string.
		if (TextUtils.isEmpty(shareTitle)) {
			shareTitle = "安卓壁纸";
		}
		// The subject tag is appended only for a non-empty title; for example, the title "Cats"
		// adds "#Cats#" after the fixed text.
		String shareHint = "我在@安卓壁纸 发现了#精美专题#"
			+ (TextUtils.isEmpty(mSubjectBean.title) ? "" : ("#" + mSubjectBean.title + "#"));
		ShareUtil.initShareWeb(this, mSubjectBean.metaInfo(), ((SubjectBean)mSubjectBean), mSubjectBean.thumbURL, shareTitle, shareHint);
	}
}
