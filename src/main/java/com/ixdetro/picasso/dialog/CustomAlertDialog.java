/*
 * Builds one of several dialog types and hides it behind the IGeneralMethod interface. Builder
 * setters only record choices in an AlertParams object. show() creates a CustomAlertDialog, and
 * AlertParams.apply picks the concrete dialog type, stores it in the wrapper's dialog field, and
 * replays title, message, content view, buttons and selection onto it. After that, the wrapper's
 * methods forward to the wrapped object, and the type-specific ones cast it to the class they
 * need. The dialog field is assigned only in createDialog, so a wrapper made with the public
 * constructor alone has nothing to forward to.
 */
package com.ixdetro.picasso.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

import com.ixdetro.util.LogUtil;

public class CustomAlertDialog {
	private static final String tag = CustomAlertDialog.class.getSimpleName();
	/**
	 * Concrete dialog chosen by AlertParams.createDialog; it stays null until then, so every
	 * forwarding method below throws NullPointerException if called earlier.
	 */
	private IGeneralMethod dialog;

	public CustomAlertDialog() {
	}

	public CustomAlertDialog setTitle(int titleId) {
		dialog.setTitle(titleId);
		return this;
	}

	public CustomAlertDialog setTitle(CharSequence title) {
		dialog.setTitle(title);
		return this;
	}

	public CustomAlertDialog setMessage(int titleId) {
		dialog.setMessage(titleId);
		return this;
	}

	public CustomAlertDialog setMessage(CharSequence title) {
		dialog.setMessage(title);
		return this;
	}
	
	/**
	 * The cast requires the wrapped object to be a GeneralDialog instance, otherwise it throws
	 * ClassCastException; passing false changes nothing, since the GeneralDialog side acts only on
	 * true.
	 */
	public void setMessageScrollViewEable(boolean flag){
		((GeneralDialog) dialog).setMessageScrollViewEable(flag);
	}
	
	
	/**
	 * 设置中间内容View,左右各20dip,上下0
	 * 
	 * @param view
	 * @return
	 */
	public CustomAlertDialog setContentView(View view) {
		// Fixed dip padding, 20 left and right and 0 top and bottom; GeneralDialog converts these
		// to pixels and appends the view to its content layout.
		dialog.setContentView(view, 20, 0, 20, 0);
		return this;
	}
	
	/**
	 * 设置中间内容View(宽比较宽的),无内边距
	 * 
	 * @param view
	 * @return
	 */
	public CustomAlertDialog setContentViewMoreWidthContent(View view) {
		// Uses the same content layout as setContentView but with zero padding, so the view can
		// span the whole dialog width.
		dialog.setContentView(view,0, 0,0, 0);
		return this;
	}
	
	
	public CustomAlertDialog setPositiveButton(int textId) {
		// For a GeneralDialog, each call raises its shown-button count even when the same button
		// is set again, and that count drives the button-row layout.
		dialog.setPositiveButton(textId);
		return this;
	}

	public CustomAlertDialog setPositiveButton(CharSequence textId) {
		dialog.setPositiveButton(textId);
		return this;
	}

	public CustomAlertDialog setNegativeButton(int textId) {
		dialog.setNegativeButton(textId);
		return this;
	}

	public CustomAlertDialog setNegativeButton(CharSequence textId) {
		dialog.setNegativeButton(textId);
		return this;
	}

	public CustomAlertDialog setNeutralButton(CharSequence title) {
		dialog.setNeutralButton(title);
		return this;
	}
	
	public CustomAlertDialog setPositiveButtonSelected(boolean isSelected) {
		// Only changes selection state; a GeneralDialog logs an error instead of failing when this
		// button was never looked up.
		dialog.setPositiveButtonSelected(isSelected);
		return this;
	}

	public CustomAlertDialog setNegativeButtonSelected(boolean isSelected) {
		dialog.setNegativeButtonSelected(isSelected);
		return this;
	}
	
	public CustomAlertDialog setNeutralButtonSelected(boolean isSelected) {
		dialog.setNeutralButtonSelected(isSelected);
		return this;
	}
	/**
	 * Requires a ProgressDialog, i.e. built with setIsProgressDialog(true) or setProgress and with
	 * no choice list or loading flag, because those take priority in createDialog.
	 */
	public void setProgressBarProgress(int value){
		((ProgressDialog) dialog).setProgressBarValue(value);
	}
	public void setProgressBarMAX(int progressMAX){
		((ProgressDialog) dialog).setProgressBarProgressMax(progressMAX);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	private void setProgressBarValue(Integer value) {
		setProgressBarProgress(value);
	}

	public Integer getFlag() {
		// Valid only when the builder used setSingleChoiceItems without setMultiChoiceItems; any
		// other wrapped type makes the cast throw.
		return ((SingleChoiceDialog) dialog).getFlag();
	}
	
	public void setPositiveButton(Button positiveButton) {
		// Replaces only the stored reference; later text, width or selection calls on the wrapped
		// dialog act on the Button passed here.
		dialog.setPositiveButton(positiveButton);
	}
	

	public void setNegativeButton(Button negativeButton) {
		dialog.setNegativeButton(negativeButton);
	}

	public void setNeutralButton(Button nuetralButton) {
		dialog.setNeutralButton(nuetralButton);
	}
	
	public Button getPositiveButton(){
		// For a GeneralDialog this is null until a positive button text was set, because the
		// Button is looked up only at that point.
		return dialog.getPositiveButton();
	}
	
	public Button getNegativeButton(){
		return dialog.getNegativeButton();
	}
	
	public Button getNeutralButton(){
		return dialog.getNeutralButton();
	}

	public boolean[] getIsCheckeds() {
		// Valid only for dialogs built with setMultiChoiceItems, which always wins the type choice
		// in createDialog.
		return ((MultiChoiceDialog) dialog).getIsCheckeds();
	}

	/**
	 * 
	 * @param whitchButton
	 *            Which button to set the listener on Can be one of
	 *            {@link DialogInterface#BUTTON_POSITIVE}, {@link DialogInterface#BUTTON_NEGATIVE}
	 *            , or {@link DialogInterface#BUTTON_NEUTRAL}
	 */
	private void setButton(int whitchButton,
			DialogInterface.OnClickListener listeners, Message msg) {
		// AlertParams.apply calls this just before setting each button's text, to register the
		// listener for BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, and it always passes a
		// null Message.
		dialog.setButton(whitchButton, listeners, msg);
	}

	/**
	 * 
	 * @param width
	 *            dip
	 */
	private void setButtonWidth(int width) {
		// For a GeneralDialog, both the positive and negative Buttons must already be looked up,
		// which apply guarantees only when both texts were set.
		dialog.setButtonWidth(width);
	}

	private void setMarginWithButtonParentView(int marginLeft,int marginTop,int marginRight,int marginBottom) {
		// Margins are in dip; apply calls this only when the builder's margin flag is set.
		dialog.setButtonParentViewMargin(marginLeft, marginTop, marginRight, marginBottom);
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		dialog.setOnKeyListener(onKeyListener);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setOnCancelListener(
			DialogInterface.OnCancelListener onCancelListener) {
		dialog.setOnCancelListener(onCancelListener);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public static class Builder {
		/**
		 * Setters only write fields here, and nothing is read until show(); when two setters write
		 * the same field the later one wins, e.g. setView followed by setViewInWidtherSpeace keeps
		 * the second view and the wider flag.
		 */
		private final AlertParams P;

		public Builder(Context context) {
			P = new AlertParams(context);
		}

		public Builder setIsLoadingDialog(boolean loadingDialog) {
			// When both this and the progress flag are true, createDialog builds the loading
			// dialog.
			P.isLoadingDialog = loadingDialog;
			return this;
		}
		
		public Builder setIsProgressDialog(boolean loadingDialog) {
			P.isProgressDialog = loadingDialog;
			return this;
		}
		
		public Builder setProgressValue(int progressValue) {
			P.progressValue = progressValue;
			return this;
		}
		public Builder setProgress(CharSequence message,int progressValue) {
			P.mMessage = message;
			P.progressValue = progressValue;
			// Setting this flag alone selects ProgressDialog unless a choice list or the loading
			// flag is also set; the message becomes the progress dialog's text.
			P.isProgressDialog = true;
			return this;
		}
		public Builder setTitle(int titleId) {
			// The resource is resolved right away with the builder's Context, so later resource
			// changes don't affect it.
			P.mTitle = P.mContext.getText(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			P.mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			P.mMessage = P.mContext.getText(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			P.mMessage = message;
			return this;
		}
		
		public Builder setMessageScrollViewEnable(boolean scrollViewEnable) {
			P.messageScrollViewEnable = scrollViewEnable;
			return this;
		}

		/**
		 * 设置按钮区域buttonParentView的Margin
		 */
		public Builder setMarginWithButtonParentView(int marginLeft,int marginTop,int marginRight,int marginBottom) {
			// A separate flag is needed because all-zero margins are a valid request and cannot
			// mark "unset".
			P.changeButtonParentViewMargin = true;
			P.buttonParentViewMarginLeft = marginLeft;
			P.buttonParentViewMarginTop = marginTop;
			P.buttonParentViewMarginRight = marginRight;
			P.buttonParentViewMarginBottom = marginBottom;
			return this;
		}

		/**
		 * int dip
		 * 
		 * @param width
		 * @return
		 */
		public Builder setButtonWidth(int width) {
			// The default -1 means unset; apply applies it only to the positive and negative
			// buttons.
			P.buttonWidth = width;
			return this;
		}

		public Builder setPositiveButton(int textId,
				DialogInterface.OnClickListener listener) {
			P.mPositiveButtonText = P.mContext.getText(textId);
			P.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			P.mPositiveButtonText = text;
			P.mPositiveButtonListener = listener;
			return this;
		}
		
		public Builder setPositiveButtonSelected(boolean mPositiveButtonSelected) {
			P.mPositiveButtonSelected = mPositiveButtonSelected;
			return this;
		}

		public Builder setNegativeButton(int textId,
				DialogInterface.OnClickListener listener) {
			P.mNegativeButtonText = P.mContext.getText(textId);
			P.mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			P.mNegativeButtonText = text;
			P.mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButtonSelected(
				boolean mNegativeButtonSelected) {
			P.mNegativebuttonSelected = mNegativeButtonSelected;
			return this;
		}

		public Builder setNeutralButton(int textId,
				DialogInterface.OnClickListener listener) {
			P.mNeutralButtonText = P.mContext.getText(textId);
			P.mNeutralButtonListener = listener;
			return this;
		}

		public Builder setNeutralButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			P.mNeutralButtonText = text;
			P.mNeutralButtonListener = listener;
			return this;
		}
		
		public Builder setNeutralButtonSelected(
				boolean mNeutralButtonSelected) {
			P.mNeutralButtonSelected = mNeutralButtonSelected;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			P.mCancelable = cancelable;
			return this;
		}

		public Builder setCancelWithTouchOutside(boolean cancel) {
			P.mCancelWithTouchOutside = cancel;
			return this;
		}

		public Builder setOnKeyListener(
				DialogInterface.OnKeyListener onKeyListener) {
			P.mOnKeyListener = onKeyListener;
			return this;
		}

		public Builder setAdapter(ListAdapter adapter,
				DialogInterface.OnClickListener listener) {
			P.mAdapter = adapter;
			P.mOnClickListener = listener;
			return this;
		}

		public Builder setMultiChoiceItems(CharSequence[] items,
				boolean[] check, int dialogHeight) {
			// Selecting multi-choice outranks every other dialog type in createDialog;
			// dialogHeight is passed through unchanged.
			P.mItems = items;
			P.mCheckedItems = check;
			P.mIsMultiChoice = true;
			P.dialogHeight = dialogHeight;
			return this;
		}
		
		public Builder setSingleChoiceItems(CharSequence[] items, int checked) {
			// dialogHeight is left as it was, normally -1, which makes createDialog use the
			// two-argument SingleChoiceDialog call.
			P.mItems = items;
			P.mCheckedItem = checked;
			P.mIsSingleChoice = true;
			return this;
		}
		
		public Builder setSingleChoiceItems(CharSequence[] items,
				int checked, int dialogHeight) {
			P.mItems = items;
			P.mCheckedItem = checked;
			P.mIsSingleChoice = true;
			P.dialogHeight = dialogHeight;
			return this;
		}

		public Builder setView(View view) {
			P.mView = view;
			// false makes apply use setContentView, which pads the view by 20dip on each side.
			P.mContentViewMoreWidther = false;
			return this;
		}

		public View getView() {
			return P.mView;
		}

		public Builder setViewInWidtherSpeace(View view) {
			P.mView = view;
			P.mContentViewMoreWidther = true;
			return this;
		}

		public CustomAlertDialog show() {

			final CustomAlertDialog dialog = new CustomAlertDialog();
			// apply already sets cancelable; the cancel listener, touch-outside flag and key
			// listener are applied here through the wrapper once the concrete dialog exists.
			P.apply(dialog);
			dialog.setCancelable(P.mCancelable);
			// No Builder setter writes mOnCancelListener, so this forwards whatever P holds, null
			// by default.
			dialog.setOnCancelListener(P.mOnCancelListener);
			dialog.setCanceledOnTouchOutside(P.mCancelWithTouchOutside);
			// The key listener is skipped when unset, unlike the cancel listener, which is always
			// forwarded.
			if (P.mOnKeyListener != null) {
				dialog.setOnKeyListener(P.mOnKeyListener);
			}
			return dialog;
		}
	}

	/**
	 * Dialog的参数类，保存布局配置（title、msg内容等）和点击响应事件。<br>
	 * apply(...)方法根据这些参数创建对应的对话框，并将参数赋予给CustomAlertDialog实例。
	 */
	public static class AlertParams {
		public final Context mContext;
		public final LayoutInflater mInflater;
		public int progressValue;
		public CharSequence mTitle;
		public CharSequence mMessage;
		public View mView;
		public boolean isProgressDialog;
		public boolean isLoadingDialog;

		// true: the content view is added without side padding
		public boolean mContentViewMoreWidther = false;
		/**
		 * Kept at -1 when setSingleChoiceItems is never called.
		 */
		public int mCheckedItem = -1;

		public boolean mCancelWithTouchOutside;

		public boolean messageScrollViewEnable;
		/**
		 * -1 marks unset for both fields; apply and createDialog test for exactly -1.
		 */
		public int buttonWidth = -1;
		public int dialogHeight = -1;
		
		public boolean changeButtonParentViewMargin = false;
		public int buttonParentViewMarginLeft;
		public int buttonParentViewMarginTop;
		public int buttonParentViewMarginRight;
		public int buttonParentViewMarginBottom;

		public CharSequence mPositiveButtonText;
		public DialogInterface.OnClickListener mPositiveButtonListener;
		
		public boolean mPositiveButtonSelected;
		
		public CharSequence mNegativeButtonText;
		public DialogInterface.OnClickListener mNegativeButtonListener;
		
		public boolean mNegativebuttonSelected;
		
		public CharSequence mNeutralButtonText;
		public DialogInterface.OnClickListener mNeutralButtonListener;
		
		public boolean mNeutralButtonSelected;
		
		public DialogInterface.OnCancelListener mOnCancelListener;
		public DialogInterface.OnKeyListener mOnKeyListener;
		public CharSequence[] mItems;
		public ListAdapter mAdapter;
		public DialogInterface.OnClickListener mOnClickListener;
		public boolean mIsSingleChoice;
		public boolean mIsMultiChoice;
		public boolean[] mCheckedItems;
		public boolean mCancelable;

		public AlertParams(Context context) {
			mContext = context;
			// Dialogs are cancelable unless setCancelable(false) is called.
			mCancelable = true;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Priority is multi-choice, then single-choice, then loading, then progress, else
		 * GeneralDialog; e.g. setProgress plus setIsLoadingDialog(true) gives a LoadingDialog with
		 * the same message. Returns the same wrapper instance it was given.
		 */
		public CustomAlertDialog createDialog(CustomAlertDialog dialog) {
			// 多选对话框
			if (mIsMultiChoice) {
				MultiChoiceDialog multiChoiceDialog = new MultiChoiceDialog(
						mContext);
				multiChoiceDialog.setMultiChoiceItems(mItems, mCheckedItems,
						dialogHeight);
				dialog.dialog = multiChoiceDialog;
			} else if (mIsSingleChoice) {
				// 单选选择框
				SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(
						mContext);
				// A height set through either choice setter picks the three-argument overload.
				if (dialogHeight != -1) {
					singleChoiceDialog.setSingleChoiceItems(mItems,
							mCheckedItem, dialogHeight);
				} else {
					singleChoiceDialog.setSingleChoiceItems(mItems,
							mCheckedItem);
				}
				dialog.dialog = singleChoiceDialog;
			} else if (isLoadingDialog) {
				LoadingDialog loadingDialog = new LoadingDialog(mContext,
						mMessage);
				dialog.dialog = loadingDialog;
			}else if (isProgressDialog) {
				ProgressDialog progressDialog = new ProgressDialog(mContext,mMessage,progressValue);
				dialog.dialog = progressDialog;
			} else {
				dialog.dialog = new GeneralDialog(mContext);
			}

			return dialog;
		}

		/**
		 * The concrete dialog must exist before anything is replayed. Each button's listener is
		 * registered before its text. Buttons are applied positive, negative, then neutral, so a
		 * GeneralDialog's count reaches 3 on the neutral call, when all three Button fields are
		 * available for the equal-width layout.
		 */
		public void apply(CustomAlertDialog dialog) {
			CustomAlertDialog dia = createDialog(dialog);
			if (mTitle != null) {
				dia.setTitle(mTitle);
			}
			if (mMessage != null) {
				dia.setMessage(mMessage);
			}
			dia.setCancelable(mCancelable);
			if (messageScrollViewEnable) {
				dia.setMessageScrollViewEable(true);
			}
			
			if (mView != null) {
				if (mContentViewMoreWidther) {
					dia.setContentViewMoreWidthContent(mView);
				}else{
					dia.setContentView(mView);
				}
			}
			
			if (changeButtonParentViewMargin) {
				dia.setMarginWithButtonParentView(buttonParentViewMarginLeft, buttonParentViewMarginTop, buttonParentViewMarginRight, buttonParentViewMarginBottom);
			}
			
			if (mPositiveButtonText != null) {
				dia.setButton(DialogInterface.BUTTON_POSITIVE,mPositiveButtonListener, null);
				dia.setPositiveButton(mPositiveButtonText);
			}
			if (mNegativeButtonText != null) {
				dia.setButton(DialogInterface.BUTTON_NEGATIVE,mNegativeButtonListener, null);
				dia.setNegativeButton(mNegativeButtonText);
			}
			if (mNeutralButtonText != null) {
				dia.setButton(DialogInterface.BUTTON_NEUTRAL,mNeutralButtonListener, null);
				dia.setNeutralButton(mNeutralButtonText);
			}
			// This runs after the button texts so the width lands on Buttons that were already
			// looked up.
			if (buttonWidth != -1) {
				dia.setButtonWidth(buttonWidth);
				LogUtil.i(this, "apply","only set PositiveButton and NegativeButton width");
			}
			
			// Called for all three buttons even when unset; for a GeneralDialog an unset one just
			// produces an error log.
			dia.setPositiveButtonSelected(mPositiveButtonSelected);
			dia.setNeutralButtonSelected(mNeutralButtonSelected);
			dia.setNegativeButtonSelected(mNegativebuttonSelected);
		}
	}
}
