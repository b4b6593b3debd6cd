/*
 * Shows a list of checkable rows in the base window's list view, each row a text plus a check
 * image taken from one of two drawables. setMultiChoiceItems builds one map per item and binds the
 * maps with a SimpleAdapter; the click listener flips a row's image and the matching entry in the
 * checked array. The caller's boolean array is kept by reference and changed in place, so
 * getIsCheckeds returns that same array with the user's choices.
 */
package com.ixdetro.picasso.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @see GeneralDialog
 * @see SingleChoiceDialog
 * 
 *
 */

class MultiChoiceDialog extends GeneralDialog {
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, Object>> lists;
	private boolean[] isCheckeds;
	private int normal_image = R.drawable.choose_un;
	private int press_image = R.drawable.choose_r1_c1;

	/**
	 * 构造自定义对话框
	 * @param mContext 上下文
	 */
	public MultiChoiceDialog(Context mContext) {
		super(mContext);
	}

	/**
	 * Resolves each string resource id through context, then delegates; isChecked needs at least
	 * as many entries as types.
	 */
	public MultiChoiceDialog setMultiChoiceItems(int[] types,
			boolean[] isChecked, int height) {
		String[] strings = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			strings[i] = context.getString(types[i]);
		}
		setMultiChoiceItems(strings, isChecked, height);
		return this;
	}

	public MultiChoiceDialog setMultiChoiceItems(CharSequence[] types,
			boolean[] isChecked, int height) {
		ListView listView = (ListView) window
				.findViewById(R.id.dialog_single_choice_view);
		listView.setCacheColorHint(Color.WHITE);
		listView.setVisibility(View.VISIBLE);
		// The height is written straight into the list's layout params, so it takes pixels or a
		// LayoutParams constant.
		listView.getLayoutParams().height = height;
		isCheckeds = isChecked;
		lists = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < types.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("key_type", types[i]);
			if (isChecked[i]) {
				map.put("key_value", press_image);
			} else {
				map.put("key_value", normal_image);
			}
			lists.add(map);
		}
		listView.setSelector(android.R.color.transparent);
		// "key_type" fills textView1 and "key_value", a drawable resource id, fills imageView1;
		// SimpleAdapter sets an Integer bound to an ImageView as an image resource.
		adapter = new SimpleAdapter(context, lists,
				R.layout.customdialog_list_style, new String[] { "key_type",
						"key_value" }, new int[] { R.id.textView1,
						R.id.imageView1 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MultiItemClickListener());
		return this;
	}

	class MultiItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The stored Integer is compared by equals with the two drawable ids to pick the flip
			// direction: a row holding normal_image becomes press_image and its isCheckeds entry
			// becomes true, and the reverse on the next click.
			if (lists.get(arg2).get("key_value").equals(normal_image)) {
				lists.get(arg2).put("key_value", press_image);
				isCheckeds[arg2] = true;
			} else if (lists.get(arg2).get("key_value").equals(press_image)) {
				lists.get(arg2).put("key_value", normal_image);
				isCheckeds[arg2] = false;
			}
			adapter.notifyDataSetChanged();
		}
	}

	public boolean[] getIsCheckeds() {
		return isCheckeds;
	}
}
