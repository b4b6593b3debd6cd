/*
 * Shows a user's uploaded wallpapers and portraits as two pages in a swipeable pager tied to a tab
 * bar, and lets the user start a new image upload. The pager and the tab bar are kept in step
 * through onPageSelected and onTabSelected. Both update mPageIndex and tell the outgoing and
 * incoming pages through onSwitchOut and onSwitchIn. When a result with picked images comes back,
 * they go to ImageUploadUtil with a listener that adds a progress row to mProgressLL, updates it,
 * and removes it on finish.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.picasso.model.manager.PopupWindowManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.ImageUploadUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.composer.CPCreateActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class UserUploadActivity extends GeneralActivity implements
		NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener {

	/**
	 * Key under which launch stores the UserBean and onCreate reads it back, so both sides must
	 * use this same constant.
	 */
	private static final String KEY_BEAN = "key_userbean";
	public static final String TAG = UserUploadActivity.class.getSimpleName();

	public static void launch(Context context, UserBean bean) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_BEAN, bean);
		Intent intent = new Intent(context,
				UserUploadActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	protected NavViewPager mPager;
	/**
	 * Index of the page last chosen by tab or swipe. It is shared by onPageSelected, onTabSelected
	 * and onTabDoubleTap.
	 */
	protected int mPageIndex = 0;
	/**
	 * Index of the page last told it went scroll-idle, so onPageScrollStateChanged notifies each
	 * settled page once.
	 */
	protected int mOldIndex = 0;

	private NavPagerAdapter mAdapter;

	private NavBarLayoutView mNavBar;

	private PopupWindow mNoticePopWindow;

	protected List<PageWithTabFactory> mPagesFactorys = new ArrayList<PageWithTabFactory>();
	protected List<String> mTabNames = new ArrayList<String>();

	/**
	 * Builds the two page factories on the first call only: index 0 lists uploaded wallpapers and
	 * index 1 uploaded portraits. Each URL is made from the user's id and the bean's module. The
	 * order must match getTabNames, because getSubURLs looks up labels by the same index. This
	 * reads mUserBean, so it must run after onCreate has set that field.
	 */
	private List<PageWithTabFactory> getFactories() {
		if (mPagesFactorys.isEmpty()) {
			// 导航上
			mPagesFactorys
					.add(ContentPage.getFactoryForUserFavList(WpBean
							.getMetaInfo(), UrlUtil.getUserUploadList(mUserBean.id, WpBean
							.getMetaInfo().module), false));
			mPagesFactorys.add(ContentPage.getFactoryForUserFavList(
					PortraitWpBean.getMetaInfo(),
					UrlUtil.getUserUploadList(mUserBean.id, PortraitWpBean.getMetaInfo().module), false));
		}
		return mPagesFactorys;
	}

	/**
	 * Labels in the same order as getFactories. They are used only as analytics names through
	 * getSubURLs.
	 */
	private List<String> getTabNames() {
		if (mTabNames.isEmpty()) {
			mTabNames.add("upload wallpaper page");
			mTabNames.add("upload portrait page");
		}
		return mTabNames;
	}

	private View mBackView;

	private TextView mRightTv;

	private LinearLayout mProgressLL;

	private UserBean mUserBean;

	private TextView mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the intent carries the bean as launch puts it, since the page URLs built
		// below need its id.
		mUserBean = (UserBean) getIntent().getExtras().get(
				KEY_BEAN);
		setContentView(R.layout.user_upload_activity);
		mProgressLL = (LinearLayout) findViewById(R.id.cp_upload_progress_ll);
		mBackView = findViewById(R.id.back_layout);
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes the notice popup anchored to mBackView before finishing, so it does not
				// outlive the activity's window.
				PopupWindowManager.closeWarnNoticePopwindow(mNoticePopWindow);
				finish();
			}
		});

		mRightTv = (TextView)findViewById(R.id.right_op);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRightTv.getLayoutParams();
		// The 10dp right margin is converted to pixels for the device's screen density.
		lp.setMargins(0, 0, DeviceUtil.dip2px(this, 10), 0);
		mRightTv.setLayoutParams(lp);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText("上传图片");
		mRightTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_border_main_bg));
		mRightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CPCreateActivity.launch(UserUploadActivity.this, false);
			}
		});
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText(R.string.user_upload);

		// 导航上
		List<PageWithTabFactory> factories = getFactories();

		mNavBar = (NavBarLayoutView) findViewById(R.id.nav_bar);
		// Only more than four factories take the overload with 4.5f. With the two built here, the
		// plain overload is used.
		if (factories.size() > 4) {
			mNavBar.initSecondNavView(4.5f, factories);
		} else {
			mNavBar.initSecondNavView(factories);
		}
		mNavBar.setCurrentTab(mPageIndex);
		mNavBar.setOnTabChangeListener(this);

		mPager = (NavViewPager) findViewById(R.id.pager);
		// Keeps one page on each side of the current one alive while swiping.
		mPager.setOffscreenPageLimit(1);

		mAdapter = new NavPagerAdapter(this, factories);

		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(mPageIndex);
		mAdapter.notifyDataSetChanged();
		// No scroll settles at start, so the first page is told directly. mOldIndex starts equal
		// to mPageIndex, so the idle handler does not notify it again.
		notifyCurrentPageScrollIDLE(mPageIndex);

	}
	
	

	/**
	 * getPage may return null for a page not yet created, and then nothing is notified.
	 */
	private void notifyCurrentPageScrollIDLE(int index) {
		LogUtil.i(this, "notifyCurrentPageScrollIDLE index = " + index);
		INavPage newPage = mAdapter.getPage(index);
		if (newPage != null) {
			newPage.onScrollIDLE();
		}
	}

	@Override
	public void onPageScrollStateChanged(int newState) {
		LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState);
		// Acts only once a scroll has settled. For example, a swipe from 0 to 1 ends idle with
		// currentItem 1 != mOldIndex 0, so mOldIndex becomes 1 and page 1 is notified. A drag that
		// springs back to 0 leaves the two equal and calls nothing.
		if (newState == ViewPager.SCROLL_STATE_IDLE) {
			int currentItem = mPager.getCurrentItem();
			if (mOldIndex != currentItem) {
				mOldIndex = currentItem;
				notifyCurrentPageScrollIDLE(currentItem);
			}
		}
	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		LogUtil.d(this, "onPageScrolled", "index=" + index + ", offset="
				+ offset + ", offsetPixels=" + offsetPixels);
	}

	@Override
	public void onPageSelected(int index) {
		LogUtil.i(this, "onPageSelected", "index=" + index);

		// When the change came from onTabSelected, mPageIndex already equals index and the old
		// page was already switched out. Then onSwitchOut is not repeated, and onSwitchIn receives
		// index itself as the old index.
		int oldIndex = mPageIndex;
		if (oldIndex != index) {

			INavPage oldPage = mAdapter.getPage(oldIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(index);
			}
			mPageIndex = index;
		}

		// Keeps the tab highlight in sync when the change came from a swipe.
		mNavBar.setCurrentTab(index);

		INavPage newPage = mAdapter.getPage(index);
		if (newPage != null) {
			newPage.onSwitchIn(oldIndex);
		}

		AnalysisUtil.eventPage(this, getSubURLs(index));
		
		// Attaches the data listener only once per page, the first time that page is selected.
		ContentPage page = (ContentPage) mAdapter.getPage(index);
		if (page.getRequestDataListener() == null) {
			page.setRequestDataListener(new ItemListView.RequestDataListsner() {
				
				@Override
				public void onSuccess(boolean haveContent) {
					// Closes any earlier notice popup before showing a new one, so
					// mNoticePopWindow refers to the only open one.
					PopupWindowManager.closeWarnNoticePopwindow(mNoticePopWindow);
					mNoticePopWindow = PopupWindowManager.showWarnNoticePopwindow
							(UserUploadActivity.this, mBackView, getString(R.string.user_no_upload));
				}
				
				@Override
				public void onFinish() {
				}
				
				@Override
				public void onFail() {
				}
			});
		}
	}

	/**
	 * An index outside the tab list falls back to an empty label, so the array always has one
	 * element.
	 */
	private String[] getSubURLs(int index) {
		String type = "";
		if (index >= 0 && index < getTabNames().size()) {
			type = getTabNames().get(index);
		}
		return new String[] { type };
	}

	/* <NavBar.OnTabChangeListener> */
	@Override
	public void onTabSelected(int index) {
		LogUtil.i(this, "onTabSelected", "index=" + index);

		// A tap on the current tab does nothing here. Otherwise the old page is switched out
		// first, and the animated setCurrentItem leads to onPageSelected, which switches the new
		// page in.
		if (mPageIndex != index) {
			INavPage oldPage = mAdapter.getPage(mPageIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(index);
			}
			mPageIndex = index;
			mPager.setCurrentItem(index, true);
		}
	}

	@Override
	public void onTabDoubleTap() {
		LogUtil.i(this, "onTabDoubleTap");
		// A double tap scrolls the current page back to its top.
		INavPage page = mAdapter.getPage(mPageIndex);
		if (page != null) {
			page.onScrollTop();
		}
	}

	/* <NavBar.OnTabChangeListener> */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
		// An upload starts only for this request and result code pair with a non-empty list under
		// "key_result_items". The text under "key_result_desc" is sent along with the images.
		if (requestCode == 1141
				&& resultCode == 1142) {
			if (data != null) {
				ArrayList<UploadBean> temps = data
						.getParcelableArrayListExtra("key_result_items");

				LogUtil.i(TAG, "temps size = " + (temps == null? "null" : temps.size()));
				if (temps != null
						&& !temps.isEmpty()) {
					String desc = data
							.getStringExtra("key_result_desc");
					ImageUploadUtil.uploadFile(this, temps,  desc, getComposerListener());
				}
			}
		}
	}
	
	/**
	 * Each upload batch gets a fresh listener with its own progress row and counters, so separate
	 * batches do not share state.
	 */
	private ComposerManager.OnComposerListener getComposerListener() {
		final UserUploadActivity activity = this;
		ComposerManager.OnComposerListener listener = new ComposerManager.OnComposerListener() {
			private TextView mProgressTV;
			private View mProgressView;
			long uploadId = 0;
			private int mImageProgress = -1;
			private double mOldProgress;
			@Override
			public void startUpload(int total) {
				LogUtil.i(TAG, "on start");
				mProgressView = LayoutInflater.from(activity).inflate(R.layout.cp_upload_progress_item, null);
				mProgressTV = (TextView) mProgressView.findViewById(R.id.upload_desc_tv);
				int height = getResources().getDimensionPixelOffset(R.dimen.upload_progress_item_height);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				mProgressLL.addView(mProgressView, lp);
				// The start time serves only as an id in log lines, linking this batch's start to
				// its finish.
				uploadId = System.currentTimeMillis();
				
				 
				mProgressTV.setText(getResources().getString(R.string.upload_progress_desc)
						+ "(" + 0 + "/" + total + ")");
				LogUtil.i(TAG, "ComposerManager listener start upload id = " + uploadId);
			}

			@Override
			public void finishUpload() {
				// Guards against finishUpload arriving when startUpload never inflated and added
				// the row.
				if (mProgressLL != null && mProgressView != null) {
					LogUtil.i(TAG, "ComposerManager listener finish upload id = " + uploadId);
					 ToastUtil.showToast(activity, "上传完成");
					mProgressLL.removeView(mProgressView);
				}
			}

			@Override
			public void onProgress(String desc, ArrayList<String> filePaths, int progress, int total, final double singlePercent) {
				 if(mProgressTV != null) {
					 // progress is the index of the file now uploading. When it changes, the
					 // per-file threshold resets to 0.
					 if (mImageProgress != progress) {
						 mImageProgress  = progress;
						 mOldProgress = 0;
					 }
					 // Redraws only on a rise of more than 0.1 within one file. For example, 0.05
					 // is skipped, 0.15 redraws and is stored, 0.2 is skipped, and 0.3 redraws.
					 if (singlePercent - mOldProgress > 0.1) {
						 mOldProgress = singlePercent;
						// 如果差别大于10%才更新进度条
						 final String proStr =  "(" + progress + "/" + total + ") " + (int)(100* singlePercent) + "%";
						 // Posting to the main looper runs setText on the UI thread whatever
						 // thread delivered the callback.
						 new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								mProgressTV.setText(getResources().getString(R.string.upload_progress_desc) + proStr);
							}
						});
					 }
					 LogUtil.i(TAG, "onProgress singlePercent = " + singlePercent );
				 }
			}

			@Override
			public void onSingleFileSuccess(String desc,
					ArrayList<String> filePaths, int progress, int total) {
				LogUtil.i(TAG, "onSuccess desc = " + desc + " filePaths size = " + (filePaths == null? "null" : filePaths.size()));
				LogUtil.i(TAG, "onSuccess progress = " + progress + " total = " + total);
			}

			@Override
			public void onSingleFileFail(String desc,
					ArrayList<String> filePaths, int progress, int total) {
				// Fills the failure message's format argument with the failing file's progress
				// number.
				String msg = String.format(getResources().getString(
						R.string.upload_file_fail), "" + progress);
				ToastUtil.showToast(activity, msg );
			}

			@Override
			public void onFail(String desc, ArrayList<String> filePaths, int uploadCount) {
				LogUtil.i(TAG, "onFail desc = " + desc + " filePaths size = " + (filePaths == null? "null" : filePaths.size())
						+ " uploadCount = " + uploadCount);
			}
		};
		return listener;
	}

}
