package com.ixdetro.picasso.model.bean.screenlocker;

import android.graphics.Bitmap;

/**
 * One notification row shown on the lock screen.
 */
public class MessageBean {

	private String title;
	private String text;
	private Bitmap icon;
	private String packageName;

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public MessageBean() {
	}

	/** A row for a notification posted by packageName. */
	public MessageBean(String packageName, String title, String text, Bitmap icon) {
		this.packageName = packageName;
		this.title = title;
		this.text = text;
		this.icon = icon;
	}

	public String getPackageName() {
		return packageName;
	}
}
