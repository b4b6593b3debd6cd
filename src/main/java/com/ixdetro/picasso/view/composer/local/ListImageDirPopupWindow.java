/*
 * Shows a popup list of image folders, backed by ImageDirAdapter, and reports the tapped row to an
 * OnDirSelectedListener. It closes on outside touch or on a selection, and after notifying the
 * listener it marks only the chosen folder's bean as selected.
 */
package com.ixdetro.picasso.view.composer.local;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixdetro.picasso.model.adapter.common.ImageDirAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;
import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

import java.util.List;

public class ListImageDirPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	
	protected Context mContext;
	protected List<ImageDirBean> mItems;
	
	private ListView mListView;
	
	private OnDirSelectedListener mListener;
	
	public ListImageDirPopupWindow(Context context, View contentView, List<ImageDirBean> data) {
		// Full width and 70% of the display height. The final true makes the popup focusable, so
		// it takes key events such as back.
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, (int)(DeviceUtil.getDisplayH(context) * 0.7), true);
		
		this.mContext = context;
		if (data != null) {
			this.mItems = data;
		}
		
	    // PopupWindow handles outside touches and back-key dismissal only when it has a
	    // background, so an empty drawable is set.
	    setBackgroundDrawable(new BitmapDrawable());
	    setTouchable(true); // 设置popupwindow可点击
	    setOutsideTouchable(true); // 设置popupwindow外部可点击
	    setTouchInterceptor(new View.OnTouchListener() {
	    	
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	    		boolean flag = false;
	    		// A touch outside the window closes it and is consumed; all other touches pass
	    		// through.
	    		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	    			dismiss();
	    			flag =  true;
	    		} else {
	    			flag =  false;
	    		}
	    		return flag;
	    	}
	    });
		initViews(contentView);
	}
	
	private void initViews(View contentView) {
		mListView = (ListView) contentView.findViewById(R.id.image_dir_lv);
		mListView.setAdapter(new ImageDirAdapter(mContext, mItems));
		mListView.setOnItemClickListener(this);
	}
	
	public interface OnDirSelectedListener {
		public void onDirSelected(int position);
	}
	
	public void setOnDirSelectedListener(OnDirSelectedListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no listener set, a tap does nothing. Otherwise the popup closes, the listener runs,
		// and only then are the selection flags changed, so the listener still sees the previous
		// flags.
		if (mListener != null) {
			dismiss();
			mListener.onDirSelected(position);
			for (ImageDirBean bean : mItems) {
				bean.isSelected = false;
			}
			mItems.get(position).isSelected = true;
		}
	}

}
