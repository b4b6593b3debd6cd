/*
 * Read-only reply wrapper; DBSplash.resetDBIxdetro turns a missing res or splash list into an
 * empty list.
 */
package com.ixdetro.ad.bean.ixdetro;

import java.util.List;

/**
 * Reply of IxdetroSplashRequest: {"res": {"splash": [...]}}.
 */
public class AdSplashRespBean {
	private Res res;

	public Res getRes() {
		return res;
	}

	public static class Res {
		private List<AdSplashBean> splash;

		public List<AdSplashBean> getSplash() {
			return splash;
		}
	}
}
