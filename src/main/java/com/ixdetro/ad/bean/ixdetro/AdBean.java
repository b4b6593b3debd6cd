/*
 * One own-network ad from the list reply; every field but adPos and materialBean is set only by
 * parsing, and those two are filled in by DBIxdetro.forPos on a Gson copy. Because the copy is
 * made through a Gson round trip, any field added here must survive toJson and fromJson.
 */
package com.ixdetro.ad.bean.ixdetro;

import com.ixdetro.ad.bean.ixdetro.sub.MaterialBean;
import com.ixdetro.ad.bean.ixdetro.sub.TrackerBean;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 自家广告. One ad can serve several positions: material holds its creative per position code,
 * and index is its 1-based place in the list stream of that position.
 */
public class AdBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String desc;
	private String pkg;
	private String target;
	private String adtype;
	/**
	 * DBIxdetro.getAd matches this against the requested position, and getAds against its start
	 * and end range.
	 */
	private int index;
	private int position;
	private String adPos;
	/**
	 * Keyed by position code; DBIxdetro serves the ad for a position only when this map has that
	 * key.
	 */
	private HashMap<String, MaterialBean> material;
	/**
	 * Null until forPos sets it from material for the position that was requested.
	 */
	private MaterialBean materialBean;
	private TrackerBean tracker;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public String getPkg() {
		return pkg;
	}

	public String getTarget() {
		return target;
	}

	public String getAdtype() {
		return adtype;
	}

	public int getIndex() {
		return index;
	}

	public int getPosition() {
		return position;
	}

	public String getAdPos() {
		return adPos;
	}

	public void setAdPos(String adPos) {
		this.adPos = adPos;
	}

	public HashMap<String, MaterialBean> getMaterial() {
		return material;
	}

	public MaterialBean getMaterialBean() {
		return materialBean;
	}

	public void setMaterialBean(MaterialBean materialBean) {
		this.materialBean = materialBean;
	}

	public TrackerBean getTracker() {
		return tracker;
	}

	/**
	 * Type checks ignore case, as in AdSplashBean.
	 */
	public boolean isApk() {
		return adtype != null && adtype.equalsIgnoreCase("apk");
	}

	public boolean isWeb() {
		return adtype != null && adtype.equalsIgnoreCase("web");
	}
}
