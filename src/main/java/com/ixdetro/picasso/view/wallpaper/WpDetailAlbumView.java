/*
 * An album header for a wallpaper detail screen. It inflates its layout into itself, colours the
 * album name, and gathers its four image views so callers can fill them by index through
 * getImageVies.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ij.tuwwu.R;

import java.util.ArrayList;

public class WpDetailAlbumView extends TableLayout{
	public TableRow tableRow;
	public RelativeLayout albumView;
	private TextView nameTv;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	/**
	 * Filled in the constructor from img1 to img4, so index 0 is img1. getImageVies returns this
	 * same list.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

	public WpDetailAlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views directly to this table, which lets
		// the findViewById calls below find them.
		inflater.inflate(R.layout.wp_detail_head_album, this);
		albumView = (RelativeLayout) findViewById(R.id.album_layout);
		tableRow = (TableRow) findViewById(R.id.album_tableRow);
		nameTv = (TextView) findViewById(R.id.bp_head_album_name);
		// The album name text always uses the gray_selected colour, set once here.
		nameTv.setTextColor(context.getResources().getColor(R.color.gray_selected));
		imageView1 = (ImageView) findViewById(R.id.bp_head_album_img1);
		imageView2 = (ImageView) findViewById(R.id.bp_head_album_img2);
		imageView3 = (ImageView) findViewById(R.id.bp_head_album_img3);
		imageView4 = (ImageView) findViewById(R.id.bp_head_album_img4);
		imageViews.add(imageView1);
		imageViews.add(imageView2);
		imageViews.add(imageView3);
		imageViews.add(imageView4);
	}
	
	public WpDetailAlbumView(Context context){
		this(context, null);
	}

	
	public void setName(CharSequence name){
		nameTv.setText(name);
	}
	
	public ArrayList<ImageView> getImageVies(){
		return imageViews;
	}
}
