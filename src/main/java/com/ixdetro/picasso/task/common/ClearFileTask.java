package com.ixdetro.picasso.task.common;

import com.ixdetro.picasso.Const;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.FileUtil;

import java.io.File;

/** Run at start-up: removes the wallpaper preview images the last session left in the temp folder. */
public class ClearFileTask extends AsyncTaskNew<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		FileUtil.deleteAllFilesIn(new File(Const.Dir.TEMP_WP_PREVIEW));
		return null;
	}
}
