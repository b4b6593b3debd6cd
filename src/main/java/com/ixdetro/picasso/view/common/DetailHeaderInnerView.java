/*
 * Header for a comment list that shows a "hot" or "new" title with a matching icon, plus an
 * add-comment view. Clicks on that view are passed to an optional OnItemClickListener. Views are
 * bound in the overridable initView, which runs from onFinishInflate and which subclasses extend.
 * mUpdated records whether update has ever been called.
 */
package com.ixdetro.picasso.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

public class DetailHeaderInnerView extends RelativeLayout {

    private TextView mTitleTv;
    protected View mCommentView;
    /**
     * Becomes true on the first update call and is never reset.
     */
    private boolean mUpdated;

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        public void onItemClick(View v);
    }

    public DetailHeaderInnerView(Context context) {
        super(context);
    }

    public DetailHeaderInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailHeaderInnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * RelativeLayout's four-argument constructor exists only from API 21. The annotation only
     * suppresses the lint check; it does not guard callers.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DetailHeaderInnerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    protected void initView() {
        mTitleTv = (TextView) findViewById(R.id.comment_type);
        mCommentView = findViewById(R.id.add_comment_tv);
        // The listener is read when the click happens, so it may be set before or after inflation.
        // If it is null, clicks do nothing.
        mCommentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v);
                }
            }
        });
    }

    public void update(boolean isHot) {
        mUpdated = true;
        // The defaults are for "new". isHot switches the title text and the icon together.
        int resId = R.drawable.comment_new;
        int tipResId = R.string.comment_new;
        if (isHot) {
            resId = R.drawable.comment_hot;
            tipResId = R.string.comment_hot;
        }
        mTitleTv.setText(getResources().getText(tipResId));
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables uses the drawable's bounds as given, so the icon is sized
        // explicitly to a 20dp square and placed at the left.
        int wlen = DeviceUtil.dip2px(getContext(), 20);
        drawable.setBounds(0, 0, wlen, wlen);
        mTitleTv.setCompoundDrawables(drawable, null, null, null);
    }

    public boolean isUpdated() {
        return mUpdated;
    }
}
