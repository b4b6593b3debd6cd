/*
 * Fragment form of the local score screen: it shows the score total and a score-wall list page
 * inside a fragment launched by a BaseActivity. onCreateView inflates the layout, wires the views,
 * adds the list page and writes the first total. A listener registered with SWScoreManager redraws
 * the total on each change and is removed in onDestroy. The back button pops the fragment back
 * stack instead of finishing an activity.
 */
package com.ixdetro.picasso.view.scroewall;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.scorewall.SWListBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

public class SWLocalScoreFragment extends BaseFragment {
    /**
     * Creates the fragment with an empty argument bundle and hands it to the activity's
     * launchFragment for display.
     */
    public static void launch(BaseActivity activity){
        SWLocalScoreFragment fragment = new SWLocalScoreFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        activity.launchFragment(fragment);
    }

    private HomeActivity mActivity;
    private LinearLayout mRootView;
    private View mBack;
    private TextView mTitle;

    private TextView mScoreTitle;

    private SWMoreScorePage mPage;
    private Handler mHandler = new Handler();
    private SWLocalScoreActivity.NotifyScoreChangeListener mNotifyScoreChangeListener = new SWLocalScoreActivity.NotifyScoreChangeListener() {
        @Override
        public void onChange() {
            mScoreTitle.setText(Html.fromHtml(getScoreStr()));
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view. The root
        // must be a LinearLayout, since the list page is added to it with LinearLayout params.
        mRootView = (LinearLayout)inflater.inflate(R.layout.sw_local_score_fragment, container, false);
        initView(mRootView);
        initSWMoreScorePage(mRootView);
        updateData();
        return mRootView;
    }

    private void initView(View root) {
        mBack = root.findViewById(R.id.back_layout);
        mTitle = (TextView) root.findViewById(R.id.title);
        mScoreTitle = (TextView) root.findViewById(R.id.local_score_title);

        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                getFragmentManager().popBackStack();
            }
        });
        // Registered each time the view is built; the matching removal is in onDestroy.
        SWScoreManager.addNotifyScoreChangeListener(mNotifyScoreChangeListener);
    }

    private void updateData() {
        mScoreTitle.setText(Html.fromHtml(getScoreStr()));
        mTitle.setText("积分");
    }

    private String getScoreStr(){
        // Same markup as the activity version: a grey label, two non-breaking spaces, then the
        // total in blue followed by the unit.
        return "<font color=\"#333333\">积分总额:</font>&nbsp;&nbsp;<font color=\"#2c9ae3\">"
                + SWScoreManager.getLocalScore().totalScore + "积分</font>";
    }
    public void onDestroy() {
        SWScoreManager.removeNotifyScoreChangeListener(mNotifyScoreChangeListener);
        super.onDestroy();
    }
    private void initSWMoreScorePage(LinearLayout root) {
        // The page is created against getBaseActivity(), while the URL parts come from the root
        // view's context; 30 and "new" are the request count and order.
        mPage = (SWMoreScorePage)SWMoreScorePage.getFactory(
                SWListBean.getMetaInfo(),
                UrlUtil.getScoreWallUrl(CtxUtil.getUmengChannel(root.getContext()),
                        CtxUtil.getVersionCode(root.getContext())), 30, "new").createPage(getBaseActivity(),
                null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The host activity is used for the dp-to-pixel conversion: 10 dp on each side and 6 dp on
        // top.
        layoutParams.leftMargin = DeviceUtil.dip2px(getActivity(), 10);
        layoutParams.rightMargin = layoutParams.leftMargin;
        mPage.setLayoutParams(layoutParams);
        mPage.setPadding(0, DeviceUtil.dip2px(getActivity(), 6), 0, 0);
        root.addView(mPage);
        // Items are requested 500 ms after the page is added.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mPage.requestItems();
            }
        }, 500);
    }

	/**
	 * Lazily casts and caches the host activity; the cast throws ClassCastException if the host is
	 * not a HomeActivity.
	 */
	public HomeActivity getHomeActivity() {
		if(mActivity == null) {
			mActivity = (HomeActivity)getActivity();
		}
		return mActivity;
	}
}
