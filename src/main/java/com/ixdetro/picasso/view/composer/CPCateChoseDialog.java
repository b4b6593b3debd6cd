/*
 * Shows wallpaper categories in a two-column grid inside a dialog fragment, and reports the tapped
 * category to an OnSelectedListener before closing. launch reads a cached list from the "wp_cates"
 * file and passes it in the fragment arguments, and onCreate takes it back or starts with an empty
 * list. onCreateView builds the grid, then the loading view. Only when the list is empty does it
 * show the loading area and fetch categories over HTTP, appending them to the same list the
 * adapter holds. The retry buttons in the loading view send the request again.
 */
package com.ixdetro.picasso.view.composer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.adapter.gridview.CateChoseAdapter;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralDialogFragment;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

import org.apache.http.Header;

public class CPCateChoseDialog extends GeneralDialogFragment {
	private static final String tag = "CPCateChoseDialog";
	private static final String KEY_CATES = "key_cates";
	private GridView mGridView;
	private RelativeLayout mLoadingRl;
	/**
	 * The adapter is built on this same list instance, so items appended later show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CategoryBean> mItems;
	private View mLoadingView;
	private CateChoseAdapter mAdapter;
	private OnSelectedListener mListener;
	
    public static CPCateChoseDialog launch(FragmentActivity activity) {
	   	 // Anything other than an ArrayList, null included, leaves cateItems null. The element
	   	 // type is not checked.
	   	 Object obj = FileUtil.unSerializableFromFile(activity, "wp_cates");
	   	 ArrayList<CategoryBean> cateItems = null;
	   	 if (obj instanceof ArrayList<?>) {
	   		cateItems = (ArrayList<CategoryBean>) obj; 
	   	 }
	   	 FragmentManager fm = activity.getSupportFragmentManager();
        CPCateChoseDialog dialog = new CPCateChoseDialog();
	   	 Bundle bundle = new Bundle();
	   	 bundle.putSerializable(KEY_CATES, cateItems);
	   	 // Passing the list in the arguments lets it survive when the fragment is recreated.
	   	 dialog.setArguments(bundle);
        dialog.show(fm, tag);
        return dialog;
   }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    	 mItems = (ArrayList<CategoryBean>) getArguments().getSerializable(KEY_CATES);
    	 if (mItems == null) {
    		 mItems = new ArrayList<CategoryBean>();
    	 }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cp_cate_chose_dialog, null);
        // A tap on the root view dismisses the dialog. The state-loss variant lets this happen
        // even after the activity has saved its state.
        view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
        // The order matters: initView creates mAdapter and mLoadingRl, which updateView and
        // initLoadingView then use.
        initView(view);
        updateView();
        initLoadingView(view);
        if (mItems == null || mItems.isEmpty()) {
        	mLoadingRl.setVisibility(View.VISIBLE);
        	requestItems();
        }
        return view;
    }
    
    public void setOnSelectedListener(OnSelectedListener listener) {
    	mListener =  listener;
    }
    
    private void initView(View view) {
    	View contentRootView = view.findViewById(R.id.dialog_root_rl);
    	ViewGroup.LayoutParams lp = contentRootView.getLayoutParams();
    	// The content box takes 70% of the display width and 60% of its height, so a 1080x1920
    	// display gives 756x1152.
    	lp.width = (int) (DeviceUtil.getDisplayW(getActivity()) * 0.7);
    	lp.height = (int) (DeviceUtil.getDisplayH(getActivity()) * 0.6);
    	contentRootView.setLayoutParams(lp);
    	mGridView = (GridView) view.findViewById(R.id.dialog_gridview);
    	mGridView.setNumColumns(2);
    	mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the flag on the shared bean, redraws the tapped cell, notifies the
				// listener, then dismisses, so each showing handles at most one tap. The flag
				// stays set on the bean.
				mItems.get(position).isSeleted = !mItems.get(position).isSeleted;
				LogUtil.i(tag, "onItemClick position = " + position + " isSelected = " + mItems.get(position).isSeleted);
				CategoryBean item = mItems.get(position);
				if (view instanceof CPCateView) {
					CPCateView cpCateView = (CPCateView) view;
					cpCateView.update(item);
				}
				if (mListener != null) {
					mListener.selected(item);
				}
				
				dismissAllowingStateLoss();
			}
		});
    	mAdapter = new CateChoseAdapter(getActivity(), mItems);
    	mGridView.setAdapter(mAdapter);
    	
    	mLoadingRl = (RelativeLayout) view.findViewById(R.id.dialog_loading_rl);
    	mLoadingRl.setVisibility(View.GONE);
    }
    
    private void initLoadingView(final View view) {
		mLoadingView = LoadingViewManager.createLoadingView(view.getContext());
		mLoadingView.findViewById(R.id.loading_failed_try).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry switches the loading view back to its loading state before requesting
				// again.
				LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
				requestItems();
			}
		});
		
		mLoadingView.findViewById(R.id.network_disconnection_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a connection it retries. Without one it opens system settings, and a
				// failure there shows a toast and is logged.
				if (NetUtil.hasConnection(view.getContext())) {
					LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Loading);
					requestItems();
				} else {
					try {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						view.getContext().startActivity(intent);
					}catch(Exception e) {
						ToastUtil.showToast(view.getContext(), R.string.op_failed);
						e.printStackTrace();
						CrashlyticsUtil.logException(e);
					}
				}
			}
		});
		
		if (mLoadingRl != null) {
			 // The loading view is centered inside mLoadingRl, and it is added only when that
			 // container was found.
			 RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			 loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			 mLoadingView.setLayoutParams(loadingParams);
			 mLoadingRl.addView(mLoadingView);
		}
	}
    
    private void updateView() {
    	LogUtil.i(tag, "updateView mItems size = " + (mItems == null ? "null" : mItems.size()));
		// The adapter is notified only when there is something to show.
		if (mItems != null && !mItems.isEmpty()) {
			for (CategoryBean item : mItems) {
				LogUtil.i(tag, "cate name = " + item.name);
			}
			mAdapter.notifyDataSetChanged();
		}
    }
    
    private void requestItems() {
    	// The request URL is built from the wallpaper module name.
    	String url = UrlUtil.getCateListUrl(WpBean.getMetaInfo().module);
    	LogUtil.i(tag, "requestItems url = " + url);
    	HttpClientSingleton.getInstance().get(getActivity(), url, new JsonHttpResponseHandler<ArrayList<CategoryBean>>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse,
					ArrayList<CategoryBean> response) {
				// On success the loading area is hidden and the parsed items are appended. On
				// failure it stays visible in its failed state, so the retry buttons remain
				// reachable.
				LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Success);
				mLoadingRl.setVisibility(View.GONE);
				mItems.addAll(response);
				updateView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable,
					String rawJsonResponse,
					ArrayList<CategoryBean> errorResponse) {
				LoadingViewManager.resetLoadingState(mLoadingView, LoadingViewManager.RequestResultType.Failed);
			}
			@Override
			protected ArrayList<CategoryBean> parseResponse(String rawJsonData)
					throws Throwable {
				// Turns the raw JSON into the category list through CategoryBean's metadata. The
				// cast is unchecked.
				return (ArrayList<CategoryBean>) CategoryBean.getMetaInfo().getItemListFromJson(rawJsonData);
			}
		});
    }
    
    public static interface OnSelectedListener {
    	public void selected(CategoryBean bean);
    }
}
