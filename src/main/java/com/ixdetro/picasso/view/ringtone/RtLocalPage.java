/*
 * A local ringtone page built on LocalPage and created through the factory with the ringtone
 * metadata. Entering or leaving select mode stops the shared player and clears the current row. A
 * tap in select mode toggles the item and its cover's selected state, and a long press pauses a
 * selected row.
 */
package com.ixdetro.picasso.view.ringtone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class RtLocalPage extends LocalPage<RtBean> {

	private static final String tag = RtLocalPage.class.getSimpleName();

	public static LocalPage.Factory<RtBean> getFactory() {
		return new LocalPage.Factory<RtBean>(RtBean.getMetaInfo()) {
			@Override
			public Fragment instancePage(ItemMetaInfo metaInfo) {
				return RtLocalPage.newPage(metaInfo);
			}
		};
	}

	public static Fragment newPage(ItemMetaInfo metaInfo) {
		RtLocalPage page = new RtLocalPage();
		Bundle args = new Bundle();
		// Metadata travels in the arguments bundle under "MetaInfo", which survives fragment
		// recreation.
		args.putSerializable("MetaInfo", metaInfo);
		page.setArguments(args);

		return page;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		return result;
	}

	@Override
	public void toggleSelectMode() {
		super.toggleSelectMode();

		// Clearing the row reference makes equals(null) false for every row, so polling stops and
		// download callbacks treat no row as current.
		MPlayerManager.stopPlayer();
		RtItem.lastPalyRtItem = null;
	}

	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		if (mSelectMode) {
			toggleData(position);
			View coverImageView = v.findViewById(R.id.cover);
			coverImageView.setSelected(mItems.get(position).isSelected);
		}
		LogUtil.i(tag, "onGridItemClicked");
	}

	@Override
	public void onGridItemLongClicked(View v, int position, long itemId) {
		super.onGridItemLongClicked(v, position, itemId);
		// Grid cells are cast to RtItem. A selected row holds the playing ringtone, so the shared
		// player pauses and its button shows stopped.
		RtItem item = (RtItem)v;
		if (item.isSelected()) {
			MPlayerManager.pausePlayer();
			item.getPlayBtn().setPlaying(false);
		}
		LogUtil.i(tag, "onGridItemLongClicked v = "+v+" isSelected = "+item.isSelected());
	}
	
}
