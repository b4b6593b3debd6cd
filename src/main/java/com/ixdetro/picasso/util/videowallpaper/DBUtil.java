/*
 * Looks up and deletes VwBean rows in the LitePal database by uuid. It swallows every Exception
 * and Error, so a failure reads as "not found" (false) or "nothing deleted" (0).
 */
package com.ixdetro.picasso.util.videowallpaper;

import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;

import java.util.List;

import org.litepal.crud.DataSupport;

public class DBUtil {

    public static boolean hasItem(VwBean wallpaperBean) {
        boolean result = false;
        try {
            // isExist with no conditions is true only when the table holds at least one row, so
            // the uuid query is skipped on an empty table.
            if (DataSupport.isExist(VwBean.class)) {
                List<VwBean> temps = DataSupport.where("uuid = ?", wallpaperBean.getUuid())
                        .find(VwBean.class);
                if (temps != null && temps.size() > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean hasItem(String uuid) {
        // The throwaway bean only carries the uuid into the other overload.
        VwBean wallpaperBean = new VwBean();
        wallpaperBean.setUuid(uuid);
        return hasItem(wallpaperBean);
    }

    public static int deleteItem(VwBean wallpaperBean) {
        int number = 0;
        try {
            if (DataSupport.isExist(VwBean.class)) {
                number = DataSupport.deleteAll(VwBean.class,"uuid = ?",wallpaperBean.getUuid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return number;
    }
}
