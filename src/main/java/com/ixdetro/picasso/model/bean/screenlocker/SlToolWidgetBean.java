/*
 * Models the screen-locker toggle widgets and saves their order as JSON through SlPrefs. Only each
 * widget's type and name are written. On read, the icon resource ids are rebuilt by finding the
 * type's position in the sl_tool_widget_type array and taking the same position in the two icon
 * arrays, so those three resource arrays must stay parallel. When nothing has been saved,
 * getDefaultWidgets supplies every widget in resource-array order.
 */
package com.ixdetro.picasso.model.bean.screenlocker;

import android.content.Context;
import android.content.res.TypedArray;

import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlToolWidgetBean extends SlToolBean {
	
	/**
	 * Runtime state only: writeJson stores neither status nor isOpening, so both are false on
	 * every bean that readJson returns.
	 */
	public boolean status;
	public boolean isOpening;
	/**
	 * A drawable id taken from sl_tool_widget_icon_res_open at the same index as the widget's
	 * type.
	 */
	public int iconResOpenId;
	
	public SlToolWidgetBean() {
		super();
	}
	
	public SlToolWidgetBean(String name, int type, int iconResId, int iconResOpenId) {
		super();
		this.name = name;
		this.type = type;
		this.iconResId = iconResId;
		this.iconResOpenId = iconResOpenId;
	}
	
	public static void writeJson(Context context, List<SlToolWidgetBean> beans)
			throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < beans.size(); i++) {
			SlToolWidgetBean bean = beans.get(i);
			JSONObject jo = new JSONObject();
			jo.put("type", bean.getType());
			jo.put("name", bean.getName());
			jsonArray.put(jo);
		}
		SlPrefs.setToolWidget(context, jsonArray.toString());
	}
	
	public static List<SlToolWidgetBean> readJson(Context context)
			throws JSONException {
		int[] widget_types = context.getResources().getIntArray(R.array.sl_tool_widget_type);
		TypedArray widget_icon_res = context.getResources().obtainTypedArray(R.array.sl_tool_widget_icon_res);
		TypedArray widget_icon_res_open = context.getResources().obtainTypedArray(R.array.sl_tool_widget_icon_res_open);
		List<Integer> widget_types_list = new ArrayList<Integer>();
		for(int i = 0; i< widget_types.length; i++) {
			widget_types_list.add(widget_types[i]);
		}
		List<SlToolWidgetBean> beans = new ArrayList<SlToolWidgetBean>();
		String strJson = SlPrefs.getToolWidget(context);
		if(strJson == null) {
			beans.addAll(getDefaultWidgets(context));
		}
		else {
			JSONArray jsonArray = new JSONArray(strJson);
			int type;
			String name;
			int iconResId;
			int iconResOpenId;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				name = jo.optString("name");
				type=jo.optInt("type");
				// Maps a stored type to its position in the type array. For example, if the type
				// array holds 3, 7, 9 and type 7 was saved, index is 1 and both icon ids come from
				// position 1. This assumes the stored type is still present in the array.
				int index = widget_types_list.indexOf(type);
				iconResId = widget_icon_res.getResourceId(index, 0);
				iconResOpenId = widget_icon_res_open.getResourceId(index, 0);
				beans.add(new SlToolWidgetBean(name, type, iconResId, iconResOpenId));
			}
		}
		// TypedArrays must be recycled after use. This runs after both branches, so the default
		// path and the saved-data path both release them.
		widget_icon_res.recycle();
		widget_icon_res_open.recycle();
		return beans;
	}
	
	public static List<SlToolWidgetBean> getDefaultWidgets(Context context) {
		List<SlToolWidgetBean> beans = new ArrayList<SlToolWidgetBean>();
		String[] widget_names = context.getResources().getStringArray(R.array.sl_tool_widget_name);
		int[] widget_types = context.getResources().getIntArray(R.array.sl_tool_widget_type);
		TypedArray widget_icon_res = context.getResources().obtainTypedArray(R.array.sl_tool_widget_icon_res);
		TypedArray widget_icon_res_open = context.getResources().obtainTypedArray(R.array.sl_tool_widget_icon_res_open);
		// The loop length comes from the type array, so the name array and both icon arrays need
		// at least as many entries.
		for (int i = 0; i < widget_types.length; i++) {
			beans.add(new SlToolWidgetBean(widget_names[i], widget_types[i],
					widget_icon_res.getResourceId(i, 0), widget_icon_res_open.getResourceId(i, 0)));
		}
		widget_icon_res.recycle();
		widget_icon_res_open.recycle();
		return beans;
	}
	
	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
	
	public boolean isOpening() {
		return isOpening;
	}

	public void setOpening(boolean isOpening) {
		this.isOpening = isOpening;
	}

	public int getIconResOpenId() {
		return iconResOpenId;
	}

	public void setIconResOpenId(int iconResOpenId) {
		this.iconResOpenId = iconResOpenId;
	}

}
