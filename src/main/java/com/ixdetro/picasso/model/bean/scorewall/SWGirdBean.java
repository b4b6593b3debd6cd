/*
 * Shows score-wall apps as grid cells with an icon, a name, a score and a selection marker, and
 * reports their downloads to analytics. One lazily built meta-info object supplies the cell layout
 * and builds a holder per cell. Each holder looks up its views once, and updateView copies a
 * bean's fields into them. Each bean also carries its own download listener, which logs every
 * callback and sends analytics events for start and finish.
 */
package com.ixdetro.picasso.model.bean.scorewall;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class SWGirdBean extends SWBean {
    private static final long serialVersionUID = -304920621467182479L;
    /**
     * Shared by every instance, since metaInfo() returns the same object for all of them.
     */
    private static ItemMetaInfo<SWGirdBean> sMetaInfo;

    @Override
    public ItemMetaInfo<SWGirdBean> metaInfo() {
        return getMetaInfo();
    }

    public static ItemMetaInfo<SWGirdBean> getMetaInfo() {
        // Built on the first call and reused afterwards, so the anonymous subclass below is
        // created only once.
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<SWGirdBean>(SWGirdBean.class,
                    26, "appList", "appList",
                    R.string.scorewall, R.layout.sw_gird_item,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0.0F, 3) {
                private static final long serialVersionUID = -2656249671746947969L;

                @Override
                public ItemViewHolder<SWGirdBean> createItemViewHolder(
                        View view, int position, SWGirdBean androidBean) {

                    // The views are found once per holder and captured as finals, so updateView
                    // only sets values and never searches the view tree again.
                    final ImageView appIcon = (ImageView) view
                            .findViewById(R.id.sw_app_icon);

                    final TextView appName = (TextView) view
                            .findViewById(R.id.sw_app_name);

                    final TextView appScore = (TextView) view
                            .findViewById(R.id.sw_app_score);
                    final View appSelectedTag = view
                            .findViewById(R.id.sw_app_selected_tag);

                    return new ItemViewHolder<SWGirdBean>() {

                        @Override
                        public void updateView(Context context, int position,
                                SWGirdBean bean) {

                            appName.setText(bean.name);
                            appScore.setText(bean.getScore(context));
                            GlideUtil.loadImage(context, bean.iconURL,
                                    appIcon);
                            // Both branches set visibility, so a cell rebound to an unselected
                            // bean hides a marker left over from an earlier selected one.
                            if (bean.isSelected) {
                                LogUtil.e(this, "score tag selected position=" + position);
                                appSelectedTag.setVisibility(View.VISIBLE);
                            } else {
                                appSelectedTag.setVisibility(View.GONE);
                            }
                        }
                    };
                }
            };
        }

        return sMetaInfo;
    }

    /**
     * Built per instance so the callbacks can read this bean's name, apkURL and packageName.
     * Errors and stops are only logged, not sent to analytics.
     */
    public ApkDownUtil.DownloadApkListener mDownloadListener = new ApkDownUtil.DownloadApkListener() {

        @Override
        public void onLocalExistInstall() {
            LogUtil.i("SWGirdBean", "onLocalExistInstall");
        }

        @Override
        public void onStartDownload() {
            LogUtil.i("SWGirdBean", "onStartDownload");
            // The module comes from SWListBean's meta info rather than this class's, so grid and
            // list downloads report the same module.
            AnalysisUtil.eventHasXd("score_wall_start_download",
                    name, apkURL, SWListBean.getMetaInfo().module, packageName);
        }

        @Override
        public void onDownloadSuccess() {
            LogUtil.i("SWGirdBean", "onDownloadSuccess");
            AnalysisUtil.eventHasXd("score_wall_finish_download",
                    name, apkURL, SWListBean.getMetaInfo().module, packageName);
        }

        @Override
        public void onDownloadError() {
            LogUtil.i("SWGirdBean", "onDownloadError");
        }

        @Override
        public void onDownloadStop() {
            LogUtil.i("SWGirdBean", "onDownloadStop");
        }
    };
}
