/*
 * Holds one ad position's settings: a size, a code, an integer rule list and a map of third-party
 * configs keyed by string. hasAd answers whether a given attribute value appears in the rule list,
 * and the class is Serializable so the whole object can be passed or stored.
 */
package com.ixdetro.ad.bean.ixdetro.sub;

import com.ixdetro.AdvSDK.bean.ThirdConfigBean;

import java.io.Serializable;
import java.util.Map;

public class PosBean implements Serializable {
	private static final long serialVersionUID = 7768553109687064310L;
	private int adsize;
	private String code;
	private int[] rule;
	private Map<String, ThirdConfigBean> third;

	/**
	 * 广告尺寸
	 */
	public int getAdsize() {
		return adsize;
	}

	public void setAdsize(int adsize) {
		this.adsize = adsize;
	}

	public int[] getRule() {
		return rule;
	}

	public void setRule(int[] rule) {
		this.rule = rule;
	}

	/**
	 * 广告code
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Map<String, ThirdConfigBean> getThird() {
		return third;
	}

	/**
	 * 第三方广告配置项
	 * 
	 * @param third
	 */
	public void setThird(Map<String, ThirdConfigBean> third) {
		this.third = third;
	}

	/**
	 * 是否存在广告
	 * 
	 * @param attr
	 * @return true-存在 ， 否则不存在
	 */
	public boolean hasAd(int attr) {
		boolean show = false;
		for (int temp : getRule()) {
			if (temp == attr) {
				show = true;
				break;
			}
		}
		return show;
	}

}
