package com.ixdetro.picasso.model.bean.ad;

import com.ixdetro.ad.bean.ixdetro.AdBundleBean;

import java.io.Serializable;

/**
 * The app ad shown by AdDialogFragment, taken from a bundle ad. The bundle ad gives no image
 * size, so the image is laid out at 480x320, the size ads fall back to elsewhere (QuitAppUtil).
 */
public class AdAppBean implements Serializable {

	private static final long serialVersionUID = -6493018573592290735L;

	private static final int DEFAULT_IMG_W = 480;
	private static final int DEFAULT_IMG_H = 320;

	private String id;
	private String title;
	private String img;
	private String target;
	private int imgw = DEFAULT_IMG_W;
	private int imgh = DEFAULT_IMG_H;

	public AdAppBean(AdBundleBean bean) {
		id = bean.getId();
		title = bean.getTitle();
		img = bean.getImg();
		target = bean.getTarget();
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	/**
	 * The download URL of the apk.
	 */
	public String getTarget() {
		return target;
	}

	public int getImgw() {
		return imgw;
	}

	public int getImgh() {
		return imgh;
	}
}
