package com.ixdetro.picasso.view.screenlocker;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdetro.picasso.model.adapter.screenlocker.EnhancedListAdapter;
import com.ixdetro.picasso.model.bean.screenlocker.MessageBean;
import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Middle page of the static lock screen: the list of notifications that NotificationListener
 * forwards (ADD and REMOVE broadcasts), newest first. Sliding a row right opens it: the default
 * SMS and dialer apps go to the OpenSystemAppListener, any other package to the slide listener.
 * While the list has rows the unlock view is dimmed through onViewBgChangeUnlockViewListener.
 */
public class SlUnlockMainPage extends Fragment {

	private static final String tag = SlUnlockMainPage.class.getSimpleName();

	public static final String ACTION_NOTIFICATION_ADD = "com.androidesk.screenlocker.notification.ADD";
	public static final String ACTION_NOTIFICATION_REMOVE = "com.androidesk.screenlocker.notification.REMOVE";

	/** Alpha the unlock view fades to while notifications are listed. */
	private static final float BG_ALPHA_WITH_MESSAGES = 0.5f;

	public interface OpenSystemAppListener {
		void openSms();

		void openCall();
	}

	public interface onViewBgChangeListener {
		void onChangeBg(float alpha);
	}

	/** Set by the unlock view currently shown; null when none is attached. */
	public static onViewBgChangeListener onViewBgChangeUnlockViewListener;

	private EnhancedListAdapter.OnSlideListener mOnSlideListener;
	private OpenSystemAppListener mOpenSystemAppListener;
	private EnhancedListAdapter mAdapter;
	private BroadcastReceiver mReceiver;
	private View mRootView;

	public void setOnSlideListener(EnhancedListAdapter.OnSlideListener listener) {
		mOnSlideListener = listener;
	}

	public void setOpenSystemAppListener(OpenSystemAppListener listener) {
		mOpenSystemAppListener = listener;
	}

	/** The page's view (the notification list), which the main view fades in and out; null before onCreateView. */
	public View getRootView() {
		return mRootView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		ListView list = new ListView(context);
		list.setDivider(null);
		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mAdapter = new EnhancedListAdapter(context);
		mAdapter.setOnSlideListener(new EnhancedListAdapter.OnSlideListener() {
			@Override
			public void openMessage(String packageName) {
				openPackage(context, packageName);
			}
		});
		mAdapter.setOnCountChangeListener(new EnhancedListAdapter.OnCountChangeListener() {
			@Override
			public void onCountChange(boolean isEmpty) {
				if (onViewBgChangeUnlockViewListener != null) {
					onViewBgChangeUnlockViewListener.onChangeBg(isEmpty ? 0f : BG_ALPHA_WITH_MESSAGES);
				}
			}
		});
		list.setAdapter(mAdapter);
		registerNotificationReceiver(context);
		mRootView = list;
		return list;
	}

	@Override
	public void onDestroyView() {
		if (mReceiver != null) {
			try {
				getActivity().unregisterReceiver(mReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mReceiver = null;
		}
		super.onDestroyView();
	}

	private void openPackage(Context context, String packageName) {
		if (mOpenSystemAppListener != null && !TextUtils.isEmpty(packageName)) {
			if (isPackage(CtxUtil.getDefaultSms(context), packageName)) {
				mOpenSystemAppListener.openSms();
				return;
			}
			if (isPackage(CtxUtil.getDefaultDial(context), packageName)) {
				mOpenSystemAppListener.openCall();
				return;
			}
		}
		if (mOnSlideListener != null) {
			mOnSlideListener.openMessage(packageName);
		}
	}

	private static boolean isPackage(AppItem item, String packageName) {
		return item != null && packageName.equals(item.getPkgName());
	}

	private void registerNotificationReceiver(Context context) {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				String packageName = intent.getStringExtra("packageName");
				if (ACTION_NOTIFICATION_ADD.equals(intent.getAction())) {
					onNotificationAdded(packageName, intent);
				} else if (ACTION_NOTIFICATION_REMOVE.equals(intent.getAction())) {
					onNotificationRemoved(packageName);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFICATION_ADD);
		filter.addAction(ACTION_NOTIFICATION_REMOVE);
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(mReceiver, filter);
		}
	}

	private void onNotificationAdded(String packageName, Intent intent) {
		CharSequence title = intent.getCharSequenceExtra(Notification.EXTRA_TITLE);
		CharSequence text = intent.getCharSequenceExtra(Notification.EXTRA_TEXT);
		// Rows without a title would show nothing, so they are not listed.
		if (TextUtils.isEmpty(title)) {
			return;
		}
		Bitmap icon = null;
		Parcelable largeIcon = intent.getParcelableExtra(Notification.EXTRA_LARGE_ICON);
		if (largeIcon instanceof Bitmap) {
			icon = (Bitmap) largeIcon;
		}
		LogUtil.i(tag, "onNotificationAdded", "packageName = " + packageName);
		mAdapter.add(new MessageBean(packageName, title.toString(),
				text == null ? null : text.toString(), icon));
	}

	/** Drops every row of the package whose notification was removed. */
	private void onNotificationRemoved(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		List<MessageBean> gone = new ArrayList<MessageBean>();
		for (MessageBean bean : mAdapter.getAllMsg()) {
			if (packageName.equals(bean.getPackageName())) {
				gone.add(bean);
			}
		}
		for (MessageBean bean : gone) {
			mAdapter.removeItem(bean);
		}
	}
}
