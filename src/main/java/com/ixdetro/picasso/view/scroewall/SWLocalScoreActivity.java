/*
 * Shows the user's local score total above a score-wall list page and keeps that total current.
 * onCreate inflates the layout, wires the views, attaches the list page and then writes the first
 * text. Later changes arrive through the listener registered with SWScoreManager, which redraws
 * the same HTML line. The listener is added in initView and removed in onDestroy, so each
 * registration is paired with one removal over the activity's life.
 */
package com.ixdetro.picasso.view.scroewall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.scorewall.SWListBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

public class SWLocalScoreActivity extends GeneralActivity {
    /**
     * Callback the score-wall screens use to redraw score text; instances are handed to
     * SWScoreManager and can also be given to SWMoreScorePage.
     */
    public interface NotifyScoreChangeListener{
        void onChange();
    }
    private static final String tag = SWLocalScoreActivity.class.getSimpleName();
    public static void launch(Context context){
        Intent intent = new Intent(context, SWLocalScoreActivity.class);
        
        context.startActivity(intent);
    }

    private View mBack;
    private TextView mTitle;
    
    private TextView mScoreTitle;
    
    private SWMoreScorePage mPage;
    private Handler mHandler = new Handler();
    /**
     * Rebuilds the total line from SWScoreManager on each call, so it shows whatever total the
     * manager holds at that moment.
     */
    private NotifyScoreChangeListener mNotifyScoreChangeListener = new NotifyScoreChangeListener() {
        @Override
        public void onChange() {
            mScoreTitle.setText(Html.fromHtml(getScoreStr()));
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sw_local_score_activity);
        // initView must run before updateData, because updateData writes into the TextViews that
        // initView looks up.
        initView();
        initSWMoreScorePage();
        updateData();
    }

    private void initView() {
        mBack = findViewById(R.id.back_layout);
        mTitle = (TextView) findViewById(R.id.title);
        mScoreTitle = (TextView) findViewById(R.id.local_score_title);
        
        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        SWScoreManager.addNotifyScoreChangeListener(mNotifyScoreChangeListener);
    }
    
    private void updateData() {
        // Sets the initial text; later updates come through mNotifyScoreChangeListener.
        mScoreTitle.setText(Html.fromHtml(getScoreStr()));
        mTitle.setText("积分");
    }

    /**
     * HTML for Html.fromHtml: grey label, blue number. &nbsp; keeps two spaces that plain spaces
     * would collapse. A total of 120 reads "积分总额:  120积分".
     */
    private String getScoreStr(){
        return "<font color=\"#333333\">积分总额:</font>&nbsp;&nbsp;<font color=\"#2c9ae3\">"
                + SWScoreManager.getLocalScore().totalScore + "积分</font>";
    }
    public void onDestroy() {
        // Unregistering here means later score changes no longer reach this activity's views.
        SWScoreManager.removeNotifyScoreChangeListener(mNotifyScoreChangeListener);
        super.onDestroy();
    }
    private void initSWMoreScorePage() {
        LinearLayout rootLayout = (LinearLayout)findViewById(R.id.sw_local_ll);
        // Builds the list page through the factory: the URL carries the channel and version code,
        // 30 is the request count and "new" is the request order passed on to
        // ItemListView.Factory.
        mPage = (SWMoreScorePage)SWMoreScorePage.getFactory(
                SWListBean.getMetaInfo(),
                UrlUtil.getScoreWallUrl(CtxUtil.getUmengChannel(SWLocalScoreActivity.this),
                        CtxUtil.getVersionCode(SWLocalScoreActivity.this)), 30, "new").createPage(this,
                null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // 10 dp side margins and 6 dp top padding, converted to pixels for this device's density.
        layoutParams.leftMargin = DeviceUtil.dip2px(this, 10);
        layoutParams.rightMargin = layoutParams.leftMargin;
        mPage.setLayoutParams(layoutParams);
        mPage.setPadding(0, DeviceUtil.dip2px(this, 6), 0, 0);
        rootLayout.addView(mPage);
        // The first item request is posted to run 500 ms later on this activity's handler rather
        // than inside onCreate.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mPage.requestItems();
            }
        }, 500);
    }
}
