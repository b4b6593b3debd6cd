/*
 * Holds one ad record copied by parseJson from a JSON object, mapping snake_case keys such as
 * img_w, click_times and author_name onto public fields.
 */
package com.ixdetro.picasso.model.bean;

import com.ixdetro.ad.model.BaseAd;

import org.json.JSONObject;

public class AdCommentBean extends BaseAd {
    private static final String tag = "AdCommentBean";

    public String type;

    public String id;
    public String name;
    public String title;
    public String desc;
    public String url;
    public String imageUrl;
    public String authorName;
    public String source;
    public String time;

    public int imageW;
    public int imageH;
    public int clickTimes;
    public int showTimes;

    @Override
    public void parseJson(JSONObject jo) {
        // optInt and optString give 0 and an empty string for missing keys, so fields are never
        // left null after parsing.
        imageH = jo.optInt("img_h");
        imageW = jo.optInt("img_w");
        clickTimes = jo.optInt("click_times");
        showTimes = jo.optInt("show_times");
        id = jo.optString("id");
        name = jo.optString("name");
        title = jo.optString("title");
        url = jo.optString("url");
        type = jo.optString("type");

        authorName = jo.optString("author_name");
        source = jo.optString("source");
        time = jo.optString("time");

        imageUrl = jo.optString("img_url");
        desc = jo.optString("desc");



    }

}
