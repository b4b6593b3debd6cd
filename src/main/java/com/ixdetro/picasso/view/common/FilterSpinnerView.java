/*
 * A TextView that acts as a drop-down picker: a tap opens a popup list of the mFilters labels.
 * Picking one shows that label as this view's text, closes the popup and reports the flag at the
 * same index in mFlagFilters. Callers must call initView to register the tap handler, and must set
 * both arrays and the listener before the first tap.
 */
package com.ixdetro.picasso.view.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

public class FilterSpinnerView extends TextView implements View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Labels shown in the list; its length sets both the row count and the popup height.
	 */
	private String[] mFilters;

	/**
	 * Parallel to mFilters: the flag at index i is reported when label i is chosen, so this array
	 * must be at least as long as mFilters.
	 */
	private int[] mFlagFilters;
	
	private ItemSelectedListener mListener;

	private PopupWindow mPopupWindow;

	public FilterSpinnerView(Context context) {
		super(context);
	}

	public FilterSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterSpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The constructors do not register the click listener; without this call, taps open nothing.
	 */
	public void initView(Context context) {
		setOnClickListener(this);
	}

	public void setFilterData(String[] filters) {
		this.mFilters = filters;
	}
	
	public void setFlagFilterData(int[] filters){
		this.mFlagFilters = filters;
	}
	
	public void setOnItemSelectedlistener(ItemSelectedListener listener){
		this.mListener = listener;
	}
	
	public void setTitle(String str) {
		this.setText(str);
	}

	public void setTitleSize(float size) {
		this.setTextSize(size);
	}

	public void setTitleColor(int value) {
		this.setTextColor(value);
	}

	public void showListView(Context context) {
		ListView view = new ListView(context);
		view.setBackgroundResource(R.drawable.bg_white);
		view.setVerticalScrollBarEnabled(false);
		view.setDivider(getResources().getDrawable(R.color.line_filter));
		view.setDividerHeight(1);
		view.setFooterDividersEnabled(false);
		view.setOnItemClickListener(this);
		view.setPadding(DeviceUtil.dip2px(context, 10), 0, DeviceUtil.dip2px(context, 10), 0);
		MyListAdapter adapter = new MyListAdapter(context);
		view.setAdapter(adapter);
		// The popup is as wide as this view, and its height is 47dp in pixels times the label
		// count; for example, 4 labels give four rows of 47dp each.
		mPopupWindow = new PopupWindow(view,getWidth(),DeviceUtil.dip2px(context, 47)*mFilters.length);
		mPopupWindow.setOutsideTouchable(true);
		// A non-null background together with setOutsideTouchable lets taps outside the popup
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		// Shown just below this view, offset 3dp down.
		mPopupWindow.showAsDropDown(this, 0, DeviceUtil.dip2px(context, 3f));
	}

	@Override
	public void onClick(View v) {
		// Each tap builds a fresh list and a fresh popup.
		showListView(getContext());
	}
	
	class MyListAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		
		public MyListAdapter(Context ctx){
			this.inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return mFilters.length;
		}

		@Override
		public Object getItem(int position) {
			return mFilters[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NumberViewHolder mHolder;
			// Rows are recycled: a new row is inflated only when no convertView is offered, and
			// its TextView is cached in the row's tag.
			if (convertView == null) {
				mHolder = new NumberViewHolder();
				convertView = inflater.inflate(R.layout.custom_filter_item,null);
				mHolder.tv = (TextView) convertView.findViewById(R.id.item_text);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberViewHolder) convertView.getTag();
			}
			mHolder.tv.setText(mFilters[position]);
			return convertView;
		}

		class NumberViewHolder {
			public TextView tv;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.setText(mFilters[position]);
		mPopupWindow.dismiss();
		// The listener is called without a null check, so one must be set before any item can be
		// picked.
		mListener.selected(mFlagFilters[position]);
	}
	
	public interface ItemSelectedListener{
		public void selected(int flag);
	}
}
