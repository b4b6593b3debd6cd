/*
 * Shows a full-width progress dialog whose bar, message and percentage label are inflated into the
 * base window's wider content area. The constructor inflates the layout and then passes its third
 * argument to setProgressBarValue, so the views exist and hold a starting value before any setter
 * runs. Callers change the range with setProgressBarProgressMax and push updates through
 * setProgressBarValue, which rewrites both the label and the bar. Title, message and
 * positive-button calls go to the layout's own views, while negative, neutral, custom-content and
 * margin calls only log a warning and return this.
 */
package com.ixdetro.picasso.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

class ProgressDialog extends GeneralDialog{
	/**
	 * Kept as a field because the max and progress setters need the bar after construction.
	 */
	ProgressBar androideskProgressbar;
	public ProgressDialog(Context context, CharSequence content, int mProgressBarMx) {
		super(context);
		showProgressBarDialog(content, mProgressBarMx);
	}

	 private void showProgressBarDialog(CharSequence content, int mProgressBarMx) {
		LinearLayout customDialogLayout = (LinearLayout) window.findViewById(R.id.custom_dialog_alyout);
		// Forces the outer dialog layout to MATCH_PARENT width so the bar spans the window.
		customDialogLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.dialog_content_view_more_widther_layout);
		linearLayout.setVisibility(View.VISIBLE);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = layoutInflater.inflate(R.layout.customdialog_delete_progress, null);
		androideskProgressbar = (ProgressBar) contentView.findViewById(R.id.delete_progress_progressbar);
		TextView progressContentTextView = (TextView) contentView.findViewById(R.id.delete_progress_content);
		progressContentTextView.setText(content);
		linearLayout.addView(contentView);
		// mProgressBarMx arrives here as the starting progress value; the bar keeps whatever max
		// it already has until setProgressBarProgressMax is called.
		setProgressBarValue(mProgressBarMx);
	}

	 
	private Button setProgressBarCancelBn(boolean showButton) {
		Button button = (Button) window.findViewById(R.id.delete_progress_cancel);
		if(showButton){
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(mButtonHandler);
		}else{
			button.setVisibility(View.GONE);
		}
		return button;
	}

	/**
	 * Changing the max does not refresh the percentage label; call setProgressBarValue afterwards
	 * to bring it in line.
	 */
	public void setProgressBarProgressMax(int max){
		androideskProgressbar.setMax(max);
	}
	public void setProgressBarValue(int value){
		TextView progressValueTextView = (TextView) window.findViewById(R.id.delete_progress_value);
		// Divides in float and truncates on the cast: value 37 with max 200 gives 0.185 * 100 =
		// 18.5, shown as 18%.
		int mValue = (int) ((float)value/androideskProgressbar.getMax()*100);
		progressValueTextView.setText(mValue + "%");
		// The bar takes the raw value, which ProgressBar clamps to the range 0 to max.
		setProgressBarProgress(value);
	}
	private void setProgressBarProgress(int value){
		androideskProgressbar.setProgress(value);
	}
	
	private void setProgressBarContent(CharSequence content){
		TextView progressContentTextView = (TextView) window.findViewById(R.id.delete_progress_content);
		progressContentTextView.setText(content);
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
		setMessage(context.getString(contentResId));
		return this;
	}
	
	@Override
	public IGeneralMethod setMessage(CharSequence content) {
		setProgressBarContent(content);
		return this;
	}
	
	@Override
	public IGeneralMethod setPositiveButton(int textId) {
		setPositiveButton(context.getString(textId));
		return this;
	}
	
	@Override
	public IGeneralMethod setPositiveButton(CharSequence text) {
		// The layout's cancel button is stored in the inherited positiveButton field and wired to
		// mButtonHandler.
		positiveButton = setProgressBarCancelBn(true);
		positiveButton.setText(text);
		return this;
	}
	
	@Override
	public IGeneralMethod setNegativeButton(int textId) {
		// Not supported by this layout; it only logs and returns this.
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
