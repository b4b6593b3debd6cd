/*
 * Opens a category screen and builds its tabs on first use: a portrait wallpaper list, a
 * horizontal list for the category's own meta info, and, for two fixed category ids, a set of
 * preset album lists. launchActivity passes the category and meta info as serializable extras.
 * getFactories fills the factory list and the tab-name list together, so each tab name sits at the
 * same index as its factory.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.portrait.PortraitCategoryBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpCateAlbumURLBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.task.wallpaper.WpCategoryAlbumTask;
import com.ixdetro.picasso.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeCategoryActivity<T extends ItemBean> extends CategoryActivity {

	private static final String TAG = HomeCategoryActivity.class.getSimpleName();

	private static final String CATEGORY_ARGUMENT = "Category";

	public static <T extends ItemBean> void launchActivity(Context context,
			CategoryBean category, ItemMetaInfo<T> metaInfo) {
		Bundle args = new Bundle();
		args.putSerializable(CATEGORY_ARGUMENT, category);
		args.putSerializable("MetaInfo", metaInfo);

		Intent intent = new Intent(context,
				HomeCategoryActivity.class);
		intent.putExtras(args);
		context.startActivity(intent);
	}

	@Override
	protected List<PageWithTabFactory> getFactories() {
		// Built only on the first call; later calls return the cached list.
		if (mFactories == null) {
			String requestURL = UrlUtil.getCateDetailUrl(mMetaInfo.module,
					((CategoryBean) mCategory).id);
			UrlUtil.getCateAlbumlUrl(mMetaInfo.module,
					((CategoryBean) mCategory).id);
			// Filtering is enabled only for meta info of type 3.
			boolean hasFilter = mMetaInfo.type == 3 ? true: false;
			
			// A portrait copy of the category keeps its id and other fields but uses the portrait
			// wallpaper meta info, so its detail URL points at the portrait module.
			PortraitCategoryBean portraitCategoryBean = new PortraitCategoryBean();
			portraitCategoryBean.id = ((CategoryBean) mCategory).id;
			portraitCategoryBean.name = mCategory.name;
			portraitCategoryBean.desc = mCategory.desc;
			portraitCategoryBean.thumbURL = mCategory.thumbURL;
			portraitCategoryBean.tags = mCategory.tags;
			portraitCategoryBean.isSeleted = mCategory.isSeleted;
			portraitCategoryBean.contentMetaInfo = PortraitWpBean.getMetaInfo();
			String requestPortraitURL = UrlUtil.getCateDetailUrl(portraitCategoryBean.contentMetaInfo.module,
					((CategoryBean) mCategory).id);
			
			// Empties the category's tag list. The portrait copy holds the same list object, so it
			// is emptied too, and every factory below receives that list while it is empty.
			mCategory.tags.removeAll(mCategory.tags);

			mFactories = new ArrayList<PageWithTabFactory>();		
		
			mFactories.add(ContentPage.getFactoryForNewListPortrait(
					portraitCategoryBean.contentMetaInfo, requestPortraitURL, false, hasFilter, mCategory.tags));
			mTabNames.add("new_portrait");
			
			mFactories.add(ContentPage.getFactoryForNewListHorizontal(mMetaInfo,
					requestURL, false, hasFilter, mCategory.tags));
			mTabNames.add("new");

			ArrayList<WpCateAlbumURLBean> cateAlbumURLBeans = null;
			
			// Only these two category ids get preset album lists; any other id ends up with just
			// the two new-list tabs.
			if ("4e4d610cdf714d2966000000".equalsIgnoreCase(((CategoryBean) mCategory).id)) {
				cateAlbumURLBeans = WpCategoryAlbumTask.girls;
			} else if ("4e4d610cdf714d2966000003".equalsIgnoreCase(((CategoryBean) mCategory).id)) {
				cateAlbumURLBeans = WpCategoryAlbumTask.animations;
			}
			
			if (cateAlbumURLBeans != null && cateAlbumURLBeans.size() > 0) {
				for (WpCateAlbumURLBean bean: cateAlbumURLBeans) {
					mFactories.add(ContentPage.getFactoryForList(mMetaInfo,
							bean.url, false, hasFilter, mCategory.tags, bean.name));
					// Each tab name joins the category id with the album bean's id, giving
					// home_category_<categoryId>_<beanId>.
					mTabNames.add("home_category_"+((CategoryBean)mCategory).id+"_"+bean.id);
				}
			}

			initDiyTab();

		}
		return mFactories;
	}


}
