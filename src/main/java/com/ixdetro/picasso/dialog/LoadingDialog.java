/*
 * Builds a loading dialog on top of GeneralDialog by inflating a loading layout into the base
 * window's wider content area and showing a text message in it. The constructor inflates at once,
 * so the text view and cancel button exist before any setter runs. Title calls go to the base
 * class's setOtherTitle, message calls rewrite the loading text, and the positive button is mapped
 * onto the layout's single cancel button. Negative, neutral, custom-content and margin calls only
 * log a warning and return this, so fluent chains keep working.
 */
package com.ixdetro.picasso.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

class LoadingDialog extends GeneralDialog{

	public LoadingDialog(Context context, CharSequence content) {
		super(context);
		showLoadingDialog(content);
	}

	 private void showLoadingDialog(CharSequence content) {
		// Reveals the wider content container and appends the loading layout to it; each call
		// would add another copy, and this private method runs only from the constructor.
		LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.dialog_content_view_more_widther_layout);
		linearLayout.setVisibility(View.VISIBLE);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, layout parameters declared on the inflated root are not applied until
		// addView gives it a parent.
		View contentView = layoutInflater.inflate(R.layout.customdialog_loading, null);
		linearLayout.addView(contentView);
		setLoadingText(content);
	}
	 
	/**
	 * The cancel button lives inside the inflated loading layout; when shown, its clicks go to the
	 * inherited mButtonHandler, and it is returned so the caller can set its text.
	 */
	private Button setLoadingDialogCancelBn(boolean showButton) {
		Button button = (Button) window.findViewById(R.id.customdialog_loading_cancel);
		if(showButton){
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(mButtonHandler);
		}else{
			button.setVisibility(View.GONE);
		}
		return button;
	}
	
	private void setLoadingText(CharSequence content){
		TextView tvText = (TextView) window.findViewById(R.id.customdialog_loading_text);
		tvText.setText(content);
	}
	

	/**
	 * Resolves the string resource through context, then shares the CharSequence path.
	 */
	private void setLoadingText(int contentResId){
		setLoadingText(context.getString(contentResId));
	}

	@Override
	public GeneralDialog setTitle(int titleResId) {
		setTitle(context.getString(titleResId));
		return this;
	}
	
	@Override
	public IGeneralMethod setTitle(CharSequence title) {
		super.setOtherTitle(title);
		return this;
	}
	
	@Override
	public IGeneralMethod setMessage(int contentResId) {
		setLoadingText(contentResId);
		return this;
	}
	
	@Override
	public IGeneralMethod setMessage(CharSequence content) {
		setLoadingText(content);
		return this;
	}
	
	@Override
	public IGeneralMethod setPositiveButton(int textId) {
		setPositiveButton(context.getString(textId));
		return this;
	}
	
	@Override
	public IGeneralMethod setPositiveButton(CharSequence text) {
		// The layout's only button is stored in the inherited positiveButton field, so it stands
		// in for the positive button.
		positiveButton = setLoadingDialogCancelBn(true);
		positiveButton.setText(text);
		return this;
	}
	
	@Override
	public IGeneralMethod setNegativeButton(int textId) {
		// Not supported by this layout; it only logs and returns this so the chain continues.
		LogUtil.w(this, "setNegativeButton", "it don't support this way");
		return this;
	}
	
	@Override
	public IGeneralMethod setNegativeButton(CharSequence text) {
		LogUtil.w(this, "setNegativeButton", "it don't support this way");
		return this;
	}
	
	@Override
	public IGeneralMethod setNeutralButton(int textId) {
		LogUtil.w(this, "setNeutralButton", "it don't support this way");
		return this;
	}
	
	@Override
	public IGeneralMethod setNeutralButton(CharSequence text) {
		LogUtil.w(this, "setNeutralButton", "it don't support this way");
		return this;
	}
	
	@Override
	public IGeneralMethod setContentView(View view, int paddingLeft,
			int paddingTop, int paddingRight, int paddingBottom){
		LogUtil.w(this, "setContentView", "it don't support this way");
		return this;
	}
	
	@Override
	public IGeneralMethod setButtonParentViewMargin(int left, int top,
			int right, int bottom) {
		LogUtil.w(this, "setButtonParentViewMargin", "it don't support this way");
		return this;
	}
}
