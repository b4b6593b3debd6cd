package com.ixdetro.analysis;

/**
 * 页面统计接口, 页面用它提供自己的统计路径
 */
public interface AnalysisNameInterface {

	/**
	 * By default the page reports under its class's simple name, as GeneralActivity does.
	 *
	 * @return 页面的统计路径, 作为 eventPage 的参数
	 */
	default String[] getURLs() {
		return new String[] {getClass().getSimpleName()};
	}

	/**
	 * Pages that report their page event themselves override this. GeneralActivity and
	 * GeneralDialogFragment keep the default.
	 *
	 * @return true 表示页面自己已经上报了页面事件
	 */
	default boolean eventPage() {
		return false;
	}
}
