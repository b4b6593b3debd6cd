/*
 * Read-only reply wrapper read by DBIxdetro.resetDBIxdetro, which turns a missing ad list into an
 * empty list and a missing pos map into an empty map; limit stays 0 unless it is parsed.
 */
package com.ixdetro.ad.bean.ixdetro;

import com.ixdetro.ad.bean.ixdetro.sub.PosBean;

import java.util.HashMap;
import java.util.List;

/**
 * Reply of IxdetroRequest: {"res": {"limit": n, "ad": [...], "pos": {code: PosBean}}}.
 */
public class AdRespBean {
	private Res res;

	public Res getRes() {
		return res;
	}

	public static class Res {
		private int limit;
		private List<AdBean> ad;
		private HashMap<String, PosBean> pos;

		public int getLimit() {
			return limit;
		}

		public List<AdBean> getAd() {
			return ad;
		}

		public HashMap<String, PosBean> getPos() {
			return pos;
		}
	}
}
