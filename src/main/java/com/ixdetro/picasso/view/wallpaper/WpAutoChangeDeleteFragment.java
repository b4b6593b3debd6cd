/*
 * Lists the wallpapers saved for automatic changing so the user can mark some and delete them. A
 * loader with id 1 fills mLocalBeans and the adapter. Item taps and the select-all button set each
 * bean's isSelected flag. The finish button starts a background task that deletes every marked
 * bean by id through WpAutoChangeDbAdapter and then leaves the screen. Taps and the delete loop
 * read mLocalBeans while select-all walks the adapter's items, so both must hold the same bean
 * objects for a selection to reach the delete.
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
import com.ixdetro.picasso.model.loader.wallpaper.WpAutoChangeLoader;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.common.InnerListView;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class WpAutoChangeDeleteFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<WpBean>>,BaseGridListViewAdapter.GridItemClickListener {     
    private static final String TAG = WpAutoChangeDeleteFragment.class 
            .getSimpleName();    
    
    public static void launch(BaseActivity activity) {
        BaseFragment newFragment = new WpAutoChangeDeleteFragment();
        activity.launchFragment(newFragment);
    }
 
    private LocalItemListAdapter<WpBean> mAdapter; 
    private ListView mListView;  
    private Button mSelectAllBtn;  
    /**
     * Starts empty so the adapter has a list before loading ends; onLoadFinished later points this
     * field at the loaded list.
     */
    private ArrayList<WpBean> mLocalBeans = new ArrayList<WpBean>();
    
    private BaseActivity mActivity;
    
    private Button mFinish;
    private View mBackView; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because the click handlers and the async task use the activity later; the host
        // must be a BaseActivity or this cast fails.
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    public Loader<List<WpBean>> onCreateLoader(int id, Bundle args) { 
        return new WpAutoChangeLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_auto_change_delete_fragment, container,
                false);
        // Order matters: initAdapter needs mListView from initView, and initListener registers on
        // mAdapter, which is null before initAdapter runs.
        initView(view);
        initAdapter();
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 
        LoaderManager lm = getLoaderManager();
        // initLoader keeps an existing loader with id 1 and redelivers its last result instead of
        // querying again.
        lm.initLoader(1, null, this);
    }

    @Override
    public void onLoaderReset(Loader<List<WpBean>> arg0) { 

    }
    
    private void initAdapter() { 
        mAdapter = new LocalItemListAdapter<WpBean>(mActivity, WpBean.getMetaInfo(), mLocalBeans);
        mListView.setAdapter(mAdapter); 
    }

    private void initView(View view) {
    	mBackView = view.findViewById(R.id.back_layout);
        mFinish = (Button) view.findViewById(R.id.auto_finish); 
        mListView = (InnerListView) view.findViewById(R.id.auto_grid);
        mSelectAllBtn = (Button) view.findViewById(R.id.select_all);
        mSelectAllBtn.setVisibility(View.VISIBLE);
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
                //整理数据
                new AsyncTaskNew<Void, Void, Boolean>(){
                    private CustomAlertDialog dialog;
                    // Shows a non-cancelable loading dialog while the deletes run; if building or
                    // showing it throws, the error is only printed and dialog stays null, which
                    // onPostExecute checks for.
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if(mActivity!=null){
                            try {
                                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
                                builder.setTitle(R.string.notice);
                                builder.setMessage(R.string.delete_datas);
                                builder.setIsLoadingDialog(true);
                                builder.setCancelable(false);
                                dialog = builder.show(); 
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }    
                        }
                    }; 
                    
                    // Deletes the selected beans one at a time; an exception on one id is printed
                    // and the loop goes on with the rest, and the returned value is always null
                    // and not read afterwards.
                    protected Boolean doInBackground(Void... params) { 
                        WpAutoChangeDbAdapter adapter = WpAutoChangeDbAdapter.getInstance();
                        for(WpBean b : mLocalBeans){
                            if(b.isSelected){
                                try {
                                    adapter.deleteContent(mActivity,b.id);
                                } catch (Exception e) { 
                                    e.printStackTrace();
                                }
                            } 
                        }  
                        
                        return null;
                    };
                    
                    @Override
                    protected void onPostExecute(Boolean result) { 
                        ToastUtil.showToast(mActivity, R.string.delete_success);
                        if(dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                            dialog = null;
                        } 
                        // Pops only while the fragment is still attached and not being removed, so
                        // a user who has already left does not lose another back-stack entry.
                        if (isAdded() && !isRemoving()){
                            mActivity.getSupportFragmentManager().popBackStack();
                        } 
                        super.onPostExecute(result);
                    }
                  
                }.execute(); 
            }
        });

        mSelectAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mAdapter != null){
					// The button's label is the toggle state: if it reads choose_all, every item
					// is marked, otherwise every item is cleared. With 3 items, the first press
					// sets all 3 to true and relabels to selected_all_cancel; the next press sets
					// all 3 to false and restores choose_all.
					boolean isSelect = (mSelectAllBtn.getText()).equals(getString(R.string.choose_all));
					for(int i=0;i<mAdapter.getItemCount();i++){
						WpBean bean = (WpBean) mAdapter.getItem(i);
						bean.isSelected = isSelect;
					}
					mAdapter.notifyDataSetChanged();
					mSelectAllBtn.setText(isSelect?R.string.selected_all_cancel:R.string.choose_all);
				}				
			}
		});
        mAdapter.setOnGridClickListener(this);
    }

    @Override
    public void onLoadFinished(Loader<List<WpBean>> arg0, List<WpBean> beans) { 
        if (beans != null) { 
            // The cast requires the loader to deliver an ArrayList. From here on, item taps and
            // the delete task use this loaded list, while addItems hands the same beans to the
            // adapter for display.
            mLocalBeans = (ArrayList<WpBean>) beans; 
            mAdapter.addItems(mLocalBeans);
            mAdapter.notifyDataSetChanged(); 
        }
    }


    @Override
    public void onGridItemClicked(View v, int position, long id) { 
    	// Flips the tapped bean's flag and shows the row's cover view when it becomes selected,
    	// hiding it otherwise; the position is used directly as an index into mLocalBeans.
    	boolean isChecked = !mLocalBeans.get(position).isSelected;
    	mLocalBeans.get(position).isSelected = isChecked;
    	View cover = v.findViewById(R.id.cover); 
    	cover.setVisibility(isChecked?View.VISIBLE:View.GONE);
    }


}
