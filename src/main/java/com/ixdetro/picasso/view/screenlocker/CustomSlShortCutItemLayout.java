/*
 * Builds a shortcut row in code: an image pinned to the right, and white right-aligned text
 * filling the rest, both centered vertically. Sizes scale from the static imageWidth against a
 * 35dp reference. imageWidth must therefore be set before an instance is constructed. While it is
 * 0, the image, the text height, the margin and the padding all come out 0.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

public class CustomSlShortCutItemLayout extends RelativeLayout {
	
	public ImageView imageView;
	public TextView textView;
	private int originImageWidth;
	/**
	 * Shared by every instance and read only during construction, so changing it later does not
	 * resize rows already built.
	 */
	public static int imageWidth = 0;
	
	public CustomSlShortCutItemLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public CustomSlShortCutItemLayout(Context context) {
		super(context);
		initViews(context);
	}
	
	public CustomSlShortCutItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}


	private void initViews(Context context){
		// Reference size: each other dimension is a design value in the same units, multiplied by
		// imageWidth / originImageWidth.
		originImageWidth = DeviceUtil.dip2px(context, 35);
        imageView = new ImageView(context);
		LayoutParams imageViewLp = new LayoutParams(imageWidth, imageWidth);
		imageViewLp.addRule(ALIGN_PARENT_RIGHT, TRUE);
		imageViewLp.addRule(CENTER_VERTICAL, TRUE);
		imageView.setLayoutParams(imageViewLp);
		addView(imageView);
		
		textView = new TextView(context);
		// Text height is 50 units at the 35 reference. Example: at density 2, originImageWidth is
		// 70px, and with imageWidth 140px the height is 140 / 70 * 50 = 100px.
		LayoutParams textViewLp= new LayoutParams(LayoutParams.MATCH_PARENT, (int)(imageWidth * 1.0f / originImageWidth * 50));
		textViewLp.addRule(CENTER_VERTICAL, TRUE);
		textViewLp.addRule(ALIGN_PARENT_LEFT, TRUE);
		// Keeps the text clear of the image plus a scaled 10-unit gap; with the same numbers the
		// margin is 140 + 140 / 70 * 10 = 160px.
		textViewLp.rightMargin = imageWidth + (int)(imageWidth * 1.0f / originImageWidth * 10);
		textView.setLayoutParams(textViewLp);
		textView.setTextColor(CustomSlShortCutItemLayout.this.getResources().getColor(R.color.text_white));
		textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		textView.setTextSize(10.0f);
		addView(textView);
	}
	
	public LinearLayout.LayoutParams getRootLayoutParams(Context context){
		// Fixed at 200 x 70 dp for a LinearLayout parent, independent of imageWidth.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtil.dip2px(context, 200), DeviceUtil.dip2px(context, 70));
		return lp;
	}
    
	public int getRootLayoutPadding(Context context){
		// Scales 8dp by the same ratio: at density 2 with imageWidth 140, this gives 16 / 70 * 140
		// = 32px.
		int padding = (int)(DeviceUtil.dip2px(context, 8) * 1.0f / originImageWidth * imageWidth);
		return padding;
	}

}
