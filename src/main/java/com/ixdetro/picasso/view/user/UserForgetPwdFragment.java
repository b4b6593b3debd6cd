/*
 * Shows a full-screen dialog that asks for an email address and posts it to the password-reset
 * endpoint, then reports the outcome with toasts. launch creates and shows the dialog;
 * onCreateView inflates the layout and then binds views and click listeners, in that order.
 * Clicking confirm checks the input locally and only then sends the request. The asynchronous
 * reply is read as JSON: code 0 closes the dialog, and any other code leaves it open with a
 * message.
 */
package com.ixdetro.picasso.view.user;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralDialogFragment;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class UserForgetPwdFragment extends GeneralDialogFragment implements
		View.OnClickListener {

	private static final String TAG = UserForgetPwdFragment.class.getSimpleName();
	private View mBackView;
	private Button mComfirmBtn;
	private EditText mUserMail;
	private TextView mTitleView;

	/**
	 * Each call creates a new instance and shows it under TAG as the fragment tag, so calling
	 * twice stacks two dialogs.
	 */
	public static void launch(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		UserForgetPwdFragment instance = new UserForgetPwdFragment();
		instance.show(fm, TAG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NORMAL with a no-title-bar theme makes the dialog fill the screen like a page
		// instead of floating.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_forget_pwd, container, false);
		// initView must run before initViewListener, because the listener wiring dereferences the
		// fields that initView assigns.
		initView(view);
		initViewListener();
		return view;
	}
	
	private void initView(View root) {
		mBackView = root.findViewById(R.id.back_layout);
		mTitleView = (TextView) root.findViewById(R.id.title);
		mUserMail = (EditText) root.findViewById(R.id.user_mail);
		mComfirmBtn = (Button) root.findViewById(R.id.user_forget_pwd_confirm);
		mTitleView.setText(getString(R.string.user_forgetpwd_title));
	}

	private void initViewListener() {
		mBackView.setOnClickListener(this);
		mComfirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			dismiss();
			break;
		case R.id.user_forget_pwd_confirm:
		{
			String userMail = mUserMail.getText().toString();
			// An empty input is rejected before the format check, and each failure shows a toast
			// and returns before any request is built.
			if (TextUtils.isEmpty(userMail)) {
				Toast.makeText(v.getContext(), "邮箱账号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StrUtil.CheckEmailFormat(userMail)) {
				Toast.makeText(v.getContext(), "邮箱格式错误", Toast.LENGTH_SHORT).show();
				return;
			}
		
			RequestParams params = new RequestParams();
			params.put("email", userMail);
			HttpClientSingleton.getInstance().post(getActivity(), UrlUtil.getUserResetPwd(), params, new AsyncHttpResponseHandler(){
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					// The reply can arrive after the fragment has been detached; a null activity
					// means no UI may be touched, so the reply is dropped.
					if (getActivity() == null) {
						return;
					}
					LogUtil.i(TAG, "onSuccess content = " + content);
					int code = StrUtil.getCodeFromJSON(content);
					String msg = StrUtil.getMsgFromJSON(content);
					// Code 0 shows a toast and dismisses; code 12 has its own toast text; any
					// other code shows a generic failure toast plus the server message, and the
					// dialog stays open.
					if (code == 0) {
						ToastUtil.showToast(v.getContext(), "提交成功");
						dismiss();
					} else if (code == 12) {
						ToastUtil.showToast(v.getContext(), "账户不存在 " + msg);
					} else {						
						ToastUtil.showToast(v.getContext(), "提交失败 " + msg);
					}
				};
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
					if (getActivity() == null) {return;}
					ToastUtil.showToast(v.getContext(), "找回密码失败， 网络请求出错 " + statusCode);
					error.printStackTrace();
				};
			});
			break; 
		}
		default:
			break;
		}
	}
	
}
