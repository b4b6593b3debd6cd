/*
 * Bottom navigation bar with six tab views found in its inflated layout, the three tab among them
 * hidden. Each tab gets an icon and label, and taps, whether real or triggered through
 * performClickNav, go through onClick. onClick marks one tab selected, records its NavType and
 * forwards to the matching OnItemClickListener callback. Other code switches tabs with
 * performClickNav and reads the last recorded tab with currentSelected.
 */
package com.ixdetro.picasso.view.nav;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.manager.SkinManager;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class NavBottomBar extends LinearLayout implements View.OnClickListener {
	private static final String tag = NavBottomBar.class.getSimpleName();
	private OnItemClickListener mListener;
	private View mHomeView;
	private View mPortraitView;
	private View mDiscoverView;
	private View mFourView;
	private View mThreeView;
	private View mPersonView;
	/**
	 * Starts as HOME and changes only in onClick, and only while a listener is set.
	 */
	private NavType mCurrentType = NavType.HOME;

	public NavBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public NavBottomBar(Context context) {
		super(context);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NavBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only once inflation has finished, so the tabs are looked up here and
		// not in a constructor.
		initView();
	}

	private void initView() {
		mHomeView = findViewById(R.id.nav_home_ll);
		mPortraitView = findViewById(R.id.nav_portrait_ll);
		mDiscoverView = findViewById(R.id.nav_discover_ll);
		mFourView = findViewById(R.id.nav_four_ll);
		mThreeView = findViewById(R.id.nav_three_ll);
		mPersonView = findViewById(R.id.nav_persion_ll);
		// The three tab is hidden but still wired and labelled like the others, so performClickNav
		// can still select it.
		mThreeView.setVisibility(GONE);
		mHomeView.setOnClickListener(this);
		mPortraitView.setOnClickListener(this);
		mDiscoverView.setOnClickListener(this);
		mFourView.setOnClickListener(this);
		mThreeView.setOnClickListener(this);
		mPersonView.setOnClickListener(this);

		// Default icons and labels come from resources; each tab view must contain children with
		// ids tab_icon and tab_name, or setting them throws.
		initView(mHomeView, R.drawable.selector_nav_home, R.string.home);
		initView(mPortraitView, R.drawable.selector_nav_landscape, R.string.landscape);
		initView(mDiscoverView, R.drawable.selector_nav_discover, R.string.discover);
		initView(mFourView, R.drawable.selector_nav_videowp, R.string.videowallpaper);
		initView(mThreeView, R.drawable.selector_nav_square, R.string.square);
		initView(mPersonView, R.drawable.selector_nav_person, R.string.mine);
	}

	private boolean isValidSkin(){
		boolean result = false;
		if (!SkinManager.isValidSkin()) {
			LogUtil.i(tag, "skin is false");	
		}else{
			StateListDrawable homeDrawable = SkinManager.getHomeDrawable(getContext());
			StateListDrawable portraitDrawable = SkinManager.getPortraitDrawable(getContext());
			StateListDrawable discoverDrawable = SkinManager.getDiscoverDrawable(getContext());
			StateListDrawable fourDrawable = SkinManager.getComposerDrawable(getContext());
			StateListDrawable threeDrawable = SkinManager.getOnebuyDrawable(getContext());
			StateListDrawable personDrawable = SkinManager.getPersonDrawable(getContext());

			if (homeDrawable == null || portraitDrawable == null || discoverDrawable == null || fourDrawable == null || threeDrawable ==  null || personDrawable == null) {
				LogUtil.i(tag, "some drawable is null");
			}
			else{
				initView(mHomeView, homeDrawable, R.string.home);
				initView(mPortraitView, portraitDrawable, R.string.portrait);
				initView(mDiscoverView, discoverDrawable, R.string.discover);
				initView(mFourView, fourDrawable, R.string.composer);
				initView(mThreeView, threeDrawable, R.string.one_buy);
				initView(mPersonView, personDrawable, R.string.mine);
				result = true;
			}
		}
		return result;
	}
	private void initView(View view, int bgResid, int nameResid) {
		ImageView tabIcon = (ImageView) view.findViewById(R.id.tab_icon);
		TextView tabName = (TextView) view.findViewById(R.id.tab_name);
		tabIcon.setImageResource(bgResid);
		tabName.setText(nameResid);
	}
	private void initView(View view, int bgResid, String name) {
		ImageView tabIcon = (ImageView) view.findViewById(R.id.tab_icon);
		TextView tabName = (TextView) view.findViewById(R.id.tab_name);
		tabIcon.setImageResource(bgResid);
		tabName.setText(name+"");
	}
	private void initView(View view, StateListDrawable bgDrawable, int nameResid) {
		ImageView tabIcon = (ImageView) view.findViewById(R.id.tab_icon);
		TextView tabName = (TextView) view.findViewById(R.id.tab_name);
		tabIcon.setImageDrawable(bgDrawable);
		tabName.setText(nameResid);
	}

	/**
	 * Clears the selected state on all six tabs before setting it on the new one, so only the
	 * clicked tab stays selected.
	 */
	private void toggleSelected(View newSelected) {
		mHomeView.setSelected(false);
		mPortraitView.setSelected(false);
		mDiscoverView.setSelected(false);
		mFourView.setSelected(false);
		mThreeView.setSelected(false);
		mPersonView.setSelected(false);
		newSelected.setSelected(true);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * Routes a switch made in code through onClick, so selection, mCurrentType and the listener
	 * are handled exactly as for a tap; the null checks make a call made before inflation finishes
	 * do nothing.
	 */
	public void performClickNav(NavType type){
		if (type == NavType.HOME) {
			if (mHomeView != null) {
				onClick(mHomeView);
			}
		}else if (type == NavType.PORTRAIT) {
			if (mPortraitView != null) {
				onClick(mPortraitView);
			}
		}else if (type == NavType.DISCOVER) {
			if (mDiscoverView != null) {
				onClick(mDiscoverView);
			}
		}else if (type == NavType.FOUR) {
			if (mFourView != null) {
				onClick(mFourView);
			}
		}else if (type == NavType.THREE) {
			if (mThreeView != null) {
				onClick(mThreeView);
			}
		}else if (type == NavType.PERSON) {
			if (mPersonView != null) {
				onClick(mPersonView);
			}
		}
	}

	/**
	 * Last type recorded by onClick, or HOME if none was recorded.
	 */
	public NavType currentSelected(){
		return mCurrentType;
	}
	@Override
	public void onClick(View v) {
		// Selection changes even with no listener attached; mCurrentType and the callbacks below
		// change only when a listener exists.
		toggleSelected(v);
		LogUtil.i(tag, "v = " + v);
		if (mListener != null) {
			// Maps the clicked view's id to its NavType; a view with any other id changes the
			// selection only.
			switch (v.getId()) {
			case R.id.nav_home_ll:
				mCurrentType = NavType.HOME;
				mListener.onHomeClick(v);
				break;
			case R.id.nav_portrait_ll:
				mCurrentType = NavType.PORTRAIT;
				mListener.onPortraitClick(v);
				break;
			case R.id.nav_four_ll:
				mCurrentType = NavType.FOUR;
				mListener.onFourClick(v);
				break;
			case R.id.nav_three_ll:
				mCurrentType = NavType.THREE;
				mListener.onThreeClick(v);
				break;
			case R.id.nav_discover_ll:
				mCurrentType = NavType.DISCOVER;
				mListener.onDiscoverClick(v);
				break;
			case R.id.nav_persion_ll:
				mCurrentType = NavType.PERSON;
				mListener.onPersonClick(v);
				break;
			}
		}
	}

	/**
	 * One callback per tab, each given the tab view that was clicked.
	 */
	public interface OnItemClickListener {
		void onHomeClick(View v);

		void onPortraitClick(View v);

		void onDiscoverClick(View v);

		void onFourClick(View v);

		void onThreeClick(View v);

		void onPersonClick(View v);
	}

	/**
	 * One value per tab view; performClickNav maps each value to its view.
	 */
	public enum NavType{
		HOME,PORTRAIT,DISCOVER,FOUR,THREE,PERSON
	}
}
