/*
 * Implements the standard text dialog. Each setter finds a view by id in the window inherited from
 * AbstractDialogMessageSend, fills or reveals it, and uses DeviceUtil to turn dip values into
 * pixels. Buttons are looked up lazily in getButton when their text is set. The showButtonCount
 * field, raised on every button-text call, decides the alignment and widths of the button row. The
 * selection setters and setButtonWidth depend on those lookups, which is why AlertParams calls
 * them after the button texts.
 */
package com.ixdetro.picasso.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

class GeneralDialog extends AbstractDialogMessageSend implements
		IGeneralMethod {

	private DialogInterface.OnCancelListener onCancelListener;
	/**
	 * Number of button-text calls so far, never reset; setting positive, negative and neutral once
	 * each makes it go 1, 2, 3.
	 */
	private int showButtonCount = 0;

	public GeneralDialog(Context context) {
		super(context);
	}

	@Override
	public void setOnCancelListener(
			DialogInterface.OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
		// The listener is kept in the field and also handed on immediately.
		this.ad.setOnCancelListener(this.onCancelListener);
	};

	@Override
	public GeneralDialog setTitle(int titleId) {
		// Resolves the string id here and delegates to the CharSequence overload, so the blank
		// check still applies.
		setTitle(context.getString(titleId));
		return this;
	}

	@Override
	public IGeneralMethod setTitle(CharSequence title) {
		LinearLayout titleLayout = (LinearLayout) this.window
				.findViewById(R.id.custom_dialog_title_linear);
		// A null title throws here; a whitespace-only title such as "  " trims to empty and skips
		// the update, so the title row stays as it was.
		if (!title.toString().trim().equalsIgnoreCase("")) {
			titleLayout.setVisibility(View.VISIBLE);
			TextView titletTextView = (TextView) this.window
					.findViewById(R.id.id_dialog_title);
			titletTextView.setText(title);
		}
		return this;
	}

	/**
	 * Writes into id_dialog_content, the same TextView that setMessage uses, so whichever of the
	 * two runs last decides the shown text.
	 */
	public GeneralDialog setOtherTitle(CharSequence TitleString) {
		if (!TitleString.toString().trim().equalsIgnoreCase("")) {
			TextView titleTextView = (TextView) this.window
					.findViewById(R.id.id_dialog_content);
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(TitleString);
			titleTextView.setMaxHeight(DeviceUtil
					.dip2px(context, 200));
		}
		return this;
	}

	@Override
	public IGeneralMethod setMessage(int messageId) {
		setMessage(context.getString(messageId));
		return this;
	}

	/**
	 * 主题内容
	 * 
	 * @param message
	 * @return
	 */
	@Override
	public IGeneralMethod setMessage(CharSequence message) {
		if (!message.toString().trim().equalsIgnoreCase("")) {
			TextView contentTextView = (TextView) this.window
					.findViewById(R.id.id_dialog_content);
			contentTextView.setVisibility(View.VISIBLE);
			contentTextView.setText(message);
			// Caps the text at 200dip; setMessageScrollViewEable can later replace the size and
			// make the text scroll.
			contentTextView.setMaxHeight(DeviceUtil
					.dip2px(context, 200));
		}
		return this;
	}

	@Override
	public IGeneralMethod setPositiveButton(int textId) {
		setPositiveButton(context.getString(textId));
		return this;
	}

	@Override
	public IGeneralMethod setPositiveButton(CharSequence text) {
		// getButton both reveals the button row and stores the Button field that setButton uses
		// next.
		getButton(ButtonType.PositiveButton);
		showButtonCount++;
		setButton(text, positiveButton, showButtonCount);
		return this;
	}

	@Override
	public IGeneralMethod setNegativeButton(int textId) {
		setNegativeButton(context.getString(textId));
		return this;
	}

	@Override
	public IGeneralMethod setNegativeButton(CharSequence text) {
		getButton(ButtonType.NegativeButton);
		showButtonCount++;
		setButton(text, negativeButton, showButtonCount);
		return this;
	}

	@Override
	public IGeneralMethod setNeutralButton(int textId) {
		setNeutralButton(context.getString(textId));
		return this;
	}

	@Override
	public IGeneralMethod setNeutralButton(CharSequence text) {
		getButton(ButtonType.NeutralButton);
		showButtonCount++;
		setButton(text, neutralButton, showButtonCount);
		return this;
	}

	/**
	 * 设置中间内容View,单位为dip
	 * 
	 * @param view
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @return
	 */
	public IGeneralMethod setContentView(View view,int left, int top,
			int right, int bottom) {
		// Both content-width variants share this container; each call appends, so calling twice
		// shows both views.
		LinearLayout layout = (LinearLayout) this.window
				.findViewById(R.id.dialog_content_view_more_widther_layout);
		layout.setPadding(DeviceUtil.dip2px(context, left),
				DeviceUtil.dip2px(context, top),
				DeviceUtil.dip2px(context, right),
				DeviceUtil.dip2px(context, bottom));
		layout.setVisibility(View.VISIBLE);
		layout.addView(view);
		return this;
	}

	public void setMessageScrollViewEable(boolean MessageScrollViewEable) {
		if (MessageScrollViewEable) {
			TextView contentView = (TextView) this.window
					.findViewById(R.id.id_dialog_content);
			if (contentView != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DeviceUtil.getDisplayMetrics(this.context).heightPixels * 2 / 5);
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				// Converts 20dip to pixels, rounding to the nearest; e.g. density 3 gives
				// (int)60.5 = 60.
				int px = (int) (20 * dm.density + 0.5f);
				params.leftMargin = px;
				params.rightMargin = px;
				contentView.setLayoutParams(params);
				// TextView.setTextSize with a bare float uses sp units.
				contentView.setTextSize(15);
				contentView.setMovementMethod(ScrollingMovementMethod
						.getInstance());
			}
		}
	}

	/**
	 * 设置按钮区域buttonParentView的Margin,单位为dip
	 */
	@Override
	public IGeneralMethod setButtonParentViewMargin(int left,
			int top, int right, int bottom) {
		RelativeLayout relativeLayout = (RelativeLayout) this.window
				.findViewById(R.id.dialog_button_layout);
		// Replaces the row's layout params with full width, wrap-content height and the converted
		// margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(DeviceUtil.dip2px(context, left),
				DeviceUtil.dip2px(context, top),
				DeviceUtil.dip2px(context, right),
				DeviceUtil.dip2px(context, bottom));
		relativeLayout.setLayoutParams(lp);

		return this;
	}

	/**
	 * Reveals the whole button row, not just one button, then caches the Button for the type; any
	 * type other than positive or negative is treated as neutral.
	 */
	private Button getButton(ButtonType buttonType) {

		// Display dialog button layout
		RelativeLayout relativeLayout = (RelativeLayout) this.window
				.findViewById(R.id.dialog_button_layout);
		relativeLayout.setVisibility(View.VISIBLE);

		if (buttonType == ButtonType.PositiveButton) {
			this.positiveButton = (Button) this.window
					.findViewById(R.id.id_dialog_commit);
			return this.positiveButton;
		} else if (buttonType == ButtonType.NegativeButton) {
			this.negativeButton = (Button) this.window
					.findViewById(R.id.id_dialog_cancel);
			return this.negativeButton;
		} else {
			this.neutralButton = (Button) this.window
					.findViewById(R.id.id_dialog_mid);
			return this.neutralButton;
		}
	}

	private void setButton(CharSequence buttonText, Button button,
			int showButtonCount) {

		// Visibility and the click handler are set even for blank text; only non-blank text
		// updates the label and the row layout.
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(mButtonHandler);
		if (!buttonText.toString().trim().equalsIgnoreCase("")) {
			button.setText(buttonText);

			RelativeLayout relativeLayout = (RelativeLayout) this.window
					.findViewById(R.id.dialog_button_layout);
			// A count of 2 left-aligns the row, 3 also splits the width, and 1 or more than 3
			// centres it.
			if (showButtonCount == 2) {
				relativeLayout.setGravity(Gravity.LEFT);
			} else if (showButtonCount == 3) {
				relativeLayout.setGravity(Gravity.LEFT);
				LinearLayout layout = (LinearLayout) this.window
						.findViewById(R.id.custom_dialog_alyout);
				// 这里是两边的各20的间距，所以减去
				int paddingPX = DeviceUtil.dip2px(context, 20);
				// Reads the outer layout's params width as pixels; e.g. 600 with 20dip = 40px
				// gives 600 - 80 = 520, and each button then gets (int)(520 / 3.0) = 173.
				int reWidth = (int) (layout.getLayoutParams().width
						- paddingPX - paddingPX);

				// All three Button fields must be set by now, which holds when the other two
				// buttons were looked up before this third call.
				this.neutralButton.getLayoutParams().width = (int) (reWidth / 3.0);
				this.negativeButton.getLayoutParams().width = (int) (reWidth / 3.0);
				this.positiveButton.getLayoutParams().width = (int) (reWidth / 3.0);

			} else {
				relativeLayout.setGravity(Gravity.CENTER);
			}
		}
	}

	@Override
	public void setNegativeButton(Button negativeButton) {
		this.negativeButton = negativeButton;
	}

	/**
	 * 按钮宽度,单位为dip
	 * 
	 * @param unitWith
	 */
	@Override
	public void setButtonWidth(int unitWith) {
		// Both the positive and negative Buttons must already be looked up; the neutral button
		// keeps its width.
		this.positiveButton.getLayoutParams().width = DeviceUtil.dip2px(
				context, unitWith);
		this.negativeButton.getLayoutParams().width = DeviceUtil.dip2px(
				context, unitWith);
	}

	@Override
	public void setPositiveButton(Button positiveButton) {
		this.positiveButton = positiveButton;
	}

	@Override
	public void setNeutralButton(Button neutralButton) {
		this.neutralButton = neutralButton;
	}

	@Override
	public void setNegativeButtonSelected(boolean negativebuttonSelected) {
		// The field is null when no negative text was set, so the error is logged instead of
		// throwing.
		if (negativeButton != null) {
			this.negativeButton.setSelected(negativebuttonSelected);

		} else {
			LogUtil.e(this, "negative button is null");
		}

	}

	@Override
	public void setPositiveButtonSelected(boolean mPositiveButtonSelected) {
		if (positiveButton != null) {
			this.positiveButton.setSelected(mPositiveButtonSelected);
		} else {
			LogUtil.e(this, "positive button is null");
		}
	}

	@Override
	public void setNeutralButtonSelected(boolean mNeutralButtonSelected) {
		if (neutralButton != null) {
			this.neutralButton.setSelected(mNeutralButtonSelected);
		} else {
			LogUtil.e(this, "neutral button is null");
		}

	}

	@Override
	public Button getPositiveButton() {
		return positiveButton;
	}

	@Override
	public Button getNegativeButton() {
		return negativeButton;
	}

	@Override
	public Button getNeutralButton() {
		return neutralButton;
	}
	
	@Override
	public void setButton(int whichButton,
			DialogInterface.OnClickListener listener, Message msg) {
		super.setButton(whichButton, listener, msg);

	}
	
}
