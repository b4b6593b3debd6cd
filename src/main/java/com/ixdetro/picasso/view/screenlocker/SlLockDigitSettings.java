/*
 * Runs a screen that either checks an entered digit password against the stored one or sets a new
 * one by asking for it twice. Static launchers start it with one of two intent actions, and init
 * reads that action to pick the starting step and loads the stored password. Each completed entry
 * from the keypad arrives in onInputFinish, which moves mStep forward. mPassword starts as the
 * stored password and is overwritten by the first new entry, so the second entry is compared with
 * that.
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

import com.ixdetro.view.LockNumViewLinearLayout;
import com.ij.tuwwu.R;

public class SlLockDigitSettings extends SlBaseActivity implements LockNumViewLinearLayout.OnInputListener {

    private LockNumViewLinearLayout mDigitLayout;
    private TextView mTitle;

    private String mPassword;

    private final static int STEP_OLD = 0;
    private final static int STEP_NEW = 1;
    private final static int STEP_AGAIN = 2;
    /**
     * If the intent carries neither action, mStep keeps its default of 0 and the screen behaves as
     * a check of the stored password.
     */
    private int mStep; // 0:验证当前密码 1:输入新密码 2:再次输入密码

    private Toast mToast;

    private static final String ACTION_NEW_DIGIT = "com.androidesk.action.NEW_DIGIT";

    private static final String ACTION_CHECK_DIGIT = "com.androidesk.action.CHECK_DIGIT";

    public static void newDigit(Context context) {
        Intent intent = new Intent(context, SlLockDigitSettings.class);
        intent.setAction(ACTION_NEW_DIGIT);
        context.startActivity(intent);
    }

    /**
     * The caller's onActivityResult gets requestCode with RESULT_OK after a successful check, or
     * 201 after a new password is confirmed.
     */
    public static void newDigit(FragmentActivity act, int requestCode) {
        Intent intent = new Intent(act, SlLockDigitSettings.class);
        intent.setAction(ACTION_NEW_DIGIT);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * 在Service中开启Activity需要加入FLAG_ACTIVITY_NEW_TASK
     */
    public static void newDigitByService(Context context) {
        Intent intent = new Intent(context, SlLockDigitSettings.class);
        intent.setAction(ACTION_NEW_DIGIT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void checkDigit(Context context) {
        Intent intent = new Intent(context, SlLockDigitSettings.class);
        intent.setAction(ACTION_CHECK_DIGIT);
        context.startActivity(intent);
    }

    public static void checkDigit(FragmentActivity act, int requestCode) {
        Intent intent = new Intent(act, SlLockDigitSettings.class);
        intent.setAction(ACTION_CHECK_DIGIT);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_lock_digit_settings);
        init();
    }

    private void init() {
        mTitle = (TextView) findViewById(R.id.lock_digit_title);
        mDigitLayout = (LockNumViewLinearLayout) findViewById(R.id.lock_digit);
        // The activity shows its own title in mTitle and offers no cancel button, so the keypad's
        // title and cancel views are hidden; onCancelClick is left empty for the same reason.
        mDigitLayout.setTitleVisible(false);
        mDigitLayout.setCancelTvVisible(false);
        mDigitLayout.setOnInputListener(this);

        Intent intent = getIntent();
        String action = intent.getAction();
        if (ACTION_NEW_DIGIT.equals(action)) {
            mTitle.setText(getResources().getText(R.string.sl_digit_new_pwd));
            mStep = STEP_NEW;

        } else if (ACTION_CHECK_DIGIT.equals(action)) {
            mTitle.setText(getResources().getText(R.string.sl_digit_old_pwd));
            mStep = STEP_OLD;
        }

        // This is loaded in both modes; in new-password mode the first entry replaces it before
        // any comparison is made.
        mPassword = SlPrefs.getDigitPassword(this);
    }

    private void shakeAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.sl_unlocker_shake);
        mTitle.startAnimation(anim);
        // Unlike the pattern screen, this shakes the keypad as well as the title.
        mDigitLayout.shakeAnimation();
    }

    private void confirm(String input) {
        // input is the second entry and mPassword is the first, so a match means both entries
        // agree.
        if (input.equals(mPassword)) {
            Toast.makeText(SlLockDigitSettings.this, getResources().getText(R.string.sl_digit_set_success), Toast.LENGTH_SHORT)
                    .show();
            // Locker type 2 is written for digits, while the pattern screen writes 1 to the same
            // setting.
            SlPrefs.setLockerType(this, 2);
            SlPrefs.setDigitPassword(this, mPassword);

            String question = SlPrefs.getPatternPasswordQuestion(this);
            // The security question is stored under the pattern question key for both lock types,
            // so when no question is set yet, the question screen opens on top before this one
            // finishes.
            if (question == null || TextUtils.isEmpty(question)) {
                Intent intent = new Intent(SlLockDigitSettings.this, SlSafeQuestionActivity.class);
                startActivity(intent);
            }
            // 201 rather than RESULT_OK lets a caller tell a newly set password from a passed
            // check.
            setResult(201);

            finish();
        } else {
            // A mismatch sends the user back to the first entry rather than retrying the second,
            // so both entries must be typed again.
            mStep = STEP_NEW;
            mTitle.setText(getResources().getText(R.string.sl_digit_confirm_fail));
            shakeAnimation();
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of the one on screen instead of
     * queuing behind it.
     */
    private void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    @Override
    public void onInputFinish(String input) {
        switch (mStep) {
        case SlLockDigitSettings.STEP_OLD:
            // A null mPassword makes every entry fail, since equals on a non-null input returns
            // false for null.
            if (input.equals(mPassword)) {
                setResult(RESULT_OK);
                finish();
            } else {
                mTitle.setText(getResources().getText(R.string.sl_digit_input_error));
                shakeAnimation();
            }
            // The keypad is cleared on both branches, so after a wrong entry the user starts from
            // an empty field.
            mDigitLayout.clearEdit();
            break;
        case SlLockDigitSettings.STEP_NEW:
            // The first entry is kept without any length or content check.
            mStep = STEP_AGAIN;
            mPassword = input;
            mTitle.setText(getResources().getText(R.string.sl_digit_input_again));
            mDigitLayout.clearEdit();
            break;
        case SlLockDigitSettings.STEP_AGAIN:
            confirm(input);
            mDigitLayout.clearEdit();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCancelClick() {

    }

}
