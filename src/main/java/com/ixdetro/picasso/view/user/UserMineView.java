/*
 * A personal menu container that, after inflation, finds five item rows, fills their icons and
 * text, and forwards each row's click to a matching OnItemClickListener method. A boolean
 * preference controls a notice badge on the message row. The badge starts visible; the first
 * message click stores false and hides it, and every later inflation reads false and hides it
 * straight away. hideLoginView removes two of the rows from the layout.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

public class UserMineView extends RelativeLayout implements
		View.OnClickListener {

	private static final String tag = "UserMineView";

	/**
	 * Preference key for the message badge; while the key is absent it reads as true, so the badge
	 * shows.
	 */
	private static final String KEY_SHOW_MSG_NOTICE = "key_show_msg_notice";
	/**
	 * Read at click time; while it is null, clicks are logged at warn level and dropped.
	 */
	private OnItemClickListener mListener;

	public UserMineView(Context context) {
		super(context);
	}

	public UserMineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserMineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private View mMsgView;
	private View mFavView;
	private View mUploadView;
	private View mFollowView;
	private View mDownloadView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	private void initView() {

		mMsgView = findViewById(R.id.my_message_rl);
		mFavView = findViewById(R.id.my_collection_rl);
		mUploadView = findViewById(R.id.my_upload_rl);
		mFollowView = findViewById(R.id.my_follow_rl);
		mDownloadView = findViewById(R.id.local_manager_rl);

		// Defaults to true when the key was never written.
		boolean showNotice = PrefUtil.getBoolean(getContext(),
				KEY_SHOW_MSG_NOTICE, true);
		if (!showNotice) {
			mMsgView.findViewById(R.id.user_msg_notice_iv).setVisibility(GONE);
		}
		// Rows are found above, before labels and listeners are applied to them.
		setRlIconText();
		mMsgView.setOnClickListener(this);
		mFavView.setOnClickListener(this);
		mUploadView.setOnClickListener(this);
		mFollowView.setOnClickListener(this);
		mDownloadView.setOnClickListener(this);
	}

	private void setRlIconText() {
		setRlIconText(mMsgView, R.drawable.user_message_center,
				R.string.user_message_center);
		setRlIconText(mFavView, R.drawable.user_my_collection,
				R.string.user_store);
		setRlIconText(mUploadView, R.drawable.user_my_upload,
				R.string.user_upload);
		setRlIconText(mDownloadView, R.drawable.user_local_manager,
				R.string.user_local_manager);
		setRlIconText(mFollowView, R.drawable.user_my_follow,
				R.string.user_follow);
	}

	/**
	 * Looks up the shared child ids inside the given row, so every row needs user_item_icon and
	 * user_item_text children.
	 */
	private void setRlIconText(View rl, int iconResID, int textResID) {
		ImageView iconIv = (ImageView) rl.findViewById(R.id.user_item_icon);
		iconIv.setImageResource(iconResID);
		TextView contentTv = (TextView) rl.findViewById(R.id.user_item_text);
		contentTv.setText(textResID);
	}

	public void onClick(View v) {

		LogUtil.i(tag, "onClick");

		if (mListener == null) {
			LogUtil.w(tag, " onclick mlistener is null");
			return;
		}

		switch (v.getId()) {
		case R.id.my_collection_rl:
			mListener.onFavClick(v);
			break;
		case R.id.my_follow_rl:
			mListener.onShareClick(v);
			break;
		case R.id.my_upload_rl:
			mListener.onUploadClick(v);
			break;
		case R.id.local_manager_rl:
			mListener.onDownloadClick(v);
			break;
		case R.id.my_message_rl:
			// Stored before the callback runs, so from the next inflation on initView reads false
			// and hides the badge; the null check lets a row without the badge pass.
			PrefUtil.putBoolean(mMsgView.getContext(), KEY_SHOW_MSG_NOTICE,
					false);
			if (mMsgView.findViewById(R.id.user_msg_notice_iv) != null) {
				mMsgView.findViewById(R.id.user_msg_notice_iv).setVisibility(
						GONE);
			}
			mListener.onMsgClick(v);
			break;
		default:
			break;
		}

	}

	/**
	 * GONE rather than INVISIBLE, so the remaining rows close the gap; the fields are set only
	 * after inflation.
	 */
	public void hideLoginView() {
		mUploadView.setVisibility(GONE);
		mFavView.setVisibility(GONE);
	}

	/**
	 * One callback per row, each receiving the clicked row view.
	 */
	public interface OnItemClickListener {
		void onUploadClick(View view);

		void onFavClick(View view);

		void onDownloadClick(View view);

		void onShareClick(View view);

		void onMsgClick(View view);
	}
}
