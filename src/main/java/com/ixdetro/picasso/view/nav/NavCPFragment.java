/*
 * Web-based composer navigation page with an upload button and a container for upload progress
 * rows. The button opens CPCreateActivity. When that activity returns with the expected request
 * and result codes and a non-empty list of UploadBean items, the items and description are passed
 * to ImageUploadUtil.uploadFile along with a fresh listener. That listener adds a progress row at
 * start, updates its text as progress arrives and removes the row when the upload finishes.
 */
package com.ixdetro.picasso.view.nav;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.picasso.util.ImageUploadUtil;
import com.ixdetro.picasso.view.composer.CPCreateActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public class NavCPFragment extends NavWebFragment implements View.OnClickListener, AnalysisNameInterface
{
	private static final String TAG = NavCPFragment.class.getSimpleName();
	private LinearLayout mProgressLL;
	private View mUpload;
	
	/**
	 * Stores the URL under key_url in the arguments, which the framework keeps when the fragment
	 * is recreated.
	 */
	public static NavCPFragment instanceFragment(String url)
	{
		Bundle bundle = new Bundle();
		bundle.putString("key_url", url);
		NavCPFragment webFragment = new NavCPFragment();
		webFragment.setArguments(bundle);
		return webFragment;
	}
	
	/**
	 * Finds an instance already added under its class simple name as tag; returns null if none was
	 * added under that tag.
	 */
	public static NavCPFragment getInstance(FragmentActivity activity)
	{
		FragmentManager fm = activity.getSupportFragmentManager();
		return (NavCPFragment) fm.findFragmentByTag(NavCPFragment.class.getSimpleName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.nav_cp_fragment;
	}
	
	@Override
	protected void initView(View view)
	{
		mProgressLL = (LinearLayout) view.findViewById(R.id.cp_upload_progress_ll);
		mUpload = view.findViewById(R.id.composer_upload);
		mUpload.setOnClickListener(this);
		super.initView(view);
	}
	
	@Override
	public void onClick(View v)
	{
		LogUtil.i(TAG, "onClick");
		switch (v.getId())
		{
			case R.id.composer_upload:
				CPCreateActivity.launch(this, false);
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Each call makes a new listener with its own row and counters, so every upload started from
	 * onActivityResult gets its own progress row.
	 */
	private ComposerManager.OnComposerListener getComposerListener()
	{
		ComposerManager.OnComposerListener listener = new ComposerManager.OnComposerListener()
		{
			// Timestamp set in startUpload and used only in log lines.
			long uploadId = 0;
			private double mOldProgress;
			// Index of the file whose progress is being throttled; starts at -1 so the first
			// onProgress call resets mOldProgress.
			private int mImageProgress = -1;
			private View mProgressView;
			private TextView mProgressTV;

			@Override
			public void startUpload(int realUpload)
			{
				LogUtil.i(TAG, "on start");
				// startUpload must run before onProgress and finishUpload, which use the row and
				// text view created here.
				mProgressView = LayoutInflater.from(getActivity()).inflate(
						R.layout.cp_upload_progress_item, null);
				mProgressTV = (TextView) mProgressView
						.findViewById(R.id.upload_desc_tv);
				int height = getResources()
						.getDimensionPixelOffset(
								R.dimen.upload_progress_item_height);
				// The row fills the container's width and takes its height from the
				// upload_progress_item_height dimension.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height);
				mProgressLL.addView(mProgressView, params);
				uploadId = System.currentTimeMillis();
				mProgressTV.setText(getResources().getString(
						R.string.upload_progress_desc)
						+ "(0/" + realUpload + ")");
				LogUtil.i(TAG, "ComposerManager listener start upload id = "
						+ uploadId);
			}

			@Override
			public void finishUpload()
			{
				LogUtil.i(TAG, "ComposerManager listener finish upload id = "
						+ uploadId);
				ToastUtil.showToast(getActivity(), "上传完成");
				mProgressLL.removeView(mProgressView);
			}

			@Override
			public void onProgress(String groupTitle,
					final ArrayList<String> failFiles, int currentIndex,
					int realUpload, double percent)
			{
				// A new file index resets the last shown percent to 0, so that file's progress is
				// shown from the start.
				if (mImageProgress != currentIndex)
				{
					mImageProgress = currentIndex;
					mOldProgress = 0;
				}
				// Text is updated only when percent rises more than 0.1 above the last shown
				// value. Example for file 1 of 3: 0.05 is skipped, 0.15 shows (1/3) 15%, 0.2 is
				// skipped, 0.3 shows 30%.
				if (percent - mOldProgress > 0.1)
				{
					mOldProgress = percent;
					final String proStr = "(" + currentIndex + "/" + realUpload
							+ ") " + ((int) (percent * 100)) + "%";
					// Posted to the main looper so the TextView changes on the UI thread, whatever
					// thread reports the progress.
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							mProgressTV.setText(getResources().getString(
									R.string.upload_progress_desc)
									+ proStr);
						}
					});

				}
				LogUtil.i(TAG, "onProgress singlePercent = " + percent);
			}

			@Override
			public void onSingleFileSuccess(String description,
					final ArrayList<String> failFiles, int currentIndex,
					int realUpload)
			{
				LogUtil.i(TAG, "onSuccess desc = " + description
						+ " filePaths size = "
						+ (failFiles == null ? "null" : failFiles.size()));
				LogUtil.i(TAG, "onSuccess progress = " + currentIndex
						+ " total = " + realUpload);
			}

			@Override
			public void onSingleFileFail(String description,
					final ArrayList<String> failFiles, int currentIndex,
					int realUpload)
			{
				// Puts the failing file's index into the upload_file_fail format string and shows
				// it as a toast.
				String failStr = String.format(getResources().getString(
						R.string.upload_file_fail), currentIndex + "");
				ToastUtil.showToast(getActivity(), failStr);
			}

			@Override
			public void onFail(String description,
					final ArrayList<String> failFiles, int uploadCount)
			{
				LogUtil.i(TAG, "onFail desc = " + description
						+ " filePaths size = "
						+ (failFiles == null ? "null" : failFiles.size())
						+ " uploadCount = " + uploadCount);
			}
		};
		return listener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode = " + requestCode
				+ " resultCode = " + resultCode + " data = " + data);
		// Handled only when both codes match these values and data is present; otherwise only the
		// super call and the log run.
		if (requestCode == 1141
				&& resultCode == 1142 && data != null)
		{
			ArrayList<UploadBean> temps = data
					.getParcelableArrayListExtra("key_result_items");
			LogUtil.i(TAG, "temps size = "
					+ (temps == null ? "null" : temps.size()));
			if (temps != null && !temps.isEmpty())
			{
				String desc = data
						.getStringExtra("key_result_desc");
				ImageUploadUtil.uploadFile(getActivity(), temps, desc,
						getComposerListener());
			}
		}
	}

	@Override
	public String[] getURLs()
	{
		return new String[] { "composer" };
	}
	
}
