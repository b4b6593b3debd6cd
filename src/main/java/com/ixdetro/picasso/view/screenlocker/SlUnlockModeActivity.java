/*
 * Settings screen for choosing how the lock screen unlocks. Slide stores locker type 0 at once and
 * closes. Pattern and digit open their setup screens for a result, and this screen closes only
 * when one of them returns RESULT_CODE_SUCCESS. The safe question row opens its own screen without
 * a result. Each resume re-reads the stored question and answer, so the row's description is
 * current after returning from that screen.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

/**
 * 解锁方式设置
 *
 */
public class SlUnlockModeActivity extends SlBaseActivity {
    /**
     * Public so the setup screens can return it. Any other result code, cancel included, leaves
     * this screen open.
     */
    public static final int RESULT_CODE_SUCCESS = 201;
    private static final int REQUEST_CODE_PATTERN = 101;
    private static final int REQUEST_CODE_DIGIT = 102;

    private View mBackView;

    private RelativeLayout mSlideLayout;
    private RelativeLayout mPatternLayout;
    private RelativeLayout mDigitLayout;
    private RelativeLayout mSafeQuestionLayout;
    private TextView mSafeQuestionText;
    private TextView mSafeQuestionDescrible;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CODE_SUCCESS) {
            // Only the two setup requests close this screen, so a success code with any other
            // request code is ignored.
            if (requestCode == REQUEST_CODE_PATTERN || requestCode == REQUEST_CODE_DIGIT) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_setting_unlock_mode);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the safe question screen, which was
        // started without a result.
        setSafeQuestionClickState();
        setSafeQuestionState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        mBackView = findViewById(R.id.back_layout);
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.sl_setting_unlock_mode));
        mSlideLayout = (RelativeLayout) findViewById(R.id.mode_slideLayout);
        mPatternLayout = (RelativeLayout) findViewById(R.id.mode_patternLayout);
        mDigitLayout = (RelativeLayout) findViewById(R.id.mode_digitLayout);

        mSafeQuestionLayout = (RelativeLayout) findViewById(R.id.mode_safeQuestionLayout);
        mSafeQuestionText = ((TextView) findViewById(R.id.safeQuestionText));
        mSafeQuestionDescrible = ((TextView) findViewById(R.id.safeQuestionDescrible));

        mBackView.setOnClickListener(new MyOnClickListener());
        mSlideLayout.setOnClickListener(new MyOnClickListener());
        mPatternLayout.setOnClickListener(new MyOnClickListener());
        mDigitLayout.setOnClickListener(new MyOnClickListener());

        mSafeQuestionLayout.setOnClickListener(new MyOnClickListener());
    }

    /**
     * 设置安全问题的可点击状态
     */
    private void setSafeQuestionClickState() {
        // Sets the title colour and enables the row on every call; nothing in this class disables
        // it.
        mSafeQuestionText.setTextColor(getResources().getColor(R.color.text_title));
        mSafeQuestionLayout.setEnabled(true);
    }

    private void setSafeQuestionState() {
        String question = SlPrefs.getPatternPasswordQuestion(this);
        String answer = SlPrefs.getPatternPasswordAnswer(this);

        // "Not set" appears only when both strings are empty. A question with no answer, or an
        // answer with no question, shows as set.
        if (TextUtils.isEmpty(question) && TextUtils.isEmpty(answer)) {
            mSafeQuestionDescrible.setText(getString(R.string.not_set));
        } else {
            mSafeQuestionDescrible.setText(getString(R.string.settings));
        }
    }

    /**
     * A single handler class that dispatches on view id. Each view gets its own instance, and none
     * holds state.
     */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.mode_slideLayout: {// 滑动解锁
                    ToastUtil.showToast(SlUnlockModeActivity.this, R.string.sl_set_succeed);
                    // Type 0 is the value SlStaticUnlockView treats as slide unlock, so no
                    // passcode panel is inflated there.
                    SlPrefs.setLockerType(SlUnlockModeActivity.this,
                            0);
                    setSafeQuestionClickState();
                    finish();
                }
                break;
                case R.id.mode_patternLayout: {// 方案解锁
                    // The request code brings the result back to onActivityResult, which closes
                    // this screen on success.
                    SlLockPatternSettings.newPattern(SlUnlockModeActivity.this,
                            REQUEST_CODE_PATTERN);
                }
                break;
                case R.id.mode_digitLayout: {// 数字解锁
                    SlLockDigitSettings.newDigit(SlUnlockModeActivity.this,
                            REQUEST_CODE_DIGIT);
                }
                break;
                case R.id.mode_safeQuestionLayout: {// 安全问答
                    // Started without a request code, so returning does not close this screen;
                    // onResume refreshes the description instead.
                    Intent intent = new Intent(SlUnlockModeActivity.this,
                            SlSafeQuestionActivity.class);
                    SlUnlockModeActivity.this.startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }
    }
}
