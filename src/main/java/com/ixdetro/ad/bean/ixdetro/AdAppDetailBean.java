/*
 * One detail-page ad as parsed, read-only: a name and url for its tab plus tracker links;
 * DBAppDetail hands these out in rotation and records shown ads by id.
 */
package com.ixdetro.ad.bean.ixdetro;

import com.ixdetro.ad.bean.ixdetro.sub.TrackerBean;
import java.io.Serializable;

/**
 * 详情页广告: 一个以网页标签显示的应用推荐
 */
public class AdAppDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String url;
	private TrackerBean tracker;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public TrackerBean getTracker() {
		return tracker;
	}

}
