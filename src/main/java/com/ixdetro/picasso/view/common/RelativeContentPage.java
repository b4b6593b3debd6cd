/*
 * Lists related albums in an item list and shows related subjects above them in a header. The list
 * constructor stores both lists and the album meta info first. It then builds the header, which
 * reads those fields, and finally fills the adapter with the albums only. Clicking an album row
 * opens its detail screen; subject rows carry their own click listeners.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

/**
 * 相关内容视图
 *
 */
public class RelativeContentPage extends ItemListView<AlbumBean> {

	private LinearLayout mHeadLinearLayout;

	private ArrayList<SubjectBean> mSubjectBeans;
	private ArrayList<AlbumBean> mAlbumBeans;


	public RelativeContentPage(Context context) {
		super(context);
	}


	/**
	 * Fields are set before initHeaderView because the header is built from them.
	 */
	public RelativeContentPage(Context context, ArrayList<AlbumBean> albumBeans, ArrayList<SubjectBean> subjectBeans) {
		this(context);
		mSubjectBeans = subjectBeans;
		mAlbumBeans = albumBeans;
		mMetaInfo = AlbumBean.getMetaInfo();
		initHeaderView();
		initAdapter(mAlbumBeans);
		LogUtil.i(this, "item count = " + mItemAdapter.getItemCount());
		mItemAdapter.getItemCount();
	}

	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		LogUtil.i(this, "onGridItemClicked", "position=" + position);

		// Positions at or beyond the number of loaded items are ignored.
		if (this.mItems != null && this.mItems.size() > position) {
			AlbumBean item = this.mItems.get(position);
			// Detail meta info comes from the item's own type, not from this page's album meta
			// info.
			AlbumDetailActivity.launch(getContext(), item, ItemMetaInfo.from(item.type));
		}
	}

	@Override
	protected void initHeaderView() {
		// The container is added as header before it has children, so everything appended later
		// appears inside the one header.
		mHeadLinearLayout = new LinearLayout(getContext());
		AbsListView.LayoutParams headLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mHeadLinearLayout.setLayoutParams(headLayoutParams);
		mHeadLinearLayout.setOrientation(LinearLayout.VERTICAL);
		/**初始headview*/
		addHeaderView(mHeadLinearLayout, null, false);

		// Album heading top margin in dp: 10 when no subjects precede it, 30 after a subject
		// block.
		int albunTitleViewTopMargin = 10;

		// A null or empty subject list shows neither the subject heading nor any subject rows.
		if (this.mSubjectBeans != null && mSubjectBeans.size() > 0) {
			TextView subjectTitleView = new TextView(getContext());
			LinearLayout.LayoutParams stLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			stLayoutParams.leftMargin = DeviceUtil.dip2px(getContext(), 10);
			stLayoutParams.topMargin = DeviceUtil.dip2px(getContext(), 10);
			stLayoutParams.bottomMargin = DeviceUtil.dip2px(getContext(), 10);
			subjectTitleView.setLayoutParams(stLayoutParams);
			subjectTitleView.setTextSize(18);
			subjectTitleView.setTextColor(getResources().getColor(R.color.text_title));
			subjectTitleView.setText(R.string.subject);
			mHeadLinearLayout.addView(subjectTitleView);

			LayoutInflater mInflater = LayoutInflater.from(getContext());

			for (int i = 0; i < mSubjectBeans.size(); i++) {
				SubjectBean subject = mSubjectBeans.get(i);

				// Each row is created and bound by the subject meta info, then given this list's
				// spacing.
				View subjectItemView = SubjectBean.getMetaInfo().createItemView(mInflater, i, subject);
				ItemViewHolder<SubjectBean> subjectItemViewHolder = SubjectBean.getMetaInfo().createItemViewHolder(subjectItemView, i, subject);
				subjectItemViewHolder.updateView(getContext(), i, mSubjectBeans.get(i));


				// Existing params must be LinearLayout params for this cast; when none are set,
				// full-width, wrap-height params are created.
				LinearLayout.LayoutParams itemViewLayoutParams = (LinearLayout.LayoutParams) subjectItemView.getLayoutParams();
				if (itemViewLayoutParams == null) {
					itemViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				itemViewLayoutParams.topMargin = DeviceUtil.dip2px(getContext(), 2);
				itemViewLayoutParams.leftMargin = DeviceUtil.dip2px(getContext(), 1);
				itemViewLayoutParams.rightMargin = DeviceUtil.dip2px(getContext(), 1);
				int hPadding = SubjectBean.getMetaInfo().padding;
				subjectItemView.setPadding(hPadding, hPadding, hPadding, hPadding);
				subjectItemView.setLayoutParams(itemViewLayoutParams);
				// The row's position is kept as its tag; every row gets a listener built from the
				// full subject list.
				subjectItemView.setTag(Integer.valueOf(i));
				subjectItemView.setOnClickListener(SubjectBean.getMetaInfo().createItemClickListener(mSubjectBeans));
				mHeadLinearLayout.addView(subjectItemView);
			}


			albunTitleViewTopMargin = 30;
		}


		// The album heading appears only when albums exist; the album rows themselves come from
		// the adapter, not this header.
		if (this.mAlbumBeans != null && mAlbumBeans.size() > 0) {
			TextView albumTitleView = new TextView(getContext());
			LinearLayout.LayoutParams atLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			atLayoutParams.leftMargin = DeviceUtil.dip2px(getContext(), 10);
			atLayoutParams.topMargin = DeviceUtil.dip2px(getContext(), albunTitleViewTopMargin);
			atLayoutParams.bottomMargin = DeviceUtil.dip2px(getContext(), 10);
			albumTitleView.setLayoutParams(atLayoutParams);
			albumTitleView.setTextSize(18);
			albumTitleView.setTextColor(getResources().getColor(R.color.text_title));
			albumTitleView.setText(R.string.album);
			mHeadLinearLayout.addView(albumTitleView);

		}
	}
}
