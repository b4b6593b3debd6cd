/*
 * Fetches ad entries over HTTP with a Volley StringRequest, keeps them in a pool, and hands them
 * out one per call in round-robin order. The request is signed with the MD5 hex of the position id
 * followed by the current Unix time in seconds, and that time is also sent as a parameter. getAd
 * calls requestAdPrivate when the pool is empty and returns null for that call. The response
 * callback fills the pool later, so an ad arrives on a later call. A response with no data clears
 * hasAd, and this instance then sends no more requests. Entries that are already shown, or whose
 * package is installed, are returned as null.
 */
package com.ixdetro.picasso.model.generator;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.http.HttpManager;
import com.ixdetro.picasso.model.bean.ad.AdAnzhiBean;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * anzhi ad generator
 */
public class AdAnzhiGenerator {
	private static final String tag = AdAnzhiGenerator.class.getSimpleName();

	/**
	 * Each call builds a new instance, so the pool, counter and flag belong to that caller alone.
	 */
	public static AdAnzhiGenerator getInstance(String appkey, String posid){
		AdAnzhiGenerator adGenerator = new AdAnzhiGenerator(appkey, posid);
		return adGenerator;
	}

	private static final String AD_REQUEST_URL = "http://promotion.anzhi.com/interface/channel_soft_api_cpd.php";
	private String mAppkey;
	private String mPosid;
	/**
	 * Counts the getAd calls that reached a non-empty pool. Taken modulo the pool size, it picks
	 * the next entry.
	 */
	private int mAdIndex = 0;
	/**
	 * Cleared only when the server answers with an empty or missing data array. After that,
	 * requestAdPrivate returns early for the life of the instance.
	 */
	private boolean hasAd = true;
	private List<AdAnzhiBean> mAdPool = new ArrayList<AdAnzhiBean>();

	private AdAnzhiGenerator(String appkey, String posname){
		this.mAppkey = appkey;
		this.mPosid = posname;
	}

	/**
	 * 生成MD5加密32位字符串
	 */
	public static String md5(String string) {
		// Returns null if the digest or UTF-8 encoding is unavailable.
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32 characters.
		// toHexString drops leading zeros, so bytes below 0x10 get a "0" first; for example, 0x0A
		// gives "a", which is written as "0a".
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public void requestAdPrivate(Context context){
		LogUtil.i(tag, "requestAdPrivate this.mPosid = " + mPosid + " this.mAppkey = " + mAppkey);
		if(TextUtils.isEmpty(mPosid) || TextUtils.isEmpty(mAppkey)){
			return;
		}

		RequestQueue queue = HttpManager.getRequestQueue(context);
		// The same seconds value goes into the hash and into a_time. This lets the receiver
		// rebuild access_key from the position id and the sent time.
		long curTime = System.currentTimeMillis() / 1000L;
		String access_key = md5(mPosid + curTime);
		String requestUrl = AD_REQUEST_URL + "?access_key=" + access_key
				+ "&a_time=" + curTime + "&chl=" + mAppkey;
		// Requests only refill an empty pool. While entries remain, nothing is fetched, even if
		// every entry has been marked shown.
		if(mAdPool != null && !mAdPool.isEmpty()){
			LogUtil.i(tag, "requestAdPrivate mAdPool has item");
			return;
		}
		if(!hasAd){
			LogUtil.i(tag, "no ad data");
			return;
		}
		StringRequest request = new StringRequest(requestUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String content) {
				if(TextUtils.isEmpty(content)){
					return;
				}
				try {
					JSONObject json = new JSONObject(content);
					JSONArray array = json.optJSONArray("data");
					// An empty answer is treated as a permanent "no ads" state, unlike a blank
					// body or a parse error, which leave hasAd untouched.
					if(array == null || array.length() <= 0){
						hasAd = false;
						return;
					}
					ArrayList<AdAnzhiBean> adAnzhiBuffer = new ArrayList<AdAnzhiBean>();
					for(int i = 0; i < array.length(); i++){
						JSONObject temp = array.optJSONObject(i);
						if(temp != null){
							AdAnzhiBean adAnzhiBean = new AdAnzhiBean(temp);
							adAnzhiBuffer.add(adAnzhiBean);
						}
					}
					if(adAnzhiBuffer == null || adAnzhiBuffer.isEmpty()){
						return;
					}
					// The new batch replaces the old pool contents as a whole instead of being
					// appended.
					AdAnzhiGenerator.this.mAdPool.removeAll(mAdPool);
					AdAnzhiGenerator.this.mAdPool.addAll(adAnzhiBuffer);
					LogUtil.i(tag, "get ad all size = " + AdAnzhiGenerator.this.mAdPool.size());
				} catch (Exception e) {
					// Parse failures are swallowed, so the pool keeps its previous contents.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		queue.add(request);
	}

	public AdAnzhiBean getAd(Context context){
		AdAnzhiBean temp = null;
		if(mAdPool == null || mAdPool.isEmpty()){
			this.requestAdPrivate(context);
			return temp;
		}

		// Example: with 3 entries and mAdIndex 4, entry 1 is chosen and the counter becomes 5. The
		// counter advances even when this call ends up returning null.
		int tempIndex = this.mAdIndex % this.mAdPool.size();
		this.mAdIndex++;
		LogUtil.i(tag, "mAdIndex = " + mAdIndex);
		if(tempIndex >= this.mAdPool.size()){
			return temp;
		}
		temp = this.mAdPool.get(tempIndex);
		if(temp == null){
			return null;
		}
		// Entries pass through three checks in order, and each check returns null. In the last
		// two, the entry is first marked shown so later rotations skip it at the first check.
		if(temp.isShow){
			temp = null;
			return temp;
		} else if (temp.isShow()){
			temp.isShow = true;
			temp = null;
			return temp;
		} else if(CtxUtil.isAppInstalled(context, temp.pkgName)){
			temp.isShow = true;
			LogUtil.i(tag, "pkg exists = " + temp.pkgName);
			temp = null;
			return temp;
		}
		return temp;
	}

	public void showAd(){
		LogUtil.i(tag, "showAd");
	}

	public void clickAd(){
		LogUtil.i(tag, "clickAd");
	}

	/**
	 * After clearing, the next getAd sends a new request, provided hasAd was not cleared.
	 */
	public void clear(){
		if(this.mAdPool!= null){
			this.mAdPool.clear();
		}
	}

	/**
	 * Reflects only whether the pool holds entries, not the hasAd flag.
	 */
	public boolean hasAd(){
		return mAdPool != null && !mAdPool.isEmpty();
	}
}
