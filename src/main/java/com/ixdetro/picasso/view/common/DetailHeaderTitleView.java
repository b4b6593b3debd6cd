/*
 * Shows an item's name and a size label in one header row; both text views are looked up once
 * inflation finishes, and the setters need them to exist.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ij.tuwwu.R;

public class DetailHeaderTitleView extends RelativeLayout {

	private final String tag = DetailHeaderTitleView.class.getSimpleName();
	
	private TextView mName;
	private TextView mSize;
	
	public DetailHeaderTitleView(Context context) {
		super(context);
	}

	public DetailHeaderTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailHeaderTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		mName = (TextView)findViewById(R.id.detail_header_desc_title_name_tv);
		mSize = (TextView)findViewById(R.id.detail_header_desc_title_size_tv);
	}
	
	/**
	 * A null or empty name leaves the previous name in place. The size is always written, so a
	 * null size shows as the text "null"; display only switches its visibility between VISIBLE and
	 * GONE.
	 */
	public void updata(String name, boolean display, String size) {
		if(!TextUtils.isEmpty(name)) {
			mName.setText(""+name);
		}
		if(display) {
		    mSize.setVisibility(VISIBLE);
		} else {
		    mSize.setVisibility(GONE);
		}
		mSize.setText(""+size);
	}
	
	public void setNameTextColor(int color) {
		mName.setTextColor(color);
	}
	
	public void setNameTextSize(float size) {
		mName.setTextSize(size);
	}
}
