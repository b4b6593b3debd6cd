/*
 * Holds the Umeng event ID strings used across the app, grouped by screen: home, landscape
 * wallpapers, video wallpapers, discover, the user's own area, detail pages and splash
 * self-promotion. Callers pass these values to PageAnaUtil.handleCount or handleDetail, and
 * PageAnaUtil also collects some of them into ordered arrays. Only the string values reach the
 * analytics service, so renaming a constant is harmless, but editing a value starts a new,
 * separate event count.
 */
package com.ixdetro.picasso.umevent;

/**
 * Declared as an interface so that its fields are implicitly public static final constants,
 * reachable as EventKey.Home.HOME_NEW and so on.
 */
public interface EventKey {

    /**首页所有模块事件*/
    interface Home {
        /**
         * Values use lowercase words joined by underscores, though not always: "home_floatAD"
         * keeps its capitals and is recorded with them.
         */
        String HOME_FLOATAD="home_floatAD";
        String HOME_HEADSHOW="home_headshow";
        String HOME_BEAUTY="home_beauty";
        /**推荐-查看更多*/
        String HOME_RECOMMEND_MORE="home_recommend_more";
        /**
         * Also appears in none of PageAnaUtil's ordered arrays, unlike HOME_NEW, HOME_CATEGORY,
         * HOME_SPECIAL and HOME_RECOMMEND.
         */
        String HOME_TRANSVERSE="home_transverse";
        /**搜索*/
        String HOME_SEARCH="home_search";
        /**主题合辑*/
        String HOME_SPECIAL="home_special";
        /**发现*/
        String HOME_DISCOVER="home_discover";
        /**分类浏览更多*/
        String HOME_CATEGORY="home_category";
        /**
         * Second entry after HOME_CATEGORY in PageAnaUtil.homeTopIds, so its position there
         * matters to callers that index that array.
         */
        String HOME_NEW="home_new";
        /**壁纸推荐*/
        String HOME_RECOMMEND="home_recommend";
        /**视频壁纸*/
        String HOME_VIDEOWALLPAPER="home_videowallpaper";
        /**铃声*/
        String HOME_RING="home_ring";
        /**动态壁纸*/
        String HOME_LIVEWALLPAPER="home_livewallpaper";
        /**我的*/
        String HOME_MINE="home_mine";
        /**首页动漫*/
        String HOME_ANIME="home_Anime";
    }

    /**横屏壁纸的事件*/
    interface Transverse{
        /**最热*/
        String TRANSVERSE_HOT="Transverse_hot";
        /**分类*/
        String TRANSVERSE_CATEGORY="Transverse_category";
        /**最新*/
        String TRANSVERSE_NEW="Transverse_new";
    }

    /**视频壁纸所有事件*/
    interface Videowp {
        /**推荐详情*/
        String VIDEOWP_RECOMMEND="videowp_recommend";
        /**娱乐*/
        String VIDEOWP_ENT="videowp_ent";
        /**新入详情*/
        String VIDEOWP_NEW="videowp_new";
        /**最热详情*/
        String VIDEOWP_HOT="videowp_hot";
        /**分类详情*/
        String VIDEOWP_CATEGORY="videowp_category";
    }

    /**发现频道的事件*/
    interface Discover {
        /**微信gif*/
        String DISCOVER_WECHATGIF="discover_wechatgif";
        /**图片列表*/
        String DISCOVER_LIST_PAGE="discover_list_page";
        /**gif*/
        String DISCOVER_GIF="discover_gif";
        /**热门推荐*/
        String DISCOVER_RECOMMEND_MOVIE="discover_recommend_movie";
        /**
         * These two discover IDs have no descriptive comment; their values are the only record of
         * what they count.
         */
        String DISCOVER_NOVEL="discover_novel";
        String DISCOVER_SEARCH="discover_search";
    }

    /**我的模块事件*/
    interface Mine {
        /**我喜欢的*/
        String MINE_LIKE="mine_like";
        /**wifi自动下载*/
        String MINE_LIKE_WIFIDOWNLOAD="mine_like_wifidownload";
        /**我关注的明星大咖*/
        String MINE_FOLLOWPEOPLE="mine_followpeople";
        /**我关注的专题*/
        String MINE_FOLLOWSPECIAL="mine_followspecial";
        /**我的上传*/
        String MINE_UPLOAD="mine_upload";
        /**我的下载*/
        String MINE_MYDOWNLOAD="mine_mydownload";
        /**淡淡登录*/
        String MINE_DANDANLOGIN="mine_dandanlogin";
        /**微信登录*/
        String MINE_WECHATLOGIN="mine_wechatlogin";
        /**微博登录*/
        String MINE_WEIBOLOGIN="mine_WEIBOlogin";
        /**qq登录*/
        String MINE_QQLOGIN="mine_QQlogin";
        /**登出*/
        String MINE_LOGOUT="mine_logout";
        /**其他设置*/
        String MINE_OTHERSET="mine_otherset";
        /**锁屏设置*/
        String MINE_LOCKWPSET="mine_lockwpset";
        /**视频壁纸设置*/
        String MINE_VIDEOWPSET="mine_videowpset";
        /**壁纸设置*/
        String MINE_WPSET="mine_wpset";
        /**账户设置*/
        String MINE_ACCOUNTSET="mine_accountset";
        /**我的消息*/
        String MINE_MYMESSAGE="mine_mymessage";
        /**意见反馈*/
        String MINE_FEEDBACK="mine_feedback";
    }


    /**详情界面事件*/
    interface Detail {
        /**壁纸详情分享*/
        String WPDETAIL_SHARE="wpdetail_share";
        /**壁纸详情设置为*/
        String WPDETAIL_SETWP="wpdetail_setwp";
        /**壁纸详情锁屏*/
        String WPDETAIL_SETLOCKWP="wpdetail_setlockwp";
        /**壁纸详情下载*/
        String WPDETAIL_DOWNLOAD="wpdetail_download";
        /**壁纸详情下载管理*/
        String WPDETAIL_DOWNLOADMANAGER="wpdetail_downloadmanager";
        /**壁纸详情搜索*/
        String WPDETAIL_SEARCH="wpdetail_search";
        /**
         * A separate ID from WPDETAIL_COMMENT and WPDETAIL_RATE, so a combined comment-and-rate
         * action is counted on its own.
         */
        String WPDETAIL_COMMENT_RATE="wpdetail_comment_rate";
        /**壁纸评分*/
        String WPDETAIL_RATE="wpdetail_rate";
        /**喜欢壁纸*/
        String WPDETAIL_LIKE="wpdetail_like";
        /**评论壁纸*/
        String WPDETAIL_COMMENT="wpdetail_comment";
        /**
         * Sits among the wallpaper detail events; the value is the whole definition available.
         */
        String WPDETAIL_VISITUPLOADER="wpdetail_visituploader";
        /**视频 下载 分享 声音 设置*/
        String VIDEOWPDETAIL_DOWNLOAD="videowpdetail_download";
        /**
         * The videowpdetail_ prefix keeps video detail events apart from the wpdetail_ ones above,
         * even for the same action, such as sharing.
         */
        String VIDEOWPDETAIL_SHARE="videowpdetail_share";
        String VIDEOWPDETAIL_SOUND="videowpdetail_sound";
        String VIDEOWPDETAIL_SET="videowpdetail_set";
        /**
         * Uses a headshow_ prefix, unlike the other detail events.
         */
        String HEADSHOW_SET="headshow_set";

    }

    /**闪屏界面事件*/
    interface Selfad {
        /**
         * Each splash product gets three events, show, clickno and clickinstall, so a funnel can
         * be compared across the videowp, livewp and headshow products.
         */
        String SELFAD_VIDEOWP_SHOW="selfad_videowp_show";
        String SELFAD_VIDEOWP_CLICKNO="selfad_videowp_clickno";
        String SELFAD_VIDEOWP_CLICKINSTALL="selfad_videowp_clickinstall";
        String SELFAD_LIVEWP_SHOW="selfad_livewp_show";
        String SELFAD_LIVEWP_CLICKNO="selfad_livewp_clickno";
        String SELFAD_LIVEWP_CLICKINSTALL="selfad_livewp_clickinstall";
        String SELFAD_HEADSHOW_SHOW="selfad_headshow_show";
        String SELFAD_HEADSHOW_CLICKNO="selfad_headshow_clickno";
        String SELFAD_HEADSHOW_CLICKINSTALL="selfad_headshow_clickinstall";
    }
}
