package com.ixdetro.picasso.util.videowallpaper;

import android.content.Context;

import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.DetailVideoWpActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Video wallpaper events of the detail page. Each one goes to the app's own analysis as
 * "videowp_&lt;action&gt;" with module, page and uuid, and to Umeng under the same id with the uuid
 * and name.
 */
public class AnaUtil {

	public static void anaClick(Context context, VwBean item) {
		ana(context, "click", item);
	}

	public static void anaPlay(Context context, VwBean item) {
		ana(context, "play", item);
	}

	public static void anaDownload(Context context, VwBean item) {
		ana(context, "download", item);
	}

	public static void anaSet(Context context, VwBean item) {
		ana(context, "set", item);
	}

	public static void anaShare(Context context, VwBean item) {
		ana(context, "share", item);
	}

	private static void ana(Context context, String action, VwBean item) {
		if (context == null || item == null) {
			return;
		}
		String eventName = "videowp_" + action;
		String id = item.getUuid() == null ? "" : item.getUuid();
		AnalysisUtil.event(eventName, VwBean.getMetaInfo().module,
				DetailVideoWpActivity.class.getSimpleName(), id);

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("name", item.getName() == null ? "" : item.getName());
		MobclickAgent.onEvent(context, eventName, map);
	}
}
