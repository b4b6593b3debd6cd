/*
 * Hosts the local downloads screen: a tab bar and a pager of seven fragments, both built from one
 * factory list and kept in step through the tab and page listeners. The launch type chosen by the
 * caller is mapped to a starting page index. Edit mode is marked by the top-bar delete icon being
 * GONE. In that mode the tab bar is hidden, paging is frozen, and select-all and delete buttons
 * appear, each acting on whichever page the pager shows. Deletion goes through a confirmation
 * dialog and then the page's own delete, whose finish callback leaves edit mode; items removed in
 * another screen are applied in onActivityResult.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.LocalPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.ringtone.RtLocalPage;
import com.ixdetro.picasso.view.wallpaper.WpLocalPage;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpLocalPage;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalActivity extends GeneralActivity implements View.OnClickListener, NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener
{
	/**
	 * Extra key for the navigation type that launch writes and onCreate reads.
	 */
	public final static String NAV_TYPE_KEY = "nav_type_key";
	private final static String TAG = LocalActivity.class.getSimpleName();
	
	private View mBackLayout;
	private TextView mTitleView;
	
	private NavBarLayoutView mNavBar;
	private NavViewPager mPager;
	private Button mSelectedAllBtn;
	private Button mDeleteBtn;
	private TextView mDeleteView;
	/**
	 * The order here fixes both tab and page positions, and the indices in initIndex depend on it,
	 * so reordering entries means updating initIndex too.
	 */
	private FragmentWithTabFactory[] pageArrayFactories = {
			WpLocalPage.getWpFactory(),
			PortraitWpLocalPage.getWpFactory(),
			LocalPage.getFactory(VwBean.getMetaInfo()),
			LocalPage.getFactory(LwBean.getMetaInfo()),
			LocalPage.getFactory(AvatarBean.getMetaInfo()),
			RtLocalPage.getFactory(),
			LocalPage.getFactory(SlBean.getMetaInfo()),
	};
	/**
	 * The nav bar and the adapter receive this same list, so tab i and page i always come from the
	 * same factory.
	 */
	private List<FragmentWithTabFactory> pageFactories = new ArrayList<FragmentWithTabFactory>(Arrays.asList(pageArrayFactories));
	private LocalPagerAdapter mAdapter;
	/**
	 * Position of the tab and page currently shown; it stays -1 only until initIndex runs in
	 * onCreate.
	 */
	private int mPrimaryIndex = -1;
	private int startIndex = -2;
	
	/**
	 * Any type initIndex does not recognize opens the first page.
	 */
	public static void launch(Context context, int type)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(NAV_TYPE_KEY, type);
		Intent intent = new Intent(context, LocalActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_activity);
		Bundle bundle = getIntent().getExtras();
		int type;
		// A missing key reads as 0, which initIndex maps to page 0.
		type = bundle.getInt(NAV_TYPE_KEY);
		startIndex = type;
		initIndex(type);
		LogUtil.i(TAG, "mPrimaryIndex = "+mPrimaryIndex);
		initView();
	}
	
	//将导航类型映射为页面下标
	private void initIndex(int type)
	{
		// Maps caller types to positions in pageArrayFactories. For example, type 31 gives 2 (the
		// VwBean page) and 301 gives 1 (the portrait wallpaper page); every other value falls to
		// 0.
		switch(type)
		{
		case 1:
			mPrimaryIndex = 0;
			break;
		case 31:
			mPrimaryIndex = 2;
			break;
		case 2:
			mPrimaryIndex = 3;
			break;
		case 4:
			mPrimaryIndex = 5;
			break;
		case 3:
			mPrimaryIndex = 6;
			break;
		case 301:
			mPrimaryIndex = 1;
			break;
		case 30:
			mPrimaryIndex = 4;
			break;
		default:
			mPrimaryIndex = 0;
			break;
		}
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
	
	private void initView() {
		mBackLayout = findViewById(R.id.back_layout);
		mBackLayout.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title);
		mTitleView.setText(R.string.download_manager);
		mDeleteView = (TextView) findViewById(R.id.right_op);
		Drawable drawable = getResources().getDrawable(R.drawable.delete_topbar);
		drawable.setBounds(0, 0, DeviceUtil.dip2px(this, 30), DeviceUtil.dip2px(this, 30));
		mDeleteView.setCompoundDrawables(drawable, null, null, null);
		
		mDeleteView.setVisibility(View.VISIBLE);
		mDeleteView.setOnClickListener(this);
		mDeleteBtn = (Button) findViewById(R.id.button_right_one);
		mDeleteBtn.setOnClickListener(this);
		mSelectedAllBtn = (Button) findViewById(R.id.button_right_two);
		mSelectedAllBtn.setText(R.string.selected_all);
		mSelectedAllBtn.setTextColor(getResources().getColor(R.color.text_content));
		mSelectedAllBtn.setOnClickListener(this);
		mNavBar = (NavBarLayoutView) findViewById(R.id.nav_bar);
		// The current tab is set before the listener is attached, so this initial selection cannot
		// reach onTabSelected.
		mNavBar.initSecondNavView(4.5f, pageFactories);
		mNavBar.setCurrentTab(mPrimaryIndex);
		mNavBar.setOnTabChangeListener(this);
		mPager = (NavViewPager) findViewById(R.id.pager);
		// ViewPager keeps one page on each side of the current one; pages further away may be
		// destroyed and recreated.
		mPager.setOffscreenPageLimit(1);
		mPager.setOnPageChangeListener(this);
		mAdapter = new LocalPagerAdapter(getSupportFragmentManager(), pageFactories);
		mPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// Opens on the page chosen by initIndex.
		mPager.setCurrentItem(mPrimaryIndex);
		
		findViewById(R.id.top_bar).setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() 
	{
		LogUtil.i(TAG, "onBackPressed mDeleteView visibility = "+mDeleteView.getVisibility());
		//当前在编辑状态
		if(mDeleteView.getVisibility() == View.GONE)
		{
			toggleDelete();
		}else //在非编辑状态
		{
			super.onBackPressed();
		}
		
	}
	
	
	@Override
	public void onClick(View v) 
	{
		// Every button is ignored while no current page is available, for example before the
		// adapter has created the fragment.
		if(getCurrentPage() != null)
		{
			switch(v.getId())
			{
			case R.id.back_layout:
				if(mDeleteView.getVisibility() == View.GONE)//当前在编辑状态
				{
					toggleDelete();
				}else //在非编辑状态
				{
					finish();
				}
				break;
			case R.id.right_op://编辑
				// Edit mode is entered only when the page has items; the toast then prompts the
				// user to pick some.
				if(getCurrentPage().getItems() > 0)
				{
					toggleDelete();
					ToastUtil.showToast(LocalActivity.this, R.string.please_choose_item);
				}else
				{
					ToastUtil.showToast(LocalActivity.this, R.string.local_no_content);
				}
				break;
			case R.id.button_right_one:
				// At least one item must be selected before the confirmation dialog is shown.
				if(getCurrentPage().getSelectedSizes() > 0)
				{
					showDeleteDialog();
				}else
				{
					ToastUtil.showToast(LocalActivity.this, R.string.no_selected_item);
				}
				break;
			case R.id.button_right_two://全选
				// The button's selected state holds select-all on or off; the label and color
				// follow it, and the new state is then pushed to the page.
				mSelectedAllBtn.setSelected(!mSelectedAllBtn.isSelected());
				if(mSelectedAllBtn.isSelected()) {
					mSelectedAllBtn.setText(R.string.selected_all_cancel);
					mSelectedAllBtn.setTextColor(getResources().getColor(R.color.text_white));
				}
				else {
					mSelectedAllBtn.setText(R.string.selected_all);
					mSelectedAllBtn.setTextColor(getResources().getColor(R.color.text_content));
				}
				getCurrentPage().selectAll(mSelectedAllBtn.isSelected());
				break;
			}
		}
	}
	
	//显示删除提示框
	private void showDeleteDialog() 
	{
		if(getCurrentPage() != null)
		{
			String msgParam = getResources().getString(R.string.delete_count);
			// delete_count is a format string that takes the number of selected items.
			String msg = String.format(msgParam, getCurrentPage().getSelectedSizes());
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
			builder.setTitle(R.string.tip);
			builder.setMessage(msg);
			builder.setCancelable(true);
			builder.setNegativeButtonSelected(true);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Deletion begins after the dialog closes; its completion comes back through
					// mDeleteListener.
					startLocalWallpaperDelete();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
		
	}
	
	//获取当前显示的Fragment
	private Fragment getCurrentFragment()
	{
		// Looks up the fragment at the pager's current position; the result is null when the
		// adapter has none there.
		Fragment fragment = mAdapter.getFragment(mPager.getCurrentItem());
		return fragment;
		
	}

	//切换编辑模式
	private void toggleDelete() {
		if(getCurrentPage() == null)
		{
			ToastUtil.showToast(LocalActivity.this, R.string.init_ui);
		}else
		{
			// Visibility is flipped first and the branch below reads the new state: VISIBLE means
			// edit mode is being left.
			mDeleteView.setVisibility(mDeleteView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			if (mDeleteView.getVisibility() == View.VISIBLE) 
			{
				// Restores paging, the tab bar and the title, and resets select-all so the next
				// edit session starts unselected.
				mPager.setPageScrollEable(true);
				mNavBar.setVisibility(View.VISIBLE);
				mTitleView.setText(R.string.download_manager);
				mSelectedAllBtn.setSelected(false);
				mSelectedAllBtn.setText(R.string.selected_all);
				mSelectedAllBtn.setVisibility(View.GONE);
				mDeleteBtn.setVisibility(View.GONE);
			} else 
			{
				//编辑事件
				if(getCurrentPageMetaInfo() != null)
				{
					// Records an analytics event with the page's module each time edit mode is
					// entered.
					AnalysisUtil.event("local_delete", getCurrentPageMetaInfo().module, TAG);
				}
				mPager.setPageScrollEable(false);
				mNavBar.setVisibility(View.GONE);
				mTitleView.setText(R.string.delete_title);
				setSelectedAllBgRes();
				mSelectedAllBtn.setVisibility(View.VISIBLE);
				mDeleteBtn.setVisibility(View.VISIBLE);
			}
			// The activity's edit state and the page's select mode change together here, and in
			// this class this is the only call that toggles the page.
			getCurrentPage().toggleSelectMode();
		}
	}
	
	/**
	 * The select-all background follows the page's meta type; types other than 1 to 4 leave the
	 * background unchanged.
	 */
	private void setSelectedAllBgRes() 
	{
		if(getCurrentPageMetaInfo() != null)
		{
			switch(getCurrentPageMetaInfo().type)
			{
			case 1:
				int resId = R.drawable.selector_bg_local_wp;
				mSelectedAllBtn.setBackgroundResource(resId);
				break;
			case 2:
				resId = R.drawable.selector_bg_local_lw;
				mSelectedAllBtn.setBackgroundResource(resId);
				break;
			case 3:
				resId = R.drawable.selector_bg_local_sl;
				mSelectedAllBtn.setBackgroundResource(resId);
				break;
			case 4:
				resId = R.drawable.selector_bg_local_rt;
				mSelectedAllBtn.setBackgroundResource(resId);
				break;
			}
		}
		
	}
	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		LogUtil.d(this, "onPageScrolled", "index=" + index
				+ ", offset=" + offset + ", offsetPixels=" + offsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		LogUtil.d(this, "onPageScrollStateChanged", "index=" + i);
	}

	@Override
	public void onPageSelected(int index) 
	{
		LogUtil.i(this, "onPageSelected", "index=" + index);
        // The guard keeps the pager and the tab bar from driving each other again once they agree
        // on the index.
        if (mPrimaryIndex != index) {
            mPrimaryIndex = index;
            mNavBar.setCurrentTab(mPrimaryIndex);
        }
        // Page analytics fire on every selection, including ones started from a tab tap.
        analysisPage(index);
	}
	
	private void analysisPage(int position)
	{
		Fragment page = mAdapter.getFragment(position);
		LogUtil.i(this, "analysisPage fragment = "+page);
		// Only LocalPage fragments report their URLs.
		if(page != null && (page instanceof LocalPage<?>))
		{
			AnalysisUtil.eventPage(this, ((LocalPage<?>)page).getURLs());
		}
	}
	
	@Override
	public void onTabSelected(int index) {
		LogUtil.i(this, "onTabSelected", "index=" + index);
        if (mPrimaryIndex != index) {
            mPrimaryIndex = index;
            // setCurrentItem leads to onPageSelected, whose guard then finds the index already
            // equal.
            mPager.setCurrentItem(mPrimaryIndex);
        }
	}
	
	@Override
	public void onTabDoubleTap() 
	{
		LogUtil.i(this, "onTabDoubleTap");
		if(getCurrentPage() != null)
		{
			getCurrentPage().scrollTop();
		}
	}
	
	private LocalPage<?> getCurrentPage()
    {
		Fragment fragment = getCurrentFragment();
		// Every fragment the adapter returns is treated as a LocalPage.
		return (LocalPage<?>)fragment;
    }
	
	public ItemMetaInfo<?> getCurrentPageMetaInfo()
    {
		return getCurrentPage() == null ? null : getCurrentPage().getMetaInfo();
    }
	
	private void startLocalWallpaperDelete()
	{
		// The listener is set just before each delete so that completion always returns to this
		// activity.
		LocalPage<?> page = getCurrentPage();
		if(page != null)
		{
			page.setDeleteListener(mDeleteListener);
			page.startDelete();
		}
	}
	
	//删除成功后回调
	private LocalPage.DeleteListener mDeleteListener = new LocalPage.DeleteListener() 
	{
		
		@Override
		public void deleteFinish() 
		{
			// A finished delete leaves edit mode through the same path as the Back button.
			toggleDelete();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Exceptions and errors from the superclass are logged and reported, and the result
		// handling below still runs.
		try{
			super.onActivityResult(requestCode, resultCode, data);
		}catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		 }catch(Error e)
		 {
			 e.printStackTrace();
			 CrashlyticsUtil.logException(e);
		 }
		
		LogUtil.i(TAG, "onActivityResult requestCode = "+requestCode + " resultCode = " +resultCode + " data = "+data);
		// Request 1001 returns the indices of items removed in another screen. They are applied
		// only to the wallpaper and avatar pages, which are matched by identity of their meta info
		// objects. The items are removed from the adapter and the item count is then rechecked.
		if(requestCode == 1001 && resultCode == RESULT_OK && data != null)
		{
			Bundle bundle = data.getExtras();
			if(bundle != null)
			{
				ArrayList<Integer> deleteIndexs = bundle.getIntegerArrayList("key_delete_indexs");
				if(deleteIndexs != null)
				{
					LogUtil.i(TAG, "deleteIndexs size = "+deleteIndexs.size());
					Integer[] indexs = deleteIndexs.toArray(new Integer[deleteIndexs.size()]);
					LocalPage<?> page = getCurrentPage();
					if(page != null && (page.getMetaInfo() == WpBean.getMetaInfo() || page.getMetaInfo() == AvatarBean.getMetaInfo()))
					{
						if(page.getAdapter() != null)
						{
							page.getAdapter().removeItem(indexs);
							page.checkItemsCount();
						}
						
					}
				}
			}
		}
	}
}
