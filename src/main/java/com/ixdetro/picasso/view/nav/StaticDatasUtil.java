/*
 * Builds a navigation unit entirely from hard-coded values: a UnitBean of type 27 with an empty
 * title and hasMore false. It holds four NavResBean entries, each with an id, thumbnail URL,
 * title, description and the content meta info the entry opens.
 */
package com.ixdetro.picasso.view.nav;

import com.ixdetro.picasso.model.bean.NavResBean;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;

public class StaticDatasUtil {

    public static UnitBean createNavResBean(){
        UnitBean unitBean = new UnitBean();
        unitBean.hasMore = false;
        unitBean.contentMetaInfo = NavResBean.getMetaInfo();
        unitBean.title = "";
        unitBean.type = 27;

        NavResBean bean1 = new NavResBean();
        bean1.id = "wallpaper";
        bean1.thumbURL = "http://img0.images.example/download/559d08ea69401b73ff2be27f";
        bean1.title = "壁纸";
        bean1.desc = "海量壁纸任你选";
        bean1.contentMetaInfo = WpBean.getMetaInfo();
        unitBean.contents.add(bean1);

        // Entries appear in add order: wallpaper, live wallpaper, screen lock, then ringtone. The
        // bean numbering does not follow that order, so moving an add call changes the display
        // position.
        NavResBean bean3 = new NavResBean();
        bean3.id = "livewallpaper";
        bean3.thumbURL = "http://img0.images.example/download/5598e2f369401b39e8ae5d65";
        bean3.title = "动态壁纸";
        bean3.desc = "个性动态任你玩";
        bean3.contentMetaInfo = LwBean.getMetaInfo();
        unitBean.contents.add(bean3);

        NavResBean bean4 = new NavResBean();
        bean4.id = "screenlock";
        bean4.thumbURL = "http://img0.images.example/download/5593629969401b68d16b7e71";
        bean4.title = "锁屏";
        bean4.desc = "时尚个性安全";
        bean4.contentMetaInfo = SlBean.getMetaInfo();
        unitBean.contents.add(bean4);

        NavResBean bean2 = new NavResBean();
        bean2.id = "ringtong";
        bean2.thumbURL = "http://img0.images.example/download/559772af69401b257ce3053a";
        bean2.title = "铃声";
        bean2.desc = "最新影视周边";
        bean2.contentMetaInfo = RtBean.getMetaInfo();
        unitBean.contents.add(bean2);
        return unitBean;
    }
}
