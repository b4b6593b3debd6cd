/*
 * Holds one score-wall app entry and formats its score and size for display. readJson fills the
 * fields from JSON keys, getScore and getSize build display strings, and getApkFile builds the
 * local download path from the id.
 */
package com.ixdetro.picasso.model.bean.scorewall;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.DownloadApkBean;
import com.ij.tuwwu.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SWBean extends DownloadApkBean {
    private static final long serialVersionUID = -4454246553831515926L;

    @Override
    public void readJson(JSONObject reason) throws JSONException {
        this.id = reason.optString("id");
        this.name = reason.optString("name");
        this.packageName = reason.optString("packageName");
        // optDouble gives NaN for a missing key, so getSize would then show "NaNM". A size of 12.5
        // shows as "12.5M".
        this.size = reason.optDouble("size");
        this.rate = (float) reason.optDouble("rate");
        this.score = reason.optInt("score");
        this.iconURL = reason.optString("icon");
        this.apkURL = reason.optString("downUrl");
    }

    public String getScore(Context ctx) {
        return String.format(ctx.getResources().getString(R.string.scrore_str),
                score);
    }

    public String getSize() {
        return size + "M";
    }

    public String iconURL;
    public float rate;
    public int score;
    public double size;
    public boolean isSelected = false;

    @Override
    public File getApkFile() {
        // The id is substituted into the shared path pattern, so entries with the same id map to
        // the same file.
        File f = new File(String.format(Const.Dir.SCORE_APK_PATH, id));
        return f;
    }

    public String packageName;
}
