/*
 * Parses the online ad configuration JSON into third-party app keys and, for each of eight ad
 * slots, an ordered list of provider names plus a name-to-posid map. parseJson reads the "appkey"
 * object, then calls parsePos once per slot with that slot's JSON key and the list and map it
 * should fill. The getters return the live collections, so callers see later parses and any change
 * they make affects this object.
 */
package com.ixdetro.ad.model;

import com.ixdetro.ad.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineConfig extends BaseAd {
	private static final long serialVersionUID = 1160796509515208703L;

	private static final String tag = OnlineConfig.class.getSimpleName();

	protected String appKeyGDT;
	protected String appKeyAnzhi;
	protected String appKeyIxdetro;

	/**
	 * Provider names for each slot, in the order the server array lists them; each list is read
	 * together with the matching posidMap field below.
	 */
	protected ArrayList<String> sortSplash = new ArrayList<String>();
	protected ArrayList<String> sortAppwall = new ArrayList<String>();
	protected ArrayList<String> sortList = new ArrayList<String>();
	protected ArrayList<String> sortDetail = new ArrayList<String>();
	protected ArrayList<String> sortHomeRect = new ArrayList<String>();
	protected ArrayList<String> sortAppStart = new ArrayList<String>();
	protected ArrayList<String> sortFloat = new ArrayList<String>();
	protected ArrayList<String> sortListVertical = new ArrayList<String>();

	/**
	 * Maps a provider name to its position id for the slot. A repeated name keeps the last posid,
	 * while the order list holds that name twice.
	 */
	protected HashMap<String, String> posidMapSplash = new HashMap<String, String>();
	protected HashMap<String, String> posidMapAppwall = new HashMap<String, String>();
	protected HashMap<String, String> posidMapList = new HashMap<String, String>();
	protected HashMap<String, String> posidMapDetail = new HashMap<String, String>();
	protected HashMap<String, String> posidMapHomeRect = new HashMap<String, String>();
	protected HashMap<String, String> posidMapAppStart = new HashMap<String, String>();
	protected HashMap<String, String> posidMapFloat = new HashMap<String, String>();
	protected HashMap<String, String> posidMapListVertical = new HashMap<String, String>();

	/**
	 * Lists and maps are appended to, never cleared, so calling parseJson twice on one object
	 * doubles each order list. A slot key missing from "pos" leaves that slot's list and map
	 * empty, and missing app keys read as empty strings through optString.
	 */
	@Override
	public void parseJson(JSONObject jo) throws Exception {
		JSONObject appkeyJson = jo.optJSONObject("appkey");
		appKeyGDT = appkeyJson.optString("gdt");
		appKeyIxdetro = appkeyJson.optString("ixdetro");
		appKeyAnzhi = appkeyJson.optString("anzhi");

		JSONObject posJson = jo.optJSONObject("pos");
		parsePos(posJson, "splash", sortSplash, posidMapSplash);
		parsePos(posJson, "appwall", sortAppwall, posidMapAppwall);
		parsePos(posJson, "list_raw", sortList, posidMapList);
		parsePos(posJson, "detail_raw", sortDetail, posidMapDetail);
		parsePos(posJson, "home_rect", sortHomeRect, posidMapHomeRect);
		parsePos(posJson, "appstart", sortAppStart, posidMapAppStart);
		parsePos(posJson, "floatwindow", sortFloat, posidMapFloat);
		parsePos(posJson, "list_raw_vertical", sortListVertical, posidMapListVertical);
	}

	/**
	 * Walks the named array and skips entries that are not JSON objects. For
	 * [{"name":"gdt","posid":"123"},{"name":"ixdetro"}] the order becomes [gdt, ixdetro] and the
	 * map {gdt=123, ixdetro=""}, because a missing posid reads as an empty string.
	 */
	private void parsePos(JSONObject json, String name, ArrayList<String> order, HashMap<String, String> idMap) {
		JSONObject object = null;
		JSONArray sortSplashArray = json.optJSONArray(name);
		if (sortSplashArray != null) {
			String sortName;
			String sortPosid;
			for (int i = 0; i < sortSplashArray.length(); i++) {
				sortName = "";
				sortPosid = "";
				object = sortSplashArray.optJSONObject(i);
				if (object != null) {
					LogUtil.i(tag, "sort name ==== " + object.optString("name"));
					LogUtil.i(tag, "sort posid ==== " + object.optString("posid"));
					sortName = object.optString("name");
					sortPosid = object.optString("posid");
					order.add(object.optString("name"));
					idMap.put(sortName, sortPosid);
				}
			}
		}
	}

	public String getAppKeyGDT() {
		return appKeyGDT;
	}

	public String getAppKeyIxdetro() {
		return appKeyIxdetro;
	}

	public String getAppKeyAnzhi() {
		return appKeyAnzhi;
	}

	public ArrayList<String> getSortSplash() {
		return sortSplash;
	}

	public ArrayList<String> getSortAppwall() {
		return sortAppwall;
	}

	public ArrayList<String> getSortList() {
		return sortList;
	}

	public ArrayList<String> getSortDetail() {
		return sortDetail;
	}

	public ArrayList<String> getSortAppStart() {
		return sortAppStart;
	}

	public ArrayList<String> getSortFloat() {
		return sortFloat;
	}

	public ArrayList<String> getSortHomeRect() {
		return sortHomeRect;
	}

	public ArrayList<String> getSortListVertical() {
		return sortListVertical;
	}

	public HashMap<String, String> getPosidMapSplash() {
		return posidMapSplash;
	}

	public HashMap<String, String> getPosidMapAppwall() {
		return posidMapAppwall;
	}

	public HashMap<String, String> getPosidMapList() {
		return posidMapList;
	}

	public HashMap<String, String> getPosidMapDetail() {
		return posidMapDetail;
	}

	public HashMap<String, String> getPosidMapHomeRect() {
		return posidMapHomeRect;
	}

	public HashMap<String, String> getPosidMapAppStart() {
		return posidMapAppStart;
	}

	public HashMap<String, String> getPosidMapFloat() {
		return posidMapFloat;
	}

	public HashMap<String, String> getPosidMapListVertical() {
		return posidMapListVertical;
	}
}
