/*
 * A settings menu container that, once its XML children are inflated, finds five item rows, fills
 * each row's icon and text from fixed resources, and routes each row's click to its own
 * OnItemClickListener method. The lookups and wiring run in onFinishInflate, so the rows must
 * already exist as children in the layout. setOnItemClickListener can be called before or after
 * inflation, because the listener is read only when a click arrives.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class UserLocalSetView extends RelativeLayout implements
		View.OnClickListener {
	/**
	 * Log tag passed to LogUtil.
	 */
	private final String tag = "UserLocalSetView";
	/**
	 * Read at click time; while it is null, clicks are logged and dropped.
	 */
	private OnItemClickListener mListener;

	public UserLocalSetView(Context context) {
		super(context);
	}

	public UserLocalSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserLocalSetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each of the five rows is null until onFinishInflate runs, and each must contain children
	 * with ids user_item_icon and user_item_text for setRlIconText.
	 */
	private View mWpSetView;
	private View mVideoWpSetView;
	private View mSlSetView;
	private View mOtherSetView;
	private View mFbSetView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * Order matters: the rows must be found before listeners and labels are set on them, or both
	 * steps dereference null fields.
	 */
	private void initView() {
		mWpSetView = findViewById(R.id.user_wp_set_rl);
		mVideoWpSetView = findViewById(R.id.user_videowp_set_rl);
		mSlSetView = findViewById(R.id.user_sl_set_rl);
		mOtherSetView = findViewById(R.id.user_other_set_rl);
		mFbSetView = findViewById(R.id.user_feedback_rl);
		initListener();
		setRlIconText();
	}

	private void initListener() {
		mWpSetView.setOnClickListener(this);
		mVideoWpSetView.setOnClickListener(this);
		mSlSetView.setOnClickListener(this);
		mOtherSetView.setOnClickListener(this);
		mFbSetView.setOnClickListener(this);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * Dispatches on the clicked view's id and passes that same view to the callback; an id that
	 * matches none of the five rows falls to default and is ignored.
	 */
	public void onClick(View v) {
		LogUtil.i(tag, "onClick");
		if (mListener == null) {
			LogUtil.i(tag, "mlistener = null");
			return;
		}

		switch (v.getId()) {
		case R.id.user_wp_set_rl:
			mListener.onWpSetCLick(v);
			break;
		case R.id.user_videowp_set_rl:
			mListener.onVideoWpSetCLick(v);
			break;
		case R.id.user_sl_set_rl:
			mListener.onSlSetClick(v);
			break;
		case R.id.user_other_set_rl:
			mListener.onOtherSetClick(v);
			break;
		case R.id.user_feedback_rl:
			mListener.onFbSetClick(v);
			break;
		default:
			break;
		}

	}

	private void setRlIconText() {
		setRlIconText(mWpSetView, R.drawable.user_set_wp, R.string.wp_set_text);
		setRlIconText(mVideoWpSetView, R.drawable.user_set_videowp,
				R.string.videowp_set_text);
		setRlIconText(mSlSetView, R.drawable.user_set_sl, R.string.sl_set_text);
		setRlIconText(mOtherSetView, R.drawable.user_set_other,
				R.string.other_set_text);
		setRlIconText(mFbSetView, R.drawable.user_fb,
				R.string.feedback_layout_text);

	}

	/**
	 * Searches inside the given row rather than this whole view, so the shared child ids resolve
	 * to that row's own icon and text.
	 */
	private void setRlIconText(View view, int iconResID, int textResID) {
		ImageView iconIv = (ImageView) view.findViewById(R.id.user_item_icon);
		iconIv.setImageResource(iconResID);
		TextView contentTv = (TextView) view.findViewById(R.id.user_item_text);
		contentTv.setText(textResID);
	}

	/**
	 * Same as the variant above, but sets literal text instead of a string resource id.
	 */
	private void setRlIconText(View rl, int iconResID, String text) {
		ImageView iconIv = (ImageView) rl.findViewById(R.id.user_item_icon);
		iconIv.setImageResource(iconResID);
		TextView contentTv = (TextView) rl.findViewById(R.id.user_item_text);
		contentTv.setText(text);
	}

	/**
	 * Callback contract with one method per row; each receives the clicked row view.
	 */
	public interface OnItemClickListener {
		void onWpSetCLick(View view);

		void onVideoWpSetCLick(View view);

		void onSlSetClick(View view);

		void onOtherSetClick(View view);

		void onFbSetClick(View view);
	}
}
