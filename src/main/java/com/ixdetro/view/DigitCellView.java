/*
 * A TextView cell holding one digit from 0 to 9, or none as -1, shown either as text or, when text
 * is hidden, by flipping a TransitionDrawable background. setTextVisible picks the mode, and
 * setBackground applies it by swapping the background resource and re-reading it through initView.
 * setValue and clearValue then show or hide the digit in the current mode. mTransitionStarted
 * records whether the background was flipped, so clearValue reverses only a transition that was
 * started.
 */
package com.ixdetro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ij.tuwwu.R;

public class DigitCellView extends TextView {

    public DigitCellView(Context context) {
        super(context);
        initView();
    }

    public DigitCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DigitCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Cached background; initView refreshes it after each resource change, otherwise it would
     * still point at the old drawable.
     */
    private Drawable mBackground = null;
    private boolean mTransitionStarted = false;
    private int mValue = -1;
    private boolean mTextVisible = false;

    private void initView() {
        mBackground = getBackground();
        setTextColor(getResources().getColor(R.color.BLACK));
    }

    public void setTextVisible(boolean aFlag) {
        mTextVisible = aFlag;
    }

    public void setBackground() {
        if (mTextVisible) {
            setBackgroundResource(R.drawable.sl_digit_pwd_bg);
            initView();
            if (hasValue())
                setText(mValue + "");
            else
                setText(null);
        } else {
            setBackgroundResource(R.drawable.sl_password_text_bg);
            initView();
            // If the hidden-mode background is not a TransitionDrawable, the cell only redraws and
            // keeps its current text.
            if (mBackground == null
                    || !(mBackground instanceof TransitionDrawable)) {
                invalidate();
                return;
            }
            if (hasValue()) {
                TransitionDrawable td = (TransitionDrawable) mBackground;
                if (td.isCrossFadeEnabled())
                    td.setCrossFadeEnabled(true);
                // A duration of 0 jumps straight to the second layer.
                td.startTransition(0);
                mTransitionStarted = true;
            }
            setText(null);
        }
        invalidate();
    }

    public void clearValue() {
        if (mValue != -1) {
            mValue = -1;
            if (mTextVisible)
                setText(null);
            else if (mBackground != null
                    && mBackground instanceof TransitionDrawable
                    && mTransitionStarted) {
                ((TransitionDrawable) mBackground).reverseTransition(250);
                mTransitionStarted = false;
            } else
                invalidate();
        }
    }

    public String getStringValue() {
        // An empty cell yields an empty string rather than "-1".
        return (mValue == -1) ? "" : String.valueOf(mValue);
    }

    public int getValue() {
        return mValue;
    }

    public boolean hasValue() {
        if (mValue > -1) {
            return true;
        }
        return false;
    }

    public void setValue(int aValue) {
        // Out-of-range and unchanged digits are ignored, so calling setValue(5) twice does not
        // restart the transition.
        if ((aValue < 0) || (aValue > 9) || (mValue == aValue))
            return;

        mValue = aValue;
        if (mTextVisible)
            setText("" + aValue);
        else if (mBackground != null
                && mBackground instanceof TransitionDrawable) {
            TransitionDrawable td = (TransitionDrawable) mBackground;
            if (td.isCrossFadeEnabled())
                td.setCrossFadeEnabled(true);
            td.startTransition(0);
            mTransitionStarted = true;
        } else
            invalidate();
    }
}
