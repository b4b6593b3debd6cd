/*
 * A progress bar on a 0 to 100 scale that follows one download by listening to download events.
 * setId picks the task, and progress updates whose id matches it (ignoring case) move the bar. Any
 * completion event hides the view. Pause, continue, stop and error events change nothing on
 * screen.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.util.LogUtil;

public class LwLocalProgressBar extends ProgressBar implements DownloadListener {
	
	private static final String tag = LwLocalProgressBar.class.getSimpleName();
	private String mId;
	
	public LwLocalProgressBar(Context context) {
		super(context);
		initView();
	}

	public LwLocalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LwLocalProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView(){
		// Progress values are applied as they arrive, with no scaling against totalSize, so the
		// bar treats them as percentages.
		this.setMax(100);
		LogUtil.i(tag, "initView");
	}
	
	public void setId(String id){
		this.mId=id;
	}

	@Override
	public void downloadError(String id, int meta) {
	}

	@Override
	public void downloadProgressUpdate(String id, int meta, int progress,
			int totalSize) {
		// If setId was never called, mId is null and equalsIgnoreCase returns false, so no update
		// moves the bar.
		if(id.equalsIgnoreCase(mId)){
			setProgress(progress);
		}
		
		LogUtil.i(tag, "progress = "+progress);
	}

	@Override
	public void downloadCompleted(String id, int meta) {
		LogUtil.i(tag, "downloadCompleted id = "+id);
		// Unlike progress updates, this does not compare id with mId, so the completion of any
		// download hides the bar.
		this.setVisibility(View.GONE);
	}

	@Override
	public void downloadPaused(String id, int meta) {
		LogUtil.i(tag, "downloadPaused id = "+id);
	}
	
	/**
	 * 任务已继续
	 */
	@Override
	public void downloadContinued(String id,int meta) {
		LogUtil.i(tag, "downloadContinued id = "+id);
	}

	@Override
	public void downloadStoped(String id, int meta) {
		LogUtil.i(tag, "downloadStoped id = "+id);
	}
	
}
