/*
 * Shows search results for a keyword as a row of tabs over a swipeable pager, with an editable
 * search bar on top. launch passes the keyword in the intent, and onCreate builds the request URL
 * from it before calling requestResult. On success, the response is parsed into a SearchResult
 * that orders the page types, and initPager builds one page factory per type, feeding the same
 * list to the nav bar and the pager. Tab taps and swipes both go through mPageIndex, so the
 * outgoing page gets onSwitchOut and the incoming page gets onSwitchIn. A new search from the bar
 * tells the current page its keyword changed and records history; pages read the keyword from the
 * edit field on demand.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.model.manager.SearchHistoryManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.IKeywordPage;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.KeywordAllResultPage;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//搜索结果页
public class KeywordActivity extends GeneralActivity implements View.OnClickListener, NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener, ResizeRelativeLayout.InputChangedListener {
	private static final String TAG = KeywordActivity.class.getSimpleName();

	/**
	 * Keyword the screen was opened with; startSearch replaces it with the trimmed field text and
	 * writes it back into the intent extras.
	 */
	private String mKeyword;
	/**
	 * Parsed response kept for switchTo; stays null until a response parses successfully.
	 */
	private SearchResult mSearchResult;

	private RelativeLayout mTopBar;
	private View mBackLayout;
	private TextView mTitle;

	private RelativeLayout mSearchBar;

	private EditText mEditText;
	private View searchBtn;
	private Drawable mIconSearchClear;
	private NavBarLayoutView mNavBar;
	private NavViewPager mPager;

	private View mLoadingView;
	protected AsyncHttpClient mHttpClient;
	protected String mRequestURL;
	protected RequestParams mRequestParams = new RequestParams();
	/**
	 * Set before the request is sent and cleared in onFinish, so requestResult ignores calls while
	 * a request is in flight.
	 */
	protected boolean mRequesting = false;
	private NavPagerAdapter mAdapter;
	/**
	 * Index of the page treated as current; onTabSelected and onPageSelected compare against it to
	 * decide which page gets onSwitchOut.
	 */
	private int mPageIndex;

	private ResizeRelativeLayout mRoot;

	/**
	 * Puts the keyword under the "Keyword" extra, the same key onCreate reads back.
	 */
	public static void launch(Context context, String keyword) {
		Bundle args = new Bundle();
		args.putString("Keyword", keyword);
		Intent intent = new Intent(context, KeywordActivity.class);
		intent.putExtras(args);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keywrod_activity);
		// launch always attaches the bundle read here.
		mKeyword = getIntent().getExtras().getString("Keyword");
		mRequestURL = UrlUtil.getKeywordAllItemListUrl(mKeyword, this);
		// Added with "&" as one more query parameter on the URL from UrlUtil.
		mRequestURL += "&channel=" + CtxUtil.getUmengChannel(this);
		mHttpClient = HttpClientSingleton.getInstance();
		mIconSearchClear = getResources().getDrawable(R.drawable.search_delete);
		initView();
		// Runs after initView because the response handlers use mLoadingView, mNavBar and mPager.
		requestResult();

	}

	private void initView() {
		mRoot = (ResizeRelativeLayout) findViewById(R.id.keyword_root_resize_layout);
		mRoot.setOnInputListener(this);
		mTopBar = (RelativeLayout) findViewById(R.id.top_bar);
		mSearchBar = (RelativeLayout) findViewById(R.id.search_bar);

		// The title bar is hidden and the search bar is shown instead.
		mTopBar.setVisibility(View.GONE);
		mSearchBar.setVisibility(View.VISIBLE);

		mBackLayout = findViewById(R.id.search_back);
		mBackLayout.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(mKeyword);

		mEditText = (EditText) findViewById(R.id.edit);

		mEditText.addTextChangedListener(tbxSearch_TextChanged);
		mEditText.setOnTouchListener(txtSearch_OnTouch);
		// Setting the text fires the watcher, so a non-empty keyword shows the clear icon at once.
		if (!TextUtils.isEmpty(mKeyword)) {
			mEditText.setText(mKeyword);
		}
		
		// Every editor action, including the keyboard's search key, runs startSearch; returning
		// false leaves the field's default handling in place.
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				startSearch();
				return false;
			}
		});

		searchBtn = findViewById(R.id.search);
		searchBtn.setOnClickListener(this);

		mNavBar = (NavBarLayoutView) findViewById(R.id.nav_bar);
		findViewById(R.id.nav_scrollview).setBackgroundResource(R.color.bg_content);
		mPager = (NavViewPager) findViewById(R.id.pager);
		mPager.setOffscreenPageLimit(1);
		mLoadingView = findViewById(R.id.tag_load_view);
	}

	/**
	 * Shows the clear icon on the right only while the field has text.
	 */
	private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
		// Tracks whether the icon is hidden, so drawables change only on an empty/non-empty
		// transition, not on every keystroke.
		private boolean isnull = true;

		public void afterTextChanged(Editable s) {

			if (TextUtils.isEmpty(s)) {
				if (!isnull) {
					mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					isnull = true;
				}
			} else {
				if (isnull) {
					mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchClear, null);
					isnull = false;
				}
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	};
	/**
	 * Written by openInput and closeInput.
	 */
	private boolean mKeyboardShow = false;

	/**
	 * Pages get the keyword through this via KeywordListener, so they see the field's current
	 * trimmed text rather than mKeyword.
	 */
	private String getKeyword() {
		return mEditText.getText().toString().trim();
	}

	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			boolean rec = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:

				// a tap near the right edge hits the clear icon
				int curX = (int) event.getX();
				// Taps within 60 px of the right edge count; for example, with a width of 400, a
				// release at x above 340 clears the field. Only non-empty text is cleared, so taps
				// on an empty field behave normally.
				if (curX > v.getWidth() - 60 && !TextUtils.isEmpty(mEditText.getText())) {
					mEditText.setText("");
					// The input type is saved, set to 0 while the event is passed to the field,
					// and then restored; returning true marks the touch as handled.
					int cacheInputType = mEditText.getInputType(); 
					mEditText.setInputType(0);
					mEditText.onTouchEvent(event); 
					mEditText.setInputType(cacheInputType); 
					rec = true;
				}
				break;
			}
			return rec;
		}
	};

	private void initPager(SearchResult result, String response) {
		// indexOf gives -1 when the target type is absent, and the clamp then selects page 0, the
		// all-results page.
		mPageIndex = result.pageTypes.indexOf(result.targetPageType);
		mPageIndex = Math.max(0, mPageIndex);
		List<PageWithTabFactory> factories = new ArrayList<PageWithTabFactory>();
		// Units parsed from the raw response under "res"/"search" feed the all-results page and
		// decide isOnlyOne.
		ArrayList<UnitBean> units = UnitBean.getMetaInfo().getItemListFromJson(response, "res", "search");
		LogUtil.i(TAG, "units has content units size = " + units.size());
		int beanCount = 0;
		for (UnitBean bean : units) {
			if (bean.contents.size() > 0) {
				beanCount ++;
				LogUtil.i(TAG, "units has content count = " + beanCount + " name = " + bean.title);
			}
		}
		boolean isOnlyOne = false;
		if (beanCount == 1) {
			isOnlyOne = true;
		}
		// pageTypes[0] is the 0 that sortBy inserts, so i == 0 builds the all-results page.
		// mNavIndex gets one name per page in the same order, for getSubURLs.
		for (int i = 0; i < result.pageTypes.size(); i++) {
			if (i == 0) {
				factories.add(KeywordAllResultPage.getFactory(units, new KeywordPage.KeywordListener() {
					
					@Override
					public String getKeyword() {
						return KeywordActivity.this.getKeyword();
					}
				}));
				mNavIndex.add(KeywordAllResultPage.class.getSimpleName());
			} else {
				ItemMetaInfo metaInfo = ItemMetaInfo.from(result.pageTypes.get(i));
				mNavIndex.add(metaInfo.module);
				factories.add(KeywordPage.getFactory(metaInfo, null, 30, new KeywordPage.KeywordListener() {
					
					@Override
					public String getKeyword() {
						return KeywordActivity.this.getKeyword();
					}
				}));
			}
		}
		
		if (isOnlyOne) {
			// Example: with pageTypes [0,1,301,2,3,4] and target 301, the index is 2; with exactly
			// one unit having content it becomes 3.
			mPageIndex = mPageIndex + 1;
		}
		
		// The nav bar and the adapter get the same factories list, so tab i matches page i.
		mNavBar.initSecondNavView(4.5f, factories);
		mNavBar.setOnTabChangeListener(this);
		mNavBar.setCurrentTab(mPageIndex);
		mAdapter = new NavPagerAdapter(this, factories);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(mPageIndex);
		mAdapter.notifyDataSetChanged();
		notifyCurrentPageScrollIDLE(mPageIndex); // 初始化第一个被选中的页面
	}

	public void requestResult() {
		if (mHttpClient == null || mRequestURL == null || mRequesting)
			return;

		// Reset in onFinish, which the handler runs on both success and failure.
		mRequesting = true;
		mHttpClient.get(this, mRequestURL, mRequestParams, new JsonHttpResponseHandler<SearchResult>() {
			@Override
			public void onFinish() {
				super.onFinish();
				mRequesting = false;
			}

			@Override
			protected SearchResult parseResponse(String responseBody) throws Throwable {
				LogUtil.i(this, "parseResponse", "responseBody = " + responseBody);
				return SearchResult.fromJson(responseBody);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response, SearchResult searchResult) {
				// The loading view is hidden even when parsing returned null, which leaves the
				// pager without an adapter.
				LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Success);
				mLoadingView.setVisibility(View.GONE);

				// Null when fromJson caught a JSONException.
				if (searchResult != null) {
					mSearchResult = searchResult;
					initPager(searchResult, response);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, SearchResult errorResponse) {
				if(KeywordActivity.this != null ) {
					LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Failed);
					LogUtil.e(this, "onFailure", "statusCode = " + statusCode + ", error = " + e.toString());
				}
				try {
					// Wrapped so that an exception from reporting does not escape the failure
					// callback.
					AnalysisUtil.AnalysisHttpException(KeywordActivity.this, "json_error", mRequestURL, statusCode, e.getClass().getName());
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

		});
		
	}

	/**
	 * pageTypes starts in a fixed order of five types; fromJson reorders it by each type's status
	 * and then prepends 0 for the all-results page.
	 */
	private static class SearchResult {
		int targetPageType;
		List<Integer> pageTypes = new ArrayList<Integer>();

		SearchResult() {
			pageTypes.add(1);
			pageTypes.add(301);
			pageTypes.add(4);
			pageTypes.add(2);
			pageTypes.add(3);
		}

		// moves page types whose state is 0 to the end, then puts the "all results" page first
		void sortBy(List<Integer> pageStates) {
			// Example: states [1,1,0,1,1] make j reach 2 at i = 2, so type 4 moves to the end,
			// giving [1,301,2,3,4], then [0,1,301,2,3,4]. j is not advanced after a move because
			// the next type has shifted into slot j.
			for (int i = 0, j = 0; i < pageStates.size(); i++) {
				if (pageStates.get(i).intValue() == 0) {
					pageTypes.add(pageTypes.remove(j));
				} else {
					j++;
				}
			}
			pageTypes.add(0, Integer.valueOf(0));
		}

		static SearchResult fromJson(String json) {
			SearchResult result;
			try {
				result = new SearchResult();
				JSONObject jsonObject = new JSONObject(json).optJSONObject("res");
				result.targetPageType = jsonObject.optInt("type");
				JSONObject statusObject = jsonObject.optJSONObject("status");
				List<Integer> pageStates = new ArrayList<Integer>();
				// Builds five states lined up with the five default page types; the first two both
				// come from the "wallpaper" key and pair with types 1 and 301.
				pageStates.add(0, statusObject.optInt("wallpaper"));
				pageStates.add(0, statusObject.optInt("wallpaper"));
				pageStates.add(2, statusObject.optInt("ring"));
				pageStates.add(3, statusObject.optInt("live"));
				pageStates.add(4, statusObject.optInt("lock"));
				result.sortBy(pageStates);
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON yields null, which onSuccess skips.
				result = null;
			}
			return result;
		}

	};

	public void onClick(View v) {
		switch (v.getId()) {
		// Both back ids hide the keyboard before finishing.
		case R.id.back:
		case R.id.search_back:
			closeKeyboard();
			finish();
			break;
		case R.id.search:
			startSearch();
			break;
		}
	}
	
	private void startSearch() {
		String keyword = getKeyword();
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showToast(this, R.string.keyword_is_empty);
		} else {
			// Does nothing until the adapter exists; pages read the new text through getKeyword,
			// not mKeyword.
			notifyKeywordChanged();
			mKeyword = keyword;
			// Stored in the intent so later getIntent() reads return the new keyword.
			getIntent().putExtra("Keyword", mKeyword);
			SearchHistoryManager.addHistoryData(KeywordActivity.this, keyword);
			closeKeyboard();
		}
	}

	public void onPageScrolled(int index, float offset, int offsetPixels) {
		LogUtil.d(this, "onPageScrolled", "index=" + index + ", offset=" + offset + ", offsetPixels=" + offsetPixels);
	}

	private void notifyCurrentPageScrollIDLE(int index) {
		LogUtil.i(this, "notifyCurrentPageScrollIDLE index = " + index);
		INavPage newPage = mAdapter.getPage(index);
		if (newPage != null) {
			newPage.onScrollIDLE();
		}
	}

	/**
	 * Starts at -1, so the first idle state after setup always notifies the current page.
	 */
	private int mOldIndex = -1;
	public void onPageScrollStateChanged(int newState) {
		LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState);
		if (newState == ViewPager.SCROLL_STATE_IDLE) {
			int currentItem = mPager.getCurrentItem();
			if (mOldIndex != currentItem) {
				mOldIndex = currentItem;
				notifyCurrentPageScrollIDLE(currentItem);
			}
		}
	}

	/**
	 * Page names by pager index, filled in initPager and read by getSubURLs.
	 */
	private List<String> mNavIndex = new ArrayList<String>();
	public void onPageSelected(int index) {
		LogUtil.i(this, "onPageSelected", "index=" + index);
		// After a tab tap, onTabSelected has already updated mPageIndex, so oldIndex equals index
		// here and onSwitchIn receives the page's own index.
		int oldIndex = mPageIndex;
		if (mPageIndex != index) {
			INavPage oldPage = mAdapter.getPage(oldIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(index);
			}
			mPageIndex = index;
		}
		mNavBar.setCurrentTab(index);
		INavPage newPage = mAdapter.getPage(index);
		if (newPage != null) {
			newPage.onSwitchIn(oldIndex);
		}
		// Analytics path is screen tag, page name and current keyword.
		AnalysisUtil.eventPage(KeywordActivity.this, getSubURLs(index));
	}
	
	private String[] getSubURLs(int index) {
		return new String[] { TAG, mNavIndex.get(index), getKeyword()};
	}

	public void onTabSelected(int index) {
		LogUtil.i(this, "onTabSelected", "index=" + index);
		if (mPageIndex != index) {
			INavPage oldPage = mAdapter.getPage(mPageIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(index);
			}
			mPageIndex = index;
		}
		// Smooth scroll; the pager's onPageSelected callback then syncs the tab and calls
		// onSwitchIn.
		mPager.setCurrentItem(index, true);
	}

	public void onTabDoubleTap() {
		LogUtil.i(this, "onTabDoubleTap");
		INavPage page = mAdapter.getPage(mPageIndex);
		if (page != null) {
			page.onScrollTop();
		}
	}

	/**
	 * Falls back to index 0, the all-results page, when metaType is not in pageTypes.
	 */
	public void switchTo(int metaType) {
		int index = 0;
		for (int i = 0; i < mSearchResult.pageTypes.size(); i++) {
			if (metaType == mSearchResult.pageTypes.get(i)) {
				index = i;
				break;
			}
		}
		mPager.setCurrentItem(index);
	}

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * openInput and closeInput are the root layout's InputChangedListener callbacks and only
	 * record keyboard visibility.
	 */
	public void openInput() {
		mKeyboardShow = true;
	}

	public void closeInput() {
		mKeyboardShow = false;
	}

	private void notifyKeywordChanged() {
		if (mAdapter != null) {
			// The cast needs every page the adapter returns to implement IKeywordPage.
			IKeywordPage page = (IKeywordPage) mAdapter.getPage(mPager.getCurrentItem());
			page.notifyKeywordChanged();
		}
	}
}
