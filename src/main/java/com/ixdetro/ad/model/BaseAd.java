/*
 * Base model for the SDK's own ads. Subclasses override parseJson to fill fields from server JSON,
 * and adShow/adClick to report those events; the defaults here do nothing.
 */
package com.ixdetro.ad.model;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 此类是所有自家广告model类的基类。
 * 一些公用的方法可在此类中定义和重写。
 */
public class BaseAd implements Serializable {
	private static final long serialVersionUID = -3786580059186062146L;
	public void parseJson(JSONObject jo) throws Exception {
	};
	/**此方法用于执行广告展示相关的操作*/
	public void adShow(Context context) {};
	/**此方法用于执行广告点击相关的操作*/
	public void adClick(Context context) {};
}
