/*
 * One bundled app recommendation, read-only; isDefault and isSpecial compare type with the
 * ConfigIxdetroAd constants ignoring case, and both return false when type is null or matches
 * neither constant.
 */
package com.ixdetro.ad.bean.ixdetro;

import com.ixdetro.ad.config.ConfigIxdetroAd;
import java.io.Serializable;

/**
 * 捆绑推荐的应用 (新手引导、应用内弹窗)
 */
public class AdBundleBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String desc;
	private String img;
	private String pkg;
	private String target;
	private String type;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImg() {
		return img;
	}

	public String getPkg() {
		return pkg;
	}

	public String getTarget() {
		return target;
	}

	public String getType() {
		return type;
	}

	public boolean isDefault() {
		return ConfigIxdetroAd.BUNDLE_TYPE_DEFAULT.equalsIgnoreCase(type);
	}

	public boolean isSpecial() {
		return ConfigIxdetroAd.BUNDLE_TYPE_SPECIAL.equalsIgnoreCase(type);
	}
}
