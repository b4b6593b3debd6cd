/*
 * Shows an unlock panel that accepts either a drawn pattern or a digit code, depending on the
 * stored locker type (1 for pattern, 2 for digits), and offers a security-question reset after
 * repeated attempts. Views are looked up once after inflation, and the two input listeners compare
 * each entry with the stored password while sharing the attempt counter mLockTimes. When the
 * counter reaches five and a question and answer are stored, a prompt appears. Tapping the prompt
 * swaps the unlocker for the question views. A correct answer starts new-password setup, sets the
 * locker type to 0 and unlocks.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.LockNumViewLinearLayout;
import com.ixdetro.view.LockPatternView;
import com.ixdetro.view.layout.ResizeFrameLayout;
import com.ixdetro.view.layout.SLResizeFrameLayout;
import com.ij.tuwwu.R;

/**
 * 解锁密码面板。
 * 密码锁 还是 数字锁
 *
 */
public class SlUnlockPasslockPanel extends ResizeFrameLayout {

    /**
     * Obtained by casting the view's context in init, so the panel must be inflated with an
     * SlLockActivity as its context or the cast throws.
     */
    private SlLockActivity mActivity;

    /**
     * Both listeners increment this on every entry, right or wrong, and only a correct password or
     * a correct answer sets it back to 0; for example, five wrong patterns in a row leave it at 5,
     * which crosses the prompt threshold.
     */
    private int mLockTimes;

    private RelativeLayout mForgetPwLayout;

    private Button mResetBtn;

    private Button mCancelBtn;

    private EditText mAnswerEditText;

    private TextView mAnswerError;

    private SlLockActivity.OnUnlockSuccessListener mUnlockSuccessListener;

    /**
     * These mode flags are read only by the pattern listener after a correct pattern, in the order
     * settings, camera, app, call, SMS; the first true one decides the branch.
     */
    private boolean mGoSettingMode = false;
    
    private boolean mGoCamearMode = false;
    
    private boolean mGoAppMode = false;

    private boolean mGoCallMode;

    private boolean mGoSMSMode;

    private TextView mQuestionText;

    /**
     * Public, and also settable through setCancelPassLockPanelListener; both cancel paths call it
     * only when it is non-null.
     */
    public CancelPassLockPanelListener cancelListener;

    public interface CancelPassLockPanelListener {
        void onCancel();
    }

    public SlUnlockPasslockPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Child views exist only once inflation has finished, so the findViewById lookups in init
     * cannot run any earlier.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        init();
    }

    /**
     * mActivity must be assigned first because initQuestionViews reads preferences through it;
     * initPasslock then relies on the views found by initPasslockPanel.
     */
    public void init() {

        mActivity = (SlLockActivity) getContext();

        initPasslockPanel();
        initPasslock();
    }

    private LockPatternView mPatternUnlocker;

    private LockNumViewLinearLayout mDigitUnlocker;

    private RelativeLayout mPasslockRoot;

    private SLResizeFrameLayout mUnlockerPanel;

    private LinearLayout mPatternUnlockerRoot;

    private LinearLayout mPromptLayout;

    /**
     * Every clickable view gets its own PasslockPanelClickListener, which dispatches on the view
     * id, so adding a clickable view also needs a matching case there.
     */
    private void initPasslockPanel() {
        mPasslockRoot = (RelativeLayout) findViewById(R.id.unlocker_root);
        mPasslockRoot.setOnClickListener(new PasslockPanelClickListener());

        mPromptLayout = (LinearLayout) findViewById(R.id.promptLayout);
        // Stays hidden until an input listener has counted at least five attempts.
        mPromptLayout.setVisibility(View.INVISIBLE);
        mPromptLayout.setOnClickListener(new PasslockPanelClickListener());

        mForgetPwLayout = (RelativeLayout) findViewById(R.id.forgetPw);

        mPatternUnlockerRoot = (LinearLayout) findViewById(R.id.pattern_unlocker_root);

        mPatternUnlocker = (LockPatternView) findViewById(R.id.pattern_unlocker);
        mPatternUnlocker.setOnInputListener(new LockPatternInputListener());

        TextView mPatternUnlockCancelTv = (TextView) findViewById(R.id.patternCancelTV);
        mPatternUnlockCancelTv.setOnClickListener(new PasslockPanelClickListener());

        mDigitUnlocker = (LockNumViewLinearLayout) findViewById(R.id.digit_unlocker);
        mDigitUnlocker.setOnInputListener(new LockNumInputListener());
        mDigitUnlocker.setPwdVisible(false);

        initQuestionViews();
    }

    private void initQuestionViews() {

        mQuestionText = (TextView) findViewById(R.id.questionText);
        mAnswerEditText = (EditText) findViewById(R.id.answer);
        mResetBtn = (Button) findViewById(R.id.resetBtn);
        mCancelBtn = (Button) findViewById(R.id.cancelBtn);
        mAnswerError = (TextView) findViewById(R.id.answerError);
        mAnswerError.setVisibility(View.INVISIBLE);

        mResetBtn.setOnClickListener(new PasslockPanelClickListener());
        mCancelBtn.setOnClickListener(new PasslockPanelClickListener());

        // The text is replaced only when a non-empty question is stored; otherwise the text from
        // the layout is kept.
        String question = SlPrefs.getPatternPasswordQuestion(mActivity);
        if (!TextUtils.isEmpty(question)) {
            mQuestionText.setText(question);
        }
    }

    /**
     * Re-reads the question because it may have been set after init ran; the null check skips the
     * update if the views were never looked up.
     */
    private void refreshQuestionViews() {
        if (mQuestionText != null) {
            String question = SlPrefs.getPatternPasswordQuestion(mActivity);
            if (!TextUtils.isEmpty(question)) {
                mQuestionText.setText(question);
            }
        }
    }

    /**
     * Shows the pattern unlocker for locker type 1 and the digit unlocker for locker type 2.
     */
    public void initPasslock() {
        // Any other type, such as the 0 written after a reset, leaves both unlockers with whatever
        // visibility they already had.
        int type = SlPrefs.getLockerType(mActivity);
        if (1 == type) {
            mPatternUnlockerRoot.setVisibility(View.VISIBLE);
            mDigitUnlocker.setVisibility(View.GONE);
        }
        else if (2 == type) {
            mPatternUnlockerRoot.setVisibility(View.GONE);
            mDigitUnlocker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE for the active unlocker, so the layout keeps its space while
     * the question views are shown.
     */
    private void showQuestionViews() {
        LogUtil.e(this, "showQuestionViews");

        refreshQuestionViews();

        mForgetPwLayout.setVisibility(View.VISIBLE);
        int type = SlPrefs.getLockerType(mActivity);
        if (1 == type) {
            mPatternUnlockerRoot.setVisibility(View.INVISIBLE);
        }
        else if (2 == type) {
            mDigitUnlocker.setVisibility(View.INVISIBLE);
        }
        mPromptLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Undoes showQuestionViews: clears the typed answer and restores the unlocker through
     * initPasslock. The prompt returns only if five or more attempts were made and a question is
     * stored; unlike the listeners, it does not check the answer here.
     */
    public void hideQuestionViews() {
        LogUtil.e(this, "hideQuestionViews");

        mForgetPwLayout.setVisibility(View.INVISIBLE);

        if (mAnswerEditText != null) {
            mAnswerEditText.setText("");
        }

        initPasslock();

        String question = SlPrefs.getPatternPasswordQuestion(mActivity);
        if (mLockTimes >= 5 && !TextUtils.isEmpty(question)) {
            mPromptLayout.setVisibility(View.VISIBLE);
        }
        else {
            mPromptLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void clearDigitPassword() {
        mDigitUnlocker.clearPassword(0L);
    }

    public void clearPatternPassword() {
        mPatternUnlocker.clearPassword(0L);
    }

    /**
     * Showing always resets to the unlocker view first, so the panel never reopens on the question
     * views.
     */
    public void show(boolean isShow) {

        if (isShow) {
            hideQuestionViews();
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Hides the pattern view itself, not mPatternUnlockerRoot, so initPasslock, which only toggles
     * the root, does not make the pattern view visible again.
     */
    public void hiddenUnlocker() {
        mPatternUnlocker.setVisibility(View.GONE);
        mDigitUnlocker.setVisibility(View.GONE);
    }

    public void setUnlockSuccessListener(SlLockActivity.OnUnlockSuccessListener unlockSuccessListener) {
        mUnlockSuccessListener = unlockSuccessListener;
    }

    public void setCancelPassLockPanelListener(CancelPassLockPanelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Checks a finished digit entry against the stored digit password.
     */
    class LockNumInputListener implements LockNumViewLinearLayout.OnInputListener {

        @Override
        public void onInputFinish(String password) {
            String pwd = SlPrefs.getDigitPassword(mActivity);
            // The counter is incremented before the comparison, so a correct fifth entry first
            // shows the prompt and then hides it again in the success branch.
            mLockTimes++;

            LogUtil.i(this, "onInput", "lockTime = " + mLockTimes);

            // after five attempts, offer the security question if one is set
            if (mLockTimes >= 5) {
                LogUtil.i(this, "onInput", "do you forget your password");

                String question = SlPrefs.getPatternPasswordQuestion(mActivity);
                String answer = SlPrefs.getPatternPasswordAnswer(mActivity);
                if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer)) {
                    mPromptLayout.setVisibility(View.VISIBLE);
                }
            }

            if (password.equals(pwd)) {
                mLockTimes = 0;

                mPromptLayout.setVisibility(View.INVISIBLE);

                boolean needShowSafeQuest = false;
                // The listener's return value controls the safe-question launch below; without a
                // listener it stays false and the launch is still possible.
                if (mUnlockSuccessListener != null) {
                    needShowSafeQuest = mUnlockSuccessListener.unlockSuccess();
                }

                mActivity.unlock();

                String question = SlPrefs.getPatternPasswordQuestion(mActivity);
                String answer = SlPrefs.getPatternPasswordAnswer(mActivity);
                if (!needShowSafeQuest) {
                    // The safe-question setup opens only when neither a question nor an answer is
                    // stored, the show flag is on, and the listener did not return true; here it
                    // happens after unlock.
                    if (TextUtils.isEmpty(question) && TextUtils.isEmpty(answer)
                            && SlPrefs.getSafeQuestionShow(mActivity)) {
                        CtxUtil.launchActivity(mActivity, SlSafeQuestionActivity.class
                                .getName(), "pattern");
                    }
                }

                mDigitUnlocker.clearPassword(0L);
            }
            else {
                mDigitUnlocker.shakeAnimation();
            }

            // Runs on both outcomes, so after a wrong entry the code is also cleared once the
            // shake has started.
            mDigitUnlocker.clearPassword(500L);

        }

        @Override
        public void onCancelClick() {

            if (SlUnlockPasslockPanel.this.cancelListener != null) {
                SlUnlockPasslockPanel.this.cancelListener.onCancel();
            }
        }
    }

    /**
     * Checks a drawn pattern against the stored pattern password; unlike the digit listener, only
     * the final else branch calls unlockSuccess and unlock.
     */
    class LockPatternInputListener implements LockPatternView.OnInputListener {

        @Override
        public void onInput(String code) {
            String pwd = SlPrefs.getPatternPassword(mActivity);
            mLockTimes++;

            LogUtil.i(this, "onInput", "lockTime = " + mLockTimes);

            if (mLockTimes >= 5) {
                LogUtil.i(this, "onInput", "do you forget your password");

                String question = SlPrefs.getPatternPasswordQuestion(mActivity);
                String answer = SlPrefs.getPatternPasswordAnswer(mActivity);
                if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer)) {
                    LogUtil.i(this, "onInput", "set mPromptLayout visible");
                    mPromptLayout.setVisibility(View.VISIBLE);
                }
            }

            if (code.equals(pwd)) {
                LogUtil.i(this, "onInput", "password is right");

                mLockTimes = 0;

                mPromptLayout.setVisibility(View.INVISIBLE);

                // The mode branches do not unlock the activity; the camera, app, call and SMS
                // flags are cleared when used.
                if (mGoSettingMode) {
                    SlSettingActivity.launchByLocker(mActivity);
                    mPatternUnlocker.clearPassword(0L);
                }
                else if (mGoCamearMode) {
                    mGoCamearMode = false;
                    mPatternUnlocker.clearPassword(0L);
                }
                else if (mGoAppMode) {
                    mGoAppMode = false;
                    mPatternUnlocker.clearPassword(0L);
                }
                else if (mGoCallMode) {
                    // Resets the stored missed-call count to 0 before clearing the flag; the SMS
                    // branch does the same for the unread-message count.
                    SlPrefs.setMissedCall(mActivity, 0);
                    mGoCallMode = false;
                }
                else if (mGoSMSMode) {
                    SlPrefs.setUnReadMsg(mActivity, 0);
                    mGoSMSMode = false;
                }
                else {
                    String question = SlPrefs.getPatternPasswordQuestion(mActivity);
                    String answer = SlPrefs.getPatternPasswordAnswer(mActivity);
                    if (TextUtils.isEmpty(question) && TextUtils.isEmpty(answer)
                            && SlPrefs.getSafeQuestionShow(mActivity)) {
                        // In this path the safe-question activity is launched before unlock, the
                        // reverse of the digit listener's order.
                        boolean needShowSafeQuest = false;
                        if (mUnlockSuccessListener != null) {
                            needShowSafeQuest = mUnlockSuccessListener.unlockSuccess();
                        }

                        if (!needShowSafeQuest) {
                            CtxUtil.launchActivity(mActivity,
                                    SlSafeQuestionActivity.class.getName(), "pattern");
                        }
                        mActivity.unlock();
                    }
                    else {
                        if (mUnlockSuccessListener != null){
                            mUnlockSuccessListener.unlockSuccess();
                        }
                        mActivity.unlock();
                    }

                }

                // Runs after every branch of a correct pattern, so the call and SMS branches are
                // cleared here as well.
                mPatternUnlocker.clearPassword(0L);

                LogUtil.i(this, "onInput", "is unlocked");
            }
            else {
                LogUtil.i(this, "onInput", "password invalidate");
                // A wrong pattern only marks an error; the pattern is not cleared here and the
                // attempt still counts.
                mPatternUnlocker.markError(500L);
            }
        }

    }

    class PasslockPanelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.promptLayout:
                    showQuestionViews();
                    break;
                case R.id.resetBtn:
                    LogUtil.i(this, "onClick", "resetBtn");
                    // The comparison uses exact String equality, so case and surrounding spaces
                    // must match the stored answer.
                    String answerStr = mAnswerEditText.getText().toString();
                    String answer = SlPrefs.getPatternPasswordAnswer(mActivity);
                    if (answer.equals(answerStr)) {
                        LogUtil.i(this, "onClick", "to do reset");

                        hideQuestionViews();

                        // The type must be read before it is overwritten with 0 below, otherwise
                        // neither setup would launch.
                        int type = SlPrefs.getLockerType(mActivity);
                        if (1 == type) {
                            SlLockPatternSettings.newPattern(mActivity);
                        }
                        else if (2 == type) {
                            SlLockDigitSettings.newDigit(mActivity);
                        }

                        // With type 0, initPasslock matches neither branch, so later calls leave
                        // the unlockers as they are.
                        SlPrefs.setLockerType(mActivity, 0);
                        mAnswerEditText.setText("");
                        mPromptLayout.setVisibility(View.INVISIBLE);
                        mAnswerError.setVisibility(View.INVISIBLE);
                        // Resetting the counter keeps hideQuestionViews from showing the prompt on
                        // the next show.
                        mLockTimes = 0;
                        mActivity.unlock();
                    }
                    else {
                        LogUtil.i(this, "onClick", "the answer is error");
                        mAnswerError.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.cancelBtn:
                    hideQuestionViews();
                    break;
                // Only logs, but having a click listener makes the root clickable, so taps on
                // empty panel areas are consumed here.
                case R.id.unlocker_root:
                    LogUtil.e(this, "onClick", "unlocker_root");
                    break;
                case R.id.patternCancelTV:
                    // The pattern screen's cancel text reaches the same callback as the digit
                    // pad's cancel.
                    if (SlUnlockPasslockPanel.this.cancelListener != null) {
                        SlUnlockPasslockPanel.this.cancelListener.onCancel();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
