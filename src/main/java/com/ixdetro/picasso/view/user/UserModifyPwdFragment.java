/*
 * A full-screen dialog for changing the signed-in user's password. onCreateView inflates the form,
 * shows the stored user's email as the account, and wires the back, confirm and forgot-password
 * controls. A confirm click checks the three fields in order and, if all pass, posts the old and
 * new passwords through the shared HTTP client. The response code picks a toast, and only success
 * dismisses the dialog; the forgot link opens UserForgetPwdFragment and closes this one.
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

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralDialogFragment;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class UserModifyPwdFragment extends GeneralDialogFragment implements
		View.OnClickListener {

	private static final String TAG = UserModifyPwdFragment.class
			.getSimpleName();

	private View mBackView;
	private TextView mTitleView; // 顶部tip

	private TextView mUserAccount; // 显示用户邮箱登陆账号 不可修改
	private TextView mUserForgetPwd;
	private EditText mUserOldPwd; // 旧密码
	private EditText mUserNewPwd; // 新密码
	private EditText mUserRePwd; // 重复新密码
	private Button mUserModifyPwdBtn; // 确认按钮

	/**
	 * Shows a new instance through the support fragment manager, tagged with the class simple
	 * name.
	 */
	public static void launch(FragmentActivity context) {

		FragmentManager fm = context.getSupportFragmentManager();
		UserModifyPwdFragment authDialog = new UserModifyPwdFragment();

		authDialog.show(fm, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the dialog is built, so the no-title theme applies.
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_modify_password,
				container, false);
		// initView must come first, because initData and initViewListener use the fields it fills.
		initView(rootView);
		initData();
		initViewListener();
		return rootView;
	}

	private void initView(View rootView) {
		mBackView = rootView.findViewById(R.id.back_layout);
		mTitleView = (TextView) rootView.findViewById(R.id.title);

		mUserAccount = (TextView) rootView.findViewById(R.id.user_account);
		mUserForgetPwd = (TextView) rootView.findViewById(R.id.user_forget_pwd);
		mUserOldPwd = (EditText) rootView.findViewById(R.id.user_old_pwd);
		mUserNewPwd = (EditText) rootView.findViewById(R.id.user_new_pwd);
		mUserRePwd = (EditText) rootView.findViewById(R.id.user_re_pwd);
		mUserModifyPwdBtn = (Button) rootView
				.findViewById(R.id.user_modify_pwd_btn);

		mTitleView.setText(getString(R.string.account_modify_password));
	}

	private void initViewListener() {
		mBackView.setOnClickListener(this);
		mUserModifyPwdBtn.setOnClickListener(this);
		mUserForgetPwd.setOnClickListener(this);
	}

	/**
	 * With no user, or with an empty email, the account text stays as laid out.
	 */
	private void initData() {
		UserBean user = UserUtil.getInstance().getUser();
		if (user != null) {
			if (!TextUtils.isEmpty(user.email)) {
				mUserAccount.setText(user.email);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_layout:
			dismiss();
			break;
		case R.id.user_forget_pwd:
			// The forget dialog is launched while this fragment is still attached, so
			// getActivity() is non-null; only then does this one dismiss.
			UserForgetPwdFragment.launch(getActivity());
			dismiss();
			break;
		case R.id.user_modify_pwd_btn:
			// Checks stop at the first failure, each with its own toast: empty old, empty new,
			// empty repeat, then mismatch. Text is compared untrimmed. For example, new "abc" with
			// repeat "abd" passes every emptiness check but fails equals, so no request is sent.
			String oldPwd = mUserOldPwd.getText().toString();
			if (TextUtils.isEmpty(oldPwd)) {
				ToastUtil.showToast(getActivity(),
						R.string.user_input_origin_pwd);
				return;
			}
			String newPwd = mUserNewPwd.getText().toString();
			if (TextUtils.isEmpty(newPwd)) {
				ToastUtil.showToast(getActivity(), R.string.user_input_new_pwd);
				return;
			}
			String rePwd = mUserRePwd.getText().toString();
			if (TextUtils.isEmpty(rePwd)) {
				ToastUtil.showToast(getActivity(),
						R.string.user_input_new_pwd_again);
				return;
			}

			if (!newPwd.equals(rePwd)) {
				ToastUtil.showToast(getActivity(),
						R.string.user_input_new_pwd_not_equals);
				return;
			}

			sendModifyPwdRequest(oldPwd, newPwd);

			break;
		default:
			break;
		}

	}

	/**
	 * Posts the form fields oldpasswd and passwd to UrlUtil.getUserChangePwd(); the handler runs
	 * later, possibly after the dialog has closed.
	 */
	private void sendModifyPwdRequest(String oldPwd, String newPwd) {
		RequestParams params = new RequestParams();
		params.put("oldpasswd", oldPwd);
		params.put("passwd", newPwd);
		HttpClientSingleton.getInstance().post(getActivity(),
				UrlUtil.getUserChangePwd(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// getActivity() is null once the fragment is detached, so the result is
						// dropped instead of toasting without a context.
						if (getActivity() != null) {
							int code = StrUtil.getCodeFromJSON(content);
							StrUtil.getMsgFromJSON(content);
							// Code 0 toasts success and dismisses; 13 and 15 get their own toasts
							// and leave the form open for correction; any other code shows the
							// generic failure toast.
							if (code == 0) {
								ToastUtil
										.showToast(getActivity(),
												R.string.user_change_pwd_successed);
								dismiss();
							} else if (code == 13) {
								ToastUtil
										.showToast(getActivity(),
												R.string.user_change_old_pwd_error);
							} else if (code == 15) {
								ToastUtil
										.showToast(getActivity(),
												R.string.user_new_pwd_illegal);
							} else {
								ToastUtil
										.showToast(getActivity(),
												R.string.user_change_pwd_faileded);
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						// A transport failure toasts only while attached, and the dialog stays
						// open so the user can retry.
						if (getActivity() != null) {
							ToastUtil
									.showToast(getActivity(),
											R.string.user_change_pwd_exception);
							error.printStackTrace();
						}
					}
				});

	}

	/**
	 * Returns two entries: this class's simple name and the current user's uid.
	 */
	@Override
	public String[] getURLs() {
		return new String[] { getClass().getSimpleName(),
				UserUtil.getInstance().getUid() };
	}

}
