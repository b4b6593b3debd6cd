package com.ixdetro.analysis;

/**
 * 统计用的页面路径和事件名
 */
public class AnalysisKey {

	/** 详情页的统计路径 */
	public static final String URL_DETAIL = "detail";

	/** 本地页的统计路径 */
	public static final String URL_LOCAL = "local";

	/**
	 * Second-level nav clicks, one slot per tab. PrimaryPage picks the slot by content type:
	 * wallpaper 0-5, live wallpaper 6-10, screen locker 11-13, ringtone 14-18. The last slot of
	 * each type covers every tab past the named ones.
	 */
	public static final String[] SECOND_NAV_CLICK = {
			"wp_nav_click_0", "wp_nav_click_1", "wp_nav_click_2", "wp_nav_click_3", "wp_nav_click_4",
			"wp_nav_click_other",
			"lw_nav_click_0", "lw_nav_click_1", "lw_nav_click_2", "lw_nav_click_3",
			"lw_nav_click_other",
			"sl_nav_click_0", "sl_nav_click_1",
			"sl_nav_click_other",
			"rt_nav_click_0", "rt_nav_click_1", "rt_nav_click_2", "rt_nav_click_3",
			"rt_nav_click_other" };
}
