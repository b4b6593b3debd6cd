/*
 * Draws one category cell in the chooser grid: a selection icon and the category's name. The child
 * views are looked up in onFinishInflate, so the cell must be inflated from a layout with
 * selected_iv and cate_name_tv before update is called. update copies the bean's isSeleted flag
 * onto the selected state of both child views, which lets state-based drawables and text colors
 * show the choice, and sets the name text.
 */
package com.ixdetro.picasso.view.composer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ij.tuwwu.R;

public class CPCateView extends RelativeLayout {
	private ImageView mSelectedIv;
	private TextView mCateNameTv;
	private CategoryBean mItem;
	public CPCateView(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
	}

	public CPCateView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	public CPCateView(Context context){
		super(context);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CPCateView(
	        Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
	    super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	private void initView() {
		mSelectedIv = (ImageView) findViewById(R.id.selected_iv);
		mCateNameTv = (TextView) findViewById(R.id.cate_name_tv);
	}
	
	public void update(CategoryBean bean) {
		mItem = bean;
		mSelectedIv.setSelected(mItem.isSeleted);
		mCateNameTv.setSelected(mItem.isSeleted);
		// Joining with "" turns a null name into the text "null" instead of throwing.
		mCateNameTv.setText("" + mItem.name);
	}

 
}
