/*
 * Background task that fetches a page of wallpaper beans for the given category ids and selection
 * flags, ordered by date, and reports through optional listener callbacks. The pre listener fires
 * before the fetch and the post listener fires after it with the list; both receive the task's
 * context.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.wallpaper.WpOnekeyURLUtil;
import com.ixdetro.task.AsyncTaskNew;

import java.util.List;

public class ImageListUpdateTask extends AsyncTaskNew<Void, Void, List<WpBean>> {

	/**
	 * Both listeners are optional and must be set before execute, because onPreExecute and
	 * onPostExecute read them when they run.
	 */
	private OnPreExecuteImageListUpdate preListener;
	private OnPostExecuteImageListUpdate postListener;
	
	public void setOnPreExecuteImageListUpdate(
			OnPreExecuteImageListUpdate preListener) {
		this.preListener = preListener;
	}

	public void setOnPostExecuteImageListUpdate(
			OnPostExecuteImageListUpdate postListener) {
		this.postListener = postListener;
	}

	private final Context ctx;
	private final String[] cataIds;
	private final List<Boolean> selected;
	private final int totalCount;
	private final int skip;

	public ImageListUpdateTask(final Context context,
			final String[] cataIds, final List<Boolean> selected,
			final int totalCount, final int skip) {
		this.ctx = context;
		this.cataIds = cataIds;
		this.selected = selected;
		this.totalCount = totalCount;
		this.skip = skip;
	}

	@Override
	protected void onPreExecute() {
		if (this.preListener != null){
			preListener.onPreExecute(ctx);
		}
	}

	@Override
	protected List<WpBean> doInBackground(Void... params) {
		List<WpBean> wpBeans = WpOnekeyURLUtil.getImagesIdsFromURL(ctx, selected, cataIds, totalCount,
				skip, "date");
		return wpBeans;
	}

	/**
	 * A null list from the fetch skips the post listener entirely, so callers get no callback on
	 * that path.
	 */
	@Override
	protected void onPostExecute(List<WpBean> beans) {
		if (this.postListener != null && beans != null){
			postListener.onPostExecute(ctx, beans);
		}
	}
	
	public interface OnPreExecuteImageListUpdate {
		public void onPreExecute(Context ctx);
	}
	
	public interface OnPostExecuteImageListUpdate {
		public void onPostExecute(Context ctx, List<WpBean> beans);
	}
}
