/*
 * Defines the "prefecture" section as a metadata object built once, with its tab string, color and
 * selector resources. Its tab pages are an album page for wallpapers followed by an inner web page
 * at the subject URL. getPageFactoriesIndexNames returns "album" then "subject" in the same order,
 * so index i names page factory i. readJson is empty, so instances take nothing from JSON.
 */
package com.ixdetro.picasso.model.bean.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.AlbumPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WpPrefectureBean extends ItemBean {

    private static final long serialVersionUID = 4827443240329217383L;

    @Override
    public void readJson(JSONObject jsonObject) throws JSONException {

    }


    @Override
    public ItemMetaInfo<WpPrefectureBean> metaInfo() {
        // Delegates to the static metadata, so every instance returns the same shared object.
        return getMetaInfo();
    }

    private static ItemMetaInfo<WpPrefectureBean> sMetaInfo;

    public static ItemMetaInfo<WpPrefectureBean> getMetaInfo() {
        if (sMetaInfo == null) {

            sMetaInfo = new ItemMetaInfo<WpPrefectureBean>(WpPrefectureBean.class,  29,
                    "prefecture", "prefecture", R.string.prefecture, 0
                    , 0, R.color.main_wallpaper,
                    R.drawable.selector_tab_wp, 0, 0,
                    R.color.selector_tab_name_text, 0, 0, 0,
                    -1, 1, 1.0f,0) {
                private static final long serialVersionUID = 6350501741986358932L;

                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    // The factories are built on the first call and kept in a static list, so
                    // later calls return that same list; the context argument is not used.
                    if (sPageFactories == null) {
                        sPageFactories = new ArrayList<PageWithTabFactory>();
                        sPageFactories.add(AlbumPage.getFactory(WpBean.getMetaInfo()));
                        sPageFactories.add(InnerWebPage.getFactory(this,
                                UrlUtil.getWebSubjectUrl(), R.string.subject));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    // A new list on each call, whose order must match getPageFactories: album at
                    // index 0 and subject at index 1.
                    List<String> strings = new ArrayList<String>();
                    strings.add("album");
                    strings.add("subject");
                    return strings;
                }
            };
        }
        return sMetaInfo;
    }
    /**
     * Static cache filled by the metadata's getPageFactories and shared across all callers.
     */
    private static List<PageWithTabFactory> sPageFactories;
}
