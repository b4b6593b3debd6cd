/*
 * Shows the local live wallpapers as a grid where the user picks which ones the automatic rotation
 * uses. On creation the saved ids are read from the database first. The local items are then
 * loaded through a callback, which marks those whose id was saved as selected and collects them in
 * mSelectedItems before the adapter is built. Grid taps and the select-all button keep each bean's
 * isSelected flag and mSelectedItems in step. Finishing replaces the saved set with the current
 * selection and turns live-wallpaper auto-change on.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.common.InnerListView;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class LwAutoChangeSelectFragment extends BaseFragment implements
		View.OnClickListener, BaseGridListViewAdapter.GridItemClickListener {
	private static final String TAG = LwAutoChangeSelectFragment.class
			.getSimpleName();
	private BaseActivity mActivity;

	private View mBackView;
	private TextView mTitleView;
	private Button mAutoFinish;
	private Button mSelectAllBtn;
	private InnerListView mLocalListView;

	private LocalItemListAdapter<LwBean> mAdapter;
	private ItemMetaInfo<LwBean> mMetaInfo;
	/**
	 * Stays null until the first finishLoadItems call creates it.
	 */
	private ArrayList<LwBean> mItems;

	/**
	 * Holds the same bean objects as mItems; a bean belongs here exactly when its isSelected flag
	 * is true.
	 */
	private ArrayList<LwBean> mSelectedItems = new ArrayList<LwBean>();
	/**
	 * Ids read from the auto-change table, matched against loaded items in finishLoadItems.
	 */
	private List<String> mAutoChangeLwList = new ArrayList<String>();

	public static void launch(FragmentActivity activity, boolean replace) {
		FragmentManager fm = activity.getSupportFragmentManager();
		LwAutoChangeSelectFragment fragment = new LwAutoChangeSelectFragment();
		FragmentTransaction ft = fm.beginTransaction();
		// replace swaps out the current fragment and add stacks on top; the back-stack entry lets
		// back_layout pop it, and commitAllowingStateLoss does not throw if the activity state was
		// already saved.
		if (replace)
			ft.replace(R.id.fragment, fragment, TAG);
		else
			ft.add(R.id.fragment, fragment, TAG);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.lw_auto_change_select_fragment,
				container, false);
		getFindViewById(root);

		setViewListener();
		initData();

		return root;
	}

	private void getFindViewById(View root) {
		mBackView = root.findViewById(R.id.back_layout);
		mTitleView = (TextView) root.findViewById(R.id.title);
		mAutoFinish = (Button) root.findViewById(R.id.auto_finish);
		mSelectAllBtn = (Button) root.findViewById(R.id.select_all);
		mSelectAllBtn.setVisibility(View.VISIBLE);
		mLocalListView = (InnerListView) root.findViewById(R.id.auto_grid_lw);

	}

	private void setViewListener() {
		mBackView.setOnClickListener(this);
		mAutoFinish.setOnClickListener(this);
		mSelectAllBtn.setOnClickListener(this);
	}

	private void initData() {
		// Has to run before loadLocalItems, because the load callback matches items against this
		// list.
		getAllAutoChangeId();
		mMetaInfo = LwBean.getMetaInfo();
		mMetaInfo.loadLocalItems(getActivity(),
				new LocalPage.LoadItemListener<LwBean>() {

					@Override
					public void startLoadItems() {

					}

					@Override
					public void finishLoadItems(ArrayList<LwBean> beans) {
						if (mItems == null)
							mItems = new ArrayList<LwBean>();
						mItems.addAll(beans);
						if (mAutoChangeLwList != null
								&& mAutoChangeLwList.size() > 0) {
							// Counts matches and stops scanning once as many items matched as ids
							// were saved; for example, two saved ids found at positions 0 and 4
							// end the loop at 4.
							int autoChangeLwSize = mAutoChangeLwList.size();
							int i = 0;
							for (int j = 0; j < mItems.size(); j++) {
								if (mAutoChangeLwList
										.contains(((LwBean) mItems.get(j)).id)) {
									i++;
									((LwBean) mItems.get(j)).isSelected = true;
									mSelectedItems.add((LwBean) mItems.get(j));
								}
								if (i >= autoChangeLwSize)
									break;
							}

							// When every loaded item is selected, the button offers to cancel the
							// selection instead.
							if (mSelectedItems.size() == mItems.size())
								mSelectAllBtn
										.setText(R.string.selected_all_cancel);
							else
								mSelectAllBtn.setText(R.string.choose_all);
						}
						// The adapter is built once; later calls only notify it.
						initAdapter();
					}
				});
	}

	private void initAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new LocalItemListAdapter<LwBean>(mActivity, mMetaInfo,
					mItems);
			mAdapter.setOnGridClickListener(this);
			mLocalListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			mActivity.getSupportFragmentManager().popBackStack();
			break;
		case R.id.auto_finish:
			if (mSelectedItems.size() > 0) {
				try {
					// Clearing first makes the saved set equal the selection; each failure is
					// printed and the loop continues with the next id.
					LwDbAdapter.getInstance().clearAllAutoChange(mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (int idx = 0; idx < mSelectedItems.size(); idx++) {
					String id = mSelectedItems.get(idx).id;
					try {
						LwDbAdapter.getInstance().addAutoChange(mActivity, id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				LwPrefUtil.setAutoChangeLiveWallpaper(mActivity, true);
				// An empty selection never gets here: the toast below keeps the screen open
				// instead.
				mActivity.getSupportFragmentManager().popBackStackImmediate();
			} else {
				ToastUtil.showToast(mActivity, R.string.please_lw_wallpaper);
			}
			break;
		case R.id.select_all:
			if (mAdapter != null) {
				boolean isSelect;
				// The mode is taken from the button's current label: any text other than
				// choose_all means deselect.
				if (mSelectAllBtn.getText().equals(getString(R.string.choose_all))) {
					isSelect = true;
				} else {
					isSelect = false;
				}
				for (int idx = 0; idx < mAdapter.getItemCount(); idx++) {
					LwBean bean = (LwBean) mAdapter.getItem(idx);
					// Only beans whose flag actually changes are added or removed, so
					// mSelectedItems gets no duplicates.
					if (bean.isSelected != isSelect) {
						bean.isSelected = isSelect;
						if (isSelect)
							mSelectedItems.add(bean);
						else
							mSelectedItems.remove(bean);
					}
				}
				mAdapter.notifyDataSetChanged();
				mSelectAllBtn.setText(isSelect ? R.string.selected_all_cancel
						: R.string.choose_all);
			}
			break;
		default:
			break;
		}
	}

	private void getAllAutoChangeId() {
		// Cleared first so a repeated call does not duplicate ids.
		mAutoChangeLwList.clear();
		Cursor cursor = null;
		try {
			cursor = LwDbAdapter.getInstance().getAutoChangeAll(mActivity);
			while (cursor.moveToNext()) {
				String id = cursor
						.getString(cursor
								.getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID));
				mAutoChangeLwList.add(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when the query fails; cursor may still be null then.
			CtxUtil.closeDBCursor(cursor);
		}
	}

	@Override
	public void onGridItemClicked(View clickView, int position, long itemId) {
		toggleData(position);
		// The cover overlay of the tapped view is updated directly instead of refreshing the whole
		// adapter.
		View coverImageView = clickView.findViewById(R.id.cover);
		boolean isSelected = mItems.get(position).isSelected;
		coverImageView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
	}

	protected void toggleData(int position) {
		if (mItems.get(position).isSelected) {
			mItems.get(position).isSelected = false;
			// List.remove(Object) removes the first element equal to this bean.
			mSelectedItems.remove(mItems.get(position));
		} else {
			mItems.get(position).isSelected = true;
			mSelectedItems.add(mItems.get(position));
		}
	}
}
