/*
 * Pages through local wallpapers in a ViewPager, creating one ImageView per page whose image
 * GlideUtil loads over a transparent placeholder. Each page view is tagged with its position when
 * created. deleteItem records the removed index, getItemPosition uses it to make the pager rebuild
 * the affected pages, and instantiateItem clears the mark once that index is rebuilt. Clicks are
 * passed to an optional listener along with the page index.
 */
package com.ixdetro.picasso.model.adapter.wallpaper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public class WpLocalPagerAdapter extends PagerAdapter {
    private static final String tag = WpLocalPagerAdapter.class.getSimpleName();
    private ArrayList<WpBean> mBeans;
    private Context mContext;
    private OnItemClickListener mListener;
    /**
     * Index of the last deleted item, or -1 when no deleted page is waiting to be rebuilt.
     */
    private int mNeedRefreshPos = -1;

    public WpLocalPagerAdapter(Context context,ArrayList<WpBean> valueList){
        mContext = context;
        mBeans = valueList;
    }

    public void setOnItemClickListener(OnItemClickListener l){
        mListener = l;
    }

    public void deleteItem(int position){
        mNeedRefreshPos = position;
        // The list is the one passed to the constructor, so the removal also shows in the caller's
        // list.
        mBeans.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public int getItemPosition(Object object) {
        ImageView imageView = (ImageView)object;
        int pos = (Integer)imageView.getTag();
        // After deleteItem(3) the page tagged 3 (the removed item) and the page tagged 4 (whose
        // item has moved to index 3) return POSITION_NONE and are recreated; other pages keep
        // their views and tags through super.
        if(pos==mNeedRefreshPos || pos==mNeedRefreshPos+1){
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView bitmap = null;
        bitmap = new ImageView(mContext);
        bitmap.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bitmap.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bitmap.setAdjustViewBounds(true);

        if(mNeedRefreshPos==position){
            // Once the page at the deleted index is rebuilt, the mark is cleared so later pager
            // queries leave pages alone.
            mNeedRefreshPos = -1;
        }

        WpBean bean = mBeans.get(position);
        GlideUtil.loadImage(mContext,bean.filePath,bitmap,R.drawable.transparent_bg);

        container.addView(bitmap);

        bitmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    // position is captured when the page is created, so the listener receives that
                    // creation-time index.
                    mListener.onClick(v,position);
                }
            }
        });

        // getItemPosition reads this tag back as an Integer; every page view must carry it.
        bitmap.setTag(position);

        return bitmap;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ImageView iv = (ImageView) object;
        ((ViewPager) container).removeView(iv);

        iv.destroyDrawingCache();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is its ImageView, so a view matches only itself.
        return view == o;
    }

    public interface OnItemClickListener{
        void onClick(View v, int position);
    }
}
