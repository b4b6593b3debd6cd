/*
 * Models one content unit and builds its views. readJson reads the header fields, turns the
 * "stime" millisecond timestamp into a day and month, and finds the items' ItemMetaInfo from the
 * numeric type so it can parse the nested "items" array into contents. The shared meta info from
 * getMetaInfo supplies view holders that lay contents out in a GridLayout, taking columns, aspect
 * ratio and padding from the items' meta info rather than the unit's. Home holders branch on
 * homeUnitType: CHOSEN units get a dated header, and the others adjust title, margins and the more
 * button by type before filling the grid. readJson must run before binding, and every holder's
 * updateView returns early when contentMetaInfo is null.
 */
package com.ixdetro.picasso.model.bean;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.composer.CPCreateActivity;
import com.ixdetro.picasso.view.cp.CpActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.layout.GridLayout;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个单元的图片集合，有可能是推荐集合，也有可能是壁纸的集合或者最近的集合。
 */
public class UnitBean extends ItemBean {
	private static final long serialVersionUID = 5246342688978140789L;
	/**
	 * Created on the first call to getMetaInfo and reused by every UnitBean after that.
	 */
	private static ItemMetaInfo<UnitBean> sMetaInfo;
	/**
	 * Item count reported by the server; the search-all path shows its show-all button only when
	 * this exceeds contents.size(), e.g. total 30 with 6 parsed items.
	 */
	public int total;
	public String title;
	/**
	 * Filled by readJson from "items" and left empty when the type has no meta info; its order is
	 * the grid cell order, and the whole list is handed to each item's click listener.
	 */
	public ArrayList<ItemBean> contents = new ArrayList<ItemBean>();
	/**
	 * Raw "type" value; it selects contentMetaInfo through ItemMetaInfo.from, and several layout
	 * branches compare it directly.
	 */
	public int type;
	/**
	 * Day of month and 1-based month, both taken from "stime".
	 */
	public int day;
	public int month;
	/**
	 * readJson never sets this; the home more button can appear for non-UPLOAD units only when it
	 * is true.
	 */
	public boolean hasMore;

	public HomeUnitType homeUnitType;
	/**
	 * When set together with hasMore, this takes precedence over the listener built by
	 * contentMetaInfo for the home more button.
	 */
	public View.OnClickListener moreClickListener;

	/**
	 * Meta info of the unit's items, not of the unit; it is null when the type is unknown.
	 */
	public ItemMetaInfo<? extends ItemBean> contentMetaInfo;

	/**
	 * Parsed from "hometype": "chosen" and "upload" map to CHOSEN and UPLOAD, and any other value,
	 * including a missing key, maps to UNKNOW.
	 */
	public enum HomeUnitType {
		CHOSEN, UPLOAD, UNKNOW
	};

	@Override
	public ItemMetaInfo<UnitBean> metaInfo() {
		return getMetaInfo();
	}

	@Override
	public void readJson(JSONObject jsonObject) throws JSONException {
		// Missing keys fall back to 0 or the empty string through optInt and optString.
		type = jsonObject.optInt("type");
		title = jsonObject.optString("title");
		total = jsonObject.optInt("total");

		String homeUnit = jsonObject.optString("hometype");
		if ("chosen".equals(homeUnit)) {
			homeUnitType = HomeUnitType.CHOSEN;
		} else if ("upload".equals(homeUnit)) {
			homeUnitType = HomeUnitType.UPLOAD;
		} else {
			homeUnitType = HomeUnitType.UNKNOW;
		}

		// A missing "stime" gives 0, which Calendar reads as the epoch in the device time zone;
		// Calendar.MONTH is zero-based, so a January timestamp becomes month 1.
		long time = jsonObject.optLong("stime");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);

		// An unknown type is logged as a warning rather than thrown, and it leaves contents empty.
		contentMetaInfo = ItemMetaInfo.from(type);
		if (contentMetaInfo == null) {
			LogUtil.w(this, "readJson", "unknown metatype: " + type);
		} else {
			// addAll appends, so a second readJson on the same bean adds the items again.
			contents.addAll(contentMetaInfo.getItemListFromJson(jsonObject, "items"));
		}
	}

	/**
	 * Builds an anonymous ItemMetaInfo subclass once, with unit_item as its item layout; its
	 * overrides hold all of the unit view logic.
	 */
	public static ItemMetaInfo<UnitBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<UnitBean>(UnitBean.class, 20, "unit", "recommend", R.string.recommend,
					R.layout.unit_item, 0, 0, 0, 0, 0, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1, 0, 2) {
				private static final long serialVersionUID = 1219948050470997960L;

				// Looks up the header and grid views once per item view; for CHOSEN units, the
				// bottom more view, when present, logs analytics and opens ContentActivity with
				// the wallpaper meta info.
				@Override
				public ItemViewHolder<UnitBean> createItemViewHolder(View itemView, final int position,
						final UnitBean unit) {
					final GridLayout itemGrid = (GridLayout) itemView.findViewById(R.id.unit_grid);
					final TextView day = (TextView) itemView.findViewById(R.id.unit_day);
					final TextView month = (TextView) itemView.findViewById(R.id.unit_month);
					final TextView title = (TextView) itemView.findViewById(R.id.unit_title);
					final View moreBtn = itemView.findViewById(R.id.unit_more);
					View bottomMore = itemView.findViewById(R.id.bottom_more);
					if (unit.homeUnitType == HomeUnitType.CHOSEN) {
						if (null != bottomMore) {
							bottomMore.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AnalysisUtil.event("wp_home_op", "recommend");
									PageAnaUtil.handleCount(v.getContext(), "home_recommend_more");
									ContentActivity.launch(v.getContext(), WpBean.getMetaInfo(), 2);
								}
							});
						}
					}

					return new ItemViewHolder<UnitBean>() {

						@Override
						public void updateView(Context context, final int unitPosition, final UnitBean unit) {
							if (unit.contentMetaInfo == null) {
								return;
							}
							LayoutInflater inflater = LayoutInflater.from(context);
							int cols = unit.contentMetaInfo.columns;
							// Column count and cell aspect ratio depend on the items' type, so one
							// unit layout renders differently for each content type.
							float cellAspectRatio = unit.contentMetaInfo.aspectRatio;

							itemGrid.reset(cols);
							itemGrid.setCellAspectRatio(cellAspectRatio);
							itemGrid.setCellCount(unit.contents.size());
							Resources res = context.getResources();

							day.setVisibility(View.VISIBLE);
							month.setVisibility(View.VISIBLE);
							// This holder always hides the more button and shows the date instead.
							moreBtn.setVisibility(View.GONE);

							// A timestamp on 5 March shows "5" next to "/3" plus the month string
							// resource.
							day.setText("" + unit.day);
							month.setText("/" + unit.month + res.getText(R.string.month));

							day.setTextColor(res.getColor(unit.contentMetaInfo.colorResId));
							month.setTextColor(res.getColor(unit.contentMetaInfo.colorResId));

							title.setText(unit.title);

							int padding = unit.contentMetaInfo.padding;

							final int cnt = unit.contents.size();
							int i;
							// Each item gets a freshly inflated view from its own meta info, is
							// bound at once, is tagged with its index, and gets a click listener
							// built over the whole contents list.
							for (i = 0; i < cnt; ++i) {
								final ItemBean item = unit.contents.get(i);

								View itemView = item.metaInfo().createHomeItemView(inflater, i, item);
								itemView.setPadding(padding, padding, padding, padding);
								item.metaInfo().createHomeItemViewHolder(itemView, i, item)
										.updateView(context, i, item);
								itemView.setTag(i);
								itemView.setOnClickListener(item.metaInfo().createHomeItemClickListener(
										unit.contents));

								itemGrid.setCellAt(itemView, i);
								// The cell's parent, when it is a View, is tagged with the unit's
								// position in the outer list.
								if ((itemView.getParent() != null) && (itemView.getParent() instanceof View))
									((View) itemView.getParent()).setTag(unitPosition);
							}

							// Any cells the grid reports past the last item index are set
							// INVISIBLE, so they keep their space instead of collapsing.
							int gridcnt = itemGrid.getCellCount();
							for (; i < gridcnt; i++) {
								itemGrid.getCellAt(i).setVisibility(View.INVISIBLE);
							}
						}
					};
				}

				// CHOSEN units inflate the recommend layout and all others inflate unit_item_home,
				// both without a parent.
				@Override
				public View createHomeItemView(LayoutInflater inflater, int position, UnitBean item) {
					View view = null;
					if (item.homeUnitType == HomeUnitType.CHOSEN) {
						view = inflater.inflate(R.layout.unit_recommend_home_item, null);
					} else {
						view = inflater.inflate(R.layout.unit_item_home, null);
					}
					return view;
				}

				@Override
				public View createSlItemView(LayoutInflater inflater, int position, UnitBean item) {
					return inflater.inflate(R.layout.unit_item_sl, null);
				}

				// List items reuse the home holder, so they follow the same CHOSEN and non-CHOSEN
				// branching.
				@Override
				public ItemViewHolder<UnitBean> createSlItemViewHolder(View itemView, final int position,
						final UnitBean item) {
					return createHomeItemViewHolder(itemView, position, item);
				}

				// On each bind, the search-all holder sets the title margins to 10dp left and 15dp
				// top, then fills the view with search-style click listeners.
				@Override
				public ItemViewHolder<UnitBean> createSearchAllItemViewHolder(View itemView, final int position,
						final UnitBean item) {
					final GridLayout itemGrid = (GridLayout) itemView.findViewById(R.id.unit_grid);
					final TextView title = (TextView) itemView.findViewById(R.id.unit_title);
					final View moreBtn = itemView.findViewById(R.id.unit_more);
					return new ItemViewHolder<UnitBean>() {

						@Override
						public void updateView(Context context, final int unitPosition, final UnitBean unit) {
							if (unit.contentMetaInfo == null) {
								return;
							}
							RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
									(ViewGroup.LayoutParams) title.getLayoutParams());
							l.setMargins(DeviceUtil.dip2px(context, 10), DeviceUtil.dip2px(context, 15), 0, 0);
							title.setLayoutParams(l);
							updateSearchAllItemView(context, unit, itemGrid, title, moreBtn);
						}
					};
				}

				// Unit types 4 and 12 get a fixed 1px side and 2px bottom padding; other types
				// keep whatever padding the grid already has.
				private void setGridLayoutPadding(int unitType, GridLayout itemGrid) {
					if ((unitType == 4) || (unitType == 12)) {
						itemGrid.setPadding(1, 0, 1, 2);
					}
				}

				// The show-all button gets its listener, built by the items' meta info with
				// unit.type, only when more items exist than were loaded, e.g. total 12 with 6
				// contents; otherwise it is hidden.
				private void updateSearchAllMoreBtn(Context context, final UnitBean unit, View moreBtn) {
					boolean needDisplayMoreBtn = false;
					if (unit.total > unit.contents.size()) {
						needDisplayMoreBtn = true;
					}
					if (needDisplayMoreBtn) {
						moreBtn.setOnClickListener(unit.contentMetaInfo.createSearchAllMoreClickListener(context,
								unit.type));
						TextView moreTV = (TextView) moreBtn;
						moreTV.setText(context.getResources().getString(R.string.all_search_show_all));
					} else {
						moreBtn.setVisibility(View.GONE);
					}
				}

				// Order of steps: more button, then grid padding, then title, then grid cells
				// using the non-home click listeners.
				private void updateSearchAllItemView(Context context, final UnitBean unit, GridLayout itemGrid,
						TextView title, View moreBtn) {
					updateSearchAllMoreBtn(context, unit, moreBtn);
					setGridLayoutPadding(unit.type, itemGrid);
					title.setText(unit.title);
					addContentItems(context, unit, itemGrid, false);
				}

				// CHOSEN units fall back to createItemViewHolder; for other units the more-button
				// wiring happens once here, and the per-type layout changes happen on each bind.
				@Override
				public ItemViewHolder<UnitBean> createHomeItemViewHolder(View itemView, int position, UnitBean item) {

					ItemViewHolder<UnitBean> holder = null;
					if (item.homeUnitType == HomeUnitType.CHOSEN) {
						holder = this.createItemViewHolder(itemView, position, item);
					} else {

						final GridLayout itemGrid = (GridLayout) itemView.findViewById(R.id.unit_grid);
						final TextView title = (TextView) itemView.findViewById(R.id.unit_title);
						final TextView moreBtn = (TextView) itemView.findViewById(R.id.unit_more);
						final View buttomLine = itemView.findViewById(R.id.bottom_line_v);
						TextView bottomMore = (TextView) itemView.findViewById(R.id.bottom_more);

						// For content type 9, the bottom more view is shown and shares one
						// listener with the top more button, and the top button receives it only
						// when it is non-null.
						if (item.contentMetaInfo.type == 9) {
							bottomMore.setVisibility(View.VISIBLE);
							View.OnClickListener l = item.contentMetaInfo.createMoreClickListener();
							if (l != null) {
								moreBtn.setOnClickListener(l);
							}
							bottomMore.setOnClickListener(l);
						}

						// UPLOAD units restyle the top button as a white upload prompt with a
						// background drawable and 5 extra pixels of right margin.
						if (item.homeUnitType == HomeUnitType.UPLOAD) {
							moreBtn.setText("立即上传");
							moreBtn.setTextColor(itemView.getContext().getResources().getColor(R.color.WHITE));
							moreBtn.setPadding(10, 5, 10, 5);
							moreBtn.setBackgroundResource(R.drawable.title_left_bg);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moreBtn
									.getLayoutParams();
							params.setMargins(params.leftMargin, params.topMargin, params.rightMargin + 5,
									params.bottomMargin);
							moreBtn.setLayoutParams(params);

						}

						holder = new ItemViewHolder<UnitBean>() {

							@Override
							public void updateView(Context context, int unitPosition, final UnitBean unit) {

								if (unit.contentMetaInfo == null) {
									return;
								}
								// Content types 1, 9, 201 and 7 get the same 10dp/15dp title
								// margins as the search-all holder.
								if ((unit.contentMetaInfo.type == 1) || (unit.contentMetaInfo.type == 9)
										|| (unit.contentMetaInfo.type == 201) || (unit.contentMetaInfo.type == 7)) {
									RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
											(ViewGroup.LayoutParams) title.getLayoutParams());
									l.setMargins(DeviceUtil.dip2px(context, 10), DeviceUtil.dip2px(context, 15), 0, 0);
									title.setLayoutParams(l);
								}
								if (unit.type == 27) {
									buttomLine.setVisibility(View.VISIBLE);
								}
								// These unit types drop the item view padding and the grid margins
								// to zero, and type 27 also shows the bottom line.
								if ((unit.type == 14) || (unit.type == 15) || (unit.type == -1) || (unit.type == 27)) {
									itemView.setPadding(0, 0, 0, 0);
									RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
											(ViewGroup.LayoutParams) itemGrid.getLayoutParams());
									l.setMargins(0, 0, 0, 0);
									itemGrid.setLayoutParams(l);
								}

								updateItemView(context, unit, itemGrid, title, moreBtn);
							}
						};
					}
					return holder;
				}

				// The listed unit types always hide the top more button. For other types the
				// choice is: UPLOAD opens CPCreateActivity, which needs the view's context to be
				// an Activity; otherwise the unit's own listener is used when hasMore; otherwise
				// the meta info's listener is used when hasMore and it is non-null; if none
				// applies, the button stays GONE.
				private void updateItemView(Context context, final UnitBean unit, GridLayout itemGrid, TextView title,
						View moreBtn) {
					if ((unit.type == 12) || (unit.type == 13) || (unit.type == 14) || (unit.type == 15)
							|| (unit.type == -1) || (unit.type == 8) || (unit.type == 7) || (unit.type == 27)
							|| unit.type == 9) {
						moreBtn.setVisibility(View.GONE);
						if ((unit.type == 14) || (unit.type == 15) || (unit.type == -1) || (unit.type == 27)
								|| (unit.type == 13)) {
							title.setVisibility(View.GONE);
						}
					} else {
						moreBtn.setVisibility(View.GONE);
						if (unit.homeUnitType == HomeUnitType.UPLOAD) {
							moreBtn.setVisibility(View.VISIBLE);
							moreBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									CPCreateActivity.launch((Activity) v.getContext());
								}
							});
						} else if (unit.moreClickListener != null && unit.hasMore) {
							moreBtn.setVisibility(View.VISIBLE);
							moreBtn.setOnClickListener(unit.moreClickListener);
						} else if (unit.contentMetaInfo != null && unit.hasMore) {
							View.OnClickListener l = unit.contentMetaInfo.createMoreClickListener();
							if (l != null) {
								moreBtn.setVisibility(View.VISIBLE);
								moreBtn.setOnClickListener(l);
							}
						}
					}

					// An empty contents list hides the title and the more button, overriding the
					// choices above; otherwise the type-specific grid padding applies.
					if ((unit == null) || (unit.contents == null) || unit.contents.isEmpty()) {
						moreBtn.setVisibility(View.GONE);
						title.setVisibility(View.GONE);
					} else {
						setGridLayoutPadding(unit.type, itemGrid);
					}
					// An empty title hides the title view even when the unit has items.
					if (TextUtils.isEmpty(unit.title)) {
						title.setVisibility(View.GONE);
					} else {
						title.setText(unit.title);
					}
					addContentItems(context, unit, itemGrid, true);
				}

				// Shared by the home and search-all paths. When isHome is true, the home click
				// listener is attached only if it is non-null; when false, the item click listener
				// is attached even if it is null.
				private void addContentItems(Context context, final UnitBean unit, GridLayout itemGrid, boolean isHome) {
					LayoutInflater inflater = LayoutInflater.from(context);
					int cols = unit.contentMetaInfo.columns;
					float cellAspectRatio = unit.contentMetaInfo.aspectRatio;

					itemGrid.reset(cols);
					itemGrid.setCellAspectRatio(cellAspectRatio);
					itemGrid.setCellCount(unit.contents.size());

					final int size = unit.contents.size();
					int j = 0;
					// For content types 1, 9 and 201, the meta info padding is treated as dp,
					// converted with dip2px, and applied to the grid's left and right sides only.
					if (unit.contentMetaInfo.type == 1 || unit.contentMetaInfo.type == 9
							|| unit.contentMetaInfo.type == 201) {
						int padding = unit.contentMetaInfo.padding;
						padding = DeviceUtil.dip2px(context, padding);
						itemGrid.setPadding(padding, 0, padding, 0);
					}
					for (; j < size; ++j) {
						final ItemBean item = unit.contents.get(j);
						View itemView = item.metaInfo().createHomeItemView(inflater, j, item);
						// Item views get the same converted padding on all four sides when the
						// unit type is 1 or 9, or the content type is 201.
						if (unit.type == 1 || unit.type == 9 || unit.contentMetaInfo.type == 201) {

							int padding = unit.contentMetaInfo.padding;
							padding = DeviceUtil.dip2px(context, padding);
							itemView.setPadding(padding, padding, padding, padding);
						}

						// The unchecked cast lets a holder typed for the item's own bean class
						// accept the item as an ItemBean.
						ItemViewHolder<ItemBean> itemHolder = (ItemViewHolder<ItemBean>) item.metaInfo()
								.createHomeItemViewHolder(itemView, j, item);
						itemHolder.updateView(context, j, item);
						itemView.setTag(j);
						View.OnClickListener click = null;
						if (isHome) {
							click = item.metaInfo().createHomeItemClickListener(unit.contents);
							if (click != null) {
								itemView.setOnClickListener(click);
							}
						} else {
							click = item.metaInfo().createItemClickListener(unit.contents);
							itemView.setOnClickListener(click);
						}
						View moreView = null;
						// the last uploaded item gets a "more" overlay
						if (unit.homeUnitType == HomeUnitType.UPLOAD && j == size - 1) {
							moreView = new FrameLayout(context);

							TextView text = new TextView(context);
							text.setTextSize(20);
							text.setText("更多");
							text.setGravity(android.view.Gravity.CENTER);
							text.setBackgroundColor(0xa0000000);
							text.setTextColor(Color.WHITE);
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
							text.setLayoutParams(layoutParams);
							((FrameLayout) moreView).addView(itemView);
							((FrameLayout) moreView).addView(text);
							text.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									CpActivity.launch(v.getContext());
								}
							});
						}
						// Unit type 8 items are first placed with the extra false flag, then
						// placed again at the same index by the call below.
						if (unit.type == 8) {
							itemGrid.setCellAt(itemView, j, false);
						}
						// For the last UPLOAD item, the FrameLayout wrapper takes the cell, so the
						// full-size translucent "更多" text lies over the item and its click opens
						// CpActivity.
						if (unit.homeUnitType == HomeUnitType.UPLOAD && j == size - 1 && moreView != null) {
							itemGrid.setCellAt(moreView, j);
						} else {
							itemGrid.setCellAt(itemView, j);
						}
					}

					// Leftover cells past the last item are hidden but keep their space.
					int cnt = itemGrid.getCellCount();
					for (; j < cnt; ++j) {
						itemGrid.getCellAt(j).setVisibility(View.INVISIBLE);
					}
				}
			};
		}
		return sMetaInfo;
	}

}
