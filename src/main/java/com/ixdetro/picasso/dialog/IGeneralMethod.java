/*
 * Every setter for a title, message, content view, button label or button-bar margin returns an
 * IGeneralMethod, so those calls can be chained. The title, message and each button label come in
 * two forms, a string resource id or a CharSequence. The methods that take a Button, set a width
 * or selection, attach a listener or control the window return nothing.
 */
package com.ixdetro.picasso.dialog;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;

/**
 * What CustomAlertDialog asks of the dialog it wraps (GeneralDialog and its subclasses). Sizes are
 * in dip.
 */
interface IGeneralMethod {

	IGeneralMethod setTitle(int titleId);

	IGeneralMethod setTitle(CharSequence title);

	IGeneralMethod setMessage(int messageId);

	IGeneralMethod setMessage(CharSequence message);

	IGeneralMethod setContentView(View view, int left, int top, int right, int bottom);

	IGeneralMethod setPositiveButton(int textId);

	IGeneralMethod setPositiveButton(CharSequence text);

	IGeneralMethod setNegativeButton(int textId);

	IGeneralMethod setNegativeButton(CharSequence text);

	IGeneralMethod setNeutralButton(int textId);

	IGeneralMethod setNeutralButton(CharSequence text);

	IGeneralMethod setButtonParentViewMargin(int left, int top, int right, int bottom);

	/**
	 * Unlike the label overloads above, these take a Button view itself and return nothing, so
	 * they cannot sit inside a chain.
	 */
	void setPositiveButton(Button positiveButton);

	void setNegativeButton(Button negativeButton);

	void setNeutralButton(Button neutralButton);

	void setButtonWidth(int unitWith);

	void setPositiveButtonSelected(boolean selected);

	void setNegativeButtonSelected(boolean selected);

	void setNeutralButtonSelected(boolean selected);

	/**
	 * The getters give the Button views, so a caller can change a button beyond its label.
	 */
	Button getPositiveButton();

	Button getNegativeButton();

	Button getNeutralButton();

	void setButton(int whichButton, DialogInterface.OnClickListener listener, Message msg);

	void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener);

	void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener);

	void setCancelable(boolean cancelable);

	void setCanceledOnTouchOutside(boolean cancel);

	boolean isShowing();

	void dismiss();
}
