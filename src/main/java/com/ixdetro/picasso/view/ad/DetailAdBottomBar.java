/*
 * Acts as the bottom action bar for an ad detail item. After inflation it finds the favourite, two
 * set buttons and a download button, and sends all their clicks to one handler that only logs.
 * setItem stores the item and calls updateData, which is empty. updateFav writes the favourite
 * state into the item and refreshes the favourite button.
 */
package com.ixdetro.picasso.view.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.view.common.FavImageButton;
import com.ixdetro.picasso.view.common.FavUpdateListener;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class DetailAdBottomBar extends LinearLayout implements View.OnClickListener, FavUpdateListener {
	public DetailAdBottomBar(Context context) {
		super(context);
	}

	public DetailAdBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public DetailAdBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private DetailAdBean mItem;

	private FavImageButton mFav;
	private Button mSetWP;
	private Button mSetLw;
	private ImageButton mDown;

	/**
	 * The child views exist only after inflation finishes, so the lookups happen here rather than
	 * in the constructors.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	public void setItem(DetailAdBean item) {
		mItem = item;
		updateData();
	}

	private void initView() {
		mFav = (FavImageButton) findViewById(R.id.fav_btn);
		mSetWP = (Button) findViewById(R.id.set_wp_btn);
		mSetLw = (Button) findViewById(R.id.set_sl_btn);
		mDown = (ImageButton) findViewById(R.id.down_btn);

		mFav.setOnClickListener(this);
		mSetWP.setOnClickListener(this);
		mSetLw.setOnClickListener(this);
		mDown.setOnClickListener(this);
	}

	private void updateData() {
	}

	@Override
	public void onClick(View v) {
		// A click from any of the four buttons only writes a log line.
		LogUtil.i("DetailAdBottomBar", "onclick");
	}

	@Override
	public void updateFav(boolean isFav) {
		// setItem must have been called first, because the item is written directly.
		mItem.isFav = isFav;
		mFav.updateFavUI(isFav);
	}

}
