/*
 * Feeds a looping banner carousel to a ViewPager. With more than one banner, the page count is the
 * banner count times 201, and each page position maps back onto a banner by modulo, so swiping
 * runs through the banners many times over. Each banner's meta info builds, holds and fills its
 * own view, and banners of one type get a corner tag sized to the screen width. Every data change
 * also reports the real banner count to an optional listener.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    /**
     * Multiplier for the page count: with 3 banners the pager sees 603 pages, and page 602 shows
     * banner 602 % 3 = 2.
     */
    public static final int TimesOfCount = 201;
    private static final String TAG = BannerPagerAdapter.class.getSimpleName();
    private List<BannerBean> mBanners;
    private Context mContext;
    private NotifyDataChangedListener mListener;

    public BannerPagerAdapter(Context context, List<BannerBean> beans) {
        mContext = context;
        mBanners = beans;
        // A null list becomes an empty one, so addItems, clearItems and getCount work on a list
        // from the start.
        if (mBanners == null) {
            mBanners = new ArrayList<BannerBean>();
        }
    }

    /**
     * 添加新数据
     */
    public void addItems(List<BannerBean> beans) {
        // Appends rather than replaces; call clearItems first to swap the whole set.
        mBanners.addAll(beans);
        notifyDataSetChanged();
    }

    /**
     * 移除所有数据
     */
    public void clearItems() {
        mBanners.clear();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        LogUtil.i(TAG, "notifyDataSetChanged");
        super.notifyDataSetChanged();
        if (mListener != null) {
            mListener.dataChanged(mBanners.size());
        }
    }

    public interface NotifyDataChangedListener {
        public void dataChanged(int count);
    }

    public void setDataChangedListener(NotifyDataChangedListener listener) {
        mListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext); //从一个contenxt中获取到Inflater
        // Maps the page position onto a banner. getCount returns 0 for an empty list, so the pager
        // only asks for pages when at least one banner exists.
        int subPosition = position % mBanners.size();
        BannerBean banner = mBanners.get(subPosition);
        View view = banner.metaInfo().createItemView(inflater, subPosition,
                banner);

        //1. 设置大小: 充满全屏
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ItemViewHolder viewHolder = banner.metaInfo().createItemViewHolder(view,
                subPosition, banner);
        viewHolder.updateView(mContext, subPosition, banner);

        //判断是否是专题类型的Banner
        if (banner.type == 8) {
            //专题类的banner 查找出其中的标志 然后将它的大小设为控件未扫图的实际大小
            View subject_tag = view.findViewById(R.id.subject_tag);
            if (null != subject_tag) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subject_tag.getLayoutParams();
                // The tag size is given for a 640-wide screen and scaled to the display width: for
                // a width of 1080 the rate is 1.6875, giving 187 by 119.
                float dipScaleRate = DeviceUtil.getDisplayW(mContext) / 640.0f;
                int realWidth = (int) (dipScaleRate * 111);
                int realHeight = (int) (dipScaleRate * 71);
                // With no params yet, new ones pin the tag to the parent's top-right corner;
                // existing params keep their rules and only get the new size.
                if (null == params) {
                    params = new RelativeLayout.LayoutParams(realWidth,
                            realHeight);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                            RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                            RelativeLayout.TRUE);
                } else {
                    params.height = realHeight;
                    params.width = realWidth;
                }

                subject_tag.setLayoutParams(params);
                subject_tag.setVisibility(View.VISIBLE);
            }
        }

        container.addView(view);
        // The tag holds the banner index, not the page position.
        view.setTag(subPosition);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        View view = (View) object;
        ((ViewPager) container).removeView(view);
        view.destroyDrawingCache();
    }

    @Override
    public int getCount() {
        // A single banner gets exactly one page, so it cannot be swiped onto copies of itself; an
        // empty list gives 0 * 201 = 0 pages.
        if (mBanners.size() != 1) {
            return mBanners.size() * TimesOfCount;
        } else {
            return mBanners.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
