/*
 * Shows a warning notice as a full-width popup pinned to the bottom of a parent view, and
 * dismisses it on request. The caller keeps the returned PopupWindow and later hands it to
 * closeWarnNoticePopwindow. All three methods synchronize on the class.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

public class PopupWindowManager {

	/**
	 * Returns null when the notice is empty or when building or showing the popup throws, since
	 * failures are only printed.
	 */
	public synchronized static PopupWindow showWarnNoticePopwindow(Context context, View par, String waneNotice) {
		PopupWindow mWnPopwindow = null;
		try {
			mWnPopwindow = show(context, par, waneNotice);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return mWnPopwindow;
	}

	private synchronized static PopupWindow show(final Context context, View par, String waneNotice) {
		PopupWindow mWarnPopupWindow = null;
		// An empty or null notice skips all view work, so no popup is shown and null is returned.
		if (!TextUtils.isEmpty(waneNotice)) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popView = layoutInflater.inflate(R.layout.warn_notice_layout, null);
			TextView warnContent = (TextView) popView.findViewById(R.id.warn_content);
			warnContent.setText(waneNotice);
			// Width matches the parent, while the height comes from the warn_height dimension
			// resource.
			mWarnPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.warn_height));
			View warnClose = popView.findViewById(R.id.warn_close);
			final PopupWindow window = mWarnPopupWindow;
			warnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping close stores false under show_warn_notice before dismissing, so the
					// preference records that this close button was used.
					PrefUtil.putBoolean(context, "show_warn_notice", false);
					window.dismiss();
				}
			});
			mWarnPopupWindow.setOutsideTouchable(true);
			mWarnPopupWindow.update();			
			mWarnPopupWindow.showAtLocation(par, Gravity.BOTTOM, 0, 0);
		}
		return mWarnPopupWindow;
	}

	public synchronized static void closeWarnNoticePopwindow(PopupWindow mWarnPopupWindow) {
		try {
			// A null or already hidden window is left alone; only a showing popup is dismissed.
			if (null != mWarnPopupWindow && mWarnPopupWindow.isShowing()) {
				mWarnPopupWindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

}
