/*
 * A full-screen dialog fragment that shows a mail and password form with a fixed title and a back
 * control. launch shows it through the activity's support fragment manager under the class-name
 * tag. onCreate sets a no-title style and keeps the host activity cast to HomeActivity, and
 * onCreateView inflates the layout, finds the views, then attaches listeners. Clicks reach
 * onClick, where the back control dismisses the dialog.
 */
package com.ixdetro.picasso.view.user;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdetro.picasso.view.HomeActivity;
import com.ij.tuwwu.R;

public class UserMailBindFragment extends DialogFragment implements
		View.OnClickListener {

	private static final String TAG = UserMailBindFragment.class
			.getSimpleName();

	/**
	 * Assigned in onCreate by casting the host activity, so a host that is not a HomeActivity
	 * throws ClassCastException there.
	 */
	private HomeActivity mActivity;

	private View mBackView;
	private TextView mTitleView; // 顶部tip

	private EditText mUserMail;
	private EditText mUserPassword;
	private Button mUserMailBindBtn;

	/**
	 * Each call creates a new instance and shows it, tagged with the class simple name.
	 */
	public static void launch(FragmentActivity context, boolean isReplace) {

		FragmentManager fm = context.getSupportFragmentManager();
		UserMailBindFragment authDialog = new UserMailBindFragment();

		authDialog.show(fm, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate, before the dialog is built, so that the no-title theme
		// applies to it.
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Black_NoTitleBar);

		mActivity = (HomeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_mail_bind, container,
				false);
		// Views must be found before initViewListener attaches click handlers to them.
		initView(rootView);
		initViewListener();
		return rootView;
	}

	private void initView(View rootView) {
		mBackView = rootView.findViewById(R.id.back_layout);
		mTitleView = (TextView) rootView.findViewById(R.id.title);

		mUserMail = (EditText) rootView.findViewById(R.id.user_mail);
		mUserPassword = (EditText) rootView.findViewById(R.id.user_mail_pwd);
		mUserMailBindBtn = (Button) rootView
				.findViewById(R.id.user_mail_bind_btn);

		mTitleView.setText(getString(R.string.user_mail_bind_title));
	}

	private void initViewListener() {
		mBackView.setOnClickListener(this);
		mUserMailBindBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id; the back layout dismisses the dialog.
		switch (view.getId()) {
		case R.id.back_layout:
			dismiss();
			break;
		default:
			break;
		}

	}

}
