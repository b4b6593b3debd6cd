/*
 * Read-only reply wrapper; res or its bundle list may be null, so callers must check both.
 */
package com.ixdetro.ad.bean.ixdetro;

import java.util.List;

/**
 * Reply of IxdetroBundleRequest: {"res": {"bundle": [...]}}.
 */
public class AdBundleRespBean {
	private Res res;

	public Res getRes() {
		return res;
	}

	public static class Res {
		private List<AdBundleBean> bundle;

		public List<AdBundleBean> getBundle() {
			return bundle;
		}
	}
}
