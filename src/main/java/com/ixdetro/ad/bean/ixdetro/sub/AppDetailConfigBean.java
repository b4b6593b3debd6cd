/*
 * An int count of ad tabs for each content kind. No field is ever set in this class, so each holds
 * only what parsing writes and 0 otherwise.
 */
package com.ixdetro.ad.bean.ixdetro.sub;

import java.io.Serializable;

/**
 * 详情页广告配置: 每种内容的详情页显示几个广告标签
 */
public class AppDetailConfigBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int wallpaper;
	private int ring;
	private int live;
	private int lock;
	private int l3_dv;
	private int appwall_dv;

	public int getWallpaper() {
		return wallpaper;
	}

	public int getRing() {
		return ring;
	}

	public int getLive() {
		return live;
	}

	public int getLock() {
		return lock;
	}

	public int getL3_dv() {
		return l3_dv;
	}

	public int getAppwall_dv() {
		return appwall_dv;
	}

}
