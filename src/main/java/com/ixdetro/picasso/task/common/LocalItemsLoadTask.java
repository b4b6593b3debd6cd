/*
 * Base class for tasks that load local items: subclasses implement doInBackground, and this class
 * tells the listener when loading starts and finishes. A subclass may either fill mItems and
 * mDirItems itself or return a list.
 */
package com.ixdetro.picasso.task.common;

import android.content.Context;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.composer.local.SelectedLocalImageActivity;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public abstract class LocalItemsLoadTask<T extends ItemBean> extends AsyncTaskNew<Void, Void, ArrayList<T>> {
	protected Context mContext;
	protected LocalPage.LoadItemListener<T> mListener;
	protected ArrayList<T> mItems;
	/**
	 * Only the selected-local-image listener receives this directory list.
	 */
	protected ArrayList<ImageDirBean> mDirItems;

	public LocalItemsLoadTask(Context context, LocalPage.LoadItemListener<T> listener) {
		mContext = context;
		mListener = listener;
		mItems = new ArrayList<T>();
		mDirItems = new ArrayList<ImageDirBean>();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.startLoadItems();
		}
	}

	@Override
	protected abstract ArrayList<T> doInBackground(Void... params);

	@Override
	protected void finish(ArrayList<T> result) {
		super.finish(result);
		// A returned list is used only when the subclass did not fill mItems itself. If mItems
		// already holds items, the result is ignored.
		if (mItems.isEmpty()) {
			mItems = result;
		}
		if (mListener != null) {
			if (mListener instanceof SelectedLocalImageActivity.LoadLocalItemListener) {
				((SelectedLocalImageActivity.LoadLocalItemListener) mListener).finishLoadLocalItems(
						(ArrayList) mItems, mDirItems);
				// This return also skips the SD-card check below, so that listener never gets the
				// not-mounted toast.
				return;
			} else {
				mListener.finishLoadItems(mItems);
			}
		}
		// The unmounted toast is shown after the listener has already received the items.
		if(!DeviceUtil.isSDCardMounted()){
			ToastUtil.showToast(mContext, R.string.sdcard_no_mount);
		}
	}

}
