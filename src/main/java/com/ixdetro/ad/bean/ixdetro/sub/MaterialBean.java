/*
 * Read-only creative for one position, kept in AdBean.material under the position code; w and h
 * are 0 unless parsing sets them.
 */
package com.ixdetro.ad.bean.ixdetro.sub;

import java.io.Serializable;

/**
 * 广告素材: 图片及其宽高
 */
public class MaterialBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String img;
	private int w;
	private int h;

	public String getImg() {
		return img;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

}
