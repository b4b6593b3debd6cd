/*
 * Builds the compose screen, where the user picks up to MAX_CONTENT_COUNT images, each tied to a
 * category, adds a description and submits them. Tapping the add tile opens CPCateChoseDialog;
 * selected() then opens SelectedLocalImageActivity, and the chosen beans come back through
 * addUploadBean(). Each bean becomes a tile inserted before the add tile, and the tile's delete
 * icon removes the view and the bean. The grid's hierarchy listener hides the add tile once the
 * grid is full and puts it back after a removal. uploadFile() sends the category ids, file paths
 * and description to ComposerManager, then empties the grid.
 */
package com.ixdetro.picasso.view.composer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.MainFragment;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.composer.local.SelectedLocalImageActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

/**
 * 创作界面
 */
public class CPCreatePage extends RelativeLayout implements INavPage
                                                        	,AnalysisNameInterface
                                                            ,MainFragment.onBackHomePageListener
                                                            ,IRefreshPage
                                                            ,CPCateChoseDialog.OnSelectedListener
                                                            ,ViewGroup.OnHierarchyChangeListener {
	
	public static final String TAG = CPCreatePage.class.getSimpleName();
	
	/**
	 * Created on the first getFactory() call and then shared by every caller.
	 */
	private static PageWithTabFactory sFactory = null;
	
	private View mUplaodView;
	private EditText mEditTextView;
	private GridLayout mContentGl;
	private View mAddContentView;
	
	/**
	 * Beans shown as tiles in the grid; its size is also used to work out how many more images the
	 * picker may return.
	 */
	private ArrayList<UploadBean> mItems = new ArrayList<UploadBean>();
	private ComposerManager.OnComposerListener mListener;
	
	/**
	 * Upper limit on content tiles: the hierarchy listener hides the add tile above it, and
	 * selected() caps the picker at what remains.
	 */
	private  static int MAX_CONTENT_COUNT = 9;

	public CPCreatePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Returns the inflated page ready to use, because initView() must run after inflation, when
	 * the child views exist.
	 */
	public static CPCreatePage newPage(Context context, Bundle args) {
		CPCreatePage view = (CPCreatePage) LayoutInflater.from(context).inflate(R.layout.cp_create_page, null);
		if (view != null) {
			view.initView(args);
		}
		return view;
	}
	
	public static View newTab(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
		view.findViewById(R.id.tab_selected_v).setBackgroundResource(R.drawable.selector_tab_home);
		TextView textView = (TextView) view.findViewById(R.id.tab_name);
		textView.setText(R.string.composer);
		textView.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
		textView.setBackgroundResource(R.color.bg_head);
		return view;
	}
	
	public static PageWithTabFactory getFactory() {
		if (sFactory == null) {
			sFactory = new PageWithTabFactory() {
				@Override
				public View createTab(Context context) {
					return CPCreatePage.newTab(context);
				}
				
				@Override
				public View createPage(Context context, Bundle args) {
					return CPCreatePage.newPage(context, args);
				}
			};
		}
		return sFactory;
	}
	
	/**
	 * The submit button uploads with no listener.
	 */
	private void initView(Bundle args) {
		mUplaodView = findViewById(R.id.submit_tv);
		mUplaodView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadFile(null);
			}
		});
		
		mEditTextView = (EditText) findViewById(R.id.upload_desc_et);
		
		mContentGl = (GridLayout) findViewById(R.id.upload_content_gl);
		// The column count must be set before createAddView(), which divides the screen width by
		// it.
		mContentGl.setColumnCount(3);
		mContentGl.setRowCount(3);
		int padding = DeviceUtil.dip2px(getContext(), UploadBean.getMetaInfo().padding);
		mContentGl.setPadding(padding, padding, padding, padding);
		if (mAddContentView == null) {
			mAddContentView = createAddView();
		}
		mContentGl.addView(mAddContentView);
		// Attached only after the add tile is inserted, so the first insertion is never reported
		// to onChildViewAdded.
		mContentGl.setOnHierarchyChangeListener(this);
	}
	
	private View createAddView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.add_upload_item, null);
		int padding = DeviceUtil.dip2px(getContext(), UploadBean.getMetaInfo().padding);
		
		
		// The screen width minus the grid padding is split into three columns; with a 1080px
		// screen and 10px padding, w = (1080 - 20) / 3 = 353, giving a tile 333px wide.
		int w = (DeviceUtil.getDisplayW(getContext()) - 2 * padding) / mContentGl.getColumnCount();
		int itemAllWidth = w;
		//item的宽度=icon的宽度+padding
		int itemWidth = itemAllWidth - 2 * padding;
		// Height is the tile width plus the category-name strip, so the image area stays square.
		int itemHeight = getResources().getDimensionPixelSize(R.dimen.cate_name_height) + itemAllWidth - 2 * padding;
		
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        params.setMargins(padding, padding, padding, padding);
		view.setLayoutParams(params);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "onClick" + " mitems size = " + (null == mItems ? "null" : mItems.size()));
				// The cast means the page must be hosted by a FragmentActivity; this page is
				// passed in as the dialog's selection listener.
				CPCateChoseDialog.launch((FragmentActivity)getContext()).setOnSelectedListener(CPCreatePage.this);
			}
		});
		return view;
	}
	
	/**
	 * Builds a tile through the bean's meta info, fills it, sizes it like the add tile, and
	 * returns it, or null when the grid or bean is null.
	 */
	private View addContentView(GridLayout gridView, UploadBean bean, int position) {
		if (gridView == null || bean == null) {
			return null;
		}
		
		View view = bean.metaInfo().createItemView(LayoutInflater.from(getContext()), position, bean);
		ItemViewHolder<UploadBean> itemViewHolder = bean.metaInfo().createItemViewHolder(view, position, bean);
		itemViewHolder.updateView(getContext(), position, bean);
		
		int padding = DeviceUtil.dip2px(getContext(), UploadBean.getMetaInfo().padding);
		
		View parent = view;
		int w = (DeviceUtil.getDisplayW(getContext()) - 2 * padding) / gridView.getColumnCount();
		int itemAllWidth = w;
		//item的宽度=icon的宽度+padding
		int itemWidth = itemAllWidth - 2 * padding;
		int itemHeight = getResources().getDimensionPixelSize(R.dimen.cate_name_height) + itemAllWidth - 2 * padding;
		
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        params.setMargins(padding, padding, padding, padding);
		parent.setLayoutParams(params);
		
		//插入到最后一个子view（添加按钮）之前
		int index = mContentGl.getChildCount() - 1;
		if (index < 0) { //防止index出现下标越界
			index = 0;
		}
		gridView.addView(parent, index);
		
		return view;
	}
	
	@Override
	public void onAttachPager(ViewPager viewPager) {
		int currentIndex = viewPager.getCurrentItem();
		LogUtil.i(this, "onAttachPager", "currentIndex=" + currentIndex);
	}

	@Override
	public void onScrollIDLE() {
		LogUtil.i(this, "onScrollIDLE");
	}

	@Override
	public void onScrollTop() {
		LogUtil.i(this, "onScrollTop");
	}

	@Override
	public void onSwitchIn(int oldItem) {
		LogUtil.i(this, "onSwitchIn", "oldIndex=" + oldItem);
	}

	@Override
	public void onSwitchOut(int newItem) {
		LogUtil.i(this, "onSwitchOut", "newIndex=" + newItem);
	}

	@Override
	public void refreshData() {
		LogUtil.i(TAG, "refreshData");
	}

	@Override
	public String[] getURLs() {
		return new String[] { TAG };
	}
	

	@Override
	public void onBack() {
		LogUtil.e(this, "onBack", "requestLayout");
		// Re-lays out the page when the user comes back to it.
		requestLayout();
	}
	
	@Override
	public void selected(CategoryBean categoryBean) {
		LogUtil.i(TAG, "selected bean");
		if (null != categoryBean) {
			// The picker may return only the free slots; with 4 images already added it may return
			// 5.
			SelectedLocalImageActivity.launch(NavFragmentManager.getCPFragment(UrlUtil.getUserUploadPageUrl()), categoryBean, MAX_CONTENT_COUNT - mItems.size());
		}
	}
	
	/**
	 * Each bean gets a tile whose delete icon removes both the tile and the bean, so the grid and
	 * mItems stay in step.
	 */
	public void addUploadBean(ArrayList<UploadBean> beans) {
		LogUtil.i(TAG, "addUploadBean" + " beans size = " + (null == beans ? "null" : beans.size()));
		if (null == beans || beans.isEmpty()) {
			return;
		}
		for (final UploadBean bean : beans) {
			// The id and position come from the current child count, add tile included; with two
			// tiles shown, the next bean gets id "3".
			bean.id = "" + mContentGl.getChildCount();
			final View view = addContentView(mContentGl, bean, mContentGl.getChildCount());
			View deleteView = view.findViewById(R.id.upload_delete_iv);
			deleteView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This removal fires onChildViewRemoved, which brings the add tile back when
					// the grid drops below the limit.
					mContentGl.removeView(view);
					mItems.remove(bean);
				}
			});
		}
		// Added after the loop, in the same order as their tiles.
		mItems.addAll(beans);
	}
	
	/**
	 * Shows a notice when nothing is selected; otherwise it needs a logged-in user, then sends one
	 * category id and one file path per bean, in matching order.
	 */
	public void uploadFile(ComposerManager.OnComposerListener listener) {
		if (mItems.isEmpty()) {
			ToastUtil.showToast(getContext(), R.string.upload_empty_notice);
		} else {
			if (UserUtil.checkIsLogin(getContext(), R.string.upload_not_login)) {
				ToastUtil.showToast(getContext(), R.string.upload_ing);
				ArrayList<String> cateIds = new ArrayList<String>();
				ArrayList<String> filePaths = new ArrayList<String>();
				for (UploadBean bean : mItems) {
					// Assumes each bean's cate is a CategoryBean, as set through the category
					// dialog.
					cateIds.add(((CategoryBean) bean.cate).id);
					filePaths.add(bean.filePath);
				}
				String desc = mEditTextView.getText().toString().trim();
				if (TextUtils.isEmpty(desc)) {
					desc = "";
				}
				ComposerManager.composerImageFeed(getContext(), desc, cateIds, filePaths, listener);
				// The grid is emptied right after the upload is dispatched, without waiting for
				// the listener.
				clearContent();
			}
		}
	}
	
	private void clearContent() {
		// The listener is detached so that removing every tile does not re-add the add tile
		// midway; it is added back explicitly below.
		mContentGl.setOnHierarchyChangeListener(null);
		mContentGl.removeAllViews();
		mItems.clear();
		if (mContentGl.getChildCount() < MAX_CONTENT_COUNT && mAddContentView.getParent() == null) {
			mContentGl.addView(mAddContentView);
		}
		mContentGl.setOnHierarchyChangeListener(this);
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		LogUtil.i(TAG, "child view added parent = " + parent);
		// Nine tiles plus the add tile make 10 children, which is more than 9, so the add tile is
		// removed. That removal leaves 9 children, so onChildViewRemoved does not add it back.
		if (parent.getId() == mContentGl.getId() && mContentGl.getChildCount() > MAX_CONTENT_COUNT) {
			mContentGl.removeView(mAddContentView);
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		LogUtil.i(TAG, "child view remove parent = " + parent);
		// Deleting one of nine tiles leaves 8 children, so the detached add tile is appended at
		// the end again.
		if (parent.getId() == mContentGl.getId() && mContentGl.getChildCount() < MAX_CONTENT_COUNT && mAddContentView.getParent() == null) {
			mContentGl.addView(mAddContentView);
		}
	}
}
