/*
 * Decides whether a promotional dialog should appear and which link it should offer. It combines
 * remote config values from ConfigMapLoader with state kept in the "dialog_config"
 * SharedPreferences file. The constructor reads the enable and show flags, the image and the
 * comma-separated links once. isShow compares today's day number with the stored last-shown time,
 * which rewriteTime updates. getNextLink rotates through the links using a persisted index.
 */
package com.ixdetro.picasso;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixdetro.http.config.ConfigMapLoader;

import java.util.Date;
import java.util.Map;

public class DialogConfig {

    private boolean enable;
    private boolean show;
    private String img;
    private String[] links;
    private long time;

    public DialogConfig(Context context) {
        final Map<String, String> dataMap = ConfigMapLoader.getResponseMap(context);
        // Boolean.parseBoolean gives false for null or any text other than "true"
        // (case-insensitive), so a missing key turns the dialog off.
        enable = Boolean.parseBoolean(dataMap.get("ad_dialog_enable"));
        show = Boolean.parseBoolean(dataMap.get("ad_dialog_show"));

        SharedPreferences preferences = context.getSharedPreferences("dialog_config", Context.MODE_PRIVATE);
        time = preferences.getLong("ad_dialog_date", 0);
        img = dataMap.get("ad_dialog_img");
        String linksStr = dataMap.get("ad_dialog_links");
        if (!TextUtils.isEmpty(linksStr)) {
            links = linksStr.split(",");
            // split returns an empty array only when the text is nothing but commas (",," gives
            // length 0), and then the raw text is kept as the single link.
            if (links.length == 0) {
                links = new String[]{linksStr};
            }
        } else {
            linksStr = "";
            // Even with no links configured the array has one empty entry, so links.length is
            // never zero for getNextLink.
            links = new String[]{linksStr};
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isShow() {
        if (!enable) {
            return false;
        }
        // A stored time of 0 means the dialog was never shown, so the first showing needs only
        // enable and ignores the show flag.
        if (time == 0) {
            return true;
        }
        long curDays = getDaysOfTime(new Date().getTime());
        long lastDays = getDaysOfTime(time);
        // Day numbers count whole UTC days since the epoch, so a new day starts at UTC midnight,
        // not local midnight; a second showing on the same UTC day returns false.
        if (curDays > lastDays) {
            return show;
        }
        return false;
    }

    public void rewriteTime(Context context) {
        time = new Date().getTime();
        SharedPreferences preferences = context.getSharedPreferences("dialog_config", Context.MODE_PRIVATE);
        preferences.edit().putLong("ad_dialog_date", time).apply();
    }

    private long getDaysOfTime(long time) {
        // For example 172,800,000 ms gives day 2; 1000 * 3600 * 24 = 86,400,000 still fits in an
        // int.
        return time / (1000 * 3600 * 24);
    }

    public String getImg() {
        return img == null ? "" : img;
    }

    public String getNextLink(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("dialog_config", Context.MODE_PRIVATE);
        // The default of -1 makes the first call return index 0; with three links successive calls
        // give 0, 1, 2, 0.
        int linkId = preferences.getInt("ad_link_id", -1);
        linkId++;
        if (linkId >= links.length) {
            linkId = 0;
        }
        preferences.edit().putInt("ad_link_id", linkId).apply();

        return links.length > linkId ? links[linkId] : "";

    }
}
