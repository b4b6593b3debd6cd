/*
 * Shows related albums and subjects under a top bar with a back control. launch packs both lists
 * into the intent as Serializable extras. onCreate reads them back and hands them to a
 * RelativeContentPage added under album_detail_root, which renders them.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

/**
 * 相关内容activity
 */
public class RelativeContentActivity extends GeneralActivity implements View.OnClickListener {
	private static final String TAG = RelativeContentActivity.class.getSimpleName();
	private View mBackLayout;

	private TextView mTitle;

	private ArrayList<AlbumBean> mAlbumBeans;
	private ArrayList<SubjectBean> mSubjectBeans;

	/**
	 * Both lists travel as Serializable extras and are rebuilt from the intent in onCreate, so the
	 * receiving screen gets its own deserialized lists.
	 */
	public static void launch(Context context, ArrayList<AlbumBean> albumBeans, ArrayList<SubjectBean> subjectBeans) {
		Bundle args = new Bundle();
		args.putSerializable("AlbumBeans", albumBeans);
		args.putSerializable("SubjectBeans", subjectBeans);

		Intent intent = new Intent(context, RelativeContentActivity.class);
		intent.putExtras(args);
		context.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAlbumBeans = (ArrayList<AlbumBean>) getIntent().getExtras().getSerializable("AlbumBeans");
		mSubjectBeans = (ArrayList<SubjectBean>) getIntent().getExtras().getSerializable("SubjectBeans");
		// The album list must be non-null here because its size is read; the subject list is only
		// printed, so it may be null.
		LogUtil.i(TAG, "mAlbumBeans size = " + mAlbumBeans.size() + " mSubjectBeans size = " + mSubjectBeans);
		setContentView(R.layout.relative_content_activity);
		initView();
	}

	private void initView() {
		mBackLayout = findViewById(R.id.back_layout);
		mBackLayout.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.title);

		mTitle.setText("相关内容");

		// A clickable top bar consumes taps, so they do not fall through to views beneath it.
		findViewById(R.id.top_bar).setClickable(true);


		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.album_detail_root);

		// The page builds its header and list from the two lists; the activity only hosts it.
		RelativeContentPage relativeContentPage = new RelativeContentPage(this, mAlbumBeans, mSubjectBeans);
		rootLayout.addView(relativeContentPage);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
		}

	}
}
