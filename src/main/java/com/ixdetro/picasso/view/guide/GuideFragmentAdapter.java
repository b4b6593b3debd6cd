/*
 * Builds every guide page once in the constructor and serves them by index. Plain image pages come
 * first, then FinishGuidePager second to last, then SelectGuidePager last. The count is
 * CONTENT.length + 1, which gives five pages.
 */
package com.ixdetro.picasso.view.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ij.tuwwu.R;

public class GuideFragmentAdapter extends HelpFragmentPagerAdapter {

	public static final int[] CONTENT = new int[] {
		R.drawable.guide1,
		R.drawable.guide2,
		R.drawable.guide3,
		R.drawable.guide4,
		};
	
	/**
	 * Static cache indexed by page position and read by the pagers. recycleBitmap recycles the
	 * entries but leaves them in the array, so readers check isRecycled.
	 */
	public static final Bitmap[] BITMAPS = new Bitmap[CONTENT.length];
	
	private Fragment[] fragments;
	private int mCount = CONTENT.length + 1;
	
	public static void recycleBitmap() {
		try {
			for (Bitmap bitmap : BITMAPS) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public GuideFragmentAdapter(Context context,FragmentManager fm) {
		super(fm);
		fragments = new Fragment[mCount];
		for(int i = 0 ; i < mCount ; i ++){
			// With mCount 5, indices 0 to 2 become GuidePager with CONTENT[i], index 3 becomes
			// FinishGuidePager with guide4, and index 4 becomes SelectGuidePager.
			if(mCount == i + 1){
				fragments[i] = SelectGuidePager.newInstance(context);
			}else if(mCount == i + 2){
				fragments[i] = FinishGuidePager.newInstance(context, CONTENT[i % CONTENT.length], i);
			}else{
				fragments[i] = GuidePager.newInstance(context, CONTENT[i % CONTENT.length], i);
			}
		}
	}

	@Override
	public Fragment getHelpItem(int position) {
		return fragments[position];
	}

	@Override
	public int getHelpCount() {
		return mCount;
	}
	
	/**[1 -10] */
	public void setCount(int count){
		// Values outside 1 to 10 are ignored. The fragments array is not rebuilt, so it keeps the
		// size chosen at construction.
		if(count > 0 && count <= 10){
			mCount = count;
			this.notifyDataSetChanged();
		}
	}
}
