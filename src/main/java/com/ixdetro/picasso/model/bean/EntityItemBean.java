package com.ixdetro.picasso.model.bean;

/**
 * An item that is a downloadable resource (wallpaper, live wallpaper, ring tone, ...) and so can
 * have a local file and be picked in the local page.
 */
public abstract class EntityItemBean extends ItemBean {

	private static final long serialVersionUID = 2964281146526183741L;

	/**
	 * The local file of the resource, or null when it is not on the device.
	 */
	public String filePath;
	/**
	 * Selected in the local page's selection mode.
	 */
	public boolean isSelected;
	/**
	 * The item is an ad placed in the list.
	 */
	public boolean isAd;

}
