/*
 * Shows one tag's content as four swipeable pages, one per content type, each a KeywordPage that
 * loads results for the tag given at launch. launch packs a type and the tag into the intent,
 * onCreate maps the type to a starting page, and initView builds the page factories, the tab bar
 * and the pager. The tab bar and the pager share mPageIndex, and each tells the current INavPage
 * when it is switched out, switched in or settled. A search bar can open KeywordActivity, and the
 * back and title clicks close the soft keyboard first if it is showing.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.SearchHistoryManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.KeywordActivity;
import com.ixdetro.picasso.view.common.KeywordPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页面
 */
public class TagActivity extends GeneralActivity implements View.OnClickListener,NavBarLayoutView.OnTabChangeListener,
ViewPager.OnPageChangeListener,ResizeRelativeLayout.InputChangedListener{
	
	/**
	 * Used as one part of the page path sent to AnalysisUtil in getSubURLs.
	 */
	private static final String TAG = TagActivity.class.getSimpleName();
	private ResizeRelativeLayout mRoot;
	private NavBarLayoutView mNavBar;
	private NavViewPager mPager;
	private NavPagerAdapter mAdapter;
	private RelativeLayout mTopBar;
	private TextView mTitle;
	private RelativeLayout mSearchBar;
	private RelativeLayout mBackLayout;
	private EditText mEditText;
	private View searchBtn;
	/**
	 * Index of the page currently shown, from 0 to 3; onPageSelected and onTabSelected keep it in
	 * step with the pager and the tab bar.
	 */
	private int mPageIndex;
	private String mTag;
	/**
	 * Set and cleared by openInput and closeInput, which the root ResizeRelativeLayout calls; it
	 * decides whether back and title clicks hide the keyboard or finish.
	 */
	private boolean mKeyboardShow = false;
	/**
	 * Module names in the same order as the page list in initView, so getSubURLs can index it by
	 * page position.
	 */
	private String[] mNavIndex; 

	/**
	 * The type is expected to be 1 to 4 and is turned into a page index by initIndex; the tag
	 * becomes both the title and the search keyword of every page.
	 */
	public static void launch(Context context, int type, String tag) {
		Bundle b = new Bundle();
		b.putInt("PageIndex", type);
		b.putString("Tag", tag);

		Intent i = new Intent(context,TagActivity.class);
		i.putExtras(b);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_activity);

		Bundle b = getIntent().getExtras();
		int type = b.getInt("PageIndex");
		mPageIndex = initIndex(type);
		mTag = b.getString("Tag");
		if (mTag == null) {
			mTag = "Test Title";
		}
		initView();
	}

	// 类型(1~4) 转换为标签页下标
	private int initIndex(int index) {
		int tab = 0;
		switch (index) {
		case 1:
			tab = 0;
			break;
		case 2:
			tab = 1;
			break;
		case 3:
			tab = 2;
			break;
		case 4:
			tab = 3;
			break;
		default:
			break;
		}
		return tab;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops playback started from a page, such as the ringtone page, when the screen leaves
		// the foreground.
		MPlayerManager.stopPlayer();
	}

	private void initView() {
		mRoot = (ResizeRelativeLayout) this.findViewById(R.id.root_layout);
		mRoot.setOnInputListener(this);
		this.findViewById(R.id.tag_load_view).setVisibility(View.GONE);
		mTopBar = (RelativeLayout) this.findViewById(R.id.top_bar);
		mSearchBar = (RelativeLayout) this.findViewById(R.id.search_bar);
		mTopBar.setVisibility(View.VISIBLE);
		mSearchBar.setVisibility(View.GONE);
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		mBackLayout.setOnClickListener(this);
		mTitle = (TextView) this.findViewById(R.id.title);
		mTitle.setText(mTag);
		mTitle.setOnClickListener(this);
		mEditText = (EditText)this.findViewById(R.id.edit);
		searchBtn = this.findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		mNavBar = (NavBarLayoutView) findViewById(R.id.nav_bar);
		// The order here fixes each page's index, and mNavIndex below must follow the same order.
		List<PageWithTabFactory> list = new ArrayList<PageWithTabFactory>();
		list.add(getPageWithTabFactory(WpBean.getMetaInfo(),mTag));
		list.add(getPageWithTabFactory(LwBean.getMetaInfo(),mTag));
		list.add(getPageWithTabFactory(SlBean.getMetaInfo(),mTag));
		list.add(getPageWithTabFactory(RtBean.getMetaInfo(),mTag));

		mNavIndex = new String[]{WpBean.getMetaInfo().module,LwBean.getMetaInfo().module,
				SlBean.getMetaInfo().module,RtBean.getMetaInfo().module};
		mNavBar.initSecondNavView(list);
		mNavBar.setCurrentTab(mPageIndex);
		mNavBar.setOnTabChangeListener(this);

		mPager = (NavViewPager) findViewById(R.id.pager);
		// Keeps one page on each side of the current one alive while swiping.
		mPager.setOffscreenPageLimit(1);
		mAdapter = new NavPagerAdapter(this,list);

		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(mPageIndex);
		mAdapter.notifyDataSetChanged();
		// Tells the starting page it has settled, because no scroll-state change fires for the
		// first page set in code.
		notifyCurrentPageScrollIDLE(mPageIndex);

	}

	
	private PageWithTabFactory getPageWithTabFactory(ItemMetaInfo meta,String tag) {
		// Each page asks for 30 items and gets its keyword from the listener, which always returns
		// this screen's tag.
		return KeywordPage.getFactory(meta,null,30,
				new KeywordPage.KeywordListener() {
			@Override
			public String getKeyword() {
				return tag;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// While the keyboard is open, the first click only hides it; a later click finishes the
		// activity.
		case R.id.title:
			if(mKeyboardShow){
				closeKeyboard();
			}else{
				finish();
			}
			break;
			
		case R.id.back_layout:
		case R.id.back:
			if(mKeyboardShow){
				closeKeyboard();
			}else{
				finish();
			}
			break;

		case R.id.search:
			// The input is trimmed, so text made only of spaces counts as empty and shows the
			// toast instead of starting a search.
			String keyword = mEditText.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				Toast.makeText(this, "关键字不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			KeywordActivity.launch(this, keyword);
			// The keyword is stored in search history only after a non-empty search is launched.
			SearchHistoryManager.addHistoryData(this, keyword);
			closeKeyboard();
			break;

		default:
			break;
		}

	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		LogUtil.d(this, "onPageScrolled","index="+index+", offset="+offset+", offsetPixels="+offsetPixels);
	}

	private void notifyCurrentPageScrollIDLE(int index){
		LogUtil.i(this, "notifyCurrentPageScrollIDLE index = "+index);
		INavPage page = mAdapter.getPage(index);
		if(page != null){
			page.onScrollIDLE();
		}
	}

	/**
	 * Starts at -1 so the first idle state after a scroll always notifies the current page.
	 */
	private int mOldIndex = -1;
	@Override
	public void onPageScrollStateChanged(int newState) {
		LogUtil.d(this, "onPageScrollStateChanged","newState="+newState);
		// Notifies only once a scroll has fully settled, and only when it lands on a different
		// page from the last one notified.
		if(newState==ViewPager.SCROLL_STATE_IDLE){
			int currIndex = mPager.getCurrentItem();
			if(mOldIndex != currIndex){
				mOldIndex = currIndex;
				notifyCurrentPageScrollIDLE(currIndex);
			}
		}
	}

	@Override
	public void onPageSelected(int newIndex) {
		LogUtil.i(this, "onPageSelected", "index="+newIndex);
		// If the change came from onTabSelected, mPageIndex already equals newIndex, so
		// onSwitchOut is not repeated and onSwitchIn receives newIndex as the old index.
		int oldIndex = mPageIndex;
		if(mPageIndex != newIndex){
			INavPage pre = mAdapter.getPage(oldIndex);
			if(pre != null){
				pre.onSwitchOut(newIndex);
			}
			mPageIndex = newIndex;
		}
		mNavBar.setCurrentTab(newIndex);
		INavPage actualPage = mAdapter.getPage(newIndex);
		if(actualPage != null){
			actualPage.onSwitchIn(oldIndex);
		}
		// Reports the page as module name, this class name and tag, for example the first page
		// gives mNavIndex[0], "TagActivity" and the tag.
		AnalysisUtil.eventPage(this,getSubURLs(newIndex));
	}

	private String[] getSubURLs(int index){
		return new String[]{mNavIndex[index],TAG,mTag};
	}
	
	@Override
	public void onTabSelected(int currTab) {
		LogUtil.i(this, "onTabSelected","index="+currTab);
		// Switches out the old page and updates mPageIndex before moving the pager; the resulting
		// onPageSelected then syncs the tab bar and switches in the new page.
		if(mPageIndex != currTab){
			INavPage pre = mAdapter.getPage(mPageIndex);
			if(pre != null){
				pre.onSwitchOut(currTab);
			}
			mPageIndex = currTab;
			mPager.setCurrentItem(mPageIndex, true);
		}
	}

	@Override
	public void onTabDoubleTap() {
		// A double tap on the tab bar scrolls the current page back to its top.
		INavPage page = mAdapter.getPage(mPageIndex);
		if(page != null){
			page.onScrollTop();
		}
	}
	
	private void closeKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	@Override
	public void openInput() {
		this.mKeyboardShow = true;
	}

	@Override
	public void closeInput() {
		this.mKeyboardShow = false;
	}


}
