/*
 * Holds the names of remote online parameters in one nested class. Callers look up values by these
 * keys, such as ad order, feature switches, splash time, category and partner tabs, and upload
 * limits. The constants are only key names; the values and their formats come from the remote
 * configuration.
 */
package com.ixdetro.picasso;

public class UmengKey {

    public static class OnlineParamsKey {

        /*
         * 锁屏的广告显示顺序
         */
        public static final String AD_SHOW_SOET = "ad_show_sort";

        /*
         * 锁屏第三方锁屏入口
         */
        public static final String CLOSE_SL_RESET = "close_sl_reset";

        /*
         * 去掉引导页的广告弹框
         * 原始值：close_ad_guide
         */
        public static final String CLOSE_AD = "close_ad_guide";

        /*
         * 禁用扩展卡功能
         * 原始值：close_external_sdcard
         */
        public static final String CLOSE_EXTERNAL_SDCARD = "close_external_sdcard";

        /* 开屏广告显示时间设置 */
        public static final String SPLASH_TIME = "key_splash_time";

        /* 开启360广告 */
        public static final String OPEN_360_AD = "open_360_ad";

        /* 是否开启会员 */
        public static final String IS_OPEN_VIP = "is_open_vip";

        /*
         * 是否显示一元购服务
         */
        public static final String SHOW_ONE_BUY = "show_one_buy";

        /**
         * Read together with SHOW_ONE_BUY, this key names the display text for that service.
         */
        public static final String SHOW_ONE_BUY_NAME = "one_buy_name";

        /*
         * 应用墙自动打开应用
         */
        public static final String AUTO_OPEN_APP = "app_wall_auto_open_app";

        /*
         * 卡通动画参数
         */
        public static final String AD_CARTOON_PARAMS = "ad_cartoon_params";

        /*
         * 分类广告开关
         */
        public static final String CATE_SWITCH = "cate_switch";
        /**
         * This key and the three below go with CATE_SWITCH and give the target URL, icon URL,
         * category and tab name of the category ad.
         */
        public static final String CATE_AD_URL = "cate_ad_url";
        public static final String CATE_AD_ICON_URL = "cate_ad_icon_url";
        public static final String CATE_CATRGORY = "cate_ad_cate";
        public static final String CATE_TABNAME = "cate_ad_tabname";

        /*
         * 梵星广告开关
         */
        public static final String FANXING_SWITCH = "fanxing_switch";
        /**
         * This key and the three below go with FANXING_SWITCH and give its category, name, URL and
         * tab name.
         */
        public static final String FANXING_CATRGORY = "category_fanxing";
        public static final String FANXING_NAME = "fanxing_name";
        public static final String FANXING_URL = "fanxing_url";
        public static final String FANXING_TABNAME = "fanxing_tabname";
        /* 上传图片大小限制 */
        public static final String IMG_UPLOAD_SIZE_LIMIT = "img_upload_size_limit";
        /**
         * Holds the description text shown with the size limit read from IMG_UPLOAD_SIZE_LIMIT.
         */
        public static final String IMG_UPLOAD_LIMIT_DESC = "img_upload_limit_desc";

        /* 广点通广告拆分配置 */
        public static final String GDT_SPLIT_CONFIG = "gdt_ad_splitcount_config_6";
    }}
