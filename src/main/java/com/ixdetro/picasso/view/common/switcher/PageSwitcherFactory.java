/*
 * Maps a banner's type code to a fresh page switcher on each call.
 */
package com.ixdetro.picasso.view.common.switcher;

import com.ixdetro.picasso.model.bean.BannerBean;

public class PageSwitcherFactory {

	/**
	 * 工厂方法：根据类型生成对应的PageSwitcher实例
	 */
	public static IPageSwitcher getInstance(BannerBean bean) {
		IPageSwitcher switcher = null;
		// Types 1 to 4 share the detail switcher; unlisted types leave null, so callers must check
		// before switching.
		switch (bean.type) {
		case 1:
		case 2:
		case 3:
		case 4:
			switcher = new DetailPageSwitcher();
			break;
		case 8:
			switcher = new SubjectPageSwitcher();
			break;
		case 7:
			switcher = new AlbumPageSwitcher();
			break;
		case 22:
			switcher = new WebPageSwitcher();
			break;
		case 17:
			switcher = new AppPageSwitcher();
			break;
		}

		return switcher;
	}
}
