/*
 * Shows locally stored portrait wallpapers in a swipeable pager and lets the user delete, set,
 * preview as lock screen, share or inspect the current one. The static launch method copies the
 * caller's list into a static field and stores a static delete listener before starting this
 * screen for a result. onCreate reads that static list, so launch must run first or the screen
 * finishes at once. Every action reads the bean at the pager's current item. Deletions are
 * reported twice: at once through the listener, and at exit as a list of positions in the result
 * intent.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.wallpaper.portrait.PortraitWpLocalPagerAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.share.Share;
import com.ixdetro.picasso.share.ShareContentModel;
import com.ixdetro.picasso.share.ShareType;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.ShareMenuLayout;
import com.ixdetro.picasso.view.wallpaper.WpInfoDialog;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;

public class PortraitWpDetailLocalActivity extends GeneralActivity implements
		View.OnClickListener {
	private static final String TAG = PortraitWpDetailLocalActivity.class
			.getSimpleName();
	public static final String DATAS_KEY = "datas_key";
	public static final String DATAS_INDEX = "datas_index";
	public static final String KEY_DELETE_INDEXS = "key_delete_indexs";

	enum PopupWindowState {
		HavePopupWindow, NotHavePopupWindow
	};

	private View mBackView, mDeleteView, mSetWallpaperView,
			mSetLockWallpaperView, mShareWallpaperView;
	private Button mEditView;
	private View mBackDetailView;
	private boolean havePopView = false;
	private int mIndex;
	private ViewPager mViewPager;
	/**
	 * Static so that launch can hand the list over without putting it in the intent; onCreate, the
	 * adapter and every handler use this same list.
	 */
	private static ArrayList<PortraitWpBean> mBeans;
	private PortraitWpLocalPagerAdapter mAdapter;
	private PopupWindow editPopupWindow;
	/**
	 * Static for the same reason as mBeans, and set by launch; deleteWallpaper calls it after each
	 * confirmed deletion when it is not null.
	 */
	private static LocalPage.SingleDeleteListener mDeleteListener;
	/**
	 * Pager positions in the order they were deleted. setResultInfo returns them only when the
	 * list is not empty, so a session with no deletions sets no result.
	 */
	private ArrayList<Integer> mDeleteIndexs = new ArrayList<Integer>();

	/**
	 * Request code that launch passes to startActivityForResult.
	 */
	public static final int RESULT = 1001;

	public static void launch(Activity activity, ArrayList<PortraitWpBean> beans,
			int index, LocalPage.SingleDeleteListener listener) {
		// A null list or an index at or past the end returns without starting the screen; for
		// example, index 3 with 3 beans is rejected.
		if (beans == null || index >= beans.size()) {
			return;
		}
		// The previous static list is cleared before it is replaced by a copy, so later changes to
		// the caller's list do not reach this screen.
		if (mBeans != null) {
			mBeans.clear();
		}
		mBeans = new ArrayList<PortraitWpBean>(beans);
		PortraitWpDetailLocalActivity.setDeleteListener(listener);
		Bundle bundle = new Bundle();
		bundle.putInt(DATAS_INDEX, index);
		Intent intent = new Intent(activity, PortraitWpDetailLocalActivity.class);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, RESULT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wp_detail_local_activity);
		// Without a list set by launch there is nothing to page through, so the screen closes
		// instead of building views.
		if (mBeans != null) {
			mIndex = getIntent().getExtras().getInt(DATAS_INDEX);
			mAdapter = new PortraitWpLocalPagerAdapter(this, mBeans);
			initView();
		} else {
			finish();
		}
	}

	public void initView() {
		mBackView = findViewById(R.id.back_layout);
		mEditView = (Button) findViewById(R.id.button_wp_detail);
		mBackDetailView = findViewById(R.id.back_online_view);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mDeleteView = findViewById(R.id.deleteWallpaperBtn);
		mSetWallpaperView = findViewById(R.id.setWallpaperBtn);
		mSetLockWallpaperView = findViewById(R.id.setLockWallpaperBtn);
		mShareWallpaperView = findViewById(R.id.shareWallpaperBtn);
		ImageView shareImageView = (ImageView) findViewById(R.id.shareWallpaperBtn_image);
		try{
			shareImageView.setImageDrawable(getResources().getDrawable(R.drawable.local_share));
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		

		mEditView.setVisibility(View.VISIBLE);
		mBackDetailView.setVisibility(View.VISIBLE);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mIndex);
		// Any touch on the pager closes an open popup; returning false leaves the swipe itself to
		// the pager.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePopupWindow();
				return false;
			}
		});
		// Detects a drag at either end. When two scroll callbacks in a row report an offset of 0
		// the pager did not move, so hasMore is set; any nonzero offset clears it. If the scroll
		// then goes idle with hasMore still set, a "no more" toast is shown.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private float oldPageX = 0;
			private boolean hasMore = false;

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE && hasMore) {
					ToastUtil.showToast(PortraitWpDetailLocalActivity.this,
							R.string.no_more);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (positionOffset == 0.0f && oldPageX == 0) {
					hasMore = true;
				} else {
					hasMore = false;
				}
				oldPageX = positionOffset;
			}

			@Override
			public void onPageSelected(int position) {
			}

		});

		mBackView.setOnClickListener(this);
		mEditView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
		mSetWallpaperView.setOnClickListener(this);
		mSetLockWallpaperView.setOnClickListener(this);
		mShareWallpaperView.setOnClickListener(this);
		mBackDetailView.setOnClickListener(this);
		findViewById(R.id.title).setVisibility(View.GONE);
		
		// The top bar has no case in onClick, so a tap on it only closes an open popup or shows
		// the empty-data toast.
		findViewById(R.id.top_bar).setOnClickListener(this);
		// Tapping a page closes an open popup first; otherwise it opens the full preview with that
		// page's bean passed as a Serializable under "key".
		mAdapter.setOnItemClickListener(new PortraitWpLocalPagerAdapter.OnItemClickListener() {

			@Override
			public void onClick(View v, int position) {
				if (havePopView) {
					closePopupWindow();
				} else {
					if (mBeans.isEmpty()) {
						ToastUtil.showToast(
								PortraitWpDetailLocalActivity.this,
								R.string.wp_data_is_empty);
					} else {
						Intent intent = new Intent(
								PortraitWpDetailLocalActivity.this,
								PortraitWpPreviewImgActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("key", mBeans.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
	}

	private int getPosition() {
		return mViewPager.getCurrentItem();
	}

	private void setResultInfo() {
		LogUtil.i(TAG, "setResultInfo mDeleteIndexs = "+mDeleteIndexs+" size = "+mDeleteIndexs.size());
		//set result
		if(mDeleteIndexs!=null && !mDeleteIndexs.isEmpty()){
			Bundle resultBundle = new Bundle();
			resultBundle.putIntegerArrayList(KEY_DELETE_INDEXS, mDeleteIndexs);
			Intent resultIntent = new Intent();
			resultIntent.putExtras(resultBundle);
			// 0xffffffff is -1, the value of Activity.RESULT_OK; the caller reads the deleted
			// positions under KEY_DELETE_INDEXS.
			setResult(0xffffffff, resultIntent);
		}
	}
	
	
	@Override
	public void onBackPressed() {
		LogUtil.e("WpDetailFragment", "on back pressed + have = " + havePopView);
		// While a popup is open, back only closes it; the next back sets the result and leaves.
		if (havePopView) {
			closePopupWindow();
			LogUtil.e("WpDetailFragment", "on back pressed");
		} else {
			setResultInfo();
			super.onBackPressed();
		}
	}

	/**
	 * 显示图片详情
	 */
	public void showDetailDialog() {
		if (mBeans.isEmpty()) {
			ToastUtil.showToast(PortraitWpDetailLocalActivity.this,
					R.string.wp_data_is_empty);
		} else {
			int position = mViewPager.getCurrentItem();
			WpInfoDialog dialog = new WpInfoDialog(
					PortraitWpDetailLocalActivity.this,
					getString(R.string.image_info));
			// The dialog gets the file path of the bean on the current page.
			dialog.setWpFilePath(mBeans.get(position).filePath);
		}
	}

	@Override
	public void onClick(View v) {
		// With an empty list only the back button still works; every other button shows the
		// empty-data toast. An open popup takes priority over the button's own action.
		if (mBeans.isEmpty() && v.getId() != R.id.back_layout) {
			ToastUtil.showToast(PortraitWpDetailLocalActivity.this,
					R.string.wp_data_is_empty);
		} else if (havePopView) {
			closePopupWindow();
		} else {
			switch (v.getId()) {
			case R.id.back_layout:
				setResultInfo();
				finish();
				break;
			case R.id.deleteWallpaperBtn:
				deleteWallpaper(getPosition());
				break;
			case R.id.shareWallpaperBtn:
				showImageOPPopupWindow(mShareWallpaperView);
				break;
			case R.id.button_wp_detail:
				showDetailDialog();
				break;
			case R.id.back_online_view:
				backToDetail();
				break;
			case R.id.setWallpaperBtn:
				setWallpaperWithFileExists(mBeans.get(getPosition()));
				try{
					// The analytics event is wrapped so that a failure in metaInfo or the event
					// call cannot break the click once the wallpaper task has started.
					AnalysisUtil.event("set_local_wallpaper", mBeans.get(getPosition()).metaInfo().module, AnalysisKey.URL_DETAIL, mBeans.get(getPosition()).id);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.setLockWallpaperBtn:
				setLockWallapper();
				try{
					AnalysisUtil.event("set_local_wallpaper_lock", mBeans.get(getPosition()).metaInfo().module, AnalysisKey.URL_DETAIL, mBeans.get(getPosition()).id);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void backToDetail() {
		if (mBeans == null || mBeans.isEmpty()) {
			ToastUtil.showToast(PortraitWpDetailLocalActivity.this,
					R.string.wp_data_is_empty);
			return;
		}
		int position = mViewPager.getCurrentItem();
		String filename = null;
		try {
			filename = mBeans.get(position).filePath;
		} catch (Exception e) {
			ToastUtil.showToast(PortraitWpDetailLocalActivity.this,
					R.string.wp_data_is_empty);
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(filename)) {
			ToastUtil.showToast(PortraitWpDetailLocalActivity.this,
					R.string.file_not_exist);
			return;
		}
		String id = null;
		try{
			// The id is the file name between the last '/' and the last '.'. For example,
			// "/a/b/0123456789abcdef01234567.jpg" gives "0123456789abcdef01234567". A name with no
			// '.' makes substring throw, which is caught and leaves id null.
			id = filename.substring(filename.lastIndexOf('/') + 1,
					filename.lastIndexOf('.'));					
		}catch(Exception e){
			ToastUtil.showToast(PortraitWpDetailLocalActivity.this,
					R.string.wp_data_is_empty);
			e.printStackTrace();
		}
		// Only an id of exactly 24 lowercase letters or digits is accepted; anything else shows
		// the back-to-detail failure toast.
		if(TextUtils.isEmpty(id) || !id.matches("([0-9a-z]{24})")){
			ToastUtil.showToast(PortraitWpDetailLocalActivity.this,
					R.string.back_to_detail_fail);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// Opened as an ACTION_VIEW intent, so whichever activity handles this URI scheme shows the
		// detail page for that id.
		intent.setData(Uri.parse("inneropen://detail/portrait/" + id));
		startActivity(intent);
	}

	/**
	 * @param item
	 */
	private void setWallpaperWithFileExists(PortraitWpBean item) {
		final boolean isPorotrait = WpDisplayUtil.getInstance(this).isVerticalScreen(this);
		final boolean isHuawei = WpDisplayUtil.isHuawei();
		// Runs on the shared thread pool executor, so it does not wait behind other AsyncTasks.
		// The two display flags are read before the task starts and are captured for
		// onPostExecute.
		new WpSetWallpaperTask(this, item.filePath, isHuawei) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ToastUtil.showToast(mContext, R.string.set_wallpaper_ing);
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				if (aBoolean) {
					String toastStr = PortraitWpDetailLocalActivity.this.getResources().getString(
							R.string.set_wallpaper_success);
					// The extra note is appended only when the screen check reports not vertical
					// and the vendor check is false.
					if (!isPorotrait && !isHuawei) {
						toastStr += ",壁纸模式已切换为竖屏，可在系统“桌面壁纸”中手动设置滚屏/竖屏";
					}
					ToastUtil.showLongTimeToast(mContext, toastStr);
				}else{
					ToastUtil.showToast(mContext, R.string.set_wallpaper_failed);
				}
			}
		}.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
	}

	private void setLockWallapper() {
		setLockWallpaperForCustom();
	}
	
	/**
	 * 自定义锁屏
	 */
	private void setLockWallpaperForCustom(){
		Intent intent = new Intent(this, PortraitWpLockPreviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("key", mBeans.get(getPosition()));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public static void setDeleteListener(
			LocalPage.SingleDeleteListener deleteListener) {
		mDeleteListener = deleteListener;
	}

	private void deleteWallpaper(final int position) {
		// The position is checked before the dialog opens and again on confirm, because the list
		// may have changed while the dialog was showing.
		if (position < mBeans.size()) {
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
					this);
			builder.setTitle(getString(R.string.tip));
			builder.setMessage(getString(R.string.delete_from_mobile));
			builder.setNegativeButtonSelected(true);
			builder.setCancelable(true);
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (position < mBeans.size()) {
								PortraitWpBean bean = mBeans.get(position);
								final String filePath = bean.filePath;
								File file = new File(filePath);
								// Steps run in this order: delete the file if it exists, remove
								// the page from the adapter, record the position, notify the
								// listener, then remove the album database entry. A database
								// failure is caught and does not undo the earlier steps.
								if (file.exists()) {
									file.delete();
								}
								mAdapter.deleteItem(position);
								mDeleteIndexs.add(position);
								if (mDeleteListener != null) {
									mDeleteListener.deleteFinish(position);
								}
								try {
									SystemAlbumDb.deleteAlbumByPathDb(PortraitWpDetailLocalActivity.this, filePath);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

	private void showImageOPPopupWindow(View v) {
		initShareMenu();
	}
	
	public void closePopupWindow(){
		closeEditPopupWindow();
	}
	
	public PopupWindowState closeEditPopupWindow() {
		PopupWindowState result = PopupWindowState.NotHavePopupWindow;
		// Returns HavePopupWindow only when a showing popup was actually dismissed; it clears the
		// reference and havePopView so the next tap or back is handled normally.
		if (editPopupWindow != null && editPopupWindow.isShowing()) { // 编辑菜单
			editPopupWindow.dismiss();
			editPopupWindow = null;
			havePopView = false;
			result = PopupWindowState.HavePopupWindow;
		}
		return result;
	}

	

	/**
	 * 分享操作
	 */
	private void initShareMenu() {
		final ShareMenuLayout shareMenuLayout = ShareMenuLayout
				.createMenuLayout(PortraitWpDetailLocalActivity.this);
		// show returns the popup it displayed, which onClickFinish dismisses.
		final PopupWindow mShareMenu = shareMenuLayout.show();
		shareMenuLayout.setonShareListener(new ShareMenuLayout.ShareListener() {

			@Override
			public void onWxTimeline() {
				initShareImage(ShareType.WX_Timeline);
			}

			@Override
			public void onWxSession() {
				initShareImage(ShareType.WX_Session);
			}

			@Override
			public void onSinaWb() {
				// Only the Sina Weibo share passes a description; the other targets call the
				// one-argument overload, which passes null.
				initShareImage(ShareType.Sina_weibo,
						"我在@示例用户 #发现美图#");
			}

			@Override
			public void onQQ() {
				initShareImage(ShareType.QQ);
			}

			@Override
			public void onQzone() {
				initShareImage(ShareType.QZONE);
			}

			@Override
			public void onOther() {
				initShareImage(ShareType.Other);
			}

			@Override
			public void onClickFinish() {
				mShareMenu.dismiss();
			}

			private void initShareImage(ShareType type) {
				initShareImage(type, null);
			}

			private void initShareImage(ShareType type, String desc) {
				ShareContentModel imgModel = new ShareContentModel();
				imgModel.setShowTartgUrl("http://www.wallpaper.example");
				imgModel.setTitle("安卓壁纸");
				imgModel.setDesc("安卓壁纸，美化你的手机");
				// The current page is read when a target is chosen, not when the menu opens, so
				// the shared file, module and id match the page visible at that moment.
				imgModel.setImgFile(mBeans.get(getPosition()).filePath);
				imgModel.model = mBeans.get(getPosition()).metaInfo().module;
				imgModel.id = mBeans.get(getPosition()).id;
				Share.shareImage(PortraitWpDetailLocalActivity.this, type,
						imgModel);
			}
		});
	}

	@Override
	public String[] getURLs() {
		// Returns two strings: the module from the bean's static meta info, then this class's
		// simple name.
		return new String[] { PortraitWpBean.getMetaInfo().module, this.getClass().getSimpleName()};
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
