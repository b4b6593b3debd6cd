/*
 * Builds a horizontal row of shortcut items from a list of AppItem entries and animates them.
 * setAppList or addApp fill the list. creatViews then rebuilds the child views and three
 * index-aligned lists of item layouts, icons and names, which the animation methods read, so the
 * animations have nothing to move until it has run. startShortcutAllItemAnim scales icons in from
 * a size that grows with position. startShortcutItemAnim scrolls one item left a step at a time
 * while fading its name in, and scrolls the others back.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ShortcutView extends LinearLayout {

	public static final float MAX_APP_NUM=5f;

	/**
	 * Step in pixels that each leftMove or rightMove call scrolls an item by.
	 */
	private int mDelx = 10;//px

	/**
	 * Maximum scroll distance, 60dp converted to pixels in init, and also the divisor for name
	 * alpha; at density 2 it is 120px, and a 60px scroll gives alpha 0.5.
	 */
	private int TRANSLATE_DISTANCE_X = 0;

	private List<ImageView> mItemIconList = new ArrayList<ImageView>();
	
	private List<TextView> mItemNameList = new ArrayList<TextView>();
	
	private List<View> mItemList = new ArrayList<View>();

	private List<AppItem> mAppList=new ArrayList<AppItem>();

	/**
	 * -1 selects the sl_shortcut_item layout. Any other value set by the two-argument constructor
	 * selects the custom layout, and the id itself is never inflated.
	 */
	private int mItemResourceId=-1;

	public ShortcutView(Context context) {
		super(context);
		init(context);
	}

	public ShortcutView(Context context, int resId) {
		super(context);
		init(context);
		mItemResourceId=resId;
	}

	public ShortcutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		TRANSLATE_DISTANCE_X = DeviceUtil.dip2px(context, 60);
	}


	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		super.onLayout(changed, l, t, r, b); 
		LogUtil.i(this,"onLayout","changed = "+changed);
	}

	/**
	 * Keeps the caller's list itself, so later addApp calls change that list. A null list is
	 * treated as empty by getAppCount and creatViews.
	 */
	public void setAppList(List<AppItem> appitemList){
		mAppList=appitemList;
	}

	public int getAppCount(){
		return mAppList==null?0:mAppList.size();
	}

	public void addApp(AppItem appItem){
		mAppList.add(appItem);
	}

	public void creatViews(){
		mItemIconList.clear();
		mItemNameList.clear();
		mItemList.clear();
		// Clears the lists and children first, so repeated calls rebuild the row instead of
		// appending to it.
		this.removeAllViews();
		if(mAppList==null||mAppList.isEmpty()){
			return;
		}
		try {
            for(int i=0;i<mAppList.size();i++){
            	View mItemLayout=null;
            	ImageView mItemIcon=null;
            	TextView mItemName=null;
            	if(mItemResourceId==-1){
            		mItemLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.sl_shortcut_item, null);
                	mItemIcon=(ImageView) mItemLayout.findViewById(R.id.appIcon);
                	mItemName=(TextView) mItemLayout.findViewById(R.id.appName);
            	}else{
            		mItemLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.custom_sl_shortcut_item, null);
                	mItemIcon=((CustomSlShortCutItemLayout)mItemLayout).imageView;
                	mItemName=((CustomSlShortCutItemLayout)mItemLayout).textView;
            	}
            	AppItem appItem=mAppList.get(i);
            	// Type 0 shows the app's own icon and name, and type 1 shows the add-shortcut icon
            	// and text; other types keep the layout's defaults.
            	if(appItem.getType()==0){
	                mItemIcon.setImageDrawable(appItem.getIcon());
	                mItemName.setText(appItem.getName());
            	}else if(appItem.getType()==1){
                	mItemIcon.setImageDrawable(getResources().getDrawable(R.drawable.shortcut_add));
                	mItemName.setText(getResources().getString(R.string.shortcut_add));
            	}
                // Names start fully transparent and only appear as leftMove scrolls the item.
                setItemNameAlpha(mItemName, 0);
                
				addView(mItemLayout);
				mItemIconList.add(mItemIcon);
				mItemNameList.add(mItemName);
				mItemList.add(mItemLayout);
            }
		} catch (Exception e) {
			// If any item fails, the loop stops here, and items already added stay in the row and
			// in the lists.
			e.printStackTrace();
		}
	}

	/**
	 * ScaleItem动画
	 */
	private ScaleAnimation createScaleAnim(float from_x) {
		ScaleAnimation scaleAnim = new ScaleAnimation(from_x, 1.0f, from_x, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(100);
		return scaleAnim;
	}


	public void startShortcutAllItemAnim() {
		for (int i = 0; i < mItemIconList.size(); i++) {
			LogUtil.e(this,"startShortcutItemAnim","i = "+i);
			// Start scale is (i / 5) * 0.9: item 0 starts at 0, item 2 at 0.36 and item 5 at 0.9,
			// and each grows to full size about its centre in 100 ms.
			float from_x=(float) ((i/MAX_APP_NUM)*0.9);
			ImageView mSlBottomMenuItem=mItemIconList.get(i);
			mSlBottomMenuItem.startAnimation(createScaleAnim(from_x));
		}
	}

	private void setItemNameAlpha(View mShortcutItemName,int disx){
		// Maps scroll distance to alpha and clamps it to 0..1, so a negative distance passed by
		// rightMove gives 0 and any distance at or past the maximum gives 1.
		float alpha = disx / (TRANSLATE_DISTANCE_X * 1.0f);
		if (alpha > 1) {
		    alpha = 1;
		} else if (alpha < 0) {
			alpha = 0;
		}
		ViewHelper.setAlpha(mShortcutItemName, alpha);
	}

	private void leftMove(int index){
		if (index >= 0 && index < mItemList.size()) {
			View mShortcutItemLayout = mItemList.get(index);
			// Moves only while the new offset stays below the maximum, so an offset equal to it is
			// never applied; with a 120px maximum and 10px steps the item stops at 110 and its
			// name's alpha peaks at 110 / 120.
			int disx = mShortcutItemLayout.getScrollX() + mDelx;
			if(disx<TRANSLATE_DISTANCE_X){
				mShortcutItemLayout.scrollTo(disx > TRANSLATE_DISTANCE_X ? TRANSLATE_DISTANCE_X : disx, 0);
				mShortcutItemLayout.invalidate();
				setItemNameAlpha(mItemNameList.get(index), disx);
			}
		}
	}

	private void rightMove(int notindex){
		for(int i=0;i<mItemIconList.size();i++){
			// Every item other than notindex that is scrolled scrolls back by one step, clamped at
			// 0, and its name fades to match.
			if(i!=notindex){
				View mShortcutItemLayout = mItemList.get(i);
				if(mShortcutItemLayout.getScrollX()>0){
					int disx = mShortcutItemLayout.getScrollX() - mDelx;
					mShortcutItemLayout.scrollTo(disx < 0 ? 0 : disx, 0);
					mShortcutItemLayout.invalidate();
					setItemNameAlpha(mItemNameList.get(i), disx);
				}
			}    		
		}
	}

	/**
	 * Each call advances one step: the chosen item moves left by mDelx while all others move back,
	 * and an out-of-range index only moves the others back.
	 */
	public void startShortcutItemAnim(int index) {
			leftMove(index);
			rightMove(index);
	}

}
