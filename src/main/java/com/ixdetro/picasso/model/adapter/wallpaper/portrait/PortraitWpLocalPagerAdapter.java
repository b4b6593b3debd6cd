/*
 * Works like the landscape local-wallpaper pager, but for PortraitWpBean items. Each ViewPager
 * page is a fresh ImageView that GlideUtil fills from the bean's filePath over a transparent
 * placeholder. The page is tagged with its index when created. After deleteItem, mNeedRefreshPos
 * makes getItemPosition drop the page at the deleted index and the page after it, so the pager
 * rebuilds both. Taps go to an optional OnItemClickListener.
 */
package com.ixdetro.picasso.model.adapter.wallpaper.portrait;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public class PortraitWpLocalPagerAdapter extends PagerAdapter {
    private static final String tag = PortraitWpLocalPagerAdapter.class.getSimpleName();
    private ArrayList<PortraitWpBean> mBeans;
    private Context mContext;
    private PortraitWpLocalPagerAdapter.OnItemClickListener mListener;
    /**
     * Holds -1 unless a deletion is pending; deleteItem sets it and instantiateItem resets it.
     */
    private int mNeedRefreshPos = -1;

    public PortraitWpLocalPagerAdapter(Context context, ArrayList<PortraitWpBean> valueList){
        mContext = context;
        mBeans = valueList;
    }

    public void setOnItemClickListener(PortraitWpLocalPagerAdapter.OnItemClickListener l){
        mListener = l;
    }

    public void deleteItem(int position){
        mNeedRefreshPos = position;
        // mBeans is shared with whoever built the adapter, so this removal changes their list as
        // well.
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
        // Example: deleting index 0 marks pages tagged 0 and 1 as POSITION_NONE, because the item
        // formerly at 1 now sits at 0; all other pages fall through to super and stay in place.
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
            // Clears the pending mark once the deleted index has a new page, so later
            // getItemPosition calls return to the default answer.
            mNeedRefreshPos = -1;
        }

        PortraitWpBean bean = mBeans.get(position);
        GlideUtil.loadImage(mContext,bean.filePath,bitmap,R.drawable.transparent_bg);

        container.addView(bitmap);

        bitmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    // The index passed on is the one fixed when this page was built, not a value
                    // looked up at click time.
                    mListener.onClick(v,position);
                }
            }
        });

        // The Integer tag is what getItemPosition casts and compares; a page without it would fail
        // that cast.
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
        // The ImageView serves as both page view and key object.
        return view == o;
    }

    public interface OnItemClickListener{
        void onClick(View v, int position);
    }
}
