/*
 * Builds one guide page as a RelativeLayout holding a full-size, centre-cropped image. On a finish
 * page it also overlays an inflated text layout whose gradient view dismisses the owning
 * SlGuideFragment. Only the four-argument constructor builds content. The other constructors leave
 * the page empty and the fragment null.
 */
package com.ixdetro.picasso.view.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ij.tuwwu.R;

public class SlUseGuidePage extends RelativeLayout {

    private int imageResId;
    private boolean isFinishPage;

    private SlGuideFragment fragment;


    public SlUseGuidePage(Context context) {
        super(context);
    }

    public SlUseGuidePage(Context context, SlGuideFragment fragment, int imageRes, boolean isFinishPage) {
        super(context);
        // These fields must be set before setupView, which reads them.
        imageResId = imageRes;
        this.isFinishPage = isFinishPage;

        this.fragment = fragment;
        setupView(context);
    }

    public SlUseGuidePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlUseGuidePage(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupView(Context context) {
        ImageView imageView = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(imageResId);
        addView(imageView);

        // The overlay is added after the image, so it draws on top of it.
        if (isFinishPage) {
            View dismissView = LayoutInflater.from(context).inflate(R.layout.sl_guide_text_layout, null);
            LayoutParams dismissViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            dismissView.setLayoutParams(dismissViewLp);
            addView(dismissView);
            dismissView.findViewById(R.id.sl_gradientView).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check covers a page built with a null fragment, in which case the
                    // tap does nothing.
                    if (fragment != null) {
                        fragment.dismissAllowingStateLoss();
                    }
                }
            });
        }

    }

}
