/*
 * Builds the shared loading placeholder views and switches their sections between the loading and
 * failed states. createLoadingView inflates loading_layout with an inner root at least half the
 * display height; createSimpleLoadingView inflates loading_simple_layout without that minimum.
 * Both set the loading text. resetLoadingState toggles sections by view id, so it expects a view
 * containing loading_layout, loading_failed_layout, network_disconnection_layout and, for
 * failures, loading_navres_ll.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

// 加载视图统一管理类
public class LoadingViewManager {

	public enum RequestResultType {

		Success, // 成功（mask.close）
		Failed, // 失败（mask.failed）
		Loading
		// 加载中（mask.loading）
	};

	public static synchronized LinearLayout createLoadingView(Context context) {
		int tmpH = DeviceUtil.getDisplayH(context);
		// For a display 1920 pixels tall, the minimum height is 960.
		int minH = tmpH / 2;
		// Inflated with no parent, so the caller must add it to a container.
		LinearLayout rs = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
		LinearLayout loadingViewInnerRoot = (LinearLayout) rs.findViewById(R.id.loading_layout_inner_root);
		loadingViewInnerRoot.setMinimumHeight(minH);
		loadingViewInnerRoot.setGravity(Gravity.CENTER);
		TextView tv = (TextView) rs.findViewById(R.id.loading_textview);
		tv.setText(R.string.loading);
		return rs;
	}

	public static synchronized void resetLoadingState(View v, RequestResultType type) {
		resetLoadingState(v, type, false);
	}

	public static synchronized void resetLoadingState(View v, RequestResultType type, boolean showNavRes) {
		// A null or GONE view is left alone. A missing child id leads to an exception, which is
		// printed and ignored.
		if (null == v || v.getVisibility() == View.GONE) {
			return;
		}
		try {

			if (type == RequestResultType.Failed) {
				onStateFailed(v, showNavRes);
			} else {
				// Both Success and Loading take this branch and show the loading section.
				onStateSuccess(v);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void onStateFailed(View v, boolean showNavRes) {
		// 1. hide "正在加载"
		// 2. hide "加载失败，点击重试"
		// 3. show checkNetTV


		v.findViewById(R.id.loading_layout).setVisibility(View.GONE);
		v.findViewById(R.id.loading_failed_layout).setVisibility(View.GONE);
		v.findViewById(R.id.network_disconnection_layout).setVisibility(View.VISIBLE);
		// Hidden before the check, so a nav section shown by an earlier failure does not stay
		// visible.
		v.findViewById(R.id.loading_navres_ll).setVisibility(View.GONE);
		if (showNavRes) {
			v.findViewById(R.id.loading_navres_ll).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Leaves loading_navres_ll untouched, so it keeps whatever an earlier failure set.
	 */
	private static void onStateSuccess(View v) {
		// 1. show "正在加载".
		// 2. hide "加载失败，点击重试"
		// 3. hide "checkNetTV"
		v.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
		v.findViewById(R.id.loading_failed_layout).setVisibility(View.GONE);
		v.findViewById(R.id.network_disconnection_layout).setVisibility(View.GONE);
	}

	public static synchronized LinearLayout createSimpleLoadingView(Context context) {
		LinearLayout tmpSrcRL = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loading_simple_layout, null);
		LinearLayout loadingViewInnerRoot = (LinearLayout) tmpSrcRL.findViewById(R.id.loading_layout_inner_root);
		loadingViewInnerRoot.setGravity(Gravity.CENTER);
		TextView tv = (TextView) tmpSrcRL.findViewById(R.id.loading_textview);
		tv.setText(R.string.loading);
		return tmpSrcRL;
	}
}
