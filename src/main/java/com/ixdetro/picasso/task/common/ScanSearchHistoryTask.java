/*
 * Saves and restores search history as one serialized list of string maps in an app file, through
 * two static helpers.
 */
package com.ixdetro.picasso.task.common;

import android.content.Context;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ScanSearchHistoryTask extends
		AsyncTaskNew<Void, Void, List<HashMap<String, String>>> {

	private static final String tag = ScanSearchHistoryTask.class
			.getSimpleName();
	/**
	 * The history file name; the same name is used by both save and read.
	 */
	private static final String SEARCH_DATA = "serarch_history.dat";

	public static void saveHistory(Context context,
			List<HashMap<String, String>> history) {
		LogUtil.i(tag, "saveHistory", "start");
		FileUtil.serializableToFile(context, SEARCH_DATA, history);
		LogUtil.i(tag, "saveHistory", "end");
	}

	@SuppressWarnings({ "unchecked" })
	public static List<HashMap<String, String>> getHistory(Context context) {
		LogUtil.i(tag, "getHistory", "start");
		ArrayList<HashMap<String, String>> addHistoryData;
		Object obj = FileUtil.unSerializableFromFile(context, SEARCH_DATA);
		LogUtil.i(context, "end unserializable addHistoryData");
		// Anything that is not an ArrayList, including null, yields a new empty list, so callers
		// never receive null from here.
		if (obj instanceof ArrayList) {
			addHistoryData = (ArrayList<HashMap<String, String>>) obj;
		} else {
			addHistoryData = new ArrayList<HashMap<String, String>>();
		}
		LogUtil.i(tag, "getHistory", "end");
		return addHistoryData;
	}

}
