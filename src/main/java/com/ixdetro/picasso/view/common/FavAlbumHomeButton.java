/*
 * A FavAlbumButton variant with its own look: the label "+ 关注" when not favourited and "已关注" when
 * favourited.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.ij.tuwwu.R;

public class FavAlbumHomeButton extends FavAlbumButton {

	public FavAlbumHomeButton(Context context) {
		super(context);
	}

	public FavAlbumHomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void updateFavUI(boolean isfav) {
		// Unlike the parent, this restyles on every call without comparing against or updating
		// mIsFav.
		if(!isfav){
			this.setBackgroundResource(R.drawable.selector_fav_album_home_btn);
			this.setTextColor(Color.parseColor("#ec6838"));
			this.setText("+ 关注");
		}else{
			this.setBackgroundResource(R.drawable.selector_unfav_album_home_btn);
			this.setTextColor(getResources().getColor(R.color.unfav_album_text));
			this.setText("已关注");
		}
	}
	
}
