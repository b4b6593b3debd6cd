/*
 * Shows a transparent overlay with one guide tip, chosen by an int extra. Type 1 builds a centred
 * white text view from the text extra; types 2 to 4 each inflate a picture-and-text layout centred
 * horizontally. Any other value, including the default 0 when the extra is missing, adds nothing
 * and leaves an empty overlay. Tapping anywhere on the root layout closes the activity.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.view.BaseActivity;
import com.ij.tuwwu.R;

public class SlGuideTranActivity extends BaseActivity {

    /**
     * Intent extra keys that callers fill: an int type from the constants below and, for the text
     * type, the tip string.
     */
    public static final String GUIDE_TIP_TYPE_KEY = "guideTipType";
    public static final String GUIDE_TIP_TEXT_KEY = "guideTipText";
    public static final int GUIDE_TIP_TYPE_TEXT = 1;
    public static final int GUIDE_TIP_TYPE_TEXT_PIC = 2;
    public static final int GUIDE_TIP_TYPE_MIUI_V6_AUTOSTART_PIC = 3;
    public static final int GUIDE_TIP_TYPE_MIUI_DISABLE_SYSTEM_LOCKER_PIC = 4;

    private RelativeLayout rootLayout;

    /**
     * 0 matches no tip type, so nothing is added when the extra is absent.
     */
    private int mGuideTipType = 0;
    private String mGuideTipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_first_setting_transparent_layout);

        rootLayout = (RelativeLayout) findViewById(R.id.guide_tran_root_layout);

        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGuideTipType = getIntent().getIntExtra(GUIDE_TIP_TYPE_KEY, 0);
        // May be null when the extra is missing; TextView shows null text as empty.
        mGuideTipText = getIntent().getStringExtra(GUIDE_TIP_TEXT_KEY);

        addTipView();

    }

    private void addTipView() {
        if (mGuideTipType == GUIDE_TIP_TYPE_TEXT) {
            TextView tipTextView = new TextView(this);
            // The size is in scaled pixels, the default unit of setTextSize(float).
            tipTextView.setTextSize(18);
            tipTextView.setTextColor(Color.parseColor("#ffffff"));
            tipTextView.setText(mGuideTipText);
            tipTextView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // -1 is the value of RelativeLayout.TRUE, which turns the rule on.
            rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            tipTextView.setLayoutParams(rlLayoutParams);
            rootLayout.addView(tipTextView);

        } else if (mGuideTipType == GUIDE_TIP_TYPE_TEXT_PIC) {
            // Inflating with a null parent drops the layout root's own layout params, so
            // WRAP_CONTENT params are set in code.
            View picTextTipView = LayoutInflater.from(this).inflate(
                    R.layout.sl_first_setting_pic_text, null);
            RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Only horizontal centring is requested, so the tip sits at the top of the overlay.
            rlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            picTextTipView.setLayoutParams(rlLayoutParams);
            rootLayout.addView(picTextTipView);

        } else if (mGuideTipType == GUIDE_TIP_TYPE_MIUI_V6_AUTOSTART_PIC) {
            View picTextTipView = LayoutInflater.from(this).inflate(
                    R.layout.sl_miui_v6_autostart_setting_pic_text, null);
            RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            picTextTipView.setLayoutParams(rlLayoutParams);
            rootLayout.addView(picTextTipView);

        } else if (mGuideTipType == GUIDE_TIP_TYPE_MIUI_DISABLE_SYSTEM_LOCKER_PIC) {
            View picTextTipView = LayoutInflater.from(this).inflate(
                    R.layout.sl_miui_close_system_locker_setting_pic_text, null);
            RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            picTextTipView.setLayoutParams(rlLayoutParams);
            rootLayout.addView(picTextTipView);
        }
    }
}
