/*
 * Runs a screen that either checks a drawn unlock pattern against the stored one or records a new
 * pattern drawn twice. Static launchers choose the mode through the intent action, and init uses
 * it to set the title and starting step, loads the stored pattern and attaches a listener. Every
 * finished drawing goes through verifyInput, which moves mStep forward. mPassword holds the stored
 * pattern until the first new drawing overwrites it, and the second drawing must match that.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.util.LogUtil;
import com.ixdetro.view.LockPatternView;
import com.ij.tuwwu.R;

public class SlLockPatternSettings extends SlBaseActivity {

    private LockPatternView mLockPattern;
    private TextView mTitle;

    private String mPassword;

    private final static int STEP_OLD = 0;
    private final static int STEP_NEW = 1;
    private final static int STEP_AGAIN = 2;
    /**
     * Without either known action, mStep stays 0, which is the check step.
     */
    private int mStep; // 0:验证当前密码 1:输入新密码 2:再次输入密码

    private Toast mToast;

    private static final String ACTION_NEW_PATTERN = "com.androidesk.action.NEW_PATTERN";

    private static final String ACTION_CHECK_PATTERN = "com.androidesk.action.CHECK_PATTERN";

    public static void newPattern(Context context) {
        Intent intent = new Intent(context, SlLockPatternSettings.class);
        intent.setAction(ACTION_NEW_PATTERN);
        context.startActivity(intent);
    }

    /**
     * A successful check returns RESULT_OK to the caller; a confirmed new pattern returns 201.
     */
    public static void newPattern(FragmentActivity act, int requestCode) {
        Intent intent = new Intent(act, SlLockPatternSettings.class);
        intent.setAction(ACTION_NEW_PATTERN);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * 在Service中开启Activity需要加入FLAG_ACTIVITY_NEW_TASK
     */
    public static void newPatternByService(Context context) {
        Intent intent = new Intent(context, SlLockPatternSettings.class);
        intent.setAction(ACTION_NEW_PATTERN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void checkPattern(Context context) {
        Intent intent = new Intent(context, SlLockPatternSettings.class);
        intent.setAction(ACTION_CHECK_PATTERN);
        context.startActivity(intent);
    }

    public static void checkPattern(FragmentActivity act, int requestCode) {
        Intent intent = new Intent(act, SlLockPatternSettings.class);
        intent.setAction(ACTION_CHECK_PATTERN);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(this, "onCreate");
        setContentView(R.layout.sl_lock_pattern_settings);
        init();
    }

    private void init() {
        mLockPattern = (LockPatternView) findViewById(R.id.lock_pattern);
        mTitle = (TextView) findViewById(R.id.lock_pattern_title);

        Intent intent = getIntent();
        String action = intent.getAction();
        if (ACTION_NEW_PATTERN.equals(action)) {
            mTitle.setText(R.string.draw_new_pattern);
            mStep = STEP_NEW;

        } else if (ACTION_CHECK_PATTERN.equals(action)) {
            mTitle.setText(R.string.draw_old_pattern);
            mStep = STEP_OLD;
        }

        // The pattern is read as a string here; LockPatternView reports drawings as strings in the
        // same form for the equals comparisons.
        mPassword = SlPrefs.getPatternPassword(SlLockPatternSettings.this);

        // Each drawing the view reports is routed through verifyInput, which makes mStep decide
        // what the drawing means.
        mLockPattern.setOnInputListener(new LockPatternView.OnInputListener() {

            @Override
            public void onInput(String input) {
                verifyInput(input);
            }
        });
    }

    private void shakeAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.sl_unlocker_shake);
        // Only the title shakes here; the pattern view gets no animation.
        mTitle.startAnimation(anim);
    }

    private void verifyInput(String input) {
        switch (mStep) {
        case SlLockPatternSettings.STEP_OLD:
            if (input.equals(mPassword)) {
                setResult(RESULT_OK);
                finish();
            } else {
                mTitle.setText(getResources().getString(R.string.wrong_pattern));
                shakeAnimation();
            }
            // Cleared on both branches, so a wrong drawing leaves an empty grid for the next try.
            mLockPattern.clearPassword();
            break;
        case SlLockPatternSettings.STEP_NEW:
            mPassword = input;
            mTitle.setText(R.string.draw_pattern_again);
            mStep = STEP_AGAIN;
            // Only this step clears the first drawing through the overload taking 1000L; the other
            // steps call the no-argument form.
            mLockPattern.clearPassword(1000L);
            break;
        case SlLockPatternSettings.STEP_AGAIN:
            if (input.equals(mPassword)) {
                Toast.makeText(SlLockPatternSettings.this, getResources().getString(R.string.sl_set_succeed), Toast.LENGTH_SHORT)
                        .show();
                // Type 1 marks the pattern lock, while the digit screen writes 2 to the same
                // setting.
                SlPrefs.setLockerType(SlLockPatternSettings.this, 1);
                SlPrefs.setPatternPassword(SlLockPatternSettings.this, mPassword);

                String question = SlPrefs.getPatternPasswordQuestion(this);
                // When no security question is stored yet, the question screen opens before this
                // activity finishes.
                if (question == null || TextUtils.isEmpty(question)) {
                    Intent intent = new Intent(SlLockPatternSettings.this, SlSafeQuestionActivity.class);
                    startActivity(intent);
                }
                // 201 rather than RESULT_OK separates a newly set pattern from a passed check.
                setResult(201);
                finish();
            } else {
                // A mismatch discards the first drawing's role; the next drawing becomes the new
                // candidate and must then be repeated.
                mStep = STEP_NEW;
                mTitle.setText(R.string.sl_different_password);
                shakeAnimation();
            }
            mLockPattern.clearPassword();
            break;
        default:
            break;
        }
    }

    /**
     * Reuses one Toast so repeated messages update the text instead of stacking.
     */
    private void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }
}
