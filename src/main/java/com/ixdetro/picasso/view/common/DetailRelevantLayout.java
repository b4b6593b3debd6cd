/*
 * Lists related subjects and albums under a detail page, at most three rows, with a more link that
 * opens the full lists. setItem stores both lists and builds the rows: subjects come first, albums
 * fill the slots left, and each row after the first shows its top split line. When both lists are
 * null or empty, the whole unit is hidden and no rows are built. Row views come from each bean's
 * createRelevantView.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public class DetailRelevantLayout extends RelativeLayout {

    private ArrayList<AlbumBean> mAlbumBeans;
    private ArrayList<SubjectBean> mSubjectBeans;

    private LinearLayout mGridLayout;
    private TextView mMore;
    private RelativeLayout mUnitTop;

    /**
     * Counts rows shown inline, and also the total above which the more link appears.
     */
    private static final int MAX_MULTI = 3;

    public DetailRelevantLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DetailRelevantLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailRelevantLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public <T extends ItemBean> void setItem(
            ItemMetaInfo<T> metaInfo,
            ArrayList<AlbumBean> albumBean,
            ArrayList<SubjectBean> subjectBean) {
        mAlbumBeans = albumBean;
        mSubjectBeans = subjectBean;
        updateData(metaInfo);
    }

    private <T extends ItemBean> void updateData(ItemMetaInfo<T> metaInfo) {
        if ((mAlbumBeans == null || mAlbumBeans.isEmpty())
                && (mSubjectBeans == null || mSubjectBeans.isEmpty())) {
            LogUtil.e(this, "relevant", "true");
            findViewById(R.id.unit_content_rl).setVisibility(GONE);
            mUnitTop.setVisibility(GONE);
            return;
        }
        mUnitTop.setVisibility(VISIBLE);
        findViewById(R.id.unit_content_rl).setVisibility(VISIBLE);
        LogUtil.e(this, "relevant", "false");

        int needCount = MAX_MULTI;
        int albumSize = 0;
        int subjectSize = 0;

        if (mSubjectBeans != null) {
            subjectSize = mSubjectBeans.size();
            // Takes at most three subjects, e.g. five subjects add three rows and leave no room
            // for albums.
            int subjectMaxCount = needCount;
            if (subjectSize < needCount) {
                subjectMaxCount = subjectSize;
            }
            for (int k = 0; k < subjectMaxCount && k < mSubjectBeans.size(); k++) {
                View view = mSubjectBeans.get(k).createRelevantView(getContext());
                if (mGridLayout.getChildCount() > 0) {
                    view.findViewById(R.id.split_top).setVisibility(VISIBLE);
                }
                mGridLayout.addView(view);
            }
        }

        if (mAlbumBeans != null) {
            albumSize = mAlbumBeans.size();
            // Album slots are three minus the rows already added: 0 rows give 3, 1 gives 2, 2
            // gives 1 and 3 gives 0, and a negative result adds nothing. The count is then capped
            // by the number of albums.
            int i;
            if (0 == mGridLayout.getChildCount() % 2) {
                if (mGridLayout.getChildCount() > 2) {
                    i = 0;
                } else {
                    i = 3 - mGridLayout.getChildCount();
                }
            } else {
                i = 3 - mGridLayout.getChildCount();
            }
            if (i > mAlbumBeans.size()) {
                i = mAlbumBeans.size();
            }
            for (int j = 0; j < i && j < mAlbumBeans.size(); j++) {
                View view = mAlbumBeans.get(j).createRelevantView(getContext(), metaInfo);
                if (mGridLayout.getChildCount() > 0) {
                    view.findViewById(R.id.split_top).setVisibility(VISIBLE);
                }
                mGridLayout.addView(view);
            }
        }

        // 超过3个，更多按钮显示
        if ((albumSize + subjectSize) > MAX_MULTI) {
            // The link uses the full counts, not the rows shown; e.g. 2 subjects and 2 albums give
            // 4, so it appears while only 3 rows are displayed, and it opens
            // RelativeContentActivity with both whole lists.
            mMore.setVisibility(VISIBLE);
            mMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RelativeContentActivity.launch(getContext(), mAlbumBeans, mSubjectBeans);
                }
            });
        }

        // The split lines are shown only when at least one row was added, and this method never
        // hides them again.
        if (mGridLayout.getChildCount() > 0) {
            findViewById(R.id.top_split_line).setVisibility(VISIBLE);
            findViewById(R.id.buttom_split_line).setVisibility(VISIBLE);
        }
    }

    private void initView() {
        mGridLayout = (LinearLayout) findViewById(R.id.dr_grid);
        mMore = (TextView) findViewById(R.id.dr_more);
        mUnitTop = (RelativeLayout)findViewById(R.id.unit_top);
    }
}
