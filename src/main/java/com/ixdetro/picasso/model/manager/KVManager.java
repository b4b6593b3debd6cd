/*
 * Keeps an in-memory string map that is loaded from and written back to a serialized file named
 * kv_manager_path, and builds two features on it: per-user, per-device comment markers and a daily
 * share counter. The static put, get and containsKey are synchronized on the class and act on the
 * one singleton map. init reads the file in a background task and merges it in afterwards, so
 * entries put earlier survive unless the file holds the same key. save serializes the current map
 * in the background. Share counts are stored under keys of the form prefix_yyyyMMdd, so each day
 * starts again from zero.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class KVManager {

	private static class KVManagerHolder {
		public static final KVManager	sInstance	= new KVManager();
	}

	private static KVManager getInstance() {
		return KVManagerHolder.sInstance;
	}

	/**
	 * Can be replaced through setHashMap. The static helpers treat a null map as empty: they
	 * return false or null and ignore puts.
	 */
	private HashMap<String, String>	mHashMap	= new HashMap<String, String>();

	public HashMap<String, String> getHashMap() {
		return this.mHashMap;
	}

	public void setHashMap(HashMap<String, String> mHashMap) {
		this.mHashMap = mHashMap;
	}

	private static final String	tag					= KVManager.class.getSimpleName();

	private static final String	sManagerPath			= "kv_manager_path";

	public static synchronized boolean containsKey(String key) {
		return (null == getInstance() || null == getInstance().getHashMap()) ? false : getInstance().getHashMap().containsKey(key);
	}

	public static synchronized void put(String key, String value) {
		if (null == getInstance() || null == getInstance().getHashMap()) {
			return;
		}
		getInstance().getHashMap().put(key, value);
	}

	public static synchronized String get(String key) {
		return (null == getInstance() || null == getInstance().getHashMap()) ? null : getInstance().getHashMap().get(key);
	}

	/**
	 * The lock covers only starting the task; the file read and the merge happen later.
	 */
	public static synchronized void init(final Context context) {
		class InitTask extends AsyncTask<Void, Void, HashMap<String, String>> {

			@Override
			protected HashMap<String, String> doInBackground(Void... params) {
				try {
					LogUtil.i(tag, "init start");
					@SuppressWarnings("unchecked")
					HashMap<String, String> tmpHashMap = (HashMap<String, String>) FileUtil.unSerializableFromFile(context,
							sManagerPath);

					LogUtil.i(tag, "init end map = " + tmpHashMap);
					// Gives null both when nothing is stored and on any thrown Exception or Error;
					// onPostExecute then leaves the map unchanged.
					return (null == tmpHashMap) ? null : tmpHashMap;
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(HashMap<String, String> result) {
				super.onPostExecute(result);
				if (null != result) {
					// putAll lets values from the file overwrite keys already put in memory.
					getInstance().getHashMap().putAll(result);
				}
			}
		}
		new InitTask().execute();
	}

	public static synchronized void save(final Context context) {

		class SaveTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					LogUtil.i(tag, "save start");
					// Passes the live map object, so the file gets whatever it holds at
					// serialization time.
					FileUtil.serializableToFile(context, sManagerPath, getInstance().getHashMap());
					LogUtil.i(tag, "save end");
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				return null;
			}

		}
		new SaveTask().execute();
	}

	public static boolean isUpLocalCache(Context context, String commentID) {
		try {
			String did = DeviceUtil.getUniqueID(context);
			// The key is uid, device id and comment id concatenated with no separator; only the
			// key's presence matters.
			boolean rs = containsKey(UserUtil.getInstance().getUid() + did + commentID);
			LogUtil.i(tag, "isUpLocalCache rs = " + rs);
			return rs;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void putUpComment(Context context, String commentID) {
		try {
			String did = DeviceUtil.getUniqueID(context);
			// Stores an empty value, since only key presence is checked. The mark outlives a
			// restart only once save has run.
			put(UserUtil.getInstance().getUid() + did + commentID, "");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	//////// SHARE WEB.
	public static final String	SHARE_WEBURL	= "share_weburl";



	/**
	 * Fixed key under which the pending share URL is stored.
	 */
	public static String shareWebURLKey() {
		return "share_web_key";
	}

	/**
	 * Null or empty is stored as "", which increaseShareCount treats as no pending share.
	 */
	public static void putShareURL(String url) {
		if (TextUtils.isEmpty(url)) {
			url = "";
		}
		put(KVManager.shareWebURLKey(), url);
	}
	public static String getShareURL(){
		return get(KVManager.shareWebURLKey());
	}
	private static String shareCountKey(String uid) {
		try {
			// Formats the current local date as yyyyMMdd, so the key changes at midnight and the
			// count starts over each day.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			return uid + "_" + str;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void increaseShareCount() {
		increaseShareCount(SHARE_WEBURL);
	}

	/**
	 * Returns the no-argument shareCount, which gives "0" when nothing valid is stored.
	 */
	public static String decreaseShareCount() {
		decreaseShareCount(SHARE_WEBURL);
		return shareCount();
	}

	public static void decreaseShareCount(String uid) {
		try {
			if (TextUtils.isEmpty(uid)) {
				LogUtil.i(tag, "keyPrefix is null");
				return;
			}
			String tmpKey = shareCountKey(uid);
			if (TextUtils.isEmpty(tmpKey)) {
				LogUtil.i(tag, "key is null");
				return;
			}
			// A stored "3" becomes "2", "0" stays "0" because of the clamp, and an empty value is
			// written as "0".
			String tmpCount = shareCount(uid);
			int tmpIntCount = 0;
			if (TextUtils.isEmpty(tmpCount)) {
				tmpCount = tmpIntCount + "";
			} else {
				if (TextUtils.isDigitsOnly(tmpCount)) {
					tmpIntCount = Integer.parseInt(tmpCount);
					tmpIntCount--;
					if (tmpIntCount < 0) {
						tmpIntCount = 0;
					}
					tmpCount = tmpIntCount + "";
				} else {
					tmpCount = tmpIntCount + "";
				}
			}
			put(tmpKey, tmpCount);
			LogUtil.i(tag, "get key = " + tmpKey + " count = " + get(tmpKey));
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public static void increaseShareCount(String uid) {
		try {
			if (TextUtils.isEmpty(uid)) {
				LogUtil.i(tag, "uid is null");
				return;
			}
			String tmpKey = shareCountKey(uid);
			if (TextUtils.isEmpty(tmpKey)) {
				LogUtil.i(tag, "key is null");
				return;
			}
			// Counting needs a pending share URL, and the URL is cleared after counting, so each
			// stored URL adds at most one.
			String tmpURL = getShareURL();
			if (TextUtils.isEmpty(tmpURL)) {
				return;
			}
			String tmpCount = shareCount(uid);
			// An empty count starts at 1, and a stored "4" becomes "5". Digits too long for an int
			// make parseInt throw; the catch swallows it and leaves the count unchanged.
			int tmpIntCount = 1;
			if (TextUtils.isEmpty(tmpCount)) {
				tmpCount = tmpIntCount + "";
			} else {
				if (TextUtils.isDigitsOnly(tmpCount)) {
					tmpIntCount = Integer.parseInt(tmpCount) + 1;
					tmpCount = tmpIntCount + "";
				} else {
					tmpCount = tmpIntCount + "";
				}
			}
			put(tmpKey, tmpCount);
			LogUtil.i(tag, "get key = " + tmpKey + " count = " + get(tmpKey));
			// 分享成功.
			KVManager.putShareURL("");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public static String shareCount() {
		String tmpShareCount = shareCount(SHARE_WEBURL);
		// Turns empty or non-digit results into "0", so callers always get a number string.
		if (TextUtils.isEmpty(tmpShareCount) || !TextUtils.isDigitsOnly(tmpShareCount)) {
			tmpShareCount = "0";
		}
		return tmpShareCount;
	}

	public static String shareCount(String uid) {
		try {
			String tmpKey = shareCountKey(uid);
			if (TextUtils.isEmpty(tmpKey)) {
				LogUtil.i(tag, "key is null");
				return "";
			}
			String res = get(tmpKey);
			// Missing, empty and non-digit values all give "", so callers receive either digits or
			// an empty string.
			if (TextUtils.isEmpty(res)) {
				return "";
			}
			if (!TextUtils.isDigitsOnly(res)) {
				return "";
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return "";
	}
}
