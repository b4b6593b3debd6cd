/*
 * Parses ad-server JSON whose payload sits under a top-level "res" object. getItems turns an array
 * under res into beans by creating each one reflectively and calling its parseJson;
 * getResJSONObject and getOnlineConfig work on the res object itself. Malformed JSON throws from
 * the helpers and is caught only in getItems.
 */
package com.ixdetro.ad;

import com.ixdetro.ad.model.BaseAd;
import com.ixdetro.ad.model.OnlineConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParseManager<T extends BaseAd>
{

	/**
	 * 获取原生广告数据
	 */
	public static <P extends BaseAd> List<P> getAdsItems(Class<P> cls,
			String json)
	{
		return getItems(cls, json, "ads");
	}

	/**
	 * 获取原生广告数据
	 */
	public static <P extends BaseAd> List<P> getItems(Class<P> cls,
			String json, String arrayKey)
	{

		List<P> arrays = new ArrayList<P>();
		try
		{
			// For {"res":{"ads":[{...},{...}]}} with key "ads", this yields two beans; a missing
			// res object or array gives an empty list.
			JSONArray items = getJSONArray(json, "res", arrayKey);
			if (items == null)
				return arrays;
			for (int m = 0; m < items.length(); m++)
			{
				// A non-object element comes back as null and is still passed to parseJson.
				JSONObject item = items.optJSONObject(m);
				// Needs an accessible no-argument constructor. Any failure ends the loop, and the
				// beans parsed so far are returned.
				P bean = cls.newInstance();
				bean.parseJson(item);
				arrays.add(bean);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return arrays;
	}

	private static JSONArray getJSONArray(String data, String dataKey,
			String key) throws Exception
	{
		JSONObject jsonObj = new JSONObject(data);
		jsonObj = jsonObj.optJSONObject(dataKey);
		if (jsonObj == null)
		{
			return null;
		}
		return jsonObj.optJSONArray(key);
	}

	/**
	 * 获取原生广告数据
	 * 
	 * @throws Exception
	 */
	public static JSONObject getResJSONObject(String json) throws Exception
	{
		JSONObject jsonObj = new JSONObject(json);
		// Null when the response has no "res" object.
		jsonObj = jsonObj.optJSONObject("res");
		
		return jsonObj;
	}
	
	/**
	 * 获取网络配置
	 * @throws Exception
	 */
	public static OnlineConfig getOnlineConfig(String json) throws Exception
	{
		JSONObject jsonObj = new JSONObject(json);
		jsonObj = jsonObj.optJSONObject("res");
		
		OnlineConfig config = null;
		// A response without "res" gives null instead of an empty config.
		if(null != jsonObj)
		{
			config = new OnlineConfig();
			config.parseJson(jsonObj);
		}
		return config;

	}

}
