/*
 * Shows local avatar images in a ViewPager, one full-width ImageView per entry, each loaded from
 * the bean's file path. Deleting an item records its index. getItemPosition then makes the pager
 * rebuild the page at that index and the one after it, and keeps all other pages. instantiateItem
 * tags each view with its index, which getItemPosition reads back. It also clears the recorded
 * index once the page at that index is rebuilt.
 */
package com.ixdetro.picasso.model.adapter.avatar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public class AvatarLocalPagerAdapter extends PagerAdapter {
    private final static String tag = AvatarLocalPagerAdapter.class
            .getSimpleName();
    private ArrayList<AvatarBean> mBeans;
    private Context mContext;
    /**
     * Index of the last deleted item, or -1 when no page is waiting to be rebuilt.
     */
    private int mNeedRefreshPos = -1;

    public AvatarLocalPagerAdapter(Context context, ArrayList<AvatarBean> beans) {
        mContext = context;
        this.mBeans = beans;
    }

    /**
     * The index is recorded before removing because notifyDataSetChanged makes the pager ask
     * getItemPosition about each live page, and that check needs it. Example: deleting index 2 of
     * 5 drops the pages tagged 2 and 3 and rebuilds them from the shifted list.
     */
    public void deleteItem(int pos) {
        mNeedRefreshPos = pos;
        mBeans.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public int getItemPosition(Object object) {
        ImageView imageView = (ImageView) object;
        // The tag is the index set in instantiateItem, so it is the page's position when it was
        // created.
        int oldPos = (Integer) imageView.getTag();

        // 需要刷新的item position及其后一个
        if (oldPos == mNeedRefreshPos || oldPos == mNeedRefreshPos + 1) {
            // POSITION_NONE makes the pager destroy this page and call instantiateItem again for
            // it.
            return POSITION_NONE;
        }

        // The base PagerAdapter answers POSITION_UNCHANGED, so all other pages stay as they are.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(mContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setAdjustViewBounds(true);

        // The marker resets only when the page at the deleted index itself is rebuilt, so later
        // refreshes stop matching it.
        if (mNeedRefreshPos == position) {
            mNeedRefreshPos = -1;
        }
        AvatarBean bean = mBeans.get(position);
        GlideUtil.loadImage(mContext, bean.filePath, view, R.drawable.transparent_bg);

        container.addView(view);
        // The position stored here is what getItemPosition compares against the deleted index.
        view.setTag(position);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ImageView view = (ImageView) object;
        ((ViewPager) container).removeView(view);
        view.destroyDrawingCache();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
