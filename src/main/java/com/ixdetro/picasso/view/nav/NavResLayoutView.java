/*
 * Builds a four-entry resource panel for wallpaper, live wallpaper, screen locker and ringtone,
 * where each entry shows a 40dp icon above its text and opens ContentActivity with that resource
 * type's meta info. Binding happens in onFinishInflate, after the children exist, so initView
 * depends on the layout containing all four loading_* ids; a missing one makes findViewById return
 * null and the next call on it throws.
 */
package com.ixdetro.picasso.view.nav;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

public class NavResLayoutView extends LinearLayout{
	
	public NavResLayoutView(Context context) {
		super(context);
	}
	
	public NavResLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NavResLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	/**
	 * Public, so it can be called again; a repeated call sets the same icons and replaces each
	 * entry's listener, since setOnClickListener keeps only one listener per view.
	 */
	public void initView() {
		TextView wpTv = (TextView)findViewById(R.id.loading_wp_tv);
		TextView lwTv = (TextView)findViewById(R.id.loading_lw_tv);
		TextView slTv = (TextView)findViewById(R.id.loading_sl_tv);
		TextView rtTv = (TextView)findViewById(R.id.loading_rt_tv);
		NavResLayoutView.setIcon(wpTv, R.drawable.nav_res_wp);
		NavResLayoutView.setIcon(lwTv, R.drawable.nav_res_lw);
		NavResLayoutView.setIcon(slTv, R.drawable.nav_res_sl);
		NavResLayoutView.setIcon(rtTv, R.drawable.nav_res_rt);
		
		// Each listener opens the activity from the clicked view's context, so no reference to an
		// activity is held by this view.
		wpTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentActivity.launch(v.getContext(), WpBean.getMetaInfo());
			}
		});
		
		lwTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentActivity.launch(v.getContext(), LwBean.getMetaInfo());
			}
		});
		
		slTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentActivity.launch(v.getContext(), SlBean.getMetaInfo());
			}
		});
		
		rtTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentActivity.launch(v.getContext(), RtBean.getMetaInfo());
			}
		});
	}
	
	/**
	 * Bounds are set by hand because setCompoundDrawables draws with the drawable's current
	 * bounds, which are empty for a freshly loaded drawable; the icon becomes a 40dp square in
	 * pixels for the screen.
	 */
	private static void setIcon(TextView text, int drawableId) {
		Drawable drawable = text.getResources().getDrawable(drawableId);
		int iIconSize = (int)DeviceUtil.dip2px(text.getContext(), 40);
		drawable.setBounds(0, 0, iIconSize, iIconSize);
		text.setCompoundDrawables(null, drawable, null, null);
	}
}
