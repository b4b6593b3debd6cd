/*
 * Lets the user pick up to five lock screen shortcut apps, with the chosen apps in a DragGrid at
 * the top and the other installed apps in a grid below. onCreate builds both adapters, loads the
 * saved and default lists, and starts SlShortCutGetAllAppTask, whose callback fills both grids.
 * Tapping an app moves it between the grids through the adapters' addItem and setRemove calls, and
 * onPause writes mList to JSON. Once the task finishes, mList is the same list the top adapter
 * edits, so the saved data matches the grid, blank padding included.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.DragGrid;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlShortcutActivity extends SlBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private DragGrid mGrid;
	private SlOtherGridView mOtherGrid;
	private SlShortCutDragAdapter mAdapter;
	private SlOtherAdapter mOtherAdapter;

	private View mBack;
	private TextView mTitle;
	private TextView mFinishBtn;

	private List<AppItem> mList = new ArrayList<AppItem>();
	private List<AppItem> mOtherList = new ArrayList<AppItem>();
	private List<AppItem> mDefaultAppList = new ArrayList<AppItem>();
	/**
	 * Set only while a MoveAnim animation runs; clicks are ignored while it is true.
	 */
	boolean isMove = false;
	
	/**
	 * Static, so every activity instance and both adapters share one blank item.
	 */
	private static AppItem BLANK_APPITEM;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sl_shortcut_main);
		
		initView();
		initAdapter();
		List<AppItem> __appList__ = AppItem.readJson(this);
		List<AppItem> __defaultAppList__ = CtxUtil.getDefaultAppItem(this);
		// Compared with List.equals, which checks elements pairwise with AppItem.equals; if they
		// differ, mList stays empty and the saved entries become the list that installed apps are
		// matched against.
		if (__appList__.equals(__defaultAppList__)) {
			mList = __appList__;
			mDefaultAppList = __defaultAppList__;
		} else {
			mDefaultAppList.addAll(__appList__);
		}
		
		getAllApp();
	}
	
	private void initView() {
		mBack = findViewById(R.id.back_layout);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getResources().getText(R.string.sl_shortcut_title));
		mFinishBtn = (TextView) findViewById(R.id.button_right_one);
		mFinishBtn.setText(R.string.finish);
		mFinishBtn.setVisibility(View.VISIBLE);
		mGrid = (DragGrid) findViewById(R.id.dragGrid);
		mOtherGrid = (SlOtherGridView) findViewById(R.id.otherGrid);

		mBack.setOnClickListener(this);
		mGrid.setOnItemClickListener(this);
		mOtherGrid.setOnItemClickListener(this);
		mFinishBtn.setOnClickListener(this);
	}
	
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new SlShortCutDragAdapter(this, mList);
			mGrid.setAdapter(mAdapter);
		}
		if (mOtherAdapter == null) {
			mOtherAdapter = new SlOtherAdapter(this, mOtherList);
			mOtherGrid.setAdapter(mOtherAdapter);
		}
	}
	
	private void getAllApp() {
		ToastUtil.showToast(this, R.string.loading);
		// The task appends matches to mList itself and returns it under the "my apps" key.
		SlShortCutGetAllAppTask task = new SlShortCutGetAllAppTask(this, mDefaultAppList, mList);
		task.setOnTaskListener(new SlShortCutGetAllAppTask.OnTaskListener() {
			
			@Override
			public void onFinish(HashMap<String, Object> result, String keyMyApps, String keyOtherApps) {
				List<AppItem> myAppList = (List<AppItem>) result.get(keyMyApps);
				List<AppItem> otherAppList = (List<AppItem>) result.get(keyOtherApps);
				// An empty "other apps" list shows an error toast, but both grids are still
				// updated.
				if (otherAppList == null || otherAppList.isEmpty()) {
					ToastUtil.showToast(getApplicationContext(), R.string.sl_shortcut_app_get_error);
				}
				// Hands the task's lists to the adapters, which pad them with blanks; the adapters
				// do not notify, so the two calls below redraw the grids.
				mAdapter.setListDate(myAppList);
				mOtherAdapter.setListDate(otherAppList);
				mAdapter.notifyDataSetChanged();
				mOtherAdapter.notifyDataSetChanged();
			}
		});
		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppItem.writeJson(this, mList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		if(isMove == true){
			return;
		}
		switch (parent.getId()){
		case R.id.dragGrid: {
			ImageView moveImageView = getView(view);
			if(moveImageView != null){
				LogUtil.e(this, "click dragGrid");
				AppItem appItem = mAdapter.getItem(position);
				// Blank slots carry no app and are ignored.
				if (!TextUtils.isEmpty(appItem.getPkgName())) {
					LinearLayout ll = (LinearLayout) view.findViewById(R.id.item);
					int[] startLocation = new int[2];
					ll.getLocationInWindow(startLocation);//获取在当前窗口内的绝对坐标
					mOtherAdapter.setVisible(false);
					mOtherAdapter.addItem(appItem);
					// Removing shifts the later apps up and appends a blank, so the filled-first
					// order is kept.
					mAdapter.setRemove(position);
				}
			}
			break;
		}
		case R.id.otherGrid: {
			// add
			if (mAdapter.getRealCount() >= 5) {
				ToastUtil.showToast(this, R.string.sl_shortcut_add5);
				break;
			}
			ImageView moveImageView = getView(view);
			
			if(moveImageView != null){
				LogUtil.e(this, "click otherGrid");
				LinearLayout ll = (LinearLayout) view.findViewById(R.id.item);
				int[] startLocation = new int[2];
				ll.getLocationInWindow(startLocation);//获取在当前窗口内的绝对坐标
				final AppItem appItem = mOtherAdapter.getItem(position);
				
				mAdapter.setVisible(false);
				//添加到最后一个
				mAdapter.addItem(appItem);
				mOtherAdapter.setRemove(position);
				AnalysisUtil.eventHasEventURL("cl_shortcut_add_app", appItem.getName());
			}
			
			break;
		}
		}
	}

	/**
	 * destroyDrawingCache runs first so the snapshot reflects the cell as it is drawn now; the
	 * bitmap is made before the cache is disabled and then wrapped in a new ImageView.
	 */
	private ImageView getView(View view){
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView moveImageView = new ImageView(this);
        moveImageView.setImageBitmap(cache);
        return moveImageView;
    }
	
	/**
	 * Places moveView in a full-screen overlay at its current window position, plays a 100 ms
	 * translation, and on finish removes the view, shows the target grid again and applies the
	 * removal pending in the source adapter.
	 */
	private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, AppItem moveChannel, final GridView clickGridView) {
		int[] initLocation = new int[2];
		//获取传递过来的VIEW的坐标
		moveView.getLocationInWindow(initLocation);
		//得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		//创建移动动画 
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], 
				startLocation[1], endLocation[1]);
		moveAnimation.setDuration(100L);//动画时间
		//动画配置
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);//动画效果执行完毕后，View对象不保留在终止的位置
		moveAnimationSet.addAnimation(moveAnimation);		

		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isMove = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);
				// A DragGrid source means the app moved from the top grid to the other grid.
				if (clickGridView instanceof DragGrid) {
		        	mOtherAdapter.setVisible(true);
					mOtherAdapter.notifyDataSetChanged();
					mAdapter.remove();
				} else {
					mAdapter.setVisible(true);
					mAdapter.notifyDataSetChanged();
					mOtherAdapter.remove();
				}
				isMove = false;
			}
		});
	}
	
	/**
	 * The view must not already have a parent, or addView throws; margins set to its window
	 * coordinates place it over its old position, and -2 is WRAP_CONTENT.
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		int x = initLocation[0];
		int y = initLocation[1];
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(-2, -2);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}
	
	/**
	 * Each call adds a new MATCH_PARENT layout to the window's decor view.
	 */
	private ViewGroup getMoveViewGroup() {
		//window中最顶层的view
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons only close the screen; the list is saved in onPause.
		case R.id.back_layout:// 返回
			finish();
			break;
		case R.id.button_right_one:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created lazily with only its icon set, then reused for every blank slot; the drawable comes
	 * from the first context passed in.
	 */
	public static AppItem getBlankAppItem(Context context) {
		if (BLANK_APPITEM == null) {
			BLANK_APPITEM = new AppItem();
			BLANK_APPITEM.setIcon(context.getResources().getDrawable(R.drawable.app_shortcut_blank));
		}
		return BLANK_APPITEM;
	}
}
