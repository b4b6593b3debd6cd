/*
 * Read-only wrapper for the detail-ad reply; res or its ad list may be null, and
 * DBAppDetail.resetDBIxdetro turns either case into an empty ad list.
 */
package com.ixdetro.ad.bean.ixdetro;

import com.ixdetro.ad.bean.ixdetro.sub.AppDetailConfigBean;

import java.util.List;

/**
 * Reply of IxdetroAppDetailRequest: {"res": {"config": {...}, "ad": [...]}}.
 */
public class AdAppDetailRespBean {
	private Res res;

	public Res getRes() {
		return res;
	}

	public static class Res {
		private AppDetailConfigBean config;
		private List<AdAppDetailBean> ad;

		public AppDetailConfigBean getConfig() {
			return config;
		}

		public List<AdAppDetailBean> getAd() {
			return ad;
		}
	}
}
