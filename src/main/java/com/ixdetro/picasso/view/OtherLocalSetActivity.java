/*
 * A settings screen that routes taps on three rows of its layout to one handler: back closes the
 * screen, the cache row reports an event and starts a ClearCacheTask, and the about row opens
 * AboutActivity.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetro.picasso.task.common.ClearCacheTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ij.tuwwu.R;

/**
 * "Other settings" from the Mine page: the rows that are not about wallpapers (clear cache and
 * about). The wallpaper rows live in LocalSetActivity.
 */
public class OtherLocalSetActivity extends GeneralActivity implements View.OnClickListener {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, OtherLocalSetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_other_activity);
        // The activity itself listens to all three rows; onClick tells them apart by view id.
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.clean_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three registered rows fall through and do nothing.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.clean_layout:
                // The event is reported before the task is started, so it counts taps, not
                // finished clears.
                AnalysisUtil.event("set_clear_cache");
                new ClearCacheTask(this).execute();
                break;
            case R.id.about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }
}
