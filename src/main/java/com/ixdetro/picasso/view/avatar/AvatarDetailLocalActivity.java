/*
 * Shows a full-screen pager of avatars stored on the device, with buttons to set the current one
 * as avatar, delete it, share it or see its info. launch copies the list into a static field, puts
 * the start index in the intent and starts the activity for a result. onCreate reads that field
 * and the index to build the adapter. Toolbar clicks all go through onClick. Each confirmed
 * deletion is recorded, and the recorded positions go back to the caller as the result when the
 * screen is left by back press or the back button.
 */
package com.ixdetro.picasso.view.avatar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.avatar.AvatarLocalPagerAdapter;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.share.Share;
import com.ixdetro.picasso.share.ShareContentModel;
import com.ixdetro.picasso.share.ShareType;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.ShareMenuLayout;
import com.ixdetro.picasso.view.wallpaper.WpInfoDialog;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;

public class AvatarDetailLocalActivity extends GeneralActivity implements
		View.OnClickListener {

	private static final String TAG = AvatarDetailLocalActivity.class
			.getSimpleName();
	public final static String DATAS_KEY = "datas_key";
	public final static String DATAS_INDEX = "datas_index";

	/**
	 * Result-extra key for the integer list of page positions deleted during this visit.
	 */
	public final static String KEY_DELETE_INDEXS = "key_delete_indexs";

	/**
	 * Request code that launch passes to startActivityForResult.
	 */
	public final static int RESULT = 1001;

	private View mBackView;
	private Button mEditView;
	private ViewPager mViewPager;
	private View mDeleteView;
	private View mSetAvatarView;
	private View mShareWallpaperView;
	/**
	 * Static so the list and the delete listener reach onCreate without going through the intent.
	 * All instances share them, and each launch replaces them.
	 */
	private static ArrayList<AvatarBean> mBeans;
	private int mIndex;
	private static LocalPage.SingleDeleteListener mDeleteListener;

	private AvatarLocalPagerAdapter mAdapter;

	/**
	 * While true, back presses and clicks only close the popup and trigger no other action.
	 */
	private boolean havePopView = false;

	private ArrayList<Integer> mDeleteIndexs = new ArrayList<Integer>();

	public static void launch(Activity activity, ArrayList<AvatarBean> beans,
			int index, LocalPage.SingleDeleteListener l) {
		// A null list or an index at or past the end makes launch return without starting
		// anything. A negative index is not rejected here.
		if (beans == null || index >= beans.size()) {
			return;
		}
		// The previous list is cleared before being replaced with a fresh copy, so later changes
		// to the caller's list do not reach the pager.
		if (mBeans != null) {
			mBeans.clear();
		}
		mBeans = new ArrayList<AvatarBean>(beans);

		setDeleteListener(l);
		Bundle bundle = new Bundle();
		bundle.putInt(DATAS_INDEX, index);
		Intent intent = new Intent(activity, AvatarDetailLocalActivity.class);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent,RESULT);
	}

	private PopupWindow popupImageOpWindow;
	private PopupWindow editPopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatar_detail_local_activity);
		// A null list means launch did not run in this process, so the activity closes before any
		// view is wired.
		if(mBeans==null){
			finish();
			return;
		}
		mIndex = getIntent().getExtras().getInt(DATAS_INDEX);
		mAdapter = new AvatarLocalPagerAdapter(this, mBeans);
		initView();

	}

	public void initView() {
		mBackView = findViewById(R.id.back_layout);
		mEditView = ((Button) findViewById(R.id.button_wp_detail));
		mViewPager = ((ViewPager) findViewById(R.id.viewpager));
		mDeleteView = findViewById(R.id.deleteWallpaperBtn);
		mSetAvatarView = findViewById(R.id.set_avatar_btn);
		mShareWallpaperView = findViewById(R.id.shareWallpaperBtn);
		ImageView mShareWallpaperImage = ((ImageView) findViewById(R.id.shareWallpaperBtn_image));
		try {
			mShareWallpaperImage.setImageDrawable(getResources().getDrawable(R.drawable.local_share));
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
		mEditView.setVisibility(View.VISIBLE);

		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mIndex);

		// Returning false lets the pager still handle the swipe after the popup is closed.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePopupWindow();
				return false;
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			private float oldPageX = 0;
			private boolean hasMore = false;

			@Override
			public void onPageSelected(int arg0) {
			}

			// Two consecutive callbacks with offset 0 mean a drag that did not move the page, such
			// as swiping past the last item. hasMore becomes true, and when the scroll goes idle
			// the no-more toast appears. Any nonzero offset, such as 0.4 mid-swipe, resets the
			// flag.
			@Override
			public void onPageScrolled(int index, float positionOffset,
					int positionOffsetPixels) {
				if (positionOffset == 0 && oldPageX == 0) {
					hasMore = true;
				} else {
					hasMore = false;
				}
				oldPageX = positionOffset;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE && hasMore) {
					ToastUtil.showToast(AvatarDetailLocalActivity.this, R.string.no_more);
				}
			}
		});

		mBackView.setOnClickListener(this);
		mEditView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
		mSetAvatarView.setOnClickListener(this);
		mShareWallpaperView.setOnClickListener(this);
		findViewById(R.id.title).setVisibility(View.GONE);
		findViewById(R.id.top_bar).setOnClickListener(this);
	}

	private int getPosition() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * With no deletions, the activity keeps its default result of RESULT_CANCELED. Otherwise it
	 * reports -1, which is RESULT_OK, with the positions attached under KEY_DELETE_INDEXS.
	 */
	private void setResultInfo() {
		LogUtil.i(TAG,"setResultInfo mDeleteIndexs = " + mDeleteIndexs + " size = "
				+ mDeleteIndexs.size());
		if (mDeleteIndexs == null || mDeleteIndexs.isEmpty()) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList(KEY_DELETE_INDEXS, mDeleteIndexs);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(-1, intent);
	}

	@Override
	public void onBackPressed() {
		LogUtil.e("AvatarDetailFragment", "on back pressed + have = "
				+ havePopView);
		if (havePopView) {
			closePopupWindow();
			LogUtil.e("AvatarDetailFragment", "on back pressed");
		} else {
			setResultInfo();
			super.onBackPressed();
		}
	}

	public void showDetailDialog() {
		if(mBeans.isEmpty()){
			ToastUtil.showToast(this, R.string.avatar_data_is_empty);
		}else{
			int position = mViewPager.getCurrentItem();
			WpInfoDialog dialog = new WpInfoDialog(this,getString(R.string.image_info));
			dialog.setWpFilePath(mBeans.get(position).filePath);
		}
	}

	/*
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// An empty list blocks every button except the back layout, and the user is told why.
		if(mBeans.isEmpty()&&v.getId()!=R.id.back_layout){
			ToastUtil.showToast(this, R.string.avatar_data_is_empty);
			return;
		}
		// If a popup is showing, this click only closes it, even when it landed on another button.
		if (havePopView) {
			closePopupWindow();
		} else {
			switch (v.getId()) {
			case R.id.back_layout:
				setResultInfo();
				finish();
				break;

			case R.id.set_avatar_btn:

				// The analytics event is sent before the avatar is set, using the bean on the
				// current page.
				AnalysisUtil.event("set_qq_avatar", AnalysisKey.URL_LOCAL, mBeans.get(getPosition()).id);
				setAvatar(getPosition());
				break;

			case R.id.deleteWallpaperBtn:
				deleteWallpaper(getPosition());
				break;

			case R.id.shareWallpaperBtn:
				showImageOPPopupWindow(mShareWallpaperView);
				break;
			
			case R.id.button_wp_detail:
				showDetailDialog();
			default:
				break;
			}
		}
	}

	public static void setDeleteListener(
			LocalPage.SingleDeleteListener deleteListener) {
		mDeleteListener = deleteListener;
	}

	/**
	 * Deletion first asks for confirmation. The index is checked against the list size both before
	 * the dialog is built and again when the user confirms.
	 */
	private void deleteWallpaper(final int position) {
		if (position >= +mBeans.size())
			return;
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setTitle(getString(R.string.tip));
		builder.setMessage(getString(R.string.delete_from_mobile));
		builder.setNegativeButtonSelected(true);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (position < mBeans.size()) {
							AvatarBean bean = mBeans.get(position);
							String filePath = bean.filePath;
							File file = new File(filePath);
							if (file.exists()) {
								file.delete();
							}

							// Order after the file is removed: the adapter drops the page, the
							// position is recorded for the result, the external listener gets the
							// same position, and finally the system album entry is removed.
							mAdapter.deleteItem(position);
							mDeleteIndexs.add(position);
							if (mDeleteListener != null) {
								mDeleteListener.deleteFinish(position);
							}

							// A failure in the album database is only printed, so the file removal
							// and pager update made above still stand.
							try {
								SystemAlbumDb.deleteAlbumByPathDb(
										AvatarDetailLocalActivity.this,
										filePath);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();

	}

	/**
	 * Only a file that still exists is passed to TencentUtils. A missing file produces a toast
	 * instead, and an out-of-range position does nothing.
	 */
	private void setAvatar(int position) {
		if (position < mBeans.size()) {
			AvatarBean bean = mBeans.get(position);
			String filePath = bean.filePath;
			File file = new File(filePath);
			if (file.exists()) {
				TencentUtils.getInstance().setAvatar(this, file);
			} else {
				ToastUtil.showToast(this, "文件不存在");
			}
		}
	}

	private void showImageOPPopupWindow(View anchor) {
		initShareMenu();
	}

	enum PopupWindowState {
		HavePopupWindow, NotHavePopupWindow;
	}

	public void closePopupWindow() {
		closeEditPopupWindow();
	}

	/**
	 * Reports whether a window was actually open, and clears the reference and the popup flag only
	 * in that case.
	 */
	public PopupWindowState closeEditPopupWindow() {
		if (editPopupWindow != null && editPopupWindow.isShowing()) {
			editPopupWindow.dismiss();
			editPopupWindow = null;
			havePopView = false;
			return PopupWindowState.HavePopupWindow;
		} else {
			return PopupWindowState.NotHavePopupWindow;
		}
	}

	/**
	 * Each share target reads getPosition when it is tapped, so it shares the file of the page
	 * showing at that moment, not the page showing when the menu opened.
	 */
	private void initShareMenu() {
		ShareMenuLayout shareMenuLayout = ShareMenuLayout.createMenuLayout(this);
		final PopupWindow mShareMenu = shareMenuLayout.show();
		shareMenuLayout
				.setonShareListener(new ShareMenuLayout.ShareListener() {

					private void initShareImage(ShareType shareType,String desc) {
						ShareContentModel imgModel = new ShareContentModel();
						imgModel.setShowTartgUrl("http://www.share.example");
						imgModel.setTitle("安卓壁纸");
						imgModel.setDesc("安卓壁纸，美化你的手机");
						imgModel.setImgFile(mBeans.get(getPosition()).filePath);
						imgModel.model = mBeans.get(getPosition()).metaInfo().module;
						imgModel.id = mBeans.get(getPosition()).id;
						Share.shareImage(AvatarDetailLocalActivity.this,
								shareType, imgModel);
					}

					private void initShareImage(ShareType shareType) {
						initShareImage(shareType, null);
					}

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
						initShareImage(ShareType.Sina_weibo,"我在@安卓壁纸 #发现美图#");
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
						// Called when the menu's finish action fires, and only dismisses the popup
						// returned by show.
						mShareMenu.dismiss();
					}
				});
	}

	/**
	 * Analytics identifiers: the avatar module name followed by this activity's simple class name.
	 */
	@Override
	public String[] getURLs() {
		return new String[] { AvatarBean.getMetaInfo().module,
				getClass().getSimpleName() };
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
