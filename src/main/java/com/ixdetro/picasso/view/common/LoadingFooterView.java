/*
 * A list footer that switches between a loading row (an animated gif with text) and a "no more"
 * row. Child views are looked up in onFinishInflate, so this view must be inflated from a layout
 * containing those ids before any setter is used. Clicks on the loading row go to the listener
 * from setLoadFailedSendRequestListener, if one is set.
 */
package com.ixdetro.picasso.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.view.LoadingMovieGifView;
import com.ij.tuwwu.R;

public class LoadingFooterView extends LinearLayout {

	public interface LoadFailedSendRequestListener {
		void onClick(View v);
	}

	private RelativeLayout mLoadLayout;
	private TextView mLoadingText;
	private LoadingMovieGifView mLoading;
	private View mNomoreLayout;
	private LoadFailedSendRequestListener mListener;
	
	public LoadingFooterView(Context context) {
		super(context);
	}

	public LoadingFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LoadingFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	public void setLoadFailedSendRequestListener(LoadFailedSendRequestListener l) {
		this.mListener = l;
	}

	private void initView() {
		mLoadLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		mLoading = (LoadingMovieGifView) findViewById(R.id.loading_gifview);
		mLoadingText = (TextView) findViewById(R.id.loading_text);
		mNomoreLayout = findViewById(R.id.nomore_layout);
		// The listener is read at click time, so it may be set before or after inflation. Without
		// one, clicks do nothing.
		mLoadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null) {
					mListener.onClick(v);
				}
			}
		});
	}

	public void setText(CharSequence text) {
		mLoadingText.setText(text);
	}

	public void setText(int resId) {
		mLoadingText.setText(resId);
	}

	/**
	 * Only the gif is hidden, and the loading text stays visible.
	 */
	public void hideLoadingView() {
		mLoading.setVisibility(View.GONE);
	}

	public void showLoadingView() {
		mLoading.setVisibility(View.VISIBLE);
	}
	public RelativeLayout getLoadLayout(){
		return mLoadLayout;
	}

	/**
	 * True shows the no-more row and hides the whole loading row, and false does the reverse. The
	 * gif inside the loading row keeps whatever visibility hideLoadingView or showLoadingView last
	 * gave it.
	 */
	public void showNoMore(boolean visibility) {
		if (visibility) {
			mNomoreLayout.setVisibility(View.VISIBLE);
			mLoadLayout.setVisibility(View.GONE);
		} else {
			mNomoreLayout.setVisibility(View.GONE);
			mLoadLayout.setVisibility(View.VISIBLE);
		}
	}
}
