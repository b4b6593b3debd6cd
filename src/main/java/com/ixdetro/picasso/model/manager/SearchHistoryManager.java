/*
 * Holds the search history as one in-memory list shared by all callers, loaded lazily from
 * ScanSearchHistoryTask.getHistory and written back by saveHistoryData. Adds and clears change
 * only this list and persist after a save. Entries are key and target maps, newest first.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;

import com.ixdetro.picasso.task.common.ScanSearchHistoryTask;

import java.util.HashMap;
import java.util.List;

public class SearchHistoryManager {
	
	private static List<HashMap<String, String>> mHistoryData;
	
	/**
	 * Preloads the list in a ScanSearchHistoryTask with the application context; getHistoryData
	 * already caches it, and onPostExecute stores that same list again.
	 */
	public synchronized static void initHistoryData(final Context context) {
		new ScanSearchHistoryTask() {
			@Override
			protected List<HashMap<String, String>> doInBackground(Void... params) {
				return getHistoryData(context.getApplicationContext());
			}

			@Override
			protected void onPostExecute(List<HashMap<String, String>> result) {
				super.onPostExecute(result);
				mHistoryData = result;
			}

		}.execute();
	}
	
	public synchronized static List<HashMap<String, String>> getHistoryData(Context context) {
		if (mHistoryData == null) {
			mHistoryData = ScanSearchHistoryTask.getHistory(context);
		}
		return mHistoryData;
	}
	
	public synchronized static void saveHistoryData(Context context) {
		final Context appContext = context.getApplicationContext();
		new ScanSearchHistoryTask(){
			@Override
			protected List<HashMap<String, String>> doInBackground(Void... params) {
				saveHistory(appContext, mHistoryData);
				return null;
			}}.execute();
	}
	
	public synchronized static void clearHistoryData(Context context) {
		// Empties the cached list only; the stored copy changes once saveHistoryData runs.
		getHistoryData(context).clear();
	}
	
	public synchronized static void addHistoryData(Context context, String value) {
		addHistoryData(context, value, "");
	}
	
	public synchronized static void addHistoryData(Context context, String value, String target) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key", value);
		data.put("target", target);
		// HashMap equality compares both key and target, so repeating the same pair moves it to
		// the front instead of duplicating it.
		if (getHistoryData(context).contains(data)) {
			getHistoryData(context).remove(data);
			getHistoryData(context).add(0, data);
		} else {
			// The last entry is dropped only when more than 10 are held, so the list settles at
			// 11: at size 11 one is removed and the new entry brings it back to 11.
			if (getHistoryData(context).size() > 10)
				getHistoryData(context).remove(getHistoryData(context).size() - 1);
			getHistoryData(context).add(0, data);
		}
	}

}
