// Stand-in for ExpandableTextView (com.ms-square:expandableTextView). The published 0.1.4 lacks the
// resetView(String, int) this app calls, and its layout/styleable resources are not on the class path.
// A small vertical LinearLayout: a text that shows at most MAX_COLLAPSED_LINES lines while collapsed, and
// below it a toggle (shown only when the text is longer) that expands or collapses it on click.
package com.ms.square.android.expandabletextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final int MAX_COLLAPSED_LINES = 8;
    private static final String EXPAND_MARK = "\u25BC";
    private static final String COLLAPSE_MARK = "\u25B2";

    private TextView mTextView;
    private TextView mToggleView;
    private boolean mCollapsed = true;
    /** Set when the text or state changed, so the next measure decides again whether the toggle shows. */
    private boolean mRelayout;
    private int mPosition = -1;

    public ExpandableTextView(Context context) {
        super(context);
        init(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mTextView = new TextView(context);
        mToggleView = new TextView(context);
        mToggleView.setVisibility(GONE);
        mToggleView.setOnClickListener(this);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mToggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows text collapsed again; position is the caller's list position (negative when not in a list). */
    public void resetView(String text, int position) {
        mPosition = position;
        mCollapsed = true;
        setText(text);
    }

    public void setText(CharSequence text) {
        mRelayout = true;
        mTextView.setText(text);
        setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        requestLayout();
    }

    public CharSequence getText() {
        return mTextView == null ? "" : mTextView.getText();
    }

    @Override
    public void onClick(View v) {
        if (mToggleView.getVisibility() != VISIBLE) {
            return;
        }
        mCollapsed = !mCollapsed;
        mRelayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // Measure the full text first to learn whether it needs the toggle at all.
        mToggleView.setVisibility(GONE);
        mTextView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mTextView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (mCollapsed) {
            mTextView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        mToggleView.setText(mCollapsed ? EXPAND_MARK : COLLAPSE_MARK);
        mToggleView.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
