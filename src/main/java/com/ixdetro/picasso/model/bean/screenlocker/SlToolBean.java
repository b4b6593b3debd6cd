package com.ixdetro.picasso.model.bean.screenlocker;

/**
 * An entry of the lock screen's tool panel: an app shortcut (SlToolAppBean) or a toggle
 * (SlToolWidgetBean).
 */
public class SlToolBean {

	public int type;
	public int iconResId;
	public String name;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public String getName() {
		return name;
	}
}
