package com.ixdetro.picasso.util.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class WpOnekeyURLUtil {

	private static final String tag = WpOnekeyURLUtil.class.getSimpleName();
	
	/**
     * for update ImageList only request once
     */
    private static boolean mUpdateImageListEndForOneKey = true;
    /**
     * Filled by updateCacheIDList and drained by getNextWallpaperURL, which removes each URL it
     * returns, so a URL repeats only after a refill.
     */
    private static List<String> cacheWallpaperURLs = new LinkedList<String>();
    /**
     * number of wallpapers requested per page
     */
    private static final int CACHE_ID_COUNTS = 10;
    
    /**
     * number of pages the random skip is chosen from
     */
    private static final int CACHE_RANDOM_MAX = 50;
    
    private static final String IMAGE_LIST_SORT = "date";

	/**
	 * Throws IOException when a refill is needed and there is no network connection.
	 */
	public static String getNextWallpaperURL(Context context, int screenW, int screenH, String category ) throws IOException {
		
		boolean bCageChanged = PrefUtil.getBoolean(context, "CATEGORY_CHANGED", false);
		int cacheSize = cacheWallpaperURLs.size();
		if((cacheSize == 0) || bCageChanged) {
			// first init or category changed
			updateCacheIDList(context, category, screenW, screenH);
			// The flag is cleared after the refill attempt even when that attempt added nothing.
			PrefUtil.putBoolean(context, "CATEGORY_CHANGED", false);
			
		}
		// Picks an index in 0 to size-1, then removes that entry so the next call draws from the
		// rest.
		int ranPos = random(cacheWallpaperURLs.size());
		String ret = cacheWallpaperURLs.get(ranPos);
		cacheWallpaperURLs.remove(ranPos);
		
		return ret;
	}

	/**
	 * Makes a new Random on each call and returns a value in 0 to i-1; i must be positive.
	 */
	private static int random(int i) {
		Random rand = new Random();
		return rand.nextInt(i);
	}
	
	/**
     * update local wallpaper url list
     * 
     * @throws IOException when there is no network connection
     */
    private static void updateCacheIDList(Context context, String category, int screenW, int screenH) throws IOException {

        // request network
        if (!NetUtil.hasConnection(context)) {
            throw new IOException("network is available");
        }

        // only request once
        if (!mUpdateImageListEndForOneKey) {
            LogUtil.i(tag, "update image list ing");
            return;
        }
        mUpdateImageListEndForOneKey = false;
        String[] images = getImagesURLFromURL(context, category, CACHE_ID_COUNTS, screenW, screenH);
        mUpdateImageListEndForOneKey = true;
        // The cache is replaced only when the fetch returned an array; a null result keeps the old
        // entries.
        if (images != null) {
            // read imageList
            int totalSize = images.length;

            cacheWallpaperURLs.clear();
            for (int i = 0; i < totalSize; ++i) {
                cacheWallpaperURLs.add(images[i]);
            }
        }
    }

    /**
     * get image urls from a random page of the category list
     * 
     * @param totalCount
     * @return
     */
    private static String[] getImagesURLFromURL(Context context, String category, int totalCount, int screenW, int screenH) {
        // Picks one of 50 pages of 10, so page 7 gives skip=70 and limit=10 in the query.
        int poolRandom = random(CACHE_RANDOM_MAX);

        String imageListURL = Const.URL.Wp.IMG_LIST_CATE_BATCH;
        imageListURL += "?cids=" + category + "&skip=" + poolRandom * CACHE_ID_COUNTS
                + "&limit=" + CACHE_ID_COUNTS + "&order=date"
                + "&width=" + screenW + "&height=" + screenH;

        LogUtil.i(tag, "getImagesURLFromURL", "url = " + imageListURL);

        String jsonString = NetUtil.requestData(context, imageListURL);
        if (jsonString == null) {
            LogUtil.w(tag, "run", "http return null");
            return null;
        }

        String[] imageList = new String[totalCount];
        try {
            List<WpBean> wpBeans;
            wpBeans = WpBean.getMetaInfo().getItemListFromJson(jsonString);

            LogUtil.w(tag, "getImagesURLFromURL", "wpBeans size = " + wpBeans.size());
			int imageListTotal = 0;
			for (int i = 0; i < wpBeans.size(); i++) {
				if (!wpBeans.get(i).isCopyright) {
					imageList[imageListTotal] = wpBeans.get(i).getWpUrl(context, screenW, screenH);
					LogUtil.i(tag, "imageList i = " + imageList[imageListTotal]);
					imageListTotal++;
				}
            }
            
			//trim to the wallpapers that passed the copyright filter
			String[] tempImageList = new String[imageListTotal];
			for (int i = 0; i < imageListTotal; i++) {
				tempImageList[i] = imageList[i];
			}

			imageList = tempImageList;
            LogUtil.w(tag, "getImagesURLFromURL", "imageList size = " + imageList.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return imageList;
    }
    

    /**
     * fetch wallpapers of the selected categories in the given order
     */
    public static List<WpBean> getImagesIdsFromURL(Context context, List<Boolean> selected, String[] categoryIds,
            int totalCount, int skip,String order) {
        // Flags in selected match categoryIds by index, and the chosen ids are joined with commas:
        // ids a, b, c with flags true, false, true give "a,c". With none selected categoryStr
        // stays null and the query carries the text null.
        List<WpBean> wpBeanList = null;
        String categoryStr = null;
        for (int i = 0; i < categoryIds.length; ++i) {
            if (selected.get(i)) {
                if (categoryStr == null) {
                    categoryStr = categoryIds[i];
                } else {
                    categoryStr += ("," + categoryIds[i]);
                }
            }
        }

        String url = Const.URL.Wp.IMG_LIST_CATE_BATCH;
        // Unlike the random fetch, this query sends no width or height.
        url += "?cids=" + categoryStr + "&skip=" + skip + "&limit=" + totalCount + "&order=" + order;

        LogUtil.i(tag, "getImagesIdsFromURL", "url = " + url);

        String jsonString = NetUtil.requestData(context, url);

        LogUtil.i(tag, "getImagesIdsFromURL", Const.URL.Wp.IMG_LIST_CATE_BATCH
                + "?cids=" + categoryStr + "&skip=" + skip + "&limit=" + totalCount + "&order=" + order);
        if (jsonString == null) {
            LogUtil.w(tag, "run", "http return null");
            return null;
        }

        // Returns null when the request returns nothing or the JSON cannot be parsed.
        try {
            wpBeanList = WpBean.getMetaInfo().getItemListFromJson(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return wpBeanList;
    }
}
