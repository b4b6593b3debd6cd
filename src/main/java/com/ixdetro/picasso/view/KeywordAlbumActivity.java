/*
 * Shows album results for one keyword. launch packs the keyword and a serializable item meta info
 * into intent extras, and onCreate reads them back before building views. initView titles the
 * screen with the keyword, builds an album page from the factory with a keyword album URL, adds it
 * to the layout and starts its item request. Automatic page analysis is off, so onCreate calls
 * manualAnalysisPage itself, and getURLs reports the class name plus the keyword.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.AlbumPage;
import com.ij.tuwwu.R;

public class KeywordAlbumActivity<T extends ItemBean> extends GeneralActivity
		implements View.OnClickListener {

	protected TextView mTitleView;
	protected View mBackLayout;

	protected String mKeyword;
	protected ItemMetaInfo<T> mMetaInfo;

	/**
	 * The extra keys "Keyword" and "MetaInfo" must match the ones onCreate reads back.
	 */
	public static <T extends ItemBean> void launch(Context ctx,
			ItemMetaInfo<T> metaInfo, String keyword) {
		Bundle bundle = new Bundle();
		bundle.putString("Keyword", keyword);
		bundle.putSerializable("MetaInfo", metaInfo);
		Intent intent = new Intent(ctx, KeywordAlbumActivity.class);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyword_album_activity);
		mKeyword = getIntent().getStringExtra("Keyword");
		// The cast is unchecked because the bundle keeps only the serialized object, not the type
		// argument T.
		mMetaInfo = (ItemMetaInfo<T>) getIntent().getExtras().getSerializable(
				"MetaInfo");
		initView();
		// Runs after mKeyword is assigned, so getURLs can already return the keyword at this
		// point.
		manualAnalysisPage();
	}

	protected void initView() {
		mTitleView = (TextView) findViewById(R.id.title);
		mBackLayout = findViewById(R.id.back_layout);
		mBackLayout.setOnClickListener(this);

		mTitleView.setText(mKeyword);

		String url = UrlUtil.getKeywordAlbumItemListUrl(
				mMetaInfo.module, mKeyword);
		AlbumPage<T> albumPage = (AlbumPage<T>) AlbumPage
				.getFactory(mMetaInfo, url, true).createPage(this, null);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.keyword_album_linearlayout);
		linearLayout.addView(albumPage);
		// Items are requested after the page is attached to the layout, and the page fetches them
		// from the keyword album URL built above.
		albumPage.requestItems();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			KeywordAlbumActivity.this.finish();
			break;
		}
	}
	
	private static final String TAG = KeywordAlbumActivity.class.getSimpleName();

	@Override
	public boolean autoAnalysisPage() {
		return false;
	}

	@Override
	public String[] getURLs() {
		return new String[] {TAG, mKeyword};
	}

}
