/*
 * Ringtone list page that creates RtBean pages through factories for the newest and the hottest
 * lists, and keeps the shared player in step with what the user does. The two factories pass the
 * same 30 to Factory and differ in their key, title, banner and tag options. Before a list item
 * opens, a ringtone that is still playing is paused by simulating a press on its play button.
 * Leaving the page pauses the player directly. Both paths clear the remembered last played item.
 */
package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public class RtContentPage extends ContentPage<RtBean> {

	private static final String tag = RtContentPage.class.getSimpleName();

	public RtContentPage(Context context) {
		super(context);
	}

	public RtContentPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static PageWithTabFactory getFactoryForNewList(final String requestURL, final boolean hasBanner,
			final boolean hasFilter, final ArrayList<String> tags) {
		// The new list may show a banner, a filter and the given tags, and its tab title is the
		// newest string.
		return new Factory<RtBean>(RtBean.getMetaInfo(), requestURL, 30, "new",
				hasBanner, hasFilter, tags, R.string.newest) {
			@Override
			protected ItemListView<RtBean> makePage(Context context) {
				return new RtContentPage(context);
			}
		};
	}

	public static PageWithTabFactory getFactoryForHotList(final String requestURL,boolean hasFilter) {
		// The hot list never has a banner or tags; only its filter flag can be set.
		return new Factory<RtBean>(RtBean.getMetaInfo(), requestURL, 30, "hot",
				false,hasFilter, null, R.string.hotest) {

			@Override
			protected ItemListView<RtBean> makePage(Context context) {
				return new RtContentPage(context);
			}
		};
	}

	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		// The press is simulated only when a remembered item, its button and a context all exist
		// and the player is running; that button's own stop branch then pauses playback and flips
		// its icon back.
		if (RtItem.lastPalyRtItem != null && getContext() != null && MPlayerManager.isPlaying()
				&& RtItem.lastPalyRtItem.getPlayBtn() != null) {
			RtItem.lastPalyRtItem.getPlayBtn().performClick();
		}
		super.onGridItemClicked(v, position, itemId);
		// Cleared after the parent has handled the click, so a later click cannot press a stale
		// item's button.
		RtItem.resetLastPlayRtItem();
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.i(tag, "onDetachedFromWindow");
	};
	
	@Override
	public void onSwitchOut(int newIndex) {
		super.onSwitchOut(newIndex);
		LogUtil.i(tag, "on Switch Out");
		// Checked first so that switching away while nothing plays does not call pause.
		if (MPlayerManager.getPlayer().isPlaying()) {
			MPlayerManager.pausePlayer();
		}
		RtItem.resetLastPlayRtItem();
	}
	
}
