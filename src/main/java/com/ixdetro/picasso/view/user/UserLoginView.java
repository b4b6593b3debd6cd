/*
 * A login panel that, after inflation, underlines a protocol link that opens a web page through
 * WebActivity, finds the social login layout and the title, and forwards the social layout's
 * success event to an outer OnLoginSuccessListener. setLoginRequestCode and hideLoginTitleView act
 * on views found in onFinishInflate, so both belong after inflation. Before then the request code
 * call is silently skipped.
 */
package com.ixdetro.picasso.view.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ij.tuwwu.R;

public class UserLoginView extends LinearLayout {

	private static final String tag = UserLoginView.class.getSimpleName();

	private View mUserLoginPower;
	private SocialLoginLayout mSocialLoginLayout;

	private View mUserLoginView;
	private OnLoginSuccessListener mLoginListener;
	private View mUserLoginTitleView;

	public UserLoginView(Context context) {
		super(context);
	}

	public UserLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public UserLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * initView must run before initListener, because initListener registers on mSocialLoginLayout,
	 * which initView assigns.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
		initListener();
	}

	public void setLoginRequestCode(int requestCode) {
		if (mSocialLoginLayout != null) {
			mSocialLoginLayout.setRequestCode(requestCode);
		}
	}

	public void setOnLoginSuccessListener(OnLoginSuccessListener listener) {
		this.mLoginListener = listener;
	}

	private void initView() {

		TextView linkTv = (TextView) findViewById(R.id.login_user_protocol_tv);
		// setFlags replaces the paint's flags with the underline flag, so the text draws
		// underlined like a link.
		linkTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		linkTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				WebActivity.launch(
						v.getContext(),
						"http://docs.example/web_html/service_protocol.html",
						false);
			}
		});

		mUserLoginView = findViewById(R.id.user_choose_login_view);
		// The social layout is looked up inside the chooser view, not in the whole panel.
		mSocialLoginLayout = (SocialLoginLayout) mUserLoginView
				.findViewById(R.id.user_socail_login_layout);
		mUserLoginPower = findViewById(R.id.user_login_power_view);
		mUserLoginTitleView = findViewById(R.id.user_chose_login_text_tv);

	}

	/**
	 * true uses GONE, so the title also gives up its space; false makes it visible again. The
	 * title view must already be found by initView.
	 */
	public void hideLoginTitleView(boolean flag) {
		if (flag) {
			mUserLoginTitleView.setVisibility(GONE);
		} else {
			mUserLoginTitleView.setVisibility(VISIBLE);
		}
	}

	private void initListener() {
		mSocialLoginLayout
				.setLoginSuccessListener(new SocialLoginLayout.LoginSuccessListener() {

					@Override
					public void onSuccess() {
						// If success arrives before an outer listener is set, the event is
						// dropped.
						if (mLoginListener != null) {
							mLoginListener.onSuccess();
						}
					}
				});
	}

	public interface OnLoginSuccessListener {
		void onSuccess();
	}

}
