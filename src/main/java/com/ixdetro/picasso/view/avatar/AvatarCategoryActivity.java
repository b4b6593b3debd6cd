/*
 * Shows one avatar category in a pager. It reads the category and meta info from the launching
 * intent and builds one content-page factory from the category URL for the pager adapter.
 * Page-change callbacks tell pages when they are switched in or out, tell a page when scrolling
 * settles on it, and report page events to analytics. The Back key first lets an inner web page go
 * back in its history. Otherwise it releases the inner web pages before the default handling runs.
 */
package com.ixdetro.picasso.view.avatar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarCategoryBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebViewUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class AvatarCategoryActivity<T extends ItemBean> extends GeneralActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	@SuppressWarnings("unused")
	private static final String TAG = AvatarCategoryActivity.class.getSimpleName();
	/**
	 * Intent extra key for the category; the meta info uses the literal "MetaInfo". The same keys
	 * must be used in launch and onCreate.
	 */
	private static final String CATEGORY_ARGUMENT = "Category";
	
	private View mBackLayout;
	private TextView mTitle;
	private NavViewPager mPager;
	private NavPagerAdapter mAdapter;
	
	/**
	 * Starts at -1, so the first idle scroll state counts as a change even on page 0.
	 */
	private int mOldIndex = -1;
	/**
	 * Defaults to 0, which matches the item initView selects first.
	 */
	protected int mPageIndex;
	
	protected AvatarCategoryBean mCategory;
	protected List<PageWithTabFactory> mFactories;
	protected ItemMetaInfo<T> mMetaInfo;
	
	public static <T extends ItemBean> void launch(Context context, AvatarCategoryBean category, ItemMetaInfo<T> metaInfo){
		Bundle args = new Bundle();
		args.putSerializable(CATEGORY_ARGUMENT, category);
		args.putSerializable("MetaInfo", metaInfo);
		Intent intent = new Intent(context, AvatarCategoryActivity.class);
		intent.putExtras(args);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both extras are read before super.onCreate. getExtras() must be non-null, so the
		// activity has to be started through launch.
		mCategory = (AvatarCategoryBean) getIntent().getExtras().getSerializable(CATEGORY_ARGUMENT);
		mMetaInfo = (ItemMetaInfo<T>) getIntent().getExtras().getSerializable("MetaInfo");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatar_category_activity);
		initView();
		manualAnalysisPage();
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
	public boolean autoAnalysisPage() {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			// Inner web pages are released before the activity finishes, the same as on the Back
			// key path.
			destoryInnerWebView();
			finish();
			break;
		}
	}
	
	/**
	 * Built lazily and only once. It holds a single factory, so the pager has one page, which
	 * loads the URL made from the module and the category id.
	 */
	protected List<PageWithTabFactory> getFactories(){
		if (mFactories == null) {
			String avatarCategoryUrl = UrlUtil.getAvatarCategoryUrl(mMetaInfo.module, mCategory.id);
			mFactories = new ArrayList<PageWithTabFactory>();
			mFactories.add(ContentPage.getFactoryForAvatarAllList(AvatarBean.getMetaInfo(), avatarCategoryUrl));
		}
		return mFactories;
	}

	private void initView() {
		mBackLayout = findViewById(R.id.back_layout);
		mBackLayout.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(mCategory.name);
		List<PageWithTabFactory> factories = getFactories();
		mPager = (NavViewPager) findViewById(R.id.pager);
		mPager.setOffscreenPageLimit(1);
		mAdapter = new NavPagerAdapter(this, factories);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(0);
		mAdapter.notifyDataSetChanged();
		// Page 0 is notified directly here rather than waiting for a scroll-state callback.
		notifyCurrentPageScrollIDLE(0);
	}
	
	private void notifyCurrentPageScrollIDLE(int index){
		LogUtil.i(this, "notifyCurrentPageScrollIDLE index = " + index);
		// getPage may return null when the adapter has not created that page yet, so it is
		// null-checked.
		INavPage newPage = (INavPage) mAdapter.getPage(index);
		if (newPage != null) {
			newPage.onScrollIDLE();
		}
	}
	
	// OnPageChangeListener ---------------------------------------------------------------
	@Override
	public void onPageScrollStateChanged(int newState) {
		LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState);
		// 0 is the ViewPager idle state. Comparing with mOldIndex means a page is notified only
		// when scrolling settles on a different page than last time.
		if (newState == 0) {
			int currentItem = mPager.getCurrentItem();
			if (mOldIndex != currentItem){
				mOldIndex = currentItem;
				notifyCurrentPageScrollIDLE(currentItem);
			}
		}

	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		LogUtil.d(this, "onPageScrolled", "index=" + index + ", offset=" + offset
				+ ", offsetPixels=" + offsetPixels);
	}

	@Override
	public void onPageSelected(int index) {
		LogUtil.i(this, "onPageSelected", "index=" + index);
		// The old page gets onSwitchOut with the new index, and the new page gets onSwitchIn with
		// the old index. onSwitchIn also runs when the index did not change.
		int oldIndex = mPageIndex;
		if (oldIndex != index) {
			INavPage oldPage = (INavPage) mAdapter.getPage(oldIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(index);
			}
			mPageIndex = index;
		}
		INavPage newPage = (INavPage) mAdapter.getPage(index);
		if (newPage != null) {
			newPage.onSwitchIn(oldIndex);
		}
		AnalysisUtil.eventPage(this, getSubURLs(index));
	}
	
	private List<String> mTabNames = new ArrayList<String>();
	/**
	 * Builds the analytics path {module, category id, tab type}. The tab type falls back to ""
	 * when the index is outside mTabNames. For example, index 2 with two tab names gives {module,
	 * id, ""}. The path is {""} when either field is null.
	 */
	private String[] getSubURLs(int index){
		String[] urls;
		if (mMetaInfo == null || mCategory == null){
			urls = new String[]{""};
		}else{
			String tabType = "";
			if (index >= 0 && index < mTabNames.size()){
				tabType = mTabNames.get(index);
			}
			urls = new String[]{mMetaInfo.module, mCategory.id, tabType};
		}
		return urls;
	}
	
	@Override
	public String[] getURLs() {
		// Only mMetaInfo is null-checked here, while mCategory is dereferenced directly.
		String[] urls = {mMetaInfo == null ? "" : mMetaInfo.module, "category", ((AvatarCategoryBean)mCategory).id};
		return urls;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			handled = super.onKeyDown(keyCode, event);
		} else {
			try {
				// If the current page is an inner web page with history, Back navigates it and
				// returns true, consuming the key.
				INavPage page = mAdapter.getPage(mPager.getCurrentItem());
				if (page instanceof InnerWebPage) {
					InnerWebPage webPage = (InnerWebPage) page;
					if (webPage.getWebView().canGoBack()) {
						webPage.getWebView().goBack();
						return true;
					}
				}
				// Any Exception or Error in this block is printed and swallowed, so Back still
				// reaches the default handling.
				destoryInnerWebView();
			} catch (Exception e) {
				e.printStackTrace();
			}catch(Error e){
				e.printStackTrace();
			}
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Hands every inner web page the adapter holds to WebViewUtil for removal; null entries are
	 * skipped.
	 */
	private void destoryInnerWebView() {
		if (mAdapter.getPages() != null) {
			for (INavPage temp : mAdapter.getPages()) {
				if (temp != null && temp instanceof InnerWebPage) {
					WebViewUtil.removeInnerWebPage((InnerWebPage) temp);
				}
			}
		}
	}
}
