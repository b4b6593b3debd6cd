/*
 * Lists the local wallpaper albums and opens the detail screen for the one tapped.
 * onActivityCreated starts loader 2, and its onCreateLoader shows a cancelable loading dialog that
 * onLoadFinished or onLoaderReset dismisses. A non-null result replaces mLocalAlbumBeans and is
 * handed to the adapter. A tap looks up the album at that position and launches
 * WpAutoChangAlbumDetailFragment with the album's cover value under that fragment's KEY argument.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.wallpaper.WpAutoChangeAlbumAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.WpLocalAlbumBean;
import com.ixdetro.picasso.model.loader.wallpaper.WpLocalAlbumLoader;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.common.InnerListView;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class WpAutoChangeAlbumFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<WpLocalAlbumBean>>,
			 BaseGridListViewAdapter.GridItemClickListener, BaseGridListViewAdapter.GridItemLongClickListener {
	private static final String TAG = WpAutoChangeAlbumFragment.class.getSimpleName();
	
	private BaseActivity mActivity;
	private ListView mListView;
	private WpAutoChangeAlbumAdapter mAdapter;
	
	private View mBackView;
	private Button mFinish;
	private CustomAlertDialog cpDialog;
	
	/**
	 * Albums in loader order. onGridItemClicked indexes into this list by position, so it must
	 * hold the same items, in the same order, as the adapter.
	 */
	private ArrayList<WpLocalAlbumBean> mLocalAlbumBeans = new ArrayList<>();
	
	
	/**
	 * Launches a fresh instance with no arguments, and the from parameter is not read.
	 */
	public static void launch(BaseActivity activity, Fragment from) {
		BaseFragment fragment = new WpAutoChangeAlbumFragment();
		activity.launchFragment(fragment);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = (BaseActivity) getActivity();
		
	}
	
	@Override
	public Loader<List<WpLocalAlbumBean>> onCreateLoader(int arg0, Bundle arg1) {
		// The loading dialog is shown before the album loader is created, so it covers the whole
		// load.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
		builder.setIsLoadingDialog(true);
		builder.setTitle(mActivity.getString(R.string.loading_title));
		builder.setMessage(mActivity.getString(R.string.loading_wait));
		builder.setCancelable(true);
		cpDialog = builder.show();
		
		return new WpLocalAlbumLoader(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wp_album_home_fragment, container, false);
		
		initView(view);
		// initAdapter must run before initListener, because initListener registers this fragment
		// as the click listener on mAdapter.
		initAdapter();
		initListener();
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 2 is started with no bundle, because the album loader needs only the context.
		getLoaderManager().initLoader(2, null, this);
	}
	
	
	private void initAdapter() {
		mAdapter = new WpAutoChangeAlbumAdapter(mActivity, mLocalAlbumBeans);
		mAdapter.setParams(2, 1);
		mListView.setAdapter(mAdapter);
	}
	
	private void initView(View view) {
		mBackView = view.findViewById(R.id.back_layout);
		mFinish = (Button) view.findViewById(R.id.auto_finish);
		// This screen hides the finish button of the shared layout. INVISIBLE keeps the space it
		// takes up in the layout.
		mFinish.setVisibility(View.INVISIBLE);
		mListView = (InnerListView)view.findViewById(R.id.auto_grid);
	}
	
	private void initListener() {
		mBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// popBackStackImmediate pops at once, before the call returns, while the detail
				// fragment uses the queued popBackStack.
				mActivity.getSupportFragmentManager().popBackStackImmediate();
			}
		});
		
		mFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().popBackStackImmediate();
			}
		});
		
		mAdapter.setOnGridClickListener(this);
	}
	
	@Override
	public void onLoadFinished(Loader<List<WpLocalAlbumBean>> arg0, List<WpLocalAlbumBean> wpLocalAlbumBean) {
		if(null != cpDialog && cpDialog.isShowing()){
			cpDialog.dismiss();
		}
		
		if(null != wpLocalAlbumBean){
			// The cast requires the loader to deliver an ArrayList.
			mLocalAlbumBeans = (ArrayList<WpLocalAlbumBean>) wpLocalAlbumBean;
			
			mAdapter.setLocalWallpapers(wpLocalAlbumBean);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onLoaderReset(Loader<List<WpLocalAlbumBean>> arg0) {
		if(null != cpDialog && cpDialog.isShowing()){
			cpDialog.dismiss();
		}
	}

	@Override
	public void onGridItemClicked(View view, int position, long itemId) {
		Bundle args = new Bundle();
		args.putString(WpAutoChangAlbumDetailFragment.KEY, mLocalAlbumBeans.get(position).getCover());
		
		WpAutoChangAlbumDetailFragment.launch(mActivity, args);
		
	}

	@Override
	public void onGridItemLongClicked(View view, int position, long itemId) {
		
	}

}
