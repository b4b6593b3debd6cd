/*
 * Models one wallpaper item and supplies the wallpaper module's list, detail, tab and local-file
 * behaviour. readJson fills the fields from server JSON, and getWpUrl, getThumbURL and getImageURL
 * turn the base URLs plus the rule templates into sized image URLs. writeToParcel and the private
 * Parcel constructor must keep the same field order. getMetaInfo lazily builds one static
 * ItemMetaInfo that creates view holders, routes clicks to detail screens, builds tab page
 * factories, and scans and deletes local wallpaper files through background load and delete tasks.
 * The static sPageFactories list is shared: getPageFactories caches it and initPageFactory drops
 * it.
 */
package com.ixdetro.picasso.model.bean.wallpaper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.database.WpDbAdapter;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.model.manager.WpImageSizeManager;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.TimeUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.WpPrefUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.AlbumPage;
import com.ixdetro.picasso.view.common.CategoryPage;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.wallpaper.WPRecommendPage;
import com.ixdetro.picasso.view.wallpaper.WpDetailBottomBar;
import com.ixdetro.picasso.view.wallpaper.WpDetailHeader;
import com.ixdetro.picasso.view.wallpaper.WpDetailLocalActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.ViewUtil;
import com.ij.tuwwu.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local beans built from files reuse filePath for thumbURL, imageURL and wp, and leave rule empty,
 * so the URL getters return the path unchanged.
 */
public class WpBean extends EntityItemBean implements Parcelable {
    private static final long serialVersionUID = -4469611599625533996L;

    @Override
    public ItemMetaInfo<WpBean> metaInfo() {
        // Returns the shared static meta info, so every WpBean reports the same module
        // configuration.
        return getMetaInfo();
    }

    /**
     * Base thumbnail URL; getThumbURL appends the rule suffix when rule is set.
     */
    public String thumbURL;
    /**
     * Base detail image URL; getImageURL appends the rule suffix when rule is set.
     */
    public String imageURL;
    /**
     * Base wallpaper URL; getWpUrl appends a rule_new, rule or reso suffix to it.
     */
    public String wp;
    public String desc;
    public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<LinkBean> links = new ArrayList<LinkBean>();
    public int rank;
    public int views;
    public int favs;
    /**
     * Passed to TimeUtil.timeBeforeNow as a string when the list item shows its time.
     */
    public long atime;
    /**
     * Suffix template in which "$<Height>" is replaced by a pixel height; also used for thumbnails
     * and detail images.
     */
    public String rule;
    /**
     * Suffix template in which both "$<Height>" and "$<Width>" are replaced; getWpUrl uses it
     * before rule.
     */
    public String rule_new;
    /**
     * Not set by readJson; it only comes through the Parcel.
     */
    public int orientation;
    public boolean isFav;
    public boolean isCopyright;
    public boolean isAdult;
    /**
     * Holds only the last element of the JSON "cid" array, or "" when that array is absent or
     * empty.
     */
    public String cid;
    /**
     * Set by createDetailHeader from the detail page arguments.
     */
    public OnlineTaobaoAdBean adBean;
    public UserBean user;

    /**
     * Only used for ad items: isAdClick hands the click to it. It is not written to the Parcel, so
     * it is null after unparceling.
     */
    public AdParseBean homeAdBean;

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // optString gives "" and optInt or optLong give 0 for missing keys, so absent fields
        // become empty values rather than null.
        id = json.optString("id");
        thumbURL = json.optString("thumb");
        wp = json.optString("wp");
        imageURL = json.optString("img");
        rank = json.optInt("rank");
        views = json.optInt("views");
        favs = json.optInt("favs");
        desc = json.optString("desc");
        isCopyright = json.optBoolean("cr");
        isAdult = json.optBoolean("xr");
        atime = json.optLong("atime");
        rule = json.optString("rule");
        rule_new = json.optString("rule_new");
        JSONObject jsonObject = json.optJSONObject("user");
        if (null != jsonObject) {
            user = new UserBean();
            user.readJson(jsonObject);
        }
        // Each loop pass overwrites cid, so ["3","7"] leaves "7"; the reset to "" keeps an old
        // value from surviving when the array is missing.
        cid = "";
        JSONArray jsonArray = json.optJSONArray("cid");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                cid = jsonArray.get(i).toString();
            }
        }
        LogUtil.i(this, "cid = " + cid);

        // Tags and links are appended to the existing lists, so they accumulate if readJson runs
        // twice on the same bean.
        JSONArray tags = json.optJSONArray("tag");
        if (tags != null) {
            int len = tags.length();
            for (int i = 0; i < len; i++) {
                this.tags.add(tags.getString(i));
            }
        }
        JSONArray arrLinks = json.optJSONArray("url");
        if (arrLinks != null) {
            int len = arrLinks.length();
            for (int i = 0; i < len; i++) {
                // getJSONObject throws JSONException when an entry is not an object, and the
                // exception leaves readJson with the links parsed so far.
                JSONObject objLink = arrLinks.getJSONObject(i);
                this.links.add(LinkBean.fromJson(LinkBean.class, objLink));
            }
        }
    }

    /**
     * Builds the full wallpaper URL for a target size, trying rule_new, then rule, then a reso
     * query parameter. It returns null when wp, rule and rule_new are all empty.
     */
    public String getWpUrl(Context context, int wpW, int wpH) {
        LogUtil.i("WpBean",
                "rule = " + rule_new + " wpW = " + wpW + " wpH = " + wpH);
        if (!TextUtils.isEmpty(rule_new)) {
            // Only in the rule_new branch: a requested height equal to the display height is
            // raised to getRealDisplayH when that is larger. For example, 1920 requested with 2040
            // reported gives 2040.
            if (wpH == DeviceUtil.getDisplayH(context)) {
                int temp = DeviceUtil.getRealDisplayH(context);
                if (temp > wpH) {
                    wpH = temp;
                }
            }
            // With wp "W", rule_new "_$<Width>x$<Height>" and a 1080x1920 target, the result is
            // "W_1080x1920".
            String suffix = rule_new.replace("$<Height>", "" + wpH);
            suffix = suffix.replace("$<Width>", "" + wpW);
            return wp + suffix;
        } else if (!TextUtils.isEmpty(rule)) {
            // The older rule only knows "$<Height>", so wpW is ignored on this path.
            String suffix = rule.replace("$<Height>", "" + wpH);
            return wp + suffix;
        } else if (!TextUtils.isEmpty(wp)) {
            // Picks "&" when wp already has a query string, so "W?a=1" becomes
            // "W?a=1&reso=1080x1920", while "W" becomes "W?reso=1080x1920".
            if (wp.contains("?")) {
                return String.format("%s&reso=%sx%s", wp, wpW, wpH);
            } else {
                return String.format("%s?reso=%sx%s", wp, wpW, wpH);
            }
        } else
            return null;
    }

    /**
     * Uses rule, not rule_new, with the thumbnail height from WpImageSizeManager.
     * TextUtils.isEmpty also treats null as empty.
     */
    public String getThumbURL() {
        if (TextUtils.isEmpty(rule)) {
            return thumbURL;
        } else {
            int height = WpImageSizeManager.getWpThumbHeight();
            String suffix = rule.replace("$<Height>", "" + height);
            return thumbURL + suffix;
        }
    }

    /**
     * Same scheme as getThumbURL, but with the detail height.
     */
    public String getImageURL() {
        if (TextUtils.isEmpty(rule)) {
            return imageURL;
        } else {
            int height = WpImageSizeManager.getWpDetailHeight();
            String suffix = rule.replace("$<Height>", "" + height);
            return imageURL + suffix;
        }
    }

    /**
     * Turns file names under parentPath into beans whose filePath, imageURL and thumbURL all hold
     * the joined path. A null strings array throws NullPointerException in the loop.
     */
    public static ArrayList<WpBean> createItems(String parentPath,
                                                String[] strings) {
        ArrayList<WpBean> imageBeans = new ArrayList<WpBean>();
        for (String s : strings) {
            WpBean imageBean = new WpBean();
            imageBean.filePath = parentPath + File.separator + s;
            imageBean.imageURL = imageBean.filePath;
            imageBean.thumbURL = imageBean.filePath;
            imageBeans.add(imageBean);
        }
        return imageBeans;
    }

    /**
     * Lists the files of one directory that pass the filter. The list returned by doInBackground
     * becomes the task's result for the listener.
     */
    public static void createItems(Context context, final ImageDirBean imageDirBean, final FilenameFilter filenameFilter,
                                   LocalPage.LoadItemListener<WpBean> listener) {
        new LocalItemsLoadTask<WpBean>(context, listener) {
            @Override
            protected ArrayList<WpBean> doInBackground(Void... params) {
                File file = new File(imageDirBean.dirPath);
                return createItems(file.getPath(), file.list(filenameFilter));
            }
        }.execute();
    }

    /**
     * Concatenates the matching files of every directory in list order, without sorting.
     */
    public static void createItems(Context context, final List<ImageDirBean> imageDirBeans, final FilenameFilter filenameFilter,
                                   LocalPage.LoadItemListener<WpBean> listener) {
        new LocalItemsLoadTask<WpBean>(context, listener) {
            @Override
            protected ArrayList<WpBean> doInBackground(Void... params) {
                ArrayList<WpBean> imageBeans = new ArrayList<WpBean>();
                for (ImageDirBean imageDirBean : imageDirBeans) {
                    File file = new File(imageDirBean.dirPath);
                    imageBeans.addAll(createItems(file.getPath(), file.list(filenameFilter)));
                }
                return imageBeans;
            }

        }.execute();
    }

    /**
     * Sorts in place, newest lastModified first. A missing file reports 0 and so ends up last.
     */
    public static void sortItems(ArrayList<WpBean> items) {
        Collections.sort(items, new Comparator<WpBean>() {
            @Override
            public int compare(WpBean dir1, WpBean dir2) {
                File lhs = new File(dir1.filePath);
                File rhs = new File(dir2.filePath);
                return lhs.lastModified() > rhs.lastModified() ? -1 : (lhs.lastModified() < rhs.lastModified() ? 1 : 0);
            }
        });
    }

    // 新建静态变量
    private static ItemMetaInfo<WpBean> sMetaInfo;

    /**
     * Builds the meta info on the first call and reuses it on every later call.
     */
    public static ItemMetaInfo<WpBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<WpBean>(WpBean.class, 1,
                    "wallpaper", "wallpaper", R.string.wallpaper,
                    R.layout.wp_item, R.layout.wp_local_item,
                    R.color.main_wallpaper, R.drawable.selector_tab_wp,
                    R.drawable.wp_album, R.drawable.selector_nav_wp,
                    R.color.selector_tab_name_text,
                    R.drawable.selector_btn_bg_wp, 1, 2, 1, 3, 1.0F, 1) {
                private static final long serialVersionUID = 4834816011732753248L;

                @Override
                public View createHomeItemView(LayoutInflater inflater,
                                               int modulePosition, WpBean item) {
                    // Inflated without a parent, so the layout root's own layout params are not
                    // applied here.
                    return inflater.inflate(R.layout.wp_home_item, null);
                }

                @Override
                public ItemViewHolder<WpBean> createItemViewHolder(View view,
                                                                   int modulePosition, WpBean item) {
                    // Views are looked up once per holder and captured by updateView, so rebinding
                    // does not search the view tree again.
                    final ImageView image = (ImageView) view
                            .findViewById(R.id.thumb);
                    final TextView imageAtimeTv = (TextView) view
                            .findViewById(R.id.wp_a_time_tv);
                    final TextView imageRankTv = (TextView) view
                            .findViewById(R.id.wp_rank_tv);
                    // The preference is read once, when the holder is created, so a later change
                    // only affects holders made afterwards.
                    final boolean showWpInfo = WpPrefUtil.showTimeRank(view.getContext(), false);
                    return new ItemViewHolder<WpBean>() {

                        @Override
                        public void updateView(Context context, int position,
                                               WpBean bean) {
                            GlideUtil.loadImage(context, bean.getThumbURL(), image);
                            // The time and rank views are shown only when the preference is on and
                            // both views exist in the layout. Otherwise their visibility stays as
                            // the layout sets it.
                            if (showWpInfo
                                    && imageAtimeTv != null
                                    && imageRankTv != null) {
                                imageAtimeTv.setVisibility(View.VISIBLE);
                                imageRankTv.setVisibility(View.VISIBLE);
                                imageAtimeTv.setText(TimeUtil
                                        .timeBeforeNow(bean.atime + ""));
                                imageRankTv.setText(bean.rank + "");
                            }
                        }
                    };
                }

                @Override
                public ItemViewHolder<WpBean> createHomeItemViewHolder(final View view,
                                                                       int position, final WpBean item) {
                    final ImageView image = (ImageView) view
                            .findViewById(R.id.thumb);
                    // The ad tag views may be absent from the layout; any failure while binding
                    // them is caught in updateView below.
                    final View adTagView = view.findViewById(R.id.ad_tag_view);
                    final TextView adTagTv = (TextView) view.findViewById(R.id.ad_tag_view_tv);
                    return new ItemViewHolder<WpBean>() {

                        @Override
                        public void updateView(Context context, int position,
                                               WpBean bean) {
                            GlideUtil.loadImage(context, bean.getThumbURL(), image);
                            try {
                                // The ad decision uses the item passed when the holder was
                                // created, not the bean given to updateView.
                                if (item.isAd) {
                                    adTagView.setVisibility(View.VISIBLE);
                                    // When the online VIP switch is on, the ad tag leads to the
                                    // VIP page; otherwise it is relabelled ad_recommend and gets
                                    // no click listener here.
                                    if (UmengOnlineUtil.isOpenVip(view.getContext())) {
                                        adTagView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A tag already showing ad_recommend text (compared
                                                // case-insensitively) ignores clicks.
                                                if (adTagTv.getText().toString()
                                                        .equalsIgnoreCase(
                                                                v.getContext().getString(R.string.ad_recommend))) {
                                                    return;
                                                }
                                                // The VIP page opens only when checkIsLogin returns
                                                // true, and it receives delete_ad_need_login as its
                                                // message.
                                                if (UserUtil
                                                        .checkIsLogin(
                                                                v.getContext(),
                                                                R.string.delete_ad_need_login)) {
                                                    WebActivity
                                                            .launch(v
                                                                    .getContext(),
                                                                    UrlUtil.getOpenVipUrl(),
                                                                    true, true);
                                                }
                                            }
                                        });
                                    } else {
                                        adTagTv.setText(R.string.ad_recommend);
                                    }
                                } else {
                                    adTagView.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }

                @Override
                public ItemViewHolder<WpBean> createLocalItemViewHolder(
                        View view, int position, WpBean bean,
                        LocalItemListAdapter<WpBean> adapter) {
                    final ImageView image = (ImageView) view
                            .findViewById(R.id.thumb);
                    final ImageView coverImage = (ImageView) view
                            .findViewById(R.id.cover);
                    try {
                        // The selection overlay drawable is set once per holder; updateView only
                        // toggles its visibility.
                        coverImage.setImageDrawable(view.getResources()
                                .getDrawable(R.drawable.selected_white));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    return new ItemViewHolder<WpBean>() {

                        @Override
                        public void updateView(Context context, int position,
                                               WpBean bean) {
                            // The overlay is shown only for beans marked isSelected, which is how
                            // multi-select state appears in the local list.
                            coverImage
                                    .setVisibility(bean.isSelected ? View.VISIBLE
                                            : View.GONE);
                            GlideUtil.loadImage(context, bean.getThumbURL(), image);
                        }
                    };
                }

                // These keys name the tabs by position in getPageFactoriesIndexNames, so each
                // key's index must match its factory's index in getPageFactories.
                private static final String INDEX_CATEGORY = "category";
                private static final String INDEX_NEW = "new";
                private static final String INDEX_RECOMMEND = "recommend";
                private static final String INDEX_HOT = "hot";
                private static final String INDEX_ALBUM = "album";

                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    // Builds the static list once and returns the same list until initPageFactory
                    // clears it; context is not used.
                    if (sPageFactories == null) {
                        sPageFactories = new ArrayList<PageWithTabFactory>();

                        // NOTE: must be same with getIndexNames
                        sPageFactories.add(CategoryPage.getFactory(this));
                        // Position 1, the "new" tab, loads the module's item list URL.
                        sPageFactories
                                .add(ContentPage.getFactoryForNewList(this,
                                        UrlUtil.getItemListUrl(module), false, false, null));
                        sPageFactories
                                .add(WPRecommendPage.getFactory(
                                        this,
                                        R.color.bg_item));
                        // Position 3, the "hot" tab, uses the same list URL through the hot-list
                        // factory.
                        sPageFactories
                                .add(ContentPage.getFactoryForHotList(this,
                                        UrlUtil.getItemListUrl(module), false));
                        sPageFactories.add(AlbumPage.getFactory(this));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    // Returns a fresh list on every call, in the same order as the factories.
                    List<String> indexNames = new ArrayList<String>();
                    indexNames.add(INDEX_CATEGORY);
                    indexNames.add(INDEX_NEW);
                    indexNames.add(INDEX_RECOMMEND);
                    indexNames.add(INDEX_HOT);
                    indexNames.add(INDEX_ALBUM);
                    return indexNames;
                }

                @Override
                public PageWithTabFactory createUserTabFactory() {
                    // The user tab gets its own new-list factory configured like the "new" tab,
                    // not the cached one.
                    return ContentPage.getFactoryForNewList(this,
                            UrlUtil.getItemListUrl(module), false, false, null);
                }

                @Override
                public View createDetailBottomBar(Context context,
                                                  WpBean item, DownLoadFinishListener listener,
                                                  DetailPage<WpBean> page) {
                    // The cast requires the root of wp_detail_bottom_bar to be a
                    // WpDetailBottomBar; otherwise it throws ClassCastException.
                    WpDetailBottomBar bar = (WpDetailBottomBar) LayoutInflater
                            .from(context).inflate(R.layout.wp_detail_bottom_bar,
                                    null);
                    bar.setItem(item);
                    bar.setFinishListener(listener);
                    return bar;
                }

                @Override
                public View createDetailHeader(Context context, WpBean item,
                                               DetailPage<WpBean> page) {
                    WpDetailHeader header = (WpDetailHeader) LayoutInflater
                            .from(context).inflate(R.layout.wp_detail_header,
                                    null);
                    // The ad bean travels in the page arguments under "key_OnlineTaobaoAdBean" and
                    // is attached to the item before setItem. getArguments must be non-null, and
                    // the stored value must be an OnlineTaobaoAdBean or null.
                    item.adBean = (OnlineTaobaoAdBean) page
                            .getArguments().getSerializable(
                                    "key_OnlineTaobaoAdBean");
                    header.setItem(item);
                    return header;
                }

                @Override
                public View.OnClickListener createMoreClickListener() {
                    return new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Logs the click, then switches the home pager to page 2 only when
                            // every link of the home fragment chain exists and the adapter reports
                            // at least 2 pages.
                            AnalysisUtil.eventHasXd("home_click_more",
                                    getMetaInfo().module, "",
                                    HomeContentPage.tag);
                            if (NavFragmentManager.getHomeFragment() != null
                                    && NavFragmentManager.getHomeFragment()
                                    .getViewPager() != null
                                    && NavFragmentManager.getHomeFragment()
                                    .getAdapter() != null
                                    && NavFragmentManager.getHomeFragment()
                                    .getAdapter().getCount() >= 2) {
                                NavFragmentManager.getHomeFragment()
                                        .getViewPager()
                                        .setCurrentItem(2, true);
                            }
                        }
                    };
                }

                @Override
                public View.OnClickListener createItemClickListener(
                        final ArrayList<WpBean> items) {
                    return new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The clicked position comes from the view tag, defaulting to 0; a tag
                            // that is not an Integer throws ClassCastException.
                            Integer tag = (Integer) (v.getTag() == null ? Integer.valueOf(
                                    0) : v.getTag());

                            // Extra analytics apply only inside WPRecommendPage, where the
                            // parent's tag is combined with the position. For example, a parent
                            // tag of 3 and a tag of 5 give "3,5".
                            if (ViewUtil.viewParentInViewClass(
                                    v.getParent(),
                                    WPRecommendPage.class)) {
                                int parentTag = 0;
                                if (v.getParent() != null
                                        && v.getParent() instanceof View) {
                                    View ParentView = (View) v.getParent();
                                    parentTag = (Integer) (ParentView.getTag() == null ? Integer.valueOf(
                                            0) : ParentView.getTag());
                                }
                                LogUtil.i("WpBean", parentTag + "" + tag);
                                AnalysisUtil.eventHasXd(
                                        "wp_recommend_click",
                                        parentTag + "," + tag,
                                        getMetaInfo().module,
                                        "wprecommend",
                                        items.get(tag).id);
                            }
                            // Opens the detail screen with the full list positioned at the clicked
                            // index.
                            DetailActivity.launch(v.getContext(), null, null,
                                    items, tag);
                        }
                    };
                }

                @Override
                public View.OnClickListener createHomeItemClickListener(
                        final ArrayList<WpBean> items) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag must be a non-null Integer here; unlike the list listener,
                            // there is no default.
                            LogUtil.i("WpBean", "click from home = " + v.getTag().toString());
                            int tag = (Integer) v.getTag();
                            if (ViewUtil.viewParentInViewClass(
                                    v.getParent(),
                                    HomeContentPage.class)) {
                                AnalysisUtil.eventHasXd("home_click", tag + "",
                                        "", getMetaInfo().module, "home",
                                        items.get(tag).id);
                            }

                            // 广告不能进入详情
                            if (isAdClick(v, items, tag)) {
                                return;
                            }

                            // The detail screen gets a copy without the first ad entry, and the
                            // index is shifted to match. With [A, Ad, B, C] and tag 3 (C), indexAd
                            // is 1, the copy is [A, B, C] and tag becomes 2, which is still C.
                            ArrayList<WpBean> tempItems = new ArrayList<WpBean>(items);
                            int indexAd = -1;
                            for (WpBean temp : tempItems) {
                                if (temp.isAd) {
                                    indexAd = tempItems.indexOf(temp);
                                    tempItems.remove(temp);
                                    break;
                                }
                            }

                            if (indexAd != -1) {
                                // The clicked bean is never the ad itself here, because isAdClick
                                // already returned for ads, so tag never equals indexAd.
                                if (tag > indexAd) {
                                    tag--;
                                }
                            }
                            DetailActivity.launch(v.getContext(), null, null, tempItems,
                                    tag);
                        }
                    };
                }

                // For an ad bean the click is passed to homeAdBean.onClicked, so homeAdBean must
                // be set on every bean marked isAd.
                private boolean isAdClick(View v, ArrayList<WpBean> items,
                                          int tag) {
                    WpBean bean = items.get(tag);
                    if (bean.isAd) {
                        bean.homeAdBean.onClicked(v);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onLocalItemClicked(LocalPage page, View v,
                                               int position, ArrayList<WpBean> items) {
                    // The page's single-delete listener is handed over so a deletion in the detail
                    // screen can update the local list.
                    WpDetailLocalActivity.launch(page.getActivity(), items,
                            position, page.getSingleDeleteListener());
                }

                @Override
                public void loadLocalItems(final Context context,
                                           LocalPage.LoadItemListener<WpBean> itemListener) {
                    // With no SD card mounted, the task returns its mItems unchanged. Otherwise it
                    // collects the ".jpg" files of the local wallpaper folder and, if present, the
                    // external one; the suffix check is case-sensitive.
                    new LocalItemsLoadTask<WpBean>(context, itemListener) {
                        @Override
                        protected ArrayList<WpBean> doInBackground(Void... p) {
                            if (!DeviceUtil.isSDCardMounted())
                                return mItems;
                            FilenameFilter filenameFilter = new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return filename.endsWith(".jpg");
                                }
                            };
                            // 展开的本地壁纸文件
                            ArrayList<WpBean> tempArray = new ArrayList<WpBean>();
                            // With hasSub false nothing is sorted per folder; both folders are
                            // sorted together afterwards by sortLocalWpBeans. Each folder with
                            // files also adds one ImageDirBean to mDirItems.
                            findAllImage(this, filenameFilter, tempArray,
                                    mDirItems, Const.Dir.getLocalWp(), false);
                            if (DeviceUtil.hasExternalStorage(context)) {
                                findAllImage(this, filenameFilter, tempArray,
                                        mDirItems,
                                        Const.Dir.getExteranlLocalWp(context), false);
                            }
                            if (mItems != null) {
                                // The sorted beans are appended to whatever mItems already holds.
                                mItems.addAll(sortLocalWpBeans(tempArray));
                            }

                            return mItems;
                        }
                    }.execute();
                }

                /**
                 * Sort the wps in localWpBeans by the modification time
                 */
                private ArrayList<WpBean> sortLocalWpBeans(
                        ArrayList<WpBean> wpBeans) {
                    // Creates new beans from the file paths instead of reusing the input beans, so
                    // only id, path and URL fields carry over, and zero-length files are dropped.
                    ArrayList<WpBean> resultArray = new ArrayList<WpBean>();

                    File[] subFiles = new File[wpBeans.size()];
                    for (int i = 0; i < wpBeans.size(); i++) {
                        subFiles[i] = new File(wpBeans.get(i).filePath);
                    }
                    Arrays.sort(subFiles, new Comparator<File>() {

                        @Override
                        public int compare(File lhs, File rhs) {
                            return lhs.lastModified() > rhs.lastModified() ? -1 : (lhs
                                    .lastModified() < rhs.lastModified() ? 1 : 0);
                        }
                    });

                    for (File subFile : subFiles) {
                        if (subFile.length() == 0) {
                            continue;
                        }
                        String path = subFile.getAbsolutePath();
                        // The id comes from the file name through StrUtil.getSubStrBeforeLast with
                        // ".".
                        String id = StrUtil.getSubStrBeforeLast(
                                subFile.getName(), ".");
                        WpBean bean = new WpBean();
                        bean.id = id;
                        bean.filePath = path;
                        bean.isSelected = false;
                        bean.thumbURL = bean.filePath;
                        bean.imageURL = bean.filePath;
                        bean.wp = bean.filePath;
                        resultArray.add(bean);
                    }
                    return resultArray;
                }

                // Uses the MediaStore only to discover directories that hold JPEG or PNG images.
                // Each distinct directory is then scanned with the caller's filter, so the files
                // returned depend on that filter, not on the query's MIME types.
                @Override
                public void loadLocalAllItems(Context context,
                                              final FilenameFilter filenameFilter, LocalPage.LoadItemListener<WpBean> itemListener) {
                    new LocalItemsLoadTask<WpBean>(context, itemListener) {

                        @Override
                        protected ArrayList<WpBean> doInBackground(Void... p) {
                            if (!DeviceUtil.isSDCardMounted())
                                return mItems;
                            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            ContentResolver mContentResolver = mContext
                                    .getContentResolver();
                            // DATE_MODIFIED without a direction sorts in SQL's default ascending
                            // order, which decides the order in which directories are scanned and
                            // appended.
                            Cursor mCursor = mContentResolver.query(mImageUri,
                                    null, MediaStore.Images.Media.MIME_TYPE
                                            + "=? or "
                                            + MediaStore.Images.Media.MIME_TYPE
                                            + "=?", new String[]{"image/jpeg",
                                            "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                            // A null cursor shows search_fail and returns mItems without clearing
                            // it.
                            if (mCursor == null) {
                                ToastUtil.showToast(mContext,
                                        R.string.search_fail);
                                return mItems;
                            }
                            ArrayList<String> tempDirs = new ArrayList<String>();
                            // Cleared only after a cursor is obtained, so a successful scan
                            // replaces any earlier contents.
                            mItems.clear();
                            while (mCursor.moveToNext()) {
                                String path = mCursor
                                        .getString(mCursor
                                                .getColumnIndex(MediaStore.Images.Media.DATA));
                                File parentFile = new File(path).getParentFile();
                                if (parentFile == null) {
                                    continue;
                                }
                                String dirPath = parentFile.getAbsolutePath();
                                // Each directory is scanned once no matter how many media rows
                                // point into it.
                                if (tempDirs.contains(dirPath)) {
                                    continue;
                                }
                                tempDirs.add(dirPath);
                                findAllImage(this, filenameFilter, mItems,
                                        mDirItems, dirPath, true);
                            }
                            mCursor.close();
                            return mItems;
                        }
                    }.execute();
                }

                // Adds one bean per non-empty matching file in filePath, without descending into
                // subfolders; hasSub only decides whether files are sorted newest first. An empty
                // path, an unlistable folder or no matches add nothing, not even an ImageDirBean.
                private void findAllImage(LocalItemsLoadTask task,
                                          FilenameFilter filter, ArrayList<WpBean> mItems,
                                          ArrayList<ImageDirBean> mDirItems, String filePath,
                                          boolean hasSub) {
                    if (TextUtils.isEmpty(filePath)) {
                        return;
                    }
                    File folder = new File(filePath);
                    File[] subFiles = folder.listFiles(filter);
                    if (subFiles == null || subFiles.length == 0) {
                        return;
                    }
                    if (hasSub) {
                        Arrays.sort(subFiles, new Comparator<File>() {
                            @Override
                            public int compare(File lhs, File rhs) {
                                return lhs.lastModified() > rhs
                                        .lastModified() ? -1 : (lhs
                                        .lastModified() < rhs
                                        .lastModified() ? 1 : 0);
                            }
                        });
                    }
                    ImageDirBean imageDirBean = null;
                    int count = 0;
                    String firstImage = null;
                    for (File subFile : subFiles) {
                        // Cancelling stops the loop, but the folder entry is still added with the
                        // count reached so far.
                        if (task.isCancelled()) {
                            break;
                        }
                        if (subFile.length() == 0) {
                            continue;
                        }
                        String path = subFile.getAbsolutePath();
                        // firstImage is the first non-empty file in iteration order, so it is the
                        // newest one when hasSub sorted the array.
                        if (firstImage == null) {
                            firstImage = path;
                        }
                        count++;
                        // A new ImageDirBean is made per file, and only the last one is kept. With
                        // files a (0 bytes), b and c, firstImagePath is b and imageCount is 2.
                        imageDirBean = new ImageDirBean();
                        imageDirBean.dirPath = subFile.getParentFile()
                                .getAbsolutePath();
                        imageDirBean.firstImagePath = firstImage;
                        imageDirBean.name = subFile.getParentFile()
                                .getName();
                        String id = StrUtil.getSubStrBeforeLast(
                                subFile.getName(), ".");
                        WpBean bean = new WpBean();
                        bean.id = id;
                        bean.filePath = path;
                        bean.isSelected = false;
                        bean.thumbURL = bean.filePath;
                        bean.imageURL = bean.filePath;
                        bean.wp = bean.filePath;
                        mItems.add(bean);
                    }
                    // Stays null when every file was empty or the task was cancelled before any
                    // non-empty file, so no empty folder entry is added.
                    if (imageDirBean != null) {
                        imageDirBean.imageCount = count;
                        mDirItems.add(imageDirBean);
                    }
                }

                @Override
                public void deleteLocalItems(final Context context,
                                             final ArrayList<WpBean> datas,
                                             ArrayList<WpBean> selectedDatas,
                                             final LocalPage.DeleteListener listener) {
                    try {
                        // Nothing happens for an empty list, and the listener is not called.
                        if (datas.isEmpty()) {
                            return;
                        }

                        LogUtil.i(context, "Start delete --- size = "
                                + selectedDatas.size()
                                + " beans == " + datas.size());
                        // WpDbAdapter is handed to the delete task. finish runs the base handling
                        // first, then calls deleteFinish when a listener was given.
                        DeleteLocalItemsTask task = new DeleteLocalItemsTask(context, datas, selectedDatas, WpDbAdapter.getInstance()) {
                            @Override
                            protected void finish(Void result) {
                                super.finish(result);
                                if (listener != null) {
                                    listener.deleteFinish();
                                }
                                LogUtil.i(context, "finish delete end beans size == "
                                        + datas.size());
                            }

                        };
                        task.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
        }
        return sMetaInfo;
    }

    /**
     * Shared static cache filled by getPageFactories inside the meta info and reset by
     * initPageFactory.
     */
    private static List<PageWithTabFactory> sPageFactories;

    /**
     * Clearing the list first also empties the list object any caller still holds from an earlier
     * getPageFactories call; nulling it makes the next call rebuild the factories.
     */
    public static void initPageFactory() {
        if (null != sPageFactories) {
            sPageFactories.clear();
            sPageFactories = null;
        }
    }

    /**
     * Converts exception stack trace to string, can specify the length of the
     * returned string, if e is null, return null.
     */
    public static String getErrorStack(Exception e, int length) {
        // A positive length cuts the text at most to that many characters: a 5000-character trace
        // with length 200 gives 200 characters, and with length 8000 it stays whole. Zero or a
        // negative length keeps it whole, and any failure while capturing falls back to
        // e.toString().
        String error = null;
        if (null != e) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(baos);

                e.printStackTrace(ps);

                error = baos.toString();
                if (length > 0) {
                    error = error
                            .substring(0,
                                    length > error.length() ? error.length()
                                            : length);
                }

                baos.close();
                ps.close();
            } catch (Exception e1) {
                error = e.toString();
            }
        }
        return error;
    }

    /**
     * Empty bean; readJson or the file-based creators fill the fields.
     */
    public WpBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing either side alone
     * shifts every later field. Tags are read with a null class loader, while links, adBean and
     * user use their own classes' loaders.
     */
    private WpBean(Parcel in) {
        thumbURL = in.readString();
        imageURL = in.readString();
        wp = in.readString();
        desc = in.readString();
        rank = in.readInt();
        views = in.readInt();
        favs = in.readInt();
        atime = in.readLong();
        rule = in.readString();
        rule_new = in.readString();
        orientation = in.readInt();
        isFav = in.readByte() != 0;
        isCopyright = in.readByte() != 0;
        isAdult = in.readByte() != 0;
        cid = in.readString();
        tags = in.readArrayList(null);
        links = in.readArrayList(LinkBean.class.getClassLoader());
        adBean = in.readParcelable(OnlineTaobaoAdBean.class.getClassLoader());
        isSelected = in.readByte() != 0;
        isAd = in.readByte() != 0;
        filePath = in.readString();
        resType = in.readInt();
        id = in.readString();
        user = in.readParcelable(UserBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbURL);
        dest.writeString(imageURL);
        dest.writeString(wp);
        dest.writeString(desc);
        dest.writeInt(rank);
        dest.writeInt(views);
        dest.writeInt(favs);
        dest.writeLong(atime);
        dest.writeString(rule);
        dest.writeString(rule_new);
        dest.writeInt(orientation);
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeByte((byte) (isCopyright ? 1 : 0));
        dest.writeByte((byte) (isAdult ? 1 : 0));
        dest.writeString(cid);
        dest.writeList(tags);
        dest.writeList(links);
        dest.writeParcelable(adBean, 0);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isAd ? 1 : 0));
        dest.writeString(filePath);
        dest.writeInt(resType);
        dest.writeString(id);
        // user is written last and read last by the Parcel constructor.
        dest.writeParcelable(user, flags);
    }

    /**
     * The framework uses this creator to rebuild single beans and arrays from a Parcel through the
     * private constructor.
     */
    public static final Creator<WpBean> CREATOR = new Creator<WpBean>() {
        @Override
        public WpBean createFromParcel(Parcel in) {
            return new WpBean(in);
        }

        @Override
        public WpBean[] newArray(int size) {
            return new WpBean[size];
        }
    };
}
