package com.ixdetro.picasso.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.ij.tuwwu.R;

/**
 * Shows an AlertDialog at once whose window holds the custom dialog layout (title, message,
 * content area, button bar). Subclasses fill the parts they use through window.findViewById.
 */
abstract class AbstractDialog {

	protected Context context;
	/**
	 * The dialog shown. Set in the constructor, before subclass fields are initialised.
	 */
	protected AlertDialog ad;
	/**
	 * The window of ad, holding the custom layout.
	 */
	protected Window window;

	public AbstractDialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// The window gets its content only once the dialog is shown.
		ad.show();
		window = ad.getWindow();
		window.setContentView(R.layout.customdialog);
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		ad.setOnKeyListener(onKeyListener);
	}

	public void setCancelable(boolean cancelable) {
		ad.setCancelable(cancelable);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		ad.setCanceledOnTouchOutside(cancel);
	}

	public boolean isShowing() {
		return ad.isShowing();
	}

	public void dismiss() {
		ad.dismiss();
	}
}
