/*
 * Shows one guide image and reads its resource id and position from the arguments in onCreate. The
 * first page uses the bitmap cached in GuideFragmentAdapter.BITMAPS, or a background decode. Other
 * pages load through GlideUtil. Tapping the image asks the parent GuideFragment to advance.
 */
package com.ixdetro.picasso.view.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

/**
 * 公共引导函数
 */
public final class GuidePager extends Fragment {
	private static final String tag = GuidePager.class.getSimpleName();
	private static final String KEY_RESID = "key_resid";
	private static final String KEY_POSITION = "key_position";

	private int resId;
	private int position;
	
	private ImageView imageView;
	
	public static GuidePager newInstance(Context context, int resId, int position) {
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_RESID, resId);
		arguments.putInt(KEY_POSITION, position);
		GuidePager instance = new GuidePager();
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read in onCreate, so both fields are set before onActivityCreated uses
		// them.
		resId = getArguments().getInt(KEY_RESID);
		position = getArguments().getInt(KEY_POSITION);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_page, null);
		imageView = (ImageView) view.findViewById(R.id.guide_reiv);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.i(tag, "onActivityCreated");
		// Only position 0 takes the cache or decode path, and a resource id of 0 on other pages
		// loads nothing.
		if (position == 0) {
			loadBitmap();
		}else{
			if (resId != 0) {
				GlideUtil.loadImage(getActivity(), resId, imageView);
			}
		}
		// The cast requires the parent to be a GuideFragment, whose click advances or dismisses
		// the guide.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GuideFragment guidefragment = (GuideFragment) getParentFragment();
				guidefragment.click();
			}
		});
	}
	
	/** 加载内存缓存bitmap */
	private void loadBitmap() {
		// BITMAPS has one slot per image, so an index outside 0 to 3 falls back to decoding the
		// resource.
		if (position >= 0
				&& position < GuideFragmentAdapter.BITMAPS.length) {
			LogUtil.i(tag, "bitmap exist");
			Bitmap bitmap = GuideFragmentAdapter.BITMAPS[position];
			if (bitmap != null && !bitmap.isRecycled()) {
				imageView.setImageBitmap(bitmap);
			}else{
				loadBitmapFromRes();
			}
		}else{
			loadBitmapFromRes();
		}
	}

	/** 异步加载 drawable */
	private void loadBitmapFromRes() {
		LogUtil.i(tag, "loadBitmapFromRes");
		new AsyncTaskNew<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				try {
					// Exceptions and Errors are both caught, so a failed decode returns null and
					// the image stays empty.
					bitmap = ImgUtil.loadBitmapFromRes(getActivity(), resId);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (result != null) {
					imageView.setImageBitmap(result);
				}
			}

		}.execute();
	}
}
