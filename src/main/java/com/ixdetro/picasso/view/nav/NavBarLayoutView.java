/*
 * A bar of tabs built from TabFactory objects, where each tab view carries its position as an
 * Integer tag and a click maps back to that position. An initView variant must run before anything
 * else, because it looks up the inner nav_layout row, creates the gesture detector and adds the
 * tabs. The variants differ only in tab width, margins and background. setCurrentTab moves the
 * selected state from the old tab to the new one and then tells the OnTabChangeListener, while a
 * double tap on any tab is reported separately. One variant may add a trailing tab that opens a
 * web page instead of selecting a position.
 */
package com.ixdetro.picasso.view.nav;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.manager.UserActionManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.common.TabFactory;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

import java.util.List;

public class NavBarLayoutView extends RelativeLayout implements View.OnClickListener {

    private final String tag = NavBarLayoutView.class.getSimpleName();
    private LinearLayout mNavLayout;
    private OnTabChangeListener mListener;
    /**
     * -1 means no tab is selected yet. getChildAt(-1) yields null, so the first selection has no
     * old tab to clear.
     */
    private int mTabIndex = -1;
    private GestureDetectorCompat mGestureDetector;

    public interface OnTabChangeListener {
        public void onTabSelected(int index);
        public void onTabDoubleTap();
    }

    public NavBarLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initGestureDetector(){
        // Every callback here only logs and returns false, so the detector never consumes a touch;
        // only the double tap below reaches the listener.
        mGestureDetector = new GestureDetectorCompat(this.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                LogUtil.i(tag, "onDown");
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                LogUtil.i(tag, "onShowPress");
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LogUtil.i(tag, "onSingleTapUp");
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                LogUtil.i(tag, "onScroll");
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                LogUtil.i(tag, "onLongPress");
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                LogUtil.i(tag, "onFling");
                return false;
            }
        });
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                LogUtil.i(tag, "onSingleTapConfirmed");
                return false;
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                LogUtil.i(tag, "onDoubleTap");
                // The analytics event is sent only when a listener is attached.
                if (mListener != null) {
                    mListener.onTabDoubleTap();
                    AnalysisUtil.event("double_click_nav");
                }
                return false;
            }
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                LogUtil.i(tag, "onDoubleTapEvent");
                return false;
            }
        });
    }

    /**
     * Tabs wrap their content width, with no margins, in the order of the list.
     */
    public void initView(List<? extends TabFactory> pages) {
        initGestureDetector();
        mNavLayout = (LinearLayout) findViewById(R.id.nav_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        int index = 0;
        for (TabFactory tag : pages) {
            View tabView = tag.createTab(this.getContext());
            // onClick casts this position tag back to Integer, so the tag must match the tab's
            // place in pages.
            tabView.setTag(index++);
            tabView.setClickable(true);
            tabView.setOnClickListener(NavBarLayoutView.this);
            tabView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the click listener still receive the same touches the
                    // detector saw.
                    mGestureDetector.onTouchEvent(event);
                    return false;
                }
            });
            mNavLayout.addView(tabView, params);
        }
    }

    public void initViewWrapWidth(List<? extends TabFactory> pages) {
        initViewWrapWidth(pages, false);
    }

    public void initViewWrapWidth(List<? extends TabFactory> pages,boolean showFanXing) {
        initGestureDetector();
        mNavLayout = (LinearLayout) findViewById(R.id.nav_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // Each tab gets 10dp of margin on each side, converted to pixels for this device.
        int padding = DeviceUtil.dip2px(this.getContext(), 10);
        params.setMargins(padding, 0, padding, 0);
        int index = 0;
        for (TabFactory tag : pages) {
            View tabView = tag.createTab(this.getContext());
            tabView.setTag(index++);
            tabView.setClickable(true);
            tabView.setOnClickListener(NavBarLayoutView.this);
            tabView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    return false;
                }
            });
            mNavLayout.addView(tabView, params);
        }

        // The extra tab depends on three remote config values: a switch, a tab name and a URL.
        String fanxingSwitch = UmengOnlineUtil.getConfigParam(getContext(), "fanxing_switch");
        String fanxingName = UmengOnlineUtil.getConfigParam(getContext(),"fanxing_tabname");
        String fanxingUrl = UmengOnlineUtil.getConfigParam(getContext(), "fanxing_url");
        // Only an explicit false, in any letter case, turns the tab off; an empty switch value
        // leaves it on.
        if(!TextUtils.isEmpty(fanxingSwitch) && fanxingSwitch.equalsIgnoreCase("false")){
            return;
        }
        // The tab also needs a non-empty name, a non-empty URL and the caller's showFanXing flag.
        if(!TextUtils.isEmpty(fanxingName) && !TextUtils.isEmpty(fanxingUrl) && showFanXing){
            // Added after the indexed tabs, with no position tag and without the bar's click
            // listener, so tapping it does not go through onClick and setCurrentTab.
            mNavLayout.addView(createTab(getContext(),fanxingName,fanxingUrl),params);
        }
    }

    /**
     * 创建打开网页的导航标签
     * @param fanxingUrl
     * @return
     */
    private View createTab(final Context context, String fanxingName, final String fanxingUrl){
        final View tab = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
        // The notice mark shows until the tab is first tapped, and that tap stores false under
        // fanxing_notice.
        boolean isNewFanxing = PrefUtil.getBoolean(context, "fanxing_notice",true);
        if(isNewFanxing && tab != null && tab.findViewById(R.id.tab_notice_iv) != null){
            tab.findViewById(R.id.tab_notice_iv).setVisibility(View.VISIBLE);
        }
        View selectedView = tab.findViewById(R.id.tab_selected_v);
        selectedView.setBackgroundResource(R.drawable.selector_tab_home);
        // The selected marker starts hidden.
        selectedView.setVisibility(View.INVISIBLE);
        TextView nameTV = (TextView) tab.findViewById(R.id.tab_name);
        nameTV.setText(fanxingName);
        nameTV.setSingleLine();
        nameTV.setLines(1);
        nameTV.setEllipsize(TextUtils.TruncateAt.END);
        nameTV.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
        nameTV.setPadding(0, 0, 0, DeviceUtil.dip2px(context, 3));
        nameTV.setBackgroundResource(R.color.bg_head);
        // The click listener sits on the name text, not on the tab view. It reports the click,
        // clears the notice mark and opens the URL in WebActivity.
        nameTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UserActionManager.sendClickAdAction(context);
                if(tab != null && tab.findViewById(R.id.tab_notice_iv) != null){
                    tab.findViewById(R.id.tab_notice_iv).setVisibility(View.GONE);
                }
                PrefUtil.putBoolean(context, "fanxing_notice", false);
                AnalysisUtil.event("tab_op","fanxing");
                WebActivity.launch(context, fanxingUrl, false,true);
            }
        });
        return tab;
    }

    public void initView(int bkgColor, List<? extends TabFactory> pages) {
        initView(pages);
        // Resource ids are positive, so 0 or a negative value keeps the layout's own background.
        if (bkgColor > 0) {
            mNavLayout.setBackgroundColor(this.getContext().getResources().getColor(bkgColor));
        }
    }
    public void initSecondNavView(List<? extends TabFactory> pages){
        initView(R.color.bg_content, pages);
    }

    public void initView(float weight, List<? extends TabFactory> pages) {
        initGestureDetector();
        mNavLayout = (LinearLayout) findViewById(R.id.nav_layout);
        DisplayMetrics dm = DeviceUtil.getDisplayMetrics(getContext());
        // Tab width is the padded row width divided by weight, cut to whole pixels. For example, a
        // 720px screen with 20px of total padding and weight 3.5 gives 200px per tab.
        int width = (int) ((dm.widthPixels - mNavLayout.getPaddingLeft() - mNavLayout.getPaddingRight()) / weight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        int index = 0;
        for (TabFactory tag : pages) {
            View tabView = tag.createTab(this.getContext());
            tabView.setTag(index++);
            tabView.setClickable(true);
            tabView.setOnClickListener(NavBarLayoutView.this);
            tabView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    return false;
                }
            });
            mNavLayout.addView(tabView, params);
        }
    }

    public void initView(float weight, int bkgColor, List<? extends TabFactory> pages) {
        initView(weight, pages);
        if (bkgColor > 0) {
            mNavLayout.setBackgroundColor(this.getContext().getResources().getColor(bkgColor));
        }
    }

    public void initSecondNavView(float weight, List<? extends TabFactory> pages){
        initView(weight, R.color.bg_content, pages);
    }


    public void setOnTabChangeListener(OnTabChangeListener listener) {
        mListener = listener;
    }

    public void setCurrentTab(int index) {
        // Does nothing for an index with no tab or for the tab already selected. That early return
        // ends the loop when the listener moves a pager that then selects the same tab back.
        View tabView = mNavLayout.getChildAt(index);
        if (tabView == null || mTabIndex == index) {
            return;
        }
        View lastTab = mNavLayout.getChildAt(mTabIndex);
        if (lastTab != null && lastTab.isSelected()) {
            lastTab.setSelected(false);
            lastTab.invalidate();
        }
        if (!tabView.isSelected()) {
            tabView.setSelected(true);
            tabView.invalidate();
            // Selecting a tab also hides its notice mark, if the tab has one.
            if(tabView != null && tabView.findViewById(R.id.tab_notice_iv) != null){
                tabView.findViewById(R.id.tab_notice_iv).setVisibility(View.GONE);
            }
        }
        // The index is stored before the listener is called, so a call back into setCurrentTab
        // with the same index returns at once.
        mTabIndex = index;
        if (mListener != null) {
            mListener.onTabSelected(index);
        }
    }

    @Override
    public void onClick(View v) {
        // Casts the position tag set during initView.
        int index = (Integer) (v.getTag());
        setCurrentTab(index);
    }
}
