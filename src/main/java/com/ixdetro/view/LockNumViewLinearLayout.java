/*
 * Four-digit numeric lock entry panel. It inflates sl_unlocker_digit into itself, wires a
 * KeyboardView with sl_digit_keyboard, and fills four DigitCellView cells from left to right as
 * keys are pressed. Filling the fourth cell passes the joined digits to the OnInputListener. The
 * backspace view clears the rightmost filled cell, and the cancel view reports onCancelClick.
 * clearPassword empties the cells either at once or later through mHandler, and shakeAnimation
 * shakes the keypad root.
 */
package com.ixdetro.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class LockNumViewLinearLayout extends LinearLayout implements KeyboardView.OnKeyboardActionListener,View.OnClickListener {

    /**
     * Key codes arrive as ASCII characters, and subtracting 48 ('0') gives the digit, e.g. code 55
     * ('7') becomes 7.
     */
    private static final int NUMBER_KEY_CODE_BASE = 48;

    private DigitCellView edit1, edit2, edit3, edit4;
	private TextView mkeyboardBackspace, mCancelTv, mTitleTV;
    private KeyboardView keyboardView;
    /**
     * Kept to build the Keyboard from XML and to load the shake animation.
     */
    private final Context context;

    private OnInputListener mOnLockNumStatusListener;
    private ViewGroup mDigitkeypadLayout;
    
    /**
     * Neither inflates the layout nor calls initItemView, so every child field stays null; the
     * other methods need the two-argument constructor.
     */
    public LockNumViewLinearLayout(Context context) {
        super(context);
        this.context = context;
    }

    public LockNumViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching the inflated layout to this view must come before initItemView, whose
        // findViewById calls look among these children.
        inflater.inflate(R.layout.sl_unlocker_digit, this, true);
        mDigitkeypadLayout = (ViewGroup) findViewById(R.id.digitkeypadrootlayout);
        initItemView();
    }
    
    @Override
    public void setVisibility(int visible){
        super.setVisibility(visible);
    }
    
    private void initItemView(){
        edit1 = (DigitCellView) findViewById(R.id.custmoer_numberpasssword_input_1);
        edit2 = (DigitCellView) findViewById(R.id.custmoer_numberpasssword_input_2);
        edit3 = (DigitCellView) findViewById(R.id.custmoer_numberpasssword_input_3);
        edit4 = (DigitCellView) findViewById(R.id.custmoer_numberpasssword_input_4);
        
        keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(new Keyboard(context,R.xml.sl_digit_keyboard));
        keyboardView.setEnabled(true);
        // Turns off the enlarged key popup, so a pressed digit is not shown above the key.
        keyboardView.setPreviewEnabled(false);
        // Key events come back to onKey, onPress and onRelease of this layout.
        keyboardView.setOnKeyboardActionListener(this);
        mkeyboardBackspace = (TextView) findViewById(R.id.keyboardBackspace);
        mkeyboardBackspace.setOnClickListener(this);
        mCancelTv = (TextView) findViewById(R.id.digitCancelTV);
        mCancelTv.setOnClickListener(this);
        mTitleTV = (TextView) findViewById(R.id.digitTitleTV);
    }
        
    
   
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
    }
    
    
    /**
     * @param milliSecond 延时n毫秒后，清空密码，时间 <= 1L，立即执行;
     */
    public void clearPassword(long milliSecond) {
        // Values of 1 or less clear at once; e.g. 500 posts MESSAGE_CLEAR_EDIT so the cells clear
        // after half a second.
        if(milliSecond > 1){
            mHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_EDIT, milliSecond);
        }else {
            clearEdit();
            postInvalidate();
        }
    }
    
    private  static final int MESSAGE_CLEAR_EDIT = 1001;
    
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * view, where the delayed clears then run.
     */
    Handler mHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MESSAGE_CLEAR_EDIT:
                clearEdit();
                break;

            default:
                break;
            }
        };
    };
    
    /**
     * Empties all four cells without notifying the listener.
     */
    public void clearEdit(){
        edit1.clearValue();
        edit2.clearValue();
        edit3.clearValue();
        edit4.clearValue();
    }
    
    public void setTitleVisible(boolean visible){
        if(visible){
            mTitleTV.setVisibility(View.VISIBLE);
        }else {
            mTitleTV.setVisibility(View.GONE);
        }
    }
    public void setCancelTvVisible(boolean visible){
        if(visible){
            mCancelTv.setVisibility(View.VISIBLE);
        }else {
            mCancelTv.setVisibility(View.GONE);
        }
    }
    /**
     * Sets the text visibility of all four cells, then calls each cell's setBackground for either
     * value of the flag.
     */
    public void setPwdVisible(boolean visible){
        LogUtil.e(this,"setPwdVisible","visible = "+visible);
        if(visible){
            edit1.setTextVisible(true);
            edit2.setTextVisible(true);
            edit3.setTextVisible(true);
            edit4.setTextVisible(true);
        }else{
            edit1.setTextVisible(false);
            edit2.setTextVisible(false);
            edit3.setTextVisible(false);
            edit4.setTextVisible(false);
        }
        edit1.setBackground();
        edit2.setBackground();
        edit3.setBackground();
        edit4.setBackground();
    }

    
    public void shakeAnimation(){
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.sl_unlocker_shake);
        // Animates only the keypad root, not this whole layout.
        mDigitkeypadLayout.startAnimation(anim);
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.digitCancelTV:
            notifyCancelClick();
            break;
        case R.id.keyboardBackspace:
            backspace();
            break;
        
        default:
            break;
        }
    }
    
    /**
     * Clears the last filled cell, matching the left-to-right filling in onKey; e.g. with cells 1
     * to 3 filled, edit3 is cleared, and with all cells empty nothing changes.
     */
    private void backspace(){
        if(edit4.hasValue()){
            edit4.clearValue();
        }else if(edit3.hasValue()){
            edit3.clearValue();
        }else if(edit2.hasValue()){
            edit2.clearValue();
        }else if(edit1.hasValue()){
            edit1.clearValue();
        }
    }
    
    private String getInput(){
        // Joins the four cell strings in order, so the listener receives them as one string; each
        // part's format comes from DigitCellView.getStringValue.
        return edit1.getStringValue()+edit2.getStringValue()+edit3.getStringValue()+edit4.getStringValue();
    }
    
    @Override
    public void onPress(int primaryCode) {
        LogUtil.e(this,"onPress", "primaryCode = " + primaryCode);
    }

    @Override
    public void onRelease(int primaryCode) {
        LogUtil.i(this,"onRelease", "---> primaryCode = " + primaryCode);
    }

    /**
     * keyCode: 输入数值所对应的ASCII码
     */
    @Override
    public void onKey(int keyCode, int[] keyCodes) {
        LogUtil.e(this,"onKey", "primaryCode = " + keyCode);
        // Writes the digit into the first empty cell. Only filling edit4 notifies the listener,
        // and keys pressed while all four cells are full are ignored until one is cleared.
        if(!edit1.hasValue()){
            edit1.setValue(keyCode - NUMBER_KEY_CODE_BASE);
        }else if (!edit2.hasValue()) {
            edit2.setValue(keyCode - NUMBER_KEY_CODE_BASE);
        }else if (!edit3.hasValue()) {
            edit3.setValue(keyCode - NUMBER_KEY_CODE_BASE);
        }else if (!edit4.hasValue()) {
            edit4.setValue(keyCode - NUMBER_KEY_CODE_BASE);
            notifyInputFinish(getInput());
        }
    }

    @Override
    public void onText(CharSequence text) {}

    @Override
    public void swipeLeft() {}

    @Override
    public void swipeRight() {}

    @Override
    public void swipeDown() {}

    @Override
    public void swipeUp() {}
    
    
    public interface OnInputListener{
        public void onInputFinish(String password);
        public void onCancelClick();
    }
    
    private void notifyInputFinish(String password){
        // With no listener set, the finished input is dropped.
        if(mOnLockNumStatusListener != null){
            mOnLockNumStatusListener.onInputFinish(password);
        }
    }
    
    private void notifyCancelClick() {
        if (mOnLockNumStatusListener != null) {
            mOnLockNumStatusListener.onCancelClick();
        }
    }
    
    /**
     * Replaces any earlier listener; passing null stops both notifications.
     */
    public void setOnInputListener(OnInputListener listener){
        mOnLockNumStatusListener = listener;
    }
    
   

}
