/*
 * Discover page built on the web fragment base, with a search field and a search button on top.
 * Tapping either one counts a discover_search event and opens SearchActivity instead of taking
 * input in place. Each resume reports the page visible through visibleHint.
 */
package com.ixdetro.picasso.view.nav;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.view.common.SearchActivity;
import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

public class NavDiscoverWebFragment extends NavWebFragment implements View.OnClickListener {
	private final static String TAG = NavDiscoverWebFragment.class.getSimpleName();


	public NavDiscoverWebFragment(){

	}
	/**
	 * The URL goes into the arguments under key_url, as in NavCPFragment.
	 */
	public static NavDiscoverWebFragment instanceFragment(String url){
		Bundle bundle = new Bundle();
		bundle.putString("key_url", url);
		NavDiscoverWebFragment webFragment = new NavDiscoverWebFragment();
		webFragment.setArguments(bundle);
		return webFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.nav_discover_fragment;
	}

	private EditText mSearh_et;
	private TextView mSearh_tv;
	@Override
	protected void initView(View v) {
		mSearh_et = (EditText) v.findViewById(R.id.search_et);
		mSearh_tv = (TextView) v.findViewById(R.id.search_tv);

		Drawable drawable = getActivity().getResources().getDrawable(R.drawable.search);
		// The search icon is drawn as a 32dp square; setBounds is needed because
		// setCompoundDrawables uses the drawable's bounds as they are set.
		int realImageSize = DeviceUtil.dip2px(getActivity(), 32);
		drawable.setBounds(0, 0, realImageSize, realImageSize);
		mSearh_et.setCompoundDrawables(drawable, null, null, null);

		mSearh_et.setOnClickListener(this);
		mSearh_tv.setOnClickListener(this);
		super.initView(v);
	}
	@Override
	public void onClick(View v) {
		PageAnaUtil.handleCount(v.getContext(), "discover_search");
		SearchActivity.launch(v.getContext());
	}
	@Override
	public void onResume() {
		super.onResume();
		visibleHint(true);
	}
}
