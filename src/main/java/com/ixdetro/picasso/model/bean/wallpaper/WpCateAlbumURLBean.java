package com.ixdetro.picasso.model.bean.wallpaper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An album of a wallpaper category: a tab named name that lists the wallpapers at url. Lists of
 * these are cached in a file by WpCategoryAlbumTask.
 */
public class WpCateAlbumURLBean implements Serializable {

	private static final long serialVersionUID = 3157214316069426187L;

	public String id;
	public String name;
	public String url;

	/**
	 * A missing key becomes "".
	 */
	public WpCateAlbumURLBean(JSONObject obj) {
		id = obj.optString("id");
		name = obj.optString("name");
		url = obj.optString("url");
	}
}
