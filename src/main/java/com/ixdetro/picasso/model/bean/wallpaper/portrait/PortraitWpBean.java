/*
 * Models one portrait wallpaper item and carries all its type-wide behaviour. An item gets its
 * fields from a server JSON object (readJson), from a scan of local image folders, or from a
 * Parcel, and it travels between screens through writeToParcel and the private Parcel constructor.
 * A lazily created, shared ItemMetaInfo builds list and detail views, shows ads in list cells, and
 * launches detail screens. Through background LocalItemsLoadTask jobs it also loads, sorts and
 * deletes local files. Static caches hold the metadata and the tab page factories, and
 * initPageFactory drops the factory cache so the next request rebuilds it.
 */
package com.ixdetro.picasso.model.bean.wallpaper.portrait;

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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;
import com.ixdetro.picasso.model.database.WpDbAdapter;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.TimeUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.WpPrefUtil;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.wallpaper.WPRecommendPage;
import com.ixdetro.picasso.view.wallpaper.WpContentPage;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailBottomBar;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailHeader;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailLocalActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.ViewUtil;
import com.ij.tuwwu.R;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortraitWpBean extends EntityItemBean implements Parcelable {

    private static final long serialVersionUID = 3592856912771548972L;
    /**
     * Log tag used by the ad handling in the list view holder.
     */
    private static final String tag = "PortraitWpBean";
    /**
     * Created on the first call to getMetaInfo and reused for the life of the process.
     */
    private static ItemMetaInfo<PortraitWpBean> sMetaInfo;
    /**
     * Tab page factories built by getPageFactories; initPageFactory sets this back to null so the
     * list is rebuilt on the next request.
     */
    private static List<PageWithTabFactory> sPageFactories;

    /**
     * Standard Parcelable factory; createFromParcel hands the parcel to the private constructor,
     * which reads fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<PortraitWpBean> CREATOR = new Creator<PortraitWpBean>() {
        @Override
        public PortraitWpBean createFromParcel(Parcel source) {
            return new PortraitWpBean(source);
        }

        @Override
        public PortraitWpBean[] newArray(int size) {
            return new PortraitWpBean[size];
        }
    };
    /**
     * Not written to or read from the Parcel, so it is null on any copy made by unparceling.
     */
    public AdParseBean homeAdBean;
    public String thumbURL;
    public String imageURL;
    public String wp;
    public String desc;
    public int rank;
    public int views;
    public int favs;
    public long atime;
    /**
     * URL suffix template for getWpUrl; its "$<Width>" and "$<Height>" placeholders are replaced
     * with the requested size.
     */
    public String rule;
    public int orientation;
    public boolean isFav;
    public boolean isCopyright;
    public boolean isAdult;
    /**
     * readJson keeps only the last entry of the JSON "cid" array here, or "" when the array is
     * absent or empty.
     */
    public String cid;
    public UserBean user;
    public ArrayList<String> tags;
    public ArrayList<LinkBean> links;
    /**
     * Set by createDetailHeader from the detail page arguments and written into the Parcel.
     */
    public OnlineTaobaoAdBean adBean; // 淘宝广告


    /**
     * The three collection fields start non-null so readJson can append to them and call
     * user.readJson without null checks.
     */
    public PortraitWpBean() {
        user = new UserBean();
        tags = new ArrayList<String>();
        links = new ArrayList<LinkBean>();
    }

    /**
     * Must read fields in exactly the order and types that writeToParcel writes them; reading one
     * field out of step shifts every later field. The new user and lists are replaced by the
     * values read further down.
     */
    private PortraitWpBean(Parcel in) {
        user = new UserBean();
        tags = new ArrayList<String>();
        links = new ArrayList<LinkBean>();
        this.thumbURL = in.readString();
        this.imageURL = in.readString();
        this.wp = in.readString();
        this.desc = in.readString();
        this.rank = in.readInt();
        this.views = in.readInt();
        this.favs = in.readInt();
        this.atime = in.readLong();
        this.rule = in.readString();
        this.orientation = in.readInt();
        this.isFav = in.readByte() != 0;
        this.isCopyright = in.readByte() != 0;
        this.isAdult = in.readByte() != 0;
        this.cid = in.readString();
        // A null class loader is enough here because the tag list holds only Strings.
        this.tags = in.readArrayList(null);
        this.links = in.readArrayList(LinkBean.class.getClassLoader());
        this.adBean = in.readParcelable(OnlineTaobaoAdBean.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
        this.isAd = in.readByte() != 0;
        this.filePath = in.readString();
        this.resType = in.readInt();
        this.id = in.readString();
        // Read last because writeToParcel writes user last.
        this.user=in.readParcelable(UserBean.class.getClassLoader());
    }

    @Override
    public ItemMetaInfo<PortraitWpBean> metaInfo() {
        return getMetaInfo();
    }


    @Override
    public void readJson(JSONObject json) throws JSONException {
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
        JSONObject userJSON = json.optJSONObject("user");
        if (userJSON != null) {
            user.readJson(userJSON);
        }

        // Each pass of the loop overwrites cid, so after it ends cid holds the last array element,
        // e.g. ["3","7"] gives "7".
        cid = "";
        int i = 0;
        JSONArray cids = json.optJSONArray("cid");
        if (cids != null) {
            for (; i < cids.length(); i++) {
                cid = cids.get(i).toString();
            }
        }
        //tags
        JSONArray tagsj = json.optJSONArray("tag");
        if (tagsj != null) {
            for (int tagIndex = 0, size = tagsj.length(); tagIndex < size; tagIndex++) {
                String tag = tagsj.getString(tagIndex);
                tags.add(tag);
            }
        }
        //url
        JSONArray urlsj = json.optJSONArray("url");
        if (urlsj != null) {
            for (int tagIndex = 0, size = urlsj.length(); tagIndex < size; tagIndex++) {
                JSONObject jsonObject = urlsj.getJSONObject(tagIndex);
                // Each "url" entry is turned into a LinkBean by LinkBean.fromJson, in array order.
                LinkBean newBean = LinkBean.fromJson(LinkBean.class, jsonObject);
                links.add(newBean);
            }
        }
    }

    /**
     * Without a rule, the raw wp URL is returned. With one, the size placeholders in rule are
     * filled in and the result is appended to wp. Example: rule "_$<Width>x$<Height>", wpW 1080
     * and wpH 2040 give wp + "_1080x2040".
     */
    public String getWpUrl(Context context, int wpW, int wpH) {
        LogUtil.i("WpBean", "rule = " + this.rule + " wpW = " + wpW + " wpH = " + wpH);
        //根据屏宽，屏高。get wp 请求 url
        String wpUrl;
        if (!TextUtils.isEmpty(rule)) {
            // When the caller asks for exactly the display height, the real display height is used
            // instead if it is larger. For example, a display height of 1920 with a real height of
            // 2040 requests 2040.
            if (wpH == DeviceUtil.getDisplayH(context)) {
                int temp = DeviceUtil.getRealDisplayH(context);
                if (temp > wpH) {
                    wpH = temp;
                }
            }
            String tag = rule;
            tag = tag.replace("$<Height>", "" + wpH);
            tag = tag.replace("$<Width>", "" + wpW);
            wpUrl = this.wp + tag;
        } else {
            wpUrl = wp;
        }
        return wpUrl;
    }

    public String getThumbURL() {
        return this.thumbURL;
    }

    public String getImageURL() {
        // Both branches give imageURL, so unlike getWpUrl no rule substitution is applied.
        return TextUtils.isEmpty(this.rule) ? this.imageURL : this.imageURL;
    }

    /**
     * Builds one item per file name, using the same full path as filePath, imageURL and thumbURL.
     * The for-each loop needs strings to be non-null; an empty array gives an empty list.
     */
    public static ArrayList<PortraitWpBean> createItems(String parentPath, String[] strings) {
        ArrayList<PortraitWpBean> imageBeans = new ArrayList<>();
        for (String s : strings) {
            PortraitWpBean imageBean = new PortraitWpBean();
            imageBean.filePath = parentPath + File.separator + s;
            imageBean.imageURL = imageBean.filePath;
            imageBean.thumbURL = imageBean.filePath;
            imageBeans.add(imageBean);
        }
        return imageBeans;
    }

    /**
     * Runs the directory listing on a LocalItemsLoadTask; the list built in doInBackground is that
     * task's result. Only names accepted by filenameFilter are turned into items.
     */
    public static void createItems(Context context, final ImageDirBean imageDirBean, final FilenameFilter filenameFilter, LocalPage.LoadItemListener<PortraitWpBean> listener) {
        LocalItemsLoadTask<PortraitWpBean> task = new LocalItemsLoadTask<PortraitWpBean>(context, listener) {
            @Override
            protected ArrayList<PortraitWpBean> doInBackground(Void... voids) {
                File mImgDir = new File(imageDirBean.dirPath);
                ArrayList<PortraitWpBean> imageBeans = createItems(mImgDir.getPath(), mImgDir.list(filenameFilter));
                return imageBeans;
            }
        };
        task.execute();
    }

    /**
     * Same as the single-folder overload, but it joins the items of every folder in list order.
     * Within a folder, files stay in the order File.list returns them.
     */
    public static void createItems(Context context, final List<ImageDirBean> imageDirBeans, final FilenameFilter filenameFilter, LocalPage.LoadItemListener<PortraitWpBean> listener) {
        LocalItemsLoadTask<PortraitWpBean> task = new LocalItemsLoadTask<PortraitWpBean>(context, listener) {
            @Override
            protected ArrayList<PortraitWpBean> doInBackground(Void... voids) {
                 ArrayList<PortraitWpBean> imageBeans = new ArrayList<>();
                for (ImageDirBean imageDirBean : imageDirBeans) {
                    File mImgDir = new File(imageDirBean.dirPath);
                    imageBeans.addAll(createItems(mImgDir.getPath(), mImgDir.list(filenameFilter)));
                }
                return imageBeans;
            }
        };
        task.execute();
    }

    /**
     * Sorts in place, newest file first by last-modified time. File.lastModified returns 0 for a
     * missing file, so such items end up last.
     */
    public static void sortItems(ArrayList<PortraitWpBean> items) {
        Collections.sort(items, new Comparator<PortraitWpBean>() {
            @Override
            public int compare(PortraitWpBean lwp, PortraitWpBean rwp) {
                File lhs = new File(lwp.filePath);
                File rhs = new File(rwp.filePath);
                return (lhs.lastModified() > rhs.lastModified()) ? -1 : ((lhs.lastModified() < rhs.lastModified()) ? 1 : 0);
            }

        });
    }


    /**
     * Builds the type's metadata on the first call and caches it in sMetaInfo. The anonymous
     * subclass supplies view holders, page factories, click handling and local file operations.
     * Later calls return the same instance.
     */
    public static ItemMetaInfo<PortraitWpBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<PortraitWpBean>(PortraitWpBean.class,
                    301, "portrait", "vertical", R.string.portrait_wallpaper, R.layout.portrait_wp_item,
                    R.layout.portrait_wp_local_item, R.color.main_wallpaper, R.drawable.selector_tab_wp,
                    R.drawable.wp_album, R.drawable.selector_nav_wp, R.color.selector_tab_name_text,
                    R.drawable.selector_btn_bg_wp, 0, 0, 0, 3, 0.668f, 1) {
                private static final long serialVersionUID = 3592856912771548972L;

                @Override
                public ItemViewHolder<PortraitWpBean> createItemViewHolder(final View view, int pos, final PortraitWpBean item) {
                    final ImageView image = (ImageView) view.findViewById(R.id.thumb);
                    final TextView imageAtimeTv = (TextView) view.findViewById(R.id.wp_a_time_tv);
                    final TextView imageRankTv = (TextView) view.findViewById(R.id.wp_rank_tv);
                    boolean showWpInfo = WpPrefUtil.showTimeRank(view.getContext(), false);
                    return new ItemViewHolder<PortraitWpBean>() {

                        public void updateView(Context context, int pos, final PortraitWpBean bean) {
                            if (bean != null) {
                                GlideUtil.loadImage(context, bean.getThumbURL(), image);
                                //处理广告
                                RelativeLayout adRootView = (RelativeLayout) view.findViewById(R.id.ad_container);
                                // For an ad cell, the ad container is shown only if AdManager
                                // supplies an express ad view. Otherwise the container is hidden,
                                // in this branch and in the non-ad branch below.
                                if (bean.isAdBean) {
                                    NativeExpressADView currentExpressADView=null;
                                    AdParseBean adParseBean = AdManager.getNativeAdVertical(view.getContext());
                                    if (adParseBean != null && adParseBean.mGdtExpressAd != null) {
                                        adRootView.setVisibility(View.VISIBLE);
                                            bean.adParseBean = adParseBean;
                                            currentExpressADView = adParseBean.mGdtExpressAd;
                                            // An express ad view can still be attached to the
                                            // container of a recycled cell, and adding a view that
                                            // already has a parent fails. So its old parent is
                                            // emptied first.
                                            if (currentExpressADView.getParent() != null && currentExpressADView.getParent() instanceof ViewGroup) {
                                                ViewGroup layout = (ViewGroup) currentExpressADView.getParent();
                                                layout.removeAllViews();//保证 View 被重用时，先前的 View 被移除
                                            }
                                        LogUtil.i(tag,"start handler update ad data ad = "+ bean.adParseBean);
/* 添加一个广告view */
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                                        adRootView.addView(currentExpressADView, layoutParams);
                                        //曝光成功回调 bean
                                        bean.adParseBean.onExposured(adRootView);
                                        // 移除其他广告
                                        for (int i = 0; i < adRootView.getChildCount(); i++){
                                            View adViewChild = adRootView.getChildAt(i);
                                            if (adViewChild instanceof NativeExpressADView && adViewChild != currentExpressADView) {
                                            ((NativeExpressADView) adViewChild).destroy();
                                                adRootView.removeView(adViewChild);
                                            }
                                        }
                                    }else {
                                        adRootView.setVisibility(View.GONE);
                                    }
                                } else {
                                    adRootView.setVisibility(View.GONE);
                                }
                                // Time and rank are filled in only when the preference is on and
                                // both text views exist in the layout. The atime value is passed
                                // to TimeUtil as a string.
                                if (showWpInfo&&imageAtimeTv!=null&&imageRankTv!=null){
                                    imageAtimeTv.setVisibility(View.VISIBLE);
                                    imageRankTv.setVisibility(View.VISIBLE);
                                    imageAtimeTv.setText(TimeUtil.timeBeforeNow(""+bean.atime));
                                    imageRankTv.setText(""+bean.rank);
                                }
                            }
                        }

                    };
                }

                @Override
                public ItemViewHolder<PortraitWpBean> createLocalItemViewHolder(View view, int pos, final PortraitWpBean item, final LocalItemListAdapter<PortraitWpBean> adapter) {
                    final ImageView image = (ImageView) view.findViewById(R.id.thumb);
                    final ImageView coverImage = (ImageView) view.findViewById(R.id.cover);
                    // Loading the drawable can fail, so both Exception and Error are caught and
                    // printed, and the holder is still returned without a cover image.
                    try {
                        coverImage.setImageDrawable(view.getResources().getDrawable(R.drawable.selected_white));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    return new ItemViewHolder<PortraitWpBean>() {

                        public void updateView(Context activity, int pos,final PortraitWpBean bean) {
                            // The cover's visibility follows isSelected on every bind, so recycled
                            // cells do not keep an old selection mark.
                            coverImage.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
                            GlideUtil.loadImage(activity,bean.getThumbURL(),image);
                        }

                    };
                }

                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    if (null == sPageFactories) {
                        sPageFactories = new ArrayList<>();
                        sPageFactories.add(WpContentPage.getFactoryForPortraitNewList(this, UrlUtil.getItemListUrl(module), false, false, null));
                        sPageFactories.add(WpContentPage.getFactoryForPortraitHotList(this, UrlUtil.getItemListUrl(module), false));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    List<String> indexNames = new ArrayList<>();
                    indexNames.add("protrait_new");
                    indexNames.add("protrait_hot");
                    indexNames.add("protrait_category");
                    return indexNames;
                }



                @Override
                public PageWithTabFactory createUserTabFactory() {
                    // The user tab uses the generic new-list factory with this metadata and the
                    // module's item list URL.
                    return ContentPage.getFactoryForNewList(this, UrlUtil.getItemListUrl(module), false, false, null);
                }

                @Override
                public View createDetailBottomBar(Context context, PortraitWpBean item, DownLoadFinishListener listener, DetailPage<PortraitWpBean> detailPage) {
                    PortraitWpDetailBottomBar bottomBar = (PortraitWpDetailBottomBar) LayoutInflater.from(context).inflate(R.layout.portrait_wp_detail_bottom_bar, null);
                    bottomBar.setItem(item);
                    bottomBar.setFinishListener(listener);
                    return bottomBar;
                }

                @Override
                public View createDetailHeader(Context context, PortraitWpBean item, DetailPage<PortraitWpBean> detailPage) {
                    PortraitWpDetailHeader header = (PortraitWpDetailHeader) LayoutInflater.from(context).inflate(R.layout.portrait_wp_detail_header, null);
                    // The ad bean is read from the detail page arguments and stored on the item
                    // before setItem, so the header can see it. The value must be absent or an
                    // OnlineTaobaoAdBean, or the cast fails.
                    item.adBean = (OnlineTaobaoAdBean) detailPage.getArguments().getSerializable("key_OnlineTaobaoAdBean");
                    header.setItem(item);
                    return header;
                }

                @Override
                public View.OnClickListener createItemClickListener(final ArrayList<PortraitWpBean> items) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each clicked view carries its position as an Integer tag; a view
                            // without a tag is treated as position 0.
                            int currentIndex = v.getTag() == null ? 0 : (int) v.getTag();
                            // Clicks inside a recommend page also log an analytics event. The
                            // parent view's tag gives the row, so a parent tag 2 and a child tag 5
                            // produce the value "2,5" with the clicked item's id.
                            if (ViewUtil.viewParentInViewClass(v.getParent(), WPRecommendPage.class)) {
                                int parentIndex = 0;
                                if (v.getParent() != null && v.getParent() instanceof View) {
                                    View ParentView = (View) v.getParent();
                                    parentIndex = ParentView.getTag() == null ? 0 : (int) ParentView.getTag();
                                }
                                LogUtil.i("WpBean", "" + parentIndex + currentIndex);
                                AnalysisUtil.eventHasXd("wp_recommend_click", "" + parentIndex + "," + currentIndex, getMetaInfo().module, "wprecommend", items.get(currentIndex).id);
                            }

                            // Every click opens the detail screen with the full list, starting at
                            // the clicked position.
                            DetailActivity.launch(v.getContext(), null, null, items, currentIndex);
                        }
                    };
                }

                @Override
                public void onLocalItemClicked(LocalPage page, View view, int position, ArrayList<PortraitWpBean> items) {
                    // Opens the local detail screen with the page's delete listener, so deleting
                    // an item there can reach the local page.
                    PortraitWpDetailLocalActivity.launch(page.getActivity(), items, position, page.getSingleDeleteListener());
                }


                @Override
                public void loadLocalItems(Context context, LocalPage.LoadItemListener<PortraitWpBean> listener) {
                    new LocalItemsLoadTask<PortraitWpBean>(context, listener) {

                        @Override
                        protected ArrayList<PortraitWpBean> doInBackground(Void... voids) {
                            // Without a mounted SD card, mItems is returned untouched.
                            if (!DeviceUtil.isSDCardMounted()) {
                                return mItems;
                            }
                            FilenameFilter filter = new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    // The match is case-sensitive, so only names ending in
                                    // lowercase ".jpg" are accepted; ".JPG" or ".png" files are
                                    // skipped.
                                    if (filename.endsWith(".jpg")) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            };
                            ArrayList<PortraitWpBean> tempArray = new ArrayList<PortraitWpBean>();
                            // Sorting is off here because sortLocalWpBeans sorts the files of both
                            // folders together afterwards. Each scanned folder with images also
                            // adds one ImageDirBean to mDirItems.
                            findAllImage(this, filter, tempArray, mDirItems, Const.Dir.getLocalProtraitWp(), false);
                            if (DeviceUtil.hasExternalStorage(context)) {
                                findAllImage(this, filter, tempArray, mDirItems, Const.Dir.getExteranlLocalPortraitWp(context), false);

                            }
                            if (null != mItems)
                                mItems.addAll(sortLocalWpBeans(tempArray));
                            return mItems;
                        }
                    }.execute();
                }

                // Sorts the files behind the given beans by last-modified time, newest first, and
                // builds new beans from the sorted files. The input beans are not returned.
                // Zero-length files are dropped.
                private ArrayList<PortraitWpBean> sortLocalWpBeans(ArrayList<PortraitWpBean> wpBeans) {
                    ArrayList<PortraitWpBean> resultArray = new ArrayList<PortraitWpBean>();
                    File[] subFiles = new File[wpBeans.size()];
                    for (int i = 0; i < wpBeans.size(); i++) {
                        subFiles[i] = new File(wpBeans.get(i).filePath);
                    }
                    Arrays.sort(subFiles, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            return (lhs.lastModified() > rhs.lastModified()) ? -1 : ((lhs.lastModified() < rhs.lastModified()) ? 1 : 0);
                        }
                    });
                    for (File subFile : subFiles) {
                        if (subFile.length() != 0) {
                            String path = subFile.getAbsolutePath();
                            // The id is the file name without its last extension, e.g. "12345.jpg"
                            // gives "12345".
                            String id = StrUtil.getSubStrBeforeLast(subFile.getName(), ".");
                            PortraitWpBean bean = new PortraitWpBean();
                            bean.id = id;
                            bean.filePath = path;
                            bean.isSelected = false;
                            bean.thumbURL = bean.filePath;
                            bean.imageURL = bean.filePath;
                            // For local files the path stands in for every URL field, wp included,
                            // so getWpUrl returns the path when rule is empty.
                            bean.wp = bean.filePath;
                            resultArray.add(bean);
                        }
                    }
                    return resultArray;
                }

                @Override
                public void loadLocalAllItems(Context context, final FilenameFilter filter, LocalPage.LoadItemListener<PortraitWpBean> listener) {
                    new LocalItemsLoadTask<PortraitWpBean>(context, listener) {
                        @Override
                        protected ArrayList<PortraitWpBean> doInBackground(Void... voids) {
                            if (!DeviceUtil.isSDCardMounted()) {
                                return mItems;
                            }
                            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            ContentResolver mContentResolver = mContext.getContentResolver();

                            //只查询jpeg和png的图片
                            Cursor mCursor = mContentResolver.query(mImageUri, null,
                                    MediaStore.Images.Media.MIME_TYPE + "=? or "
                                            + MediaStore.Images.Media.MIME_TYPE + "=?",
                                    new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                            // A null cursor means the query failed; a toast is shown and mItems is
                            // returned unchanged.
                            if (mCursor == null) {
                                ToastUtil.showToast(mContext, R.string.search_fail);
                                return mItems;
                            }
                            ArrayList<String> tempDirs = new ArrayList<String>();
                            mItems.clear();
                            while (mCursor.moveToNext()) {
                                // 获取图片的路径
                                String path = mCursor.getString(mCursor
                                        .getColumnIndex(MediaStore.Images.Media.DATA));
                                File parentFile = new File(path).getParentFile();
                                if (parentFile != null) {
                                    String dirPath = parentFile.getAbsolutePath();
                                    // Many images share a folder, so tempDirs records folders
                                    // already scanned and each folder is scanned only once. Folder
                                    // scan order follows the cursor's ascending DATE_MODIFIED
                                    // order.
                                    if (!tempDirs.contains(dirPath)) {
                                        tempDirs.add(dirPath);
                                        // Sorting is on, so inside each folder the files are added
                                        // newest first.
                                        findAllImage(this, filter, mItems, mDirItems, dirPath, true);
                                    }
                                }
                            }
                            // The cursor is closed only on this normal path.
                            mCursor.close();
                            return mItems;

                        }
                    }.execute();
                }

                // Appends one bean per non-empty file accepted by filter. If any such file exists,
                // it also appends one ImageDirBean for the folder. An empty path, a folder that
                // cannot be listed, or a folder with no matching files adds nothing.
                private void findAllImage(LocalItemsLoadTask task, FilenameFilter filter,
                                          ArrayList<PortraitWpBean> mItems,
                                          ArrayList<ImageDirBean> mDirItems,
                                          final String filePath, boolean isSort) {
                    if (TextUtils.isEmpty(filePath))
                        return;
                    File folder = new File(filePath);
                    final File[] subFiles = folder.listFiles(filter);
                    // listFiles returns null when the path is not a readable directory, so null
                    // and empty results are both treated as an empty folder.
                    if (null == subFiles || subFiles.length == 0) {
                        return;
                    }
                    if (isSort)
                        Arrays.sort(subFiles, new Comparator<File>() {
                            @Override
                            public int compare(File lhs, File rhs) {
                                return (lhs.lastModified() > rhs.lastModified()) ? -1 : ((lhs.lastModified() < rhs.lastModified()) ? 1 : 0);
                            }
                        });

                    String firstImage = null;
                    ImageDirBean imageDirBean = null;
                    int count = 0;
                    for (File subFile : subFiles) {
                        // Checking for cancellation on every file lets a cancelled task stop
                        // partway through a large folder. The items already added are kept.
                        if (task.isCancelled())
                            break;
                        if (subFile.length() != 0) {
                            String path = subFile.getAbsolutePath();
                            // firstImage is the first non-empty file in iteration order, the
                            // newest one when isSort is true. It becomes the folder's cover path.
                            if (firstImage == null) {
                                firstImage = path;
                            }
                            count++;
                            // 构造ImageFloder
                            imageDirBean = new ImageDirBean();
                            imageDirBean.dirPath = subFile.getParentFile().getAbsolutePath();
                            imageDirBean.firstImagePath = firstImage;
                            imageDirBean.name = subFile.getParentFile().getName();
                            String id = StrUtil.getSubStrBeforeLast(subFile.getName(), ".");
                            PortraitWpBean bean = new PortraitWpBean();
                            bean.id = id;
                            bean.filePath = path;
                            bean.isSelected = false;
                            bean.thumbURL = bean.filePath;
                            bean.imageURL = bean.filePath;
                            bean.wp = bean.filePath;
                            mItems.add(bean);

                        }
                    }
                    if (null != imageDirBean) {
                        // count holds only non-empty files. For example, a.jpg of 0 bytes plus
                        // b.jpg and c.jpg give two beans and an imageCount of 2.
                        imageDirBean.imageCount = count;
                        mDirItems.add(imageDirBean);
                    }
                }

                @Override
                public void deleteLocalItems(Context context, ArrayList<PortraitWpBean> datas, ArrayList<PortraitWpBean> selectedDatas, LocalPage.DeleteListener listener) {
                    try {
                        if (!datas.isEmpty()) {
                            LogUtil.i(context, "Start delete --- size = " + selectedDatas.size() + " beans == " + datas.size());
                            DeleteLocalItemsTask task = new DeleteLocalItemsTask(context, datas, selectedDatas, WpDbAdapter.getInstance()) {
                                @Override
                                protected void finish(Void aVoid) {
                                    // super.finish runs first, and then the listener is told that
                                    // deletion has ended.
                                    super.finish(aVoid);
                                    if (listener != null)
                                        listener.deleteFinish();
                                    LogUtil.i(context, "finish delete end beans size == " + datas.size());
                                }
                            };
                            task.execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return sMetaInfo;
    }

    public static void initPageFactory() {
        // The factory list is cleared and set to null, so the next getPageFactories call builds
        // new factories.
        if (null != sPageFactories) {
            sPageFactories.clear();
            sPageFactories = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumbURL);
        dest.writeString(this.imageURL);
        dest.writeString(this.wp);
        dest.writeString(this.desc);
        dest.writeInt(this.rank);
        dest.writeInt(this.views);
        dest.writeInt(this.favs);
        dest.writeLong(this.atime);
        dest.writeString(this.rule);
        dest.writeInt(this.orientation);
        dest.writeByte(this.isFav ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCopyright ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAdult ? (byte) 1 : (byte) 0);
        dest.writeString(this.cid);
        dest.writeList(this.tags);
        dest.writeList(this.links);
        // Written with flags 0, unlike user below, which gets the caller's flags.
        dest.writeParcelable(this.adBean, 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeString(this.filePath);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
        dest.writeParcelable(this.user, flags);
    }
}
