/*
 * Home screen for the auto-change wallpaper list: it shows the saved beans and offers import,
 * delete, back and finish actions. The loader with id 1 is restarted in onActivityCreated,
 * onResume and BaseFragment's resume hook. As a result, the list is queried again each time the
 * screen becomes visible, such as after the delete screen returns. Each result replaces the
 * adapter's items rather than adding to them.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.loader.wallpaper.WpAutoChangeLoader;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.FunChangeActivity;
import com.ixdetro.picasso.view.common.InnerListView;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class WpAutoChangeHomeFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<List<WpBean>>, BaseGridListViewAdapter.GridItemClickListener {
	private static final String TAG = WpAutoChangeHomeFragment.class
			.getSimpleName();

	public static void launch(BaseActivity activity) {
		BaseFragment newFragment = new WpAutoChangeHomeFragment();
		activity.launchFragment(newFragment);
	}

	private LocalItemListAdapter mAdapter;
	private ListView mListView;

	/**
	 * Set by a cast in onCreate, so the host must be a FunChangeActivity; the album launch also
	 * receives this typed activity.
	 */
	private FunChangeActivity mActivity;

	private LinearLayout mImport, mDelete;
	private Button mFinish;
	private View mBackView;
	/**
	 * Only the adapter's starting list; loaded results go in through setItems and never reassign
	 * this field.
	 */
	private ArrayList<WpBean> mLocalBeans = new ArrayList<WpBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (FunChangeActivity) getActivity();
	}

	@Override
	public Loader<List<WpBean>> onCreateLoader(int id, Bundle args) {
		return new WpAutoChangeLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wp_auto_change_home_fragment,
				container, false);
		initView(view);
		initAdapter();
		initListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LoaderManager lm = getLoaderManager();
		// restartLoader drops any earlier result and loads fresh data, unlike initLoader, which
		// would redeliver a cached list.
		lm.restartLoader(1, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		LoaderManager lm = getLoaderManager();
		lm.restartLoader(1, null, this);
	}

	private void initAdapter() {
		mAdapter = new LocalItemListAdapter(mActivity, WpBean.getMetaInfo(),
				mLocalBeans);
		mListView.setAdapter(mAdapter);
	}

	private void initView(View view) {
		mBackView = view.findViewById(R.id.back_layout);
		mFinish = (Button) view.findViewById(R.id.auto_finish);
		mImport = (LinearLayout) view.findViewById(R.id.import_picture);
		mDelete = (LinearLayout) view.findViewById(R.id.delete_picture);
		mListView = (InnerListView) view.findViewById(R.id.auto_grid);
	}

	private void initListener() {

		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back and finish both pop the back stack immediately, so the transaction
				// completes before the handler returns.
				mActivity.getSupportFragmentManager().popBackStackImmediate();
			}
		});
		mFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().popBackStackImmediate();
			}
		});

		mImport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WpAutoChangeAlbumFragment.launch(mActivity,
						WpAutoChangeHomeFragment.this);
			}
		});

		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdapter == null)
					return;
				// Opens the delete screen only when there is at least one item; with an empty list
				// the tap does nothing.
				if (mAdapter.getItemCount() > 0)
					WpAutoChangeDeleteFragment.launch(mActivity);
			}
		});

		// Needs mAdapter, so initAdapter must run before initListener, as onCreateView does.
		mAdapter.setOnGridClickListener(this);
	}

	@Override
	public void onLoaderReset(Loader<List<WpBean>> arg0) {

	}

	@Override
	public void onLoadFinished(Loader<List<WpBean>> arg0, List<WpBean> beans) {
		if (beans != null) {
			// setItems replaces the shown list, so repeated restarts do not duplicate entries; a
			// null result leaves the current items in place.
			mAdapter.setItems(beans);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onGridItemClicked(View v, int position, long id) {
		
	}

	@Override
	public void resume() {
		super.resume();
		LoaderManager lm = getLoaderManager();
		lm.restartLoader(1, null, this);
	}

}
