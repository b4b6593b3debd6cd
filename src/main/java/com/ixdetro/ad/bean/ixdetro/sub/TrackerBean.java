/*
 * Read-only report URLs used by both AdBean and AdAppDetailBean; nothing here sets defaults, so
 * any of them may be null.
 */
package com.ixdetro.ad.bean.ixdetro.sub;

import java.io.Serializable;

/**
 * 广告上报链接: 展示、点击、下载、安装
 */
public class TrackerBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String view;
	private String clk;
	private String dl;
	private String ins;

	public String getView() {
		return view;
	}

	public String getClk() {
		return clk;
	}

	public String getDl() {
		return dl;
	}

	public String getIns() {
		return ins;
	}

}
