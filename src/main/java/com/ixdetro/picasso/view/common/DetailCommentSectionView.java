/*
 * Extends the comment section header with a divider view and adds visibility toggles for that
 * divider and for the inherited add-comment view.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ij.tuwwu.R;

public class DetailCommentSectionView extends DetailHeaderInnerView {

    private View mDivView;

    public DetailCommentSectionView(Context context) {
        super(context);
    }

    public DetailCommentSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailCommentSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetailCommentSectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * super.initView must run first so that mCommentView is bound before showCommentView can use
     * it.
     */
    @Override
    protected void initView() {
        super.initView();
        mDivView = findViewById(R.id.section_view);
    }


    /**
     * GONE removes the divider from layout measurement, instead of only making it invisible.
     */
    public void showDivView(boolean isshow) {
        if (isshow) {
            mDivView.setVisibility(View.VISIBLE);
        } else {
            mDivView.setVisibility(View.GONE);
        }
    }

    public void showCommentView(boolean isshow) {
        mCommentView.setVisibility(isshow ? View.VISIBLE : View.GONE);
    }
}
