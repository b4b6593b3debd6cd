/*
 * Prepares mixed ItemBean lists for grids. It strips or counts ads and items of other types, and
 * pads each foreign item with PlaceHolderBean entries so it fills a whole row. It also inserts
 * native ad beans, either every ten items or at rows chosen by AdUtil. Entries with resType 1128
 * or the isAdBean flag are ads; resType 0 is removed and counted alongside them. The offset
 * counters return how many such entries precede a position, so callers can map list positions to
 * content positions. Mutating methods change the passed list in place.
 */
package com.ixdetro.picasso.util;

import android.content.Context;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.PlaceHolderBean;
import com.ixdetro.picasso.model.bean.ad.AdGdtBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatasUtil {

	private static final String tag = DatasUtil.class.getSimpleName();

	/**
	 * Removes through the iterator, which avoids the ConcurrentModificationException that
	 * list.remove would cause inside a for-each loop.
	 */
	public static void cleanDatas(List<ItemBean> beans) {
		Iterator<ItemBean> iterator = beans.iterator();
		while (iterator.hasNext()) {
			ItemBean bean = iterator.next();
			if (bean.resType == 0 || bean.resType == 1128  || bean.isAdBean) {
				iterator.remove();
			}
		}
	}
	
	public static void cleanOtherDatas(List<ItemBean> beans, ItemMetaInfo metaInfo) {
		Iterator<ItemBean> iterator = beans.iterator();
		while (iterator.hasNext()) {
			ItemBean bean = iterator.next();
			if ((bean.resType != metaInfo.type) || bean.isAdBean) {
				iterator.remove();
			}
		}
	}

	/**
	 * Adds the counts of resType 0 and resType 1128 entries before position. Flagged ads of other
	 * types are not counted here, unlike in countOffsetRe.
	 */
	public static int countUnknowAdOffset(List<ItemBean> beans, int position) {
		int offsetCountUnKnow = countOffset(beans, 0, position);
		int offsetCountAd = countOffset(beans, 1128, position);
		return offsetCountUnKnow + offsetCountAd;
	}
	
	public static int countOffset(List<ItemBean> beans, ItemMetaInfo metaInfo, int position) {
		return countOffset(beans, metaInfo.type, position);
	}
	
	public static int countOffsetOther(List<ItemBean> beans, ItemMetaInfo metaInfo, int position) {
		int offset = 0;
		// The loop is bounded by both position and size, so a position past the end counts the
		// whole list.
		for (int i = 0; i < position && i < beans.size(); i++) {
			ItemBean bean = beans.get(i);
			if ((bean.resType != metaInfo.type) || bean.isAdBean) {
				offset ++;
			}
		}
		
		return offset;
	}
	
	public static int countOffset(List<ItemBean> beans, int type, int position) {
		int offset = 0;
		for (int i = 0; i < position && i < beans.size(); i++) {
			ItemBean bean = beans.get(i);
			if (bean.resType == type) {
				offset ++;
			}
		}
		
		return offset;
	}
	

	public static int countOffsetRe(List<? extends ItemBean> beans, ItemMetaInfo metaInfo, int position) {
		return countOffsetRe(beans, metaInfo.type, position);
	}
	
	public static int countOffsetRe(List<? extends ItemBean> beans, int type, int position) {
		int offset = 0;
		for (int i = 0; i < position && i < beans.size(); i++) {
			ItemBean bean = beans.get(i);
			// An entry counts if it is of another type or is a flagged ad. Example: with type A,
			// the list [A, ad, A, B] and position 3, the result is 1.
			if ((bean.resType != type) || bean.isAdBean) {
				offset ++;
			} 
		}
		
		LogUtil.i(tag, "beans size  = " + beans.size() + " , position = " + position);
		LogUtil.i(tag, "countOffsetRe result offset = " + offset);
		return offset;
	}
	

	public static void metaDatas(ItemMetaInfo metaInfo, List<ItemBean> beans) {
		int offset2 = 0;
		
		int offset = 0;
		List<Integer> indexs = new ArrayList<Integer>();
		// Indices are collected before inserting, so the loop below never treats its own
		// placeholders as foreign items.
		for (int i = 0; i < beans.size(); i++) {
			ItemBean bean = beans.get(i);
			if (bean.resType != metaInfo.type) {
				LogUtil.i(tag, " ad index = " + i);
				indexs.add(i);
			}
		}
		
		// 每个非本类型项后补齐占位项, 使其独占一行
		for (int i = 0; i < indexs.size(); i++) {
			offset2 = 0;
			// Adds columns-1 placeholders after each foreign item. offset shifts each later index
			// by the placeholders already inserted. Example: with 3 columns and foreign items at 2
			// and 5, placeholders go to 3 and 4, then to 8 and 9.
			for (int j = 1; j < metaInfo.columns; j++) {
				LogUtil.i(tag, " add index = " + (indexs.get(i)+offset + j));
				beans.add(indexs.get(i)+offset + j, createPlaceHolderBean());
				offset2++;
			}
			offset += offset2;
		}
	}
	
	private static void insertAdGdtBeans(Context context, ItemMetaInfo itemMetaInfo, List<ItemBean> beans, ArrayList<Integer> insertRows, AdManager.AdType adType) {
		if (beans == null || beans.isEmpty()) return;
		
		
		String open_vertical_ad = UmengOnlineUtil.getConfigParam(context, "open_vertical_ad2");
		LogUtil.i(tag, "itemMetaInfo.module = " + itemMetaInfo.module + " open_vertical_ad = " + open_vertical_ad);
		// Vertical mode applies when a vertical native ad is available, the online flag
		// open_vertical_ad2 is "true" and the module is vertical, videowp or live. In that mode
		// insertRows is ignored and an ad is placed every 10 items.
		if (AdManager.nativeAdVerticalHasAd() &&  "true".equalsIgnoreCase(open_vertical_ad) 
				&& ("vertical".equalsIgnoreCase(itemMetaInfo.module) 
				|| "videowp".equalsIgnoreCase(itemMetaInfo.module) || "live".equalsIgnoreCase(itemMetaInfo.module)))  {
			
			int split = 10;
			int needAdCount = beans.size() / split;

			for (int i = 1; i <= needAdCount; i++) {
				// The index counts the ads already inserted: i=1 gives 10, i=2 gives 21 and i=3
				// gives 32. needAdCount uses the size before any insertion, so 25 items get 2 ads.
				int insertIndex = (i) * split + (i -1);
				if (insertIndex <= beans.size()) {
					LogUtil.i(tag, "insertIndex === " + insertIndex);
					// Each ad is a clone of the first bean with isAdBean set, so it keeps that
					// bean's resType.
					beans.add(insertIndex, createAdBeanVertical(adType, beans.get(0)));
				}
			}
			
			return;
		}
		
		if (insertRows == null || insertRows.isEmpty()) return;
		int offset = 0;
		
		// 真实广告插入
		for (Integer row : insertRows) {
			// Converts a row to a list index, with offset adding one for each ad already inserted.
			// Example: with 2 columns and rows [3, 6], the indices are 6 and then 13. An index
			// past the end is skipped; an index equal to size appends.
			int index = row * itemMetaInfo.columns + offset;
			LogUtil.i(tag, "insertAdGdtBeans index = " + index);
			if (index <= beans.size()) {	
				beans.add(index, createAdGdtBean(adType));
				offset++;
			} 
		}
	
	}
	
	/**
	 * 原生广告数量
	 */
	public static int gdtAdCount(List<ItemBean> beans) {
		if (beans == null || beans.isEmpty()) return 0;
		int adCount = 0;
		for (ItemBean bean : beans) {
			if (bean.resType == 1128  || bean.isAdBean) {
				adCount++;
			}
		}
		
		
		return adCount;
	}
	
	/**
	 * 插入原生广告
	 * @param context
	 * @param metaInfo
	 * @param beans		源数据
	 * @param order		排序
	 * @param startRow	起始行
	 * @param adType
	 */
	public static void insertAdGdtBeans(Context context, ItemMetaInfo metaInfo, List<ItemBean> beans, String order, int startRow, AdManager.AdType adType) {
		if (metaInfo == null || beans == null || beans.isEmpty()) return;
	
		// Ads go only into lists of a single type whose size is a whole number of rows; any other
		// list is left unchanged.
		for (ItemBean bean : beans) {
			if (bean.resType != metaInfo.type) {
				LogUtil.i(tag, "list contain multi type res");
				return;
			}
		}
		
		if (beans.size() % metaInfo.columns != 0) {
			LogUtil.i(tag, "list size not times with columns");
			return;
		}
		
		// The ad-layout key is order_columns, for example "new_3". Types 9 and 7 use the module
		// name instead.
		String key = order + "_" + metaInfo.columns;

		if (metaInfo.type == 9 || metaInfo.type == 7) {
			key = metaInfo.module;
		}
		
		LogUtil.i(tag, "key = " + key);
		// Example: startRow 4 with 12 items in 3 columns gives endRow 8.
		int endRow = startRow + beans.size()/metaInfo.columns;
		ArrayList<Integer> insertRows = AdUtil.getGdtSplitRows(context, key, startRow, endRow); 
		LogUtil.i(tag, "insertRows size = " + (insertRows == null ? "null" : insertRows.size()));
	 	insertAdGdtBeans(context, metaInfo, beans, insertRows, adType);
	} 
		
	public static int countSkip(ItemMetaInfo metaInfo, List<ItemBean> beans) {
		int skip = 0;
		for (ItemBean bean : beans) {
			if ((bean.resType == metaInfo.type) && !bean.isAdBean) {
				
			} else {
				// Counts everything that is not plain content of the meta type, by the same rule
				// as countOffsetRe but over the whole list.
				skip ++;
			}
		}
		LogUtil.i(tag, "skip = " + skip);
		
		return skip;
	}
	
	private static ItemBean createPlaceHolderBean() {
		return new PlaceHolderBean();
	}
	
	private static ItemBean createAdGdtBean(AdManager.AdType adType) {
		AdGdtBean bean = new AdGdtBean();
		// resType is taken from AdGdtBean's own meta info rather than from a fixed number.
		bean.resType = AdGdtBean.getMetaInfo().type;
		bean.adType = adType;
		return bean;
	}
	
	private static ItemBean createAdBeanVertical(AdManager.AdType adType, ItemBean bean) {
		ItemBean adBean = bean.cloneObj();
		adBean.isAdBean = true;
		LogUtil.i(tag, "createAdBeanVertical");
		return adBean;
	}
	
	private static ItemBean createWpBean() {
		WpBean bean = new WpBean();
		bean.resType = 0;
		return bean;
	}

}
