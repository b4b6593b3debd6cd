/*
 * Runs a search screen: a text field, a flow layout of hot keyword tags fetched from the server,
 * and a list of past searches read through SearchHistoryManager. onCreate builds the views and
 * then calls requestKeywords. Its success callback fills the tags and the history list, and a
 * global layout listener resizes the tag area once to fit its content. Tapping a tag, a history
 * row or the search action opens KeywordActivity for a plain keyword or WebActivity for a web
 * target, records the choice in history and hides the keyboard. The mRequesting flag keeps
 * requests from overlapping, and the keyboard state that closeKeyboard needs comes from the root
 * layout through openInput and closeInput.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.manager.SearchHistoryManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.CustomListViewForSubScrollView;
import com.ixdetro.view.layout.FlowLayout;
import com.ixdetro.view.layout.ResizeLinearLayout;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, change-words, clear and search views, and as the
 * input listener of the root ResizeLinearLayout, which calls openInput and closeInput when the
 * soft keyboard appears or goes away.
 */
public class SearchActivity extends GeneralActivity implements View.OnClickListener, ResizeLinearLayout.InputChangedListener {

    /**
     * 关键字 tag 类
     */
    class SearchTag {
        /**
         * 搜索内容类型，直接搜索内容
         */
        public static final int SEARCH_CONTENT = 1;
        /**
         * 搜索类型，搜索外部网页
         */
        public static final int SEARCH_WEB = 2;
        /**
         * tag 名字
         */
        public String name;
        /**
         * tag类型，搜索内容或搜索网页广告
         */
        public int type;
        /**
         * 搜索网页广告时的 目标 url
         */
        public String target;
    }
    
    /** 标签-字符串 */
    private static final String[] tags = {
    
    "你快回来(我是歌手)",
    "夜空闪亮的星",
    "一万次悲伤",
    "Hey,朴树",
    "灯塔",
    "小关羽",
    "少年故事多",
    "大家啊",
    "美女",
    "动漫",
    "情感",
            "清纯",
    };
    
    /**
     * Used both as the log tag and as an argument to the history click and clear analytics events.
     */
    private static final String TAG = SearchActivity.class.getSimpleName();
    
    private EditText mEditText;
    private CustomListViewForSubScrollView mHistoryList;
    private LinearLayout mChangeWordsBtn;
    private LinearLayout mClearBtn;
    /**
     * Filled only by a successful keyword request. requestKeywords returns early while this list
     * is non-empty, so the list must be cleared before a new batch can be fetched, as the
     * change-words click does.
     */
    private List<SearchTag> mSearchKeywords = new ArrayList<SearchTag>();
    private View mSearchBtn;
    private FlowLayout mTagFlowLay;
    /**
     * 是否正在请求数据中
     */
    private boolean mRequesting = false;
    /** 刚进页面时搜索文字的布局的高度调整标识 */
    private boolean mResetFlowLayoutHeight = true;
    
    /**
     * Backing list of the history SimpleAdapter. Each map holds "key", the text shown, and
     * "target", a web address or an empty value. It is always refilled in place with clear and
     * addAll, because the adapter keeps a reference to this same list object.
     */
    private List<HashMap<String, String>> mHistoryKeywords = new ArrayList<HashMap<String, String>>();

    private ScrollView mScrollView;
    /**
     * Stays null until the first successful keyword request creates it, which is why onResume and
     * the clear button check it first.
     */
    private SimpleAdapter mHistoryAdapter;
    
    private View mBack;
    private Drawable mIconSearchClear;
    private ResizeLinearLayout mRoot;
    
    /**
     * Kept up to date by openInput and closeInput. closeKeyboard depends on it because
     * toggleSoftInput toggles, so calling it while the keyboard is hidden would show the keyboard
     * instead of hiding it.
     */
    private boolean mKeyBoardIsShow = false;
    
    /**
     * 启动此页面
     */
    public static void launch(Context act){
        Intent intent = new Intent(act,SearchActivity.class);
        act.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        
        // Loaded once here and reused by the text watcher whenever the field goes from empty to
        // non-empty.
        mIconSearchClear = getResources().getDrawable(R.drawable.search_delete);

        initView();
        // Passes isFirst as true. The request is skipped if one is already in flight or keywords
        // are already loaded.
        requestKeywords(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the history on every return to this screen, for example after a search opened
        // KeywordActivity, so newly added entries appear. Before the adapter exists this is
        // skipped, and the first fill happens in the request callback instead.
        if(mHistoryAdapter != null){
            mHistoryKeywords.clear();
            mHistoryKeywords.addAll(SearchHistoryManager.getHistoryData(this));
            mHistoryAdapter.notifyDataSetChanged();
        }
    }
    
    private void openKeyboard(EditText editText)
    {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open. It is
        // called only once, from initView, while the keyboard is still closed.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        editText.requestFocus();
    }
    
    /**
     * 初始化不同的子view
     */
    private void initView() {
        mRoot = (ResizeLinearLayout)findViewById(R.id.root_resize_layout);
        mRoot.setOnInputListener(this);
        mBack = findViewById(R.id.search_back);
        mBack.setOnClickListener(this);
        
        mTagFlowLay = (FlowLayout) findViewById(R.id.search_tag_content);
        mChangeWordsBtn = (LinearLayout) findViewById(R.id.change_words);
        mChangeWordsBtn.setOnClickListener(this);
        mClearBtn = (LinearLayout) findViewById(R.id.clear);
        mClearBtn.setOnClickListener(this);
        mEditText = (EditText)findViewById(R.id.edit);
        mEditText.addTextChangedListener(tbxSearch_TextChanged);
        mEditText.setOnTouchListener(txtSearch_OnTouch);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false for every action, so the editor's default handling still runs
                // after startSearch.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    startSearch();
                }
                return false;
            }
        });
        openKeyboard(mEditText);
        
        mSearchBtn = findViewById(R.id.search);
        mSearchBtn.setOnClickListener(this);
        
        mHistoryList = (CustomListViewForSubScrollView) findViewById(R.id.historyList);
        
        mScrollView = (ScrollView)findViewById(R.id.search_fragment_scrollview);
        mHistoryList.setParentScrollView(mScrollView);
        
        // Copies the existing params and sets the history list height to a third of the display
        // height. For example, a 1920 px display gives 640 px.
        LinearLayout.LayoutParams lpListView = new LinearLayout.LayoutParams(mHistoryList.getLayoutParams());
        lpListView.height = DeviceUtil.getDisplayH(this) / 3;
        mHistoryList.setLayoutParams(lpListView);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mTagFlowLay.getLayoutParams());
        // The tag area starts at display height / 3.1, truncated by the cast: 1920 / 3.1 is
        // 619.35, which becomes 619 px. The layout listener added after a successful request
        // replaces this with the measured content height.
        lp.height = (int)(DeviceUtil.getDisplayH(this) / 3.1);
        mTagFlowLay.setLayoutParams(lp);
        // Asks both the tag area's parent and the root to lay out again so the new heights take
        // effect.
        mTagFlowLay.getParent().requestLayout();
        mRoot.requestLayout();
    }
    /**
     * 请求搜索关键字
     * @param isFirst 是否第一次加载
     */
    private void requestKeywords(boolean isFirst){
        // 是否 首次加载，数据列表空了
        if(mRequesting || !mSearchKeywords.isEmpty()){
            return ;
        }
        // Set before the request is sent. Both callbacks reset it, which lets the change-words
        // button fetch again.
        mRequesting = true;
        
        // isFirst is passed on to the URL builder, so the first load and a change-words reload
        // build different requests.
        String url = UrlUtil.getPushHotSearchKeyword(CtxUtil.getVersionCode(this),CtxUtil.getUmengChannel(this),isFirst);
        HttpClientSingleton.getInstance().get(this, url, new JsonHttpResponseHandler<List<SearchTag>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawResponse, List<SearchTag> response) {
                // Appends to the list, which the guard above ensures is empty at this point, and
                // then rebuilds every tag view from it.
                mSearchKeywords.addAll(response);
                createTagLayout(mTagFlowLay, mSearchKeywords);

                mHistoryKeywords.clear();
                mHistoryKeywords.addAll(SearchHistoryManager.getHistoryData(SearchActivity.this));
                // Each success also creates a fresh history adapter over mHistoryKeywords and
                // reattaches it to the list.
                createHistoryLayout(mHistoryList, mHistoryKeywords);
                // 获取 mTagFlowLay 中 subview 高度
                mTagFlowLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int subViewHeight = mTagFlowLay.calculateViewHeight();
                        // 只调整一次高度
                        if (mResetFlowLayoutHeight) {
                            mResetFlowLayoutHeight = false;
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mTagFlowLay.getLayoutParams());
                            // 加大内容view的高度10dp
                            lp.height = DeviceUtil.dip2px(SearchActivity.this, 10) + subViewHeight;
                            mTagFlowLay.setLayoutParams(lp);
                            mTagFlowLay.getParent().requestLayout();
                            mRoot.requestLayout();
                        }
                        LogUtil.i("onGlobalLayout", "onGlobalLayout height = " + subViewHeight);
                    }
                });
                LogUtil.i(TAG, "tag flow lay lines = " + mTagFlowLay.getLines());
                // Cleared only after the tags and history are built, so a change-words click
                // during the rebuild is still refused.
                mRequesting = false;
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, List<SearchTag> errorResponse) {
                e.printStackTrace();
                // The keyword list stays empty after a failure, so the tag area remains blank
                // until change-words triggers another request.
                mRequesting = false;
                try {
                    // Reports the URL, the status code and the exception class name. The try block
                    // keeps an error in reporting from escaping the callback.
                    AnalysisUtil.AnalysisHttpException(SearchActivity.this, "json_error", url, statusCode,
                            e.getClass().getName());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            @Override
            protected List<SearchTag> parseResponse(String responseBody) throws Throwable {
                List<SearchTag> tags = new ArrayList<SearchTag>();
                try {
                    JSONArray jsonArray =
                            new JSONObject(responseBody).optJSONObject("res").optJSONArray("keyword").getJSONObject(0).optJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tagObject = jsonArray.optJSONObject(i);
                        // 搜索内容
                        if(tagObject == null){
                            SearchTag searchTag = new SearchTag();
                            searchTag.name = jsonArray.getString(i);
                            searchTag.type = SearchTag.SEARCH_CONTENT;
                            tags.add(searchTag);
                        }
                        // 外部网页
                        else{
                            SearchTag searchTag = new SearchTag();
                            searchTag.name = tagObject.optString("name");
                            searchTag.type = SearchTag.SEARCH_WEB;
                            searchTag.target = tagObject.optString("target");
                            tags.add(searchTag);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return tags;
            }
        });
    }
    // //////////////////////////////////////
    // 热门标签布局
    // //////////////////////////////////////
    /**
     * 初始化标签数据
     * @return 装有标签数据的链表
     */
    private List<String> initTagData()
    {
        // Copies the static tags array into a new list in the same order.
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < tags.length; i++)
        {
            data.add(tags[i]);
        }
        return data;
    }
    /**
     * 创建搜索 tag 布局
     * @param view 背景布局
     * @param data 标签数据
     * @return 布局
     */
    public View createTagLayout(FlowLayout view, List<SearchTag> data) {
        // Returns null when there is no layout to fill.
        if(view == null)
            return null;
        // 清除现有标签
        view.removeAllViews();
        RelativeLayout tagView;
        TextView textView;
        View typeView;
        // 放进流式布局中
        for (int i = 0; i < data.size(); i++)
        {
            String name = data.get(i).name;
            // 取出布局
            tagView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.search_tag, null);
            textView = (TextView)tagView.findViewById(R.id.searchtag_title);
            typeView = (View)tagView.findViewById(R.id.searchtag_type);
            // 设置内容
            textView.setText(name);
            Resources res = getResources();
            // 设置字体颜色
            textView.setTextColor(res.getColorStateList(R.color.selector_search_key_tag));

            // 设置泡泡的内颇高度
            tagView.setPadding(DeviceUtil.dip2px(this,6), DeviceUtil.dip2px(this,4), DeviceUtil.dip2px(this,6),
                    DeviceUtil.dip2px(this,4));

            // 依照顺序设置捏个 title 最大，以此类推
            float textSize = 0;
            // Size depends on position. Index 0 gets the largest text, indexes 1 and 2 the middle
            // size, and all others the small size. getDimension returns pixels, which is why the
            // size is applied with COMPLEX_UNIT_PX.
            if (i == 0)
            {
                textSize = res.getDimension(R.dimen.search_hot_most_textsize);
                LogUtil.i("SearchFragment", "textSize = " + textSize);
            } else if (i < 3)
            {
                textSize = res.getDimension(R.dimen.search_hot_bigger_textsize);
                LogUtil.i("SearchFragment", "textSize = " + textSize);
            } else
            {
                textSize = res.getDimension(R.dimen.search_hot_small_textsize);
                LogUtil.i("SearchFragment", "textSize = " + textSize);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // 网页类型的标签显示类型标识
            if(data.get(i).type == 2)
                typeView.setVisibility(View.VISIBLE);
            else
                typeView.setVisibility(View.GONE);

            // A type of 2, the SEARCH_WEB value, shows the type marker. The params are
            // wrap_content so each tag bubble sizes to its text.
            FlowLayout.LayoutParams tagViewLayoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 手工设置换行
            if (i == 1 || i == 3)
            {
                // Breaking before indexes 1 and 3 gives rows of [0], [1, 2] and then 3 onward
                // flowing freely. Each row holds only tags of a single text size.
                tagViewLayoutParams.setNewLine(true);
            }

            tagView.setLayoutParams(tagViewLayoutParams);
            tagView.setGravity(Gravity.CENTER);

            view.addView(tagView);
            
            // The final copy of i lets the listener look up its own entry in data when clicked.
            final int index = i;
            // 标签添加事件
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Stays empty for content tags, so the history entry has no target. A later
                    // history click treats that as a keyword search.
                    String target = "";
                    if (data.get(index).type == SearchTag.SEARCH_CONTENT) {
                        KeywordActivity.launch(SearchActivity.this, data.get(index).name);
                    } else {
                        WebActivity.launch(SearchActivity.this, data.get(index).target);
                        AnalysisUtil.eventHasEventURL("search_tag_ad",data.get(index).target);
                        target = data.get(index).target;
                    }
                    // 添加到搜索历史中
                    SearchHistoryManager.addHistoryData(SearchActivity.this, data.get(index).name,target);
                    
                    closeKeyboard();
                }
            });
        }
        return view;
    }

    // //////////////////////////////////////
    // 搜索历史
    // //////////////////////////////////////

    /**
     * 创建历史记录
     */
    public View createHistoryLayout(ListView view, List<HashMap<String, String>> data)
    {
        // Binds each map's "key" value to historyText. Because the adapter reads the list
        // directly, notifyDataSetChanged is enough after the list is changed in place.
        mHistoryAdapter = new SimpleAdapter(this, data, R.layout.search_history_item, new String[] { "key" },
                new int[] { R.id.historyText });
        view.setAdapter(mHistoryAdapter);
        view.setOnItemClickListener(new MyOnItemClickListener()); // 注册监听器
        return view;
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            LogUtil.i(this, "MyOnItemClickListener", "click history index = " + position);
            // 取得被点击的列表项的Map类型数据
            Map<String, String> keyMap = mHistoryKeywords.get(position);
            String target = keyMap.get("target");
            // An empty or missing target means a plain keyword search. Otherwise the entry opens
            // its web page.
            if(TextUtils.isEmpty(target)){
                AnalysisUtil.event("search_history_click", TAG, keyMap.get("key"));
                KeywordActivity.launch(SearchActivity.this, keyMap.get("key"));
            }else{
                AnalysisUtil.event("search_history_click", TAG, target);
                WebActivity.launch(SearchActivity.this, target);
                AnalysisUtil.eventHasEventURL("search_tag_ad",target);
            }
            // Records the clicked entry again, keeping the same key and target.
            SearchHistoryManager.addHistoryData(SearchActivity.this, keyMap.get("key"),target);
            closeKeyboard();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击搜索图片
            case R.id.search:
                startSearch();
                break;
            
            // 换一组关键字
            case R.id.change_words:
                // 请求网络中，避免重叠请求
                if (!mRequesting)
                {
                    // Both the keyword list and the tag views are cleared first, because
                    // requestKeywords returns early while the list is non-empty.
                    if (mSearchKeywords != null)
                        mSearchKeywords.clear();
                    if (mTagFlowLay != null)
                        mTagFlowLay.removeAllViews();
                    requestKeywords(false);
                }else{
                    // Shown while a request is still in flight, instead of starting a second one.
                    ToastUtil.showToast(SearchActivity.this, R.string.alert_fetch_wallpaper);
                }
                break;
            
            case R.id.clear:
                AnalysisUtil.event("search_history_clear", TAG);
                // Clears both the stored history and the on-screen list so the two stay
                // consistent.
                SearchHistoryManager.clearHistoryData(SearchActivity.this);
                mHistoryKeywords.clear();
                if(mHistoryAdapter != null){
                    mHistoryAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.search_back:
                closeKeyboard();
                finish();
                // Called after finish, still using this activity as the context.
                HomeActivity.closeKeyRefreshView(this);
                break;
        }
    }
  /**
   * 使用  搜索图片 参数
   */
  private void startSearch()
  {
      // Only when Const.PARAMS.DEBUG is true, input starting with the "-http-" prefix opens a web
      // page instead of a search.
      if (Const.PARAMS.DEBUG) {
          if (parseBrowser())
              return;
      }
      // Trimmed before use, so "  cats " searches for "cats" and input of only spaces counts as
      // empty.
      String keyword = mEditText.getText().toString().trim();
      if(TextUtils.isEmpty(keyword)){
          ToastUtil.showToast(this,R.string.keyword_is_empty);
      }else{
          KeywordActivity.launch(SearchActivity.this, keyword);
          // Uses the two-argument form with no target, so a history click later treats this entry
          // as a keyword search.
          SearchHistoryManager.addHistoryData(this, keyword);
          // Clearing the text also makes the text watcher remove the clear icon.
          mEditText.setText("");
          closeKeyboard();
      }
  }
  
  private boolean parseBrowser()
  {
      boolean opened = false;
      String url = mEditText.getText().toString().trim();
      if(!TextUtils.isEmpty(url)){
          String http = "-http-";
          if(url.startsWith(http)){
              opened = true;
              // Opens everything after the six-character prefix. For example, "-http-abc" opens
              // "abc".
              WebActivity.launch(this,url.substring(http.length()));
          }
      }
      return opened;
  }
  
  // //////////////////////////////////////
  // 编辑框事件
  // //////////////////////////////////////

  /**
   * 搜索输入框监听器工具(编辑改变、清除按钮)
   */
  private TextWatcher tbxSearch_TextChanged = new TextWatcher()
  {
      // Records whether the field was empty at the last change, so the drawable is replaced only
      // when the field switches between empty and non-empty, not on every keystroke.
      private boolean isnull = true;
      @Override
      public void afterTextChanged(Editable s)
      {
          if (TextUtils.isEmpty(s))
          {
              if(!isnull)
              {
                  mEditText.setCompoundDrawables(null, null, null, null);
                  isnull = true;
              }
          } else
          {
              if(isnull)
              {
                  // Shows the clear icon at the right end at its own size. When the field empties,
                  // all compound drawables are removed again.
                  mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchClear, null);
                  isnull = false;
              }
          }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }
  };
  
  private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener()
  {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
          boolean ret = false;
          switch (event.getAction())
          {
              case MotionEvent.ACTION_UP:
                  int curX = (int) event.getX();
                  // A lift within 60 px of the right edge counts as tapping the clear icon. The
                  // width is in raw pixels, so a 600 px wide field reacts to taps with x above
                  // 540.
                  if (curX > (v.getWidth() - 60))
                  {
                      if (!TextUtils.isEmpty(mEditText.getText()))
                      {
                          mEditText.setText("");
                          // The event is passed to the field while its input type is TYPE_NULL,
                          // which keeps the soft keyboard from opening for this tap. The original
                          // input type is then restored.
                          int cacheInputType = mEditText.getInputType();
                          mEditText.setInputType(InputType.TYPE_NULL);
                          mEditText.onTouchEvent(event);
                          mEditText.setInputType(cacheInputType);
                          // Consumes the event only when text was cleared. Any other touch returns
                          // false and goes through the field's normal handling.
                          ret = true;
                      }
                  }
                  break;
              default:
                  break;
          }
          return ret;
      }
  };
  /**
   * 关闭键盘
   */
  private boolean closeKeyboard() {
      // Returns true only when the keyboard was showing and a hide was requested.
      boolean ret = true;
      if(mKeyBoardIsShow){
          ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      }else{
          ret = false;
      }
      return ret;
  }
  @Override
  public void openInput() {
      // Called by the root layout when the keyboard appears.
      mKeyBoardIsShow = true;
  }
  @Override
  public void closeInput() {
      // Called by the root layout when the keyboard goes away.
      mKeyBoardIsShow = false;
  }
}
