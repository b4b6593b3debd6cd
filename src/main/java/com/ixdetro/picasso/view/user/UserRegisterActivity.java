/*
 * Registers a new account from a form holding an email, a nickname, a password and a gender.
 * Tapping the finish button trims the fields and runs checkInput, and only when that passes does
 * it call register, which posts the values and reads a numeric code from the JSON reply. Code 0
 * broadcasts a local "ACTION_LOGIN" intent and then closes the screen, while any other code only
 * shows a toast. checkInput also writes mSexSelected, which register then sends, so the two must
 * run in that order.
 */
package com.ixdetro.picasso.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.Serializable;

import org.apache.http.Header;

public class UserRegisterActivity extends GeneralActivity implements View.OnClickListener{
	private static final String TAG = UserRegisterActivity.class.getSimpleName();

	private Activity mActivity;
	private View mBackView;
	private TextView mTitleView;
	private Button mFinishBtn;
	private EditText mRegisterMail;
	private EditText mRegisterNickName;
	private EditText mRegisterPassword;
	private TextView mShowPassword;
	private RadioGroup mGenderRadioGroup;
	private RadioButton mBoyBtn;
	private RadioButton mGirlBtn;
	/**
	 * Gender value sent as "gender": "0" for the boy button and "1" for the girl button, written
	 * by checkInput just before each register call.
	 */
	private String mSexSelected = "0";
	
	
	/**
	 * Starts this screen from any context without extras.
	 */
	public static void launch(Context context){
		Intent intent = new Intent(context,UserRegisterActivity.class);
		context.startActivity(intent);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.user_register);
		initView();
		initData();
		// Listeners are attached after initView because they use the views it looks up, and
		// attaching them first would dereference null fields.
		initViewLinstener();
	}


	private void initView(){
		mBackView = findViewById(R.id.back_layout);
		mTitleView = (TextView) findViewById(R.id.title);
		mFinishBtn = (Button) findViewById(R.id.register_finish);
		mRegisterMail = (EditText) findViewById(R.id.register_mail);
		mRegisterNickName = (EditText) findViewById(R.id.register_nickname);
		mRegisterPassword = (EditText) findViewById(R.id.register_password);
		mShowPassword = (TextView) findViewById(R.id.register_password_show);
		mGenderRadioGroup = (RadioGroup) findViewById(R.id.register_sex_radiogroup);
		mBoyBtn = (RadioButton) findViewById(R.id.register_boy_btn);
		mGirlBtn = (RadioButton) findViewById(R.id.register_girl_btn);
	}
	
	private void initData(){
		
	}
	
	private void initViewLinstener(){
		mBackView.setOnClickListener(this);
		mFinishBtn.setOnClickListener(this);
		mShowPassword.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.register_finish:
			String userMail = mRegisterMail.getText().toString().trim();
			
			String userNickName = mRegisterNickName.getText().toString().trim();
			// The trimmed nickname is written back into the field so the user sees exactly what
			// will be checked and sent.
			mRegisterNickName.setText(userNickName);
				
			String userPassword = mRegisterPassword.getText().toString().trim();
			// Nothing is sent unless every check passes, and checkInput shows its own toast on
			// failure.
			if(checkInput(userMail, userNickName, userPassword)){
				register(userMail, userNickName, userPassword);
			}
			break;
		case R.id.register_password_show:
			togglePwdShowOrhide();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Switches the password field between hidden and visible and relabels the toggle to offer the
	 * opposite action. An empty or whitespace-only password only shows a toast and leaves the
	 * field unchanged.
	 */
	private void togglePwdShowOrhide(){
		if(!TextUtils.isEmpty(mRegisterPassword.getText().toString().trim())){
			// Compares against the visible variation alone, the exact value the else branch sets,
			// so any other input type is treated as hidden.
			if(mRegisterPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
				mShowPassword.setText(R.string.user_register_show_pwd);
				mRegisterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				mShowPassword.setText(R.string.user_register_hide_pwd);
				mRegisterPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}else{
			ToastUtil.showToast(mActivity, R.string.user_empty_pwd);
		}
	}
	
	/**
	 * Checks email, nickname and password in that order and stops at the first failure, so only
	 * one message is chosen. For example, a valid email with a one-character nickname yields the
	 * nickname length message, and the password is never checked.
	 */
	private boolean checkInput(String userMail, String userNickName,
			String userPassword) {
		boolean checkRs = true;
		int toastMsgRid = 0;
		LogUtil.i(TAG, "user nick name length = " + userNickName.length());
		//判断email是否合法
		if(TextUtils.isEmpty(userMail)){
			toastMsgRid = R.string.user_empty_email;
			checkRs = false;
		}else{
			if(!StrUtil.CheckEmailFormat(userMail)){
				toastMsgRid = R.string.user_email_illegal;
				checkRs = false;
			}else{
				//判断nick name
				if(TextUtils.isEmpty(userNickName)){
					toastMsgRid = R.string.user_empty_nickname;
					checkRs = false;
				}else{
					// Accepts 2 to 16 characters inclusive, counted in Java chars after trimming.
					if(userNickName.length() < 2 || (userNickName.length() >16)){
						toastMsgRid = R.string.user_length_nickname_notice;
						checkRs = false;
					}else{
						//判断pwd
						if(TextUtils.isEmpty(userPassword)){
							toastMsgRid = R.string.user_empty_pwd_notice;
							checkRs = false;
						}else{
							// Any trimmed password of 6 or more chars passes, and no upper limit
							// is checked here.
							if(userPassword.length() < 6){
								toastMsgRid = R.string.user_length_pwd_notice;
								checkRs = false;
							}
						}
					}
				}
			}
		}
		
		//判断是否选择性别
		int checkedId = mGenderRadioGroup.getCheckedRadioButtonId();
		// The gender check runs whatever the earlier result was. A missing gender replaces any
		// earlier message with the choose-gender one, and a valid choice updates mSexSelected even
		// when other fields failed.
		if(checkedId == R.id.register_boy_btn){
			mSexSelected = "0";
		}else if(checkedId == R.id.register_girl_btn){
			mSexSelected = "1";
		}else{
			toastMsgRid = R.string.user_please_choose_sex;
			checkRs = false;
		}
		
		if(!checkRs){
			ToastUtil.showToast(mActivity, toastMsgRid);
		}
		return checkRs;
	}

	

	
	/**
	 * Posts the four fields to the registration URL, and the reply arrives through the handler's
	 * callbacks. params is final so the success callback can forward it inside the login intent.
	 */
	private void register(final String userMail, final String userNickName,
			final String userPassword) {
		final RequestParams params = new RequestParams();
		params.put("email",userMail);
		params.put("passwd",userPassword);
		params.put("gender",mSexSelected);
		params.put("name",userNickName);

		HttpClientSingleton.getInstance().post(mActivity, UrlUtil.getUserResgister(), params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG,"content = " + content);
				// The code parsed from the reply decides the outcome, and 0 is the only code that
				// closes the screen.
				int code = StrUtil.getCodeFromJSON(content);
				if(code == 0) {
					ToastUtil.showToast(mActivity, R.string.user_register_success);
					
					UserBean userBean;
					try {
						userBean = UserBean.readString(content);
						// LoginType 2 carries the parsed bean, the response headers and the params
						// that were sent.
						Intent loginIntentType2 = new Intent();
						loginIntentType2.setAction("ACTION_LOGIN");
						loginIntentType2.putExtra("LoginType", 2);
						loginIntentType2.putExtra("userBean", (Serializable) userBean);
						loginIntentType2.putExtra("headers", headers);
						loginIntentType2.putExtra("params", params);
						LocalBroadcastManager.getInstance(mActivity).sendBroadcast(loginIntentType2); 	
						LogUtil.i(TAG, "on success , user bean headers = " + headers);
					} catch (Exception e) {
						e.printStackTrace();
						// Fall back to logging in with the entered credentials
						Intent loginIntentType1 = new Intent();
						loginIntentType1.setAction("ACTION_LOGIN");
						loginIntentType1.putExtra("LoginType", 1);
						loginIntentType1.putExtra("email", userMail);
						loginIntentType1.putExtra("pwd",userPassword);
						LocalBroadcastManager.getInstance(mActivity).sendBroadcast(loginIntentType1); 	
						LogUtil.i(TAG, "on success , exception = " + headers);
					}
					// Runs after either broadcast, so the screen closes once registration
					// succeeded whether or not the bean could be parsed.
					finish();
				} else if(code == 11){
					ToastUtil.showToast(mActivity, R.string.user_email_exist);
				} else if(code == 102){
					ToastUtil.showToast(mActivity, R.string.user_email_illegal);
				} else if(code == 101){
					ToastUtil.showToast(mActivity, R.string.user_nickname_illegal);
				} else if(code == 15){
					ToastUtil.showToast(mActivity, R.string.user_pwd_illegal);
				} else if(code == 100){
					ToastUtil.showToast(mActivity, R.string.user_register_error);
				}else {
					ToastUtil.showToast(mActivity, R.string.user_register_error);
				}
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				ToastUtil.showToast(mActivity, R.string.user_register_error);
				error.printStackTrace();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		LogUtil.i(this, "onDestroy");
		super.onDestroy();
	}
	



}
