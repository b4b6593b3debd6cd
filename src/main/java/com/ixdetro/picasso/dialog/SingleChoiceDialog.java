/*
 * Shows a list in the base window's list view where at most one row carries the selected image,
 * with that row's index held in flag. The overloads resolve string ids and default the height to
 * WRAP_CONTENT before the CharSequence version builds one map per row and binds the maps with a
 * SimpleAdapter. A click moves the selected image from the row at flag to the clicked row and then
 * updates flag, which getFlag reports.
 */
package com.ixdetro.picasso.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 單選列表對話框
 * @see GeneralDialog
 * @see MultiChoiceDialog
 *  
 */


class SingleChoiceDialog extends GeneralDialog {

	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, Object>> lists;
	/**
	 * Index of the selected row; a starting value outside 0 to length minus 1 leaves every row
	 * unselected.
	 */
	private int flag;
	private int normal_image = R.drawable.choose_un;
	private int press_image = R.drawable.choose_r1_c1;
	
	public SingleChoiceDialog(Context mContext) {
		super(mContext);
	}

	public SingleChoiceDialog setSingleChoiceItems(int[] contentId, int flag) {
		setSingleChoiceItems(contentId, flag,LayoutParams.WRAP_CONTENT);
		return this;
	}

	/**
	 * Resolves each string resource id through context, then shares the CharSequence path.
	 */
	public SingleChoiceDialog setSingleChoiceItems(int[] contentId, int flag, int mListViewHeight) {
		String[] strings = new String[contentId.length];
		for (int i = 0; i < contentId.length; i++) {
			strings[i] = context.getString(contentId[i]);
		}
		setSingleChoiceItems(strings, flag, mListViewHeight);
		return this;
	}

	public SingleChoiceDialog setSingleChoiceItems(CharSequence[] content, int flag) {
		setSingleChoiceItems(content, flag, LayoutParams.WRAP_CONTENT);
		return this;
	}

	public SingleChoiceDialog setSingleChoiceItems(CharSequence[] content,
			int flag, int mListViewHeight) {
		ListView listView = (ListView) window.findViewById(R.id.dialog_single_choice_view);
		listView.setCacheColorHint(Color.WHITE);
		listView.setVisibility(View.VISIBLE);
		// Written straight into the list's layout params, so it takes pixels or a LayoutParams
		// constant.
		listView.getLayoutParams().height = mListViewHeight;
		this.flag = flag;
		lists = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < content.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("key_type", content[i]);
			map.put("key_value", normal_image);
			if (i == flag) {
				map.put("key_value", press_image);
			}
			lists.add(map);
		}
		listView.setSelector(android.R.color.transparent);
		adapter = new SimpleAdapter(context, lists, R.layout.customdialog_list_style, new String[] { "key_type", "key_value" }, new int[] { R.id.textView1, R.id.imageView1 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		return this;
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The old row is cleared before the new one is marked, so clicking the selected row
			// keeps it selected; flag changes only after both puts and the refresh succeed.
			try {
				lists.get(flag).put("key_value", normal_image);
				lists.get(arg2).put("key_value", press_image);
				adapter.notifyDataSetChanged();
				flag = arg2;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getFlag() {
		return flag;
	}
}
