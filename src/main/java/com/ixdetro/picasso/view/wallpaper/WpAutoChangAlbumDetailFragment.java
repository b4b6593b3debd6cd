/*
 * Shows the wallpapers of one album as a selectable list and saves the chosen ones for automatic
 * wallpaper changing. The album value arrives in the fragment arguments and is read in onCreate.
 * onActivityCreated starts the loader that uses it, and a loading dialog stays up until the load
 * finishes or resets. Taps toggle a bean's isSelected flag one at a time, and the select-all
 * button sets or clears every flag. The finish button writes each selected bean's id and file path
 * to the auto-change database on a background task, then leaves the screen.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.WpAutoChangeDbAdapter;
import com.ixdetro.picasso.model.loader.wallpaper.WpAlbumDetailLoader;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.common.InnerListView;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class WpAutoChangAlbumDetailFragment extends BaseFragment implements
				LoaderManager.LoaderCallbacks<List<WpBean>>, BaseGridListViewAdapter.GridItemClickListener {
	private static final String TAG = WpAutoChangAlbumDetailFragment.class.getSimpleName();
	
	/**
	 * Argument key under which callers of launch pass the album value that onCreate reads into
	 * mAlumName.
	 */
	public static final String KEY = "key";
	
	private BaseActivity mActivity;
	private ListView mListView;
	private View mBackView;
	private Button mFinish;
	
	private Button mSelectAllBtn;
	
	private LocalItemListAdapter<WpBean> mAdapter;
	
	/**
	 * Backing list of loaded wallpapers whose isSelected flags hold the selection that the save
	 * task reads. onLoadFinished replaces this reference with the loader's result.
	 */
	private ArrayList<WpBean> mWpBeans = new ArrayList<>();
	
	private String mAlumName;
	/**
	 * Loading dialog created in onCreateLoader and dismissed by onLoadFinished or onLoaderReset.
	 */
	private CustomAlertDialog cpDialog;
	
	/**
	 * The arguments must contain KEY, because onCreate reads it from getArguments() without a
	 * check.
	 */
	public static void launch(BaseActivity activity, Bundle args) {
		WpAutoChangAlbumDetailFragment fragment = new WpAutoChangAlbumDetailFragment();
		fragment.setArguments(args);
		activity.launchFragment(fragment);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = (BaseActivity) getActivity();
		mAlumName = getArguments().getString(KEY);
	}
	
	@Override
	public Loader<List<WpBean>> onCreateLoader(int arg0, Bundle arg1) {
		// The cancelable loading dialog is shown before the loader is built, so it covers the
		// whole load of the album named by mAlumName.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
		builder.setIsLoadingDialog(true);
		builder.setTitle(mActivity.getString(R.string.loading_title));
		builder.setMessage(mActivity.getString(R.string.loading_wait));
		builder.setCancelable(true);
		cpDialog = builder.show();
		
		return new WpAlbumDetailLoader(getActivity(), mAlumName);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wp_auto_change_home_fragment, container, false);
		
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
		// Loader id 0 is started with no bundle, because the loader takes the album from mAlumName
		// instead.
		getLoaderManager().initLoader(0, null, this);
	}
	
	
	private void initAdapter() {
		mAdapter = new LocalItemListAdapter<WpBean>(mActivity, WpBean.getMetaInfo(), mWpBeans);
		mListView.setAdapter(mAdapter);
	}
	
	private void initView(View view) {
		mBackView = view.findViewById(R.id.back_layout);
		mFinish = (Button) view.findViewById(R.id.auto_finish);
		mSelectAllBtn = (Button) view.findViewById(R.id.select_all);
		// The shared layout's select-all button is shown and its edit button hidden on this
		// screen.
		mSelectAllBtn.setVisibility(View.VISIBLE);
		view.findViewById(R.id.auto_edit).setVisibility(View.GONE);
		
		mListView = (InnerListView)view.findViewById(R.id.auto_grid);
	}
	
	private void initListener() {
		mBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.getSupportFragmentManager().popBackStack();
			}
		});
		
		mFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving runs off the main thread. The non-cancelable dialog opened in
				// onPreExecute stays up until onPostExecute dismisses it.
				new AsyncTaskNew<Void, Void, Boolean>() {
					
					private CustomAlertDialog dialog;
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// Without an activity no dialog is shown. Exceptions and errors thrown
						// while building it are printed, and the save still runs.
						if(null != mActivity){
							try {
								CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
								builder.setTitle(R.string.notice);
								builder.setMessage(R.string.save_datas);
								builder.setIsLoadingDialog(true);
								builder.setCancelable(false);
								
								dialog = builder.show();
								
							}catch (Exception e) {
								e.printStackTrace();
							}catch (Error e) {
								e.printStackTrace();
							}
						}
					}
					
					@Override
					protected Boolean doInBackground(Void... params) {
						/*
						 *保存类别
						 * */
						WpAutoChangeDbAdapter       dbAdapter = WpAutoChangeDbAdapter.getInstance();
						// Only beans flagged isSelected are inserted. An insert that throws is
						// printed, and the loop goes on to the next bean.
						for (WpBean wp : mWpBeans) {
							if(wp.isSelected){
								try {
									dbAdapter.insertCategory(mActivity, wp.id, wp.filePath);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						ToastUtil.showToast(mActivity, R.string.save_success);
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						// The back stack is popped only while the fragment is still added and not
						// being removed, so a save that finishes after the screen was left does
						// not pop another entry.
						if (null != WpAutoChangAlbumDetailFragment.this
								&& WpAutoChangAlbumDetailFragment.this.isAdded()
								&& !WpAutoChangAlbumDetailFragment.this.isRemoving()) {
							mActivity.getSupportFragmentManager().popBackStack();
						}
						super.onPostExecute(result);
					}
					
				}.execute();
				
			}
		});
		
		/** 全选 */
		mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isSelect = true;   
				int chooseAllRes = R.string.choose_all;
				
				if(null != mAdapter){
					// The button's current label sets the direction. If it reads the choose-all
					// text, every item is selected and the label becomes the cancel text.
					// Otherwise every item is deselected and the label returns to choose-all. For
					// example, three items under the choose-all label all become selected.
					if(mSelectAllBtn.getText().equals(getString(R.string.choose_all))){
						isSelect = true;
					}else{
						isSelect = false;
					}
				
					for (int i = 0; i < mAdapter.getItemCount(); i++) {
						WpBean wpBean =	(WpBean) mAdapter.getItem(i);
						wpBean.isSelected = isSelect;
					}
				
					mAdapter.notifyDataSetChanged();
					// 设置全选按钮的文字
					chooseAllRes = isSelect ? R.string.selected_all_cancel : R.string.choose_all;
					mSelectAllBtn.setText(chooseAllRes);
				}
			}
		});
		
		mAdapter.setOnGridClickListener(this);
	}
	
	@Override
	public void onLoadFinished(Loader<List<WpBean>> loader, List<WpBean> wpBeans) {
		if(null != cpDialog && cpDialog.isShowing()){
			cpDialog.dismiss();
		}
		
		if(null != wpBeans){
			// The cast requires the loader to deliver an ArrayList.
			mWpBeans = (ArrayList<WpBean>) wpBeans;
			mAdapter.addItems(mWpBeans);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onLoaderReset(Loader<List<WpBean>> arg0) {
		if(null != cpDialog && cpDialog.isShowing()){
			cpDialog.dismiss();
		}
	}
	
	@Override
	public void onGridItemClicked(View view, int position, long itemId) {
		boolean selected = mWpBeans.get(position).isSelected;
		selected = !selected;
		
		mWpBeans.get(position).isSelected = selected;
		
		View SelectedView = view.findViewById(R.id.cover);
		SelectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
	}

}
