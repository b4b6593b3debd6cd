/*
 * A FavAlbumButton variant that keeps the parent's labels and skip-if-unchanged logic but uses a
 * different favourited background and text colour.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;

import com.ij.tuwwu.R;

public class FavAlbumPageButton extends FavAlbumButton{

	public FavAlbumPageButton(Context context) {
		super(context);
	}
	
	public FavAlbumPageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void updateFavUI(boolean isfav) {
		// Same guard as the parent: nothing changes when isfav equals mIsFav, and mIsFav is
		// updated only after restyling.
		if(isfav != mIsFav){
			if(isfav){
				this.setText(getResources().getText(R.string.title_unfav_op));
				this.setBackgroundResource(R.drawable.fav_album_page_btn);
				this.setTextColor(getResources().getColor(R.color.text_white));
			}else{
				this.setText(getResources().getText(R.string.title_fav_op));
				this.setBackgroundResource(R.drawable.selector_btn_bg_home);
				this.setTextColor(getResources().getColor(R.color.WHITE));
			}
			mIsFav = isfav;
		}
	}
}
