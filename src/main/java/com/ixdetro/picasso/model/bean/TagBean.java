/*
 * Fills a FlowLayout with one styled button per tag string; tapping a button opens TagActivity
 * with the given type and that button's tag.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixdetro.picasso.view.TagActivity;
import com.ixdetro.view.layout.FlowLayout;
import com.ij.tuwwu.R;

import java.util.List;

public class TagBean extends AlbumBean {
	private static final long serialVersionUID = -922655875098762133L;

	/**
	 * Clears the layout before adding buttons, so calling it again replaces the old tags; it
	 * returns null only when view is null, and data must not be null.
	 */
	static public View createTagLayout(final Context context,final int type, final FlowLayout view, final List<String> data) {
		if (view == null)
			return null;
		view.removeAllViews();

		for (int i = 0; i < data.size(); i++) {
			// Captured per iteration so each listener looks up its own tag.
			final int index = i;
			String name = data.get(index);
			Button btn = new Button(context);
			btn.setTextColor(context.getResources().getColor(
					R.color.tag_txt));

			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			btn.setText(name);
			btn.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// These padding values are raw pixels, not dp.
			btn.setPadding(2, 1, 2, 1);
			btn.setBackgroundResource(R.drawable.tag_background_style);

			btn.setGravity(Gravity.CENTER);// 设置控件内容的对其方式,居中对齐

			view.addView(btn);

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TagActivity.launch(context, type, data.get(index));
				}
			});

		}
		return view;
	}

}
