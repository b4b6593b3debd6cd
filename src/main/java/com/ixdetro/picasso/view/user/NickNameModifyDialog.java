/*
 * Shows a dialog with one text field and a button that posts a new nickname, as the "name"
 * parameter, to the user-modify URL for the current uid. The integer code read from the JSON reply
 * chooses one of three toasts, and the dialog closes on every click.
 */
package com.ixdetro.picasso.view.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.util.StrUtil;
import com.ij.tuwwu.R;

/**
 * 修改昵称的Dialog
 * 
 */
public class NickNameModifyDialog extends Dialog implements View.OnClickListener {

	private EditText mNickName;
	private Button mFinish;

	private HomeActivity mActivity;

	public NickNameModifyDialog(Context context, int theme) {
		super(context, theme);
		// The cast makes HomeActivity the required host, since any other Context throws
		// ClassCastException here. mActivity is later the context for the request and for every
		// toast.
		this.mActivity = (HomeActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_nickname_modify);
		initView();
		initViewListener();
	}

	private void initView() {
		mNickName = (EditText) findViewById(R.id.user_nick_name_input);
		mFinish = (Button) findViewById(R.id.user_nick_name_modify_btn);
	}

	private void initViewListener() {
		mFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_nick_name_modify_btn:
			String nickname = mNickName.getText().toString();
			// Empty text sends no request, but the click still reaches the dismiss call at the
			// end.
			if (!TextUtils.isEmpty(nickname)) {
				RequestParams params = new RequestParams();
				params.put("name", nickname);
				HttpClientSingleton.getInstance().post(mActivity, UrlUtil.getUserModifyInfo(UserUtil.getInstance().getUid()), params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						int code = StrUtil.getCodeFromJSON(content);
						String msg = StrUtil.getMsgFromJSON(content);
						// Code 0 means success. Code 15 is reported as illegal characters with the
						// server message appended, and any other code as a generic failure.
						if (code == 0) {
							Toast.makeText(mActivity, "昵称修改成功", Toast.LENGTH_SHORT).show();
							NickNameModifyDialog.this.dismiss();
						} else if (code == 15) {
							Toast.makeText(mActivity, "昵称含非法字符" + msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity, "修改昵称失败! " + msg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						Toast.makeText(mActivity, "昵称修改失败， 网络请求出错" + statusCode, Toast.LENGTH_SHORT).show();
						error.printStackTrace();
					}
				});
			}
			break;

		default:
			break;
		}
		// Runs for every click, so the dialog closes as soon as the request is sent, before either
		// callback fires.
		dismiss();
	}
}
