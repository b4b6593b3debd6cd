/*
 * Represents a hot search tag and supplies, through one lazily built shared ItemMetaInfo, how tags
 * are drawn and clicked in a three-column grid. readJson fills the fields and reads a target only
 * for promoted tags. The view holder styles each cell by its position. A click either opens the
 * target in WebActivity or starts a keyword search, and logs an analytics event when the view sits
 * under a HomeContentPage. The parcel write order and read order must match.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.KeywordActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.ViewUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HotTagBean extends ItemBean {

	private static final long serialVersionUID = -8114137036943843172L;

	public String name;
	public int type;
	public String target;

	@Override
	public void readJson(JSONObject obj) throws JSONException {
		id = obj.optString("id");
		name = obj.optString("name");
		type = obj.optInt("type");
		// Only promoted tags carry a target. For other types the field is left as it was, which is
		// null on a newly constructed bean.
		if (type == HotTagType.POPULARIZING){
			target = obj.optString("target");
		}
	}
	
	/**
	 * Cached instance shared by every HotTagBean. ItemMetaInfo.from returns it for type 12 or
	 * Const.Type.TAG. It is created on the first getMetaInfo call.
	 */
	private static ItemMetaInfo<HotTagBean> sMetaInfo;
	
	@Override
	public ItemMetaInfo<HotTagBean> metaInfo() {
		return getMetaInfo();
	}
	
	public static ItemMetaInfo<HotTagBean> getMetaInfo(){
		if (sMetaInfo == null){
			// Arguments by position: type 12, name and JSON module key "hottag", item layout
			// hottag_item, eight zero ids ending with homePageIndex 0, defPageIndex and
			// tagTabIndex -1, 3 columns, aspect ratio 2, padding 0.
			sMetaInfo = new ItemMetaInfo<HotTagBean>(HotTagBean.class, 12, "hottag", "hottag", R.string.hottag, R.layout.hottag_item, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 3, 2f, 0){
				private static final long serialVersionUID = 5031494794276432677L;

				@Override
				public ItemViewHolder<HotTagBean> createItemViewHolder(View view, int position, final HotTagBean item) {
					final TextView text = (TextView) view.findViewById(R.id.hottag_title);
					final View bottomLine = view.findViewById(R.id.hottag_bottom_line);
					final View rightLine = view.findViewById(R.id.hottag_right_line);
					final ImageView iconImage = (ImageView) view.findViewById(R.id.hottag_type);
					
					// The click listener works on a one-element list holding the item given here,
					// so onClick always reads index 0. The position stored as the text view's tag
					// is what the home analytics event reports.
					final ArrayList<HotTagBean> items = new ArrayList<HotTagBean>();
					items.add(item);
					text.setTag(position);
					text.setOnClickListener(createHomeItemClickListener(items));
					
					return new ItemViewHolder<HotTagBean>() {
						
						@Override
						public void updateView(Context context, int position, HotTagBean item) {
							text.setText(item.name);
							Resources resources = context.getResources();
							// The first two cells use the big text size and the main_home colour.
							// Every later position, for example 2, gets the normal size and
							// text_main.
							if (position == 0 || position == 1) {
								text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										resources
												.getDimensionPixelSize(R.dimen.home_hottag_big));
								text.setTextColor(resources.getColor(R.color.main_home));
							} else {
								text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										resources
												.getDimension(R.dimen.home_hottag_normal));
								text.setTextColor(resources.getColor(R.color.text_main));
							}
							// Hides the right divider on every third cell, which is the last
							// column: positions 2, 5, 8 and so on.
							if ((position + 1) % 3 == 0) {
								rightLine.setVisibility(View.GONE);
							}

							// Positions 6 and up, from the third row on, lose the bottom divider,
							// so only the first two rows show one.
							if (position > 5) {
								bottomLine.setVisibility(View.GONE);
							}

							if (item != null
									&& item.type == HotTagType.POPULARIZING) {
								iconImage.setImageResource(R.drawable.tg_tag);
								iconImage.setVisibility(View.VISIBLE);
							} else {
								iconImage.setVisibility(View.GONE);
							}
						}
					};
				}
				
				@Override
				public android.view.View.OnClickListener createItemClickListener(final ArrayList<HotTagBean> items) {
					return new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Used outside the home path: starts a keyword search for the first
							// tag's name. An empty list or a null entry does nothing.
							if (items.size() > 0){
								HotTagBean hotTagBean = items.get(0);
								if (hotTagBean != null) {
									KeywordActivity.launch(v.getContext(),
											hotTagBean.name);
								}
							}
						}
					};
				}
				
				@Override
				public View.OnClickListener createHomeItemClickListener(final ArrayList<HotTagBean> items) {
					return new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (items.size() > 0) {
								// Relies on the Integer tag set in createItemViewHolder. A view
								// without that tag fails here.
								int position = (Integer) v.getTag();
								HotTagBean hotTagBean = items.get(0);
								if (hotTagBean != null) {
									// A promoted tag opens its target URL and logs home_tag_ad
									// with that URL. Any other tag logs home_click with the
									// position, the "hottag" module and the tag id, then searches
									// for the tag name. In both cases the event is logged only
									// when ViewUtil.viewParentInViewClass reports a
									// HomeContentPage ancestor.
									if (hotTagBean.type == HotTagType.POPULARIZING) {
										WebActivity.launch(v.getContext(),
												hotTagBean.target);
										if (ViewUtil.viewParentInViewClass(
												v.getParent(),
												HomeContentPage.class)) {
											AnalysisUtil
													.eventHasEventURL(
															"home_tag_ad",
															hotTagBean.target);
										}
									} else {
										if (ViewUtil
												.viewParentInViewClass(
														v.getParent(),
														HomeContentPage.class)) {
											AnalysisUtil
													.eventHasXd(
															"home_click",
															position + "",
															"", getMetaInfo().module,
															"home",
															hotTagBean.id);
										}
										KeywordActivity.launch(v.getContext(),
												hotTagBean.name);
									}
								}
							}
						}
					};
				}
			};
		}
		return sMetaInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeString(target);
		// resType from ItemBean is also parceled even though readJson does not set it. The order
		// name, type, target, resType, id must match the private constructor.
		dest.writeInt(resType);
		dest.writeString(id);
	}

	public HotTagBean() {
	}

	/**
	 * Private, so Parcel data is only turned into beans through CREATOR.
	 */
	private HotTagBean(Parcel source) {
		name = source.readString();
		type = source.readInt();
		target = source.readString();
		resType = source.readInt();
		id = source.readString();
	}

	public static final Parcelable.Creator<HotTagBean> CREATOR = new Creator<HotTagBean>() {

		@Override
		public HotTagBean[] newArray(int size) {
			return new HotTagBean[size];
		}

		@Override
		public HotTagBean createFromParcel(Parcel source) {
			return new HotTagBean(source);
		}
	};

	/**
	 * Values for the type field. Of these, only POPULARIZING is tested in the shown code.
	 */
	public static class HotTagType {
		public static final int NEW = 1;
		public static final int RECOMMEND = 2;
		public static final int POPULARIZING = 4;
	}

}
