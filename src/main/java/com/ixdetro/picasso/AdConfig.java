/*
 * Groups ad slot identifiers as compile-time string constants in three static nested classes, one
 * per ad network, covering splash, list, detail, cross-promotion, app-wall, banner and feed
 * placements. Nothing here is computed or changed at runtime; callers read the constants directly
 * by class and name.
 */
package com.ixdetro.picasso;

public class AdConfig {
    
    public static class AdBaiduConfig {
        public static final String AdSplashSpaceId = "YOUR_BAIDU_SPLASH_SPACE_ID"; //开屏广告位名称
        public static final String AdListSpaceId = "YOUR_BAIDU_LIST_SPACE_ID"; //首页列表广告位名称
        public static final String AdDetailSpaceId = "YOUR_BAIDU_DETAIL_SPACE_ID"; //详情页广告位名称
        public static final String AdOpenSpaceId = "YOUR_BAIDU_OPEN_SPACE_ID"; //交叉推荐广告位名称
        public static final String AdAppWallSpaceId = "YOUR_BAIDU_APPWALL_SPACE_ID"; //锁屏应用墙 广告位名称
    }

    public static class Ad360Config {
        public static final String AdSpaceId = "YOUR_360_SPACE_ID"; //应用墙广告位名称
        public static final String AdDetailSpaceId = "YOUR_360_DETAIL_SPACE_ID"; //详情页广告位名称

    }


    public static class GDTConfig {
        /**
         * Unlike the other constants in this nested class, this value identifies the app as a
         * whole rather than one ad slot.
         */
        public static final String APP_KEY = "YOUR_GDT_APP_KEY"; // APP_KEY
        public static final String SPLASH = "YOUR_GDT_SPLASH_ID"; // 开屏广告的ID
        public static final String APPWALL = "YOUR_GDT_APPWALL_ID"; // 应用墙
        public static final String BANNER = "YOUR_GDT_BANNER_ID"; // banner 广告
        public static final String NATIVE = "YOUR_GDT_NATIVE_ID"; // 信息流广告的ID
        public static final String NATIVE_DETAIL = "YOUR_GDT_NATIVE_DETAIL_ID"; // 详情页信息流广告的ID

    }

}
