/*
 * Models one live wallpaper item, filled from a server JSON object, from local database rows or
 * from a Parcel, and supplies a lazily built static meta info that carries all per-type UI
 * behaviour. The meta info's anonymous subclass builds the view holders for the home, online and
 * local grids, the tab page factories, the detail header and bottom bar, the click handlers, and
 * the background tasks that load and delete downloaded items. A local item counts as downloaded
 * when a directory named by its id exists under the local live wallpaper directory. Otherwise
 * filePath stays null, and the local holder shows a continue/pause download button wired to
 * DownloadCommonUtils and DownloadReceiver. writeToParcel and the Parcel constructor must keep
 * exactly the same field order.
 */
package com.ixdetro.picasso.model.bean.livewallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.LwTransferUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.CategoryPage;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.livewallpaper.LwDetailBottomBar;
import com.ixdetro.picasso.view.livewallpaper.LwDetailHeader;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.ViewUtil;
import com.ij.tuwwu.R;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LwBean extends EntityItemBean implements Parcelable{
    private static final long serialVersionUID = -2232089418962791001L;
    private static final String tag = LwBean.class.getSimpleName();
    
    /**
     * Parcelable factory required by the framework; each instance is rebuilt through the private
     * Parcel constructor, so it follows the same field order as writeToParcel.
     */
    public static final Parcelable.Creator<LwBean> CREATOR = new Parcelable.Creator<LwBean>() {
        public LwBean createFromParcel(Parcel source) {
            return new LwBean(source);
        }
        public LwBean[] newArray(int size) {
            return new LwBean[size];
        }
    };
    /**名称*/
    public String name;
    /**原名*/
    public String rname;
    /**简介*/
    public String desc;
    /**预览图*/
    public String imageURL;
    /**文件url*/
    public String zipURL;
    /**视频url*/
    public String mp4URL;
    /**作者*/
    public String author;
    /**confid*/
    public String conf;
    /**时间*/
    public double atime;
    /**大小*/
    public int size;
    /**排行*/
    public int rank;
    /**conf的ver*/
    public int confver;
    /**是否收藏*/
    public boolean isFav;
    /**是否diy*/
    public int diy;
    /**积分*/
    public int score;
    /**分类*/
    public String cid;
    /**标签*/
    public ArrayList<String> tags = new ArrayList<String>();
    
    /**
     * Replaced in place by readJson only when the JSON carries a "user" object; otherwise it keeps
     * its default empty UserBean.
     */
    public  UserBean user = new UserBean();
    /**链接列表*/
    public ArrayList<LinkBean> links = new ArrayList<LinkBean>();

    /**
     * Set by createDetailHeader from the detail page's arguments and carried across a Parcel;
     * readJson never touches it.
     */
    public OnlineTaobaoAdBean adBean;

    public LwBean(){
        super();
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them, including the inherited
     * isSelected, isAd, filePath, resType and id; any change to one method must be mirrored in the
     * other or every later field is read from the wrong bytes.
     */
    private LwBean(Parcel in){
        name = in.readString();
        rname = in.readString();
        desc = in.readString();
        imageURL = in.readString();
        zipURL = in.readString();
        mp4URL = in.readString();
        author = in.readString();
        conf = in.readString();
        atime = in.readDouble();
        size = in.readInt();
        rank = in.readInt();
        confver = in.readInt();
        isFav = in.readByte() != 0;
        diy = in.readInt();
        score = in.readInt();
        cid = in.readString();
        // A null class loader is enough here because tags holds only Strings, which the Parcel
        // restores without loading a class.
        tags = in.readArrayList(null);
        links = in.readArrayList(LinkBean.class.getClassLoader());
        adBean = in.readParcelable(OnlineTaobaoAdBean.class.getClassLoader());
        isSelected = in.readByte() != 0;
        isAd = in.readByte() != 0;
        filePath = in.readString();
        resType = in.readInt();
        id = in.readString();
        // user is read last because writeToParcel writes it last.
        user = in.readParcelable(UserBean.class.getClassLoader());
    }
    
    @Override
    public ItemMetaInfo<LwBean> metaInfo() {
        // Delegates to the shared static instance, so every LwBean returns the same meta info
        // object.
        return getMetaInfo();
    }

    public boolean isDiy() {
        return false;
    }

    /** 读json */
    @Override
    public void readJson(JSONObject jsonObject) throws JSONException{
        // The opt* getters never throw on a missing key: strings become "", ints 0, and atime
        // becomes NaN. Only the array element reads below can throw.
        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
        rname = jsonObject.optString("rname");
        atime = jsonObject.optDouble("atime");
        author = jsonObject.optString("author");
        conf = jsonObject.optString("conf");
        // The JSON keys differ from the field names: imageURL comes from "imgid", zipURL from
        // "zip" and mp4URL from "preview".
        imageURL = jsonObject.optString("imgid");
        zipURL = jsonObject.optString("zip");
        mp4URL = jsonObject.optString("preview");
        size = jsonObject.optInt("size");
        rank = jsonObject.optInt("rank");
        desc = jsonObject.optString("desc");
        confver = jsonObject.optInt("confver");
        // score is reset to 0 for JSON-loaded items, so the score tag in the grid holders stays
        // hidden for them.
        score = 0;
        JSONObject userJson = jsonObject.optJSONObject("user");
        if(userJson != null){
            this.user.readJson(userJson);
        }
        diy = 0;
        // Each element of the "cid" array overwrites cid, so only the last one is kept; for
        // ["3","7"] cid ends as "7", and a missing or empty array leaves "".
        cid = "";
        JSONArray ja = jsonObject.optJSONArray("cid");
        if (ja != null) {
            for (int i = 0; i<ja.length(); i++) {
                cid = ja.get(i).toString();
            }
        }
        JSONArray tagJa = jsonObject.optJSONArray("tag");
        if(tagJa != null){
            // Tags are appended without clearing the list first, so reading JSON into the same
            // bean twice keeps the earlier tags as well.
            for (int i = 0; i < tagJa.length(); i++) {
                tags.add(tagJa.getString(i));
            }
        }

        JSONArray linkJa = jsonObject.optJSONArray("url");
        if (linkJa != null) {
            int linkLength = linkJa.length();
            for (int j = 0; j < linkLength; j++) {
                // getJSONObject throws JSONException when an element of "url" is not an object,
                // and that exception propagates out of readJson.
                JSONObject linkJo = linkJa.getJSONObject(j);

                LinkBean linkBean = LinkBean.fromJson(LinkBean.class, linkJo);
                links.add(linkBean);

            }
        }
        
        LogUtil.i(tag, "mp4Url = " + mp4URL);
    }
    
    private static ItemMetaInfo<LwBean> sMetaInfo;
    
    /**
     * The first call builds the meta info with its anonymous subclass; every later call returns
     * that same cached instance, which setHomeItemMargin and setHomeItemPadding also read through
     * sMetaInfo.columns.
     */
    public static ItemMetaInfo<LwBean> getMetaInfo(){
        if(sMetaInfo == null){
            sMetaInfo = new ItemMetaInfo<LwBean>(LwBean.class, 
                    2,
                    "livewallpaper",
                    "live",
                    R.string.livewallpaper,
                    R.layout.lw_item,
                    R.layout.lw_local_item,
                    R.color.main_livewallpaper,
                    R.drawable.selector_tab_lw,
                    R.drawable.lw_album,
                    R.drawable.selector_nav_lw,
                    R.color.selector_tab_name_text,
                    R.drawable.selector_btn_bg_lw,
                    2,
                    1,
                    3,
                    3,
                    0.668f,
                    3)
            {
                private static final long serialVersionUID = -1971948346466950618L;
                @Override
                public ItemViewHolder<LwBean> createHomeItemViewHolder(View root, int position, LwBean item) {
                    // Child views are looked up once when the holder is created, and each
                    // updateView call only rebinds them to the item at the current position.
                    final ImageView thumb = (ImageView) root.findViewById(R.id.thumb);
                    final TextView scoreTag = ((TextView) root.findViewById(R.id.lw_score_tag));
                    return new ItemViewHolder<LwBean>() {
                        @Override
                        public void updateView(Context context, int position, LwBean item) {
                            // Margins are reset on every bind because the same root can be
                            // recycled for a different grid column.
                            setHomeItemMargin(context, position, root);
                            GlideUtil.loadImage(context, item.imageURL, thumb, R.drawable.loading_lw);
                            if(item.score > 0){
                                scoreTag.setVisibility(View.VISIBLE);
                            }else{
                                scoreTag.setVisibility(View.GONE);
                            }
                        }
                    };
                }
                @Override
                public ItemViewHolder<LwBean> createLocalItemViewHolder(View root, int position, LwBean item, final LocalItemListAdapter<LwBean> adapter) {
                    final ImageView thumb = (ImageView) root.findViewById(R.id.thumb);
                    final TextView title = ((TextView) root.findViewById(R.id.title));
                    final ImageView cover = (ImageView)root.findViewById(R.id.cover);
                    try {
                        // Failures while loading the selection drawable, including Errors such as
                        // running out of memory, are printed and ignored, leaving the cover
                        // without an image.
                        cover.setImageDrawable(root.getResources().getDrawable(R.drawable.selected_white));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    final View continueDownloadLayout = root.findViewById(R.id.continue_download_layout);
                    final TextView continueDownloadImageView = (TextView)root.findViewById(R.id.continue_download);
                    final ProgressBar progressBar = (ProgressBar)root.findViewById(R.id.download_progressbar);
                    return new ItemViewHolder<LwBean>() {
                        @Override
                        public void updateView(Context context, int position, LwBean item) {
                            //显示继续下载提示
                            if(item.filePath == null){
                                if (isSelectedMode) {
                                    continueDownloadImageView.setVisibility(View.GONE);
                                    continueDownloadLayout.setVisibility(View.GONE);
                                }else {
                                    continueDownloadImageView.setVisibility(View.VISIBLE);
                                    continueDownloadLayout.setVisibility(View.VISIBLE);
                                    // The click listener is set again on every bind, so it always
                                    // refers to the item currently shown in this recycled view.
                                    addContinueDownloadViewListener(context, item, continueDownloadLayout, continueDownloadImageView, progressBar);
                                }
                            }else {
                                continueDownloadLayout.setVisibility(View.GONE);
                            }
                            title.setText(item.name);
                            // cover marks a selected item in selection mode; its visibility
                            // follows the item's isSelected flag on every bind.
                            cover.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                            GlideUtil.loadImage(context, item.imageURL, thumb, R.drawable.loading_lw);
                        }
                    };
                }
                @Override
                public ItemViewHolder<LwBean> createItemViewHolder(View root, int position, final LwBean item) {
                    final ImageView thumb = (ImageView) root.findViewById(R.id.thumb);
                    final TextView scoreTag = ((TextView) root.findViewById(R.id.lw_score_tag));
                    final TextView adTagView = ((TextView) root.findViewById(R.id.ad_tag_tv));
                    return new ItemViewHolder<LwBean>() {
                        @Override
                        public void updateView(Context context, int position, LwBean item) {

                            GlideUtil.loadImage(context, item.imageURL, thumb, R.drawable.loading_lw);

                            // The ad container and root are looked up on each bind rather than
                            // once, and rlAdRoot may be absent from the layout, in which case an
                            // ad item leaves ad_root as it was.
                            final RelativeLayout rlAdRoot = (RelativeLayout) root.findViewById(R.id.ad_container);
                            View ad_root = root.findViewById(R.id.ad_root);
                            if(item.isAdBean){
                                if(rlAdRoot != null){
                                    AdParseBean adParseBean = AdManager.getNativeAdVertical(root.getContext());
                                    LogUtil.i(tag, "adParseBean === " + adParseBean);
                                    // With no native ad available the ad area is hidden, so the
                                    // cell shows only the thumbnail.
                                    if (adParseBean == null || adParseBean.mGdtExpressAd == null) {
                                        ad_root.setVisibility(View.GONE);
                                    } else {
                                        ad_root.setVisibility(View.VISIBLE);
                                        NativeExpressADView adView = adParseBean.mGdtExpressAd;
                                        // A view can have only one parent and addView would throw
                                        // if the ad view were still attached, so it is first
                                        // detached by clearing whatever group holds it now.
                                        if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                                            ViewGroup adGroup = (ViewGroup) adView.getParent();
                                            adGroup.removeAllViews();
                                        }
                                        // The bean keeps the ad it displays, and the exposure
                                        // report is sent only after the view has been added to the
                                        // container.
                                        item.adParseBean = adParseBean;
                                        LogUtil.i(tag, "start handler update ad data ad = " + item.adParseBean);
                                        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                        rlAdRoot.addView(adView, adParams);
                                        item.adParseBean.onExposured(rlAdRoot);
                                        // After adding, any other native express ad view left in
                                        // the container from an earlier bind is destroyed and
                                        // removed, leaving only the one just placed.
                                        for (int i = 0; i < rlAdRoot.getChildCount(); i++) {
                                            View view = rlAdRoot.getChildAt(i);
                                            if (view instanceof NativeExpressADView) {
                                                if (view != adView) {// 把确定出来的之外的其它ad移除，销毁
                                                    ((NativeExpressADView) view).destroy();
                                                    rlAdRoot.removeView(view);
                                                }
                                            }
                                        }
                                    }
                                }
                            }else {
                                ad_root.setVisibility(View.GONE);
                            }
                            if(item.score > 0){
                                scoreTag.setVisibility(View.VISIBLE);
                            }else{
                                scoreTag.setVisibility(View.GONE);
                            }
                        }
                    };
                }
                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    // The factory list is built once and cached in the static sPageFactories until
                    // initPageFactory clears it. Its order must match getPageFactoriesIndexNames:
                    // category, new, hot, recommend.
                    if(sPageFactories == null){
                        sPageFactories = new ArrayList<PageWithTabFactory>();
                        sPageFactories.add(CategoryPage.getFactory(this));
                        sPageFactories.add(ContentPage.getFactoryForNewList(this,  UrlUtil.getItemListUrl(module), true, false,null));
                        sPageFactories.add(ContentPage.getFactoryForHotList(this,  UrlUtil.getItemListUrl(module), false));
                        sPageFactories.add(InnerWebPage.getFactory(this, "http://live.wallpaper.example/lives/list", R.string.recommend));
                    }
                    return sPageFactories;
                }
                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    // Index names run parallel to getPageFactories, so entry i names page factory
                    // i; adding or reordering a page needs the same change in both methods.
                    List<String> pageIndexNames = new ArrayList<String>();
                    pageIndexNames.add("category");
                    pageIndexNames.add("new");
                    pageIndexNames.add("hot");
                    pageIndexNames.add("recommend");
                    return pageIndexNames;
                }
                @SuppressLint("InflateParams") 
                @Override
                public View createDetailBottomBar(Context context, final LwBean item, DownLoadFinishListener downLoadFinishListener, DetailPage<LwBean> page) {
                    // Inflated with a null parent, so the bar's root layout params take effect
                    // only once the caller adds it to a container.
                    LwDetailBottomBar bar = (LwDetailBottomBar) LayoutInflater.from(context).inflate(R.layout.lw_detail_bottom_bar, null);
                    bar.setItem(item, page);
                    bar.setFinishListener(downLoadFinishListener);
                    return bar;
                }
                @SuppressLint("InflateParams") @Override
                public View createDetailHeader(Context context, LwBean item, DetailPage<LwBean> page) {
                    LwDetailHeader header = (LwDetailHeader) LayoutInflater.from(context).inflate(R.layout.lw_detail_header, null);
                    // The ad bean is taken from the detail page's arguments before the header is
                    // initialised, so the header sees it on the item; the Bundle yields null when
                    // the key is absent, and the cast fails if another type is stored there.
                    item.adBean = (OnlineTaobaoAdBean) page.getArguments().getSerializable("key_OnlineTaobaoAdBean");
                    header.init(item, page);
                    return header;
                }
                @Override
                public View.OnClickListener createMoreClickListener() {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs the "more" click with this type's module name before opening
                            // the content activity for live wallpapers.
                            AnalysisUtil.eventHasXd("home_click_more", LwBean.getMetaInfo().module, "", "");
                            ContentActivity.launch(v.getContext(), LwBean.getMetaInfo());
                        }
                    };
                }
                @Override
                public View.OnClickListener createItemClickListener(final ArrayList<LwBean> items) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked view's tag must hold its Integer position in items; a
                            // missing tag fails the unboxing and a tag of another type fails the
                            // cast.
                            final int index = (Integer)v.getTag();
                            //Home　进入详情统计
                            if (ViewUtil.viewParentInViewClass(v.getParent(), HomeContentPage.class)) {
                                AnalysisUtil.eventHasXd("home_click", index +"", "", LwBean.getMetaInfo().module, "home", items.get(index).id);
                            }
                            LwTransferUtil.showTransferDetailDialog(v.getContext(), items.get(index), index, new LwTransferUtil.OnContinueListener() {
                                @Override
                                public void onContinue(int direction) {
                                    // The detail activity opens only after the transfer dialog
                                    // reports continue, starting at the clicked index within the
                                    // full item list.
                                    DetailActivity.launch(v.getContext(), null,null, items, index);
                                }
                            });
                        }
                    };
                }
                @Override
                public void onLocalItemClicked(LocalPage page, View root, int position, ArrayList<LwBean> items) {
                    try {
                        // A null entry is skipped; an out-of-range position or a failure in the
                        // dialog is caught, printed and reported to the crash log instead of
                        // crashing the page.
                        if (items.get(position) != null) {
                            LwTransferUtil.showTransferLivePreDialog(root.getContext(), items.get(position));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashlyticsUtil.logException(e);
                    }
                }
                @SuppressLint("StaticFieldLeak") 
                @Override
                public void loadLocalItems(final Context context, LocalPage.LoadItemListener<LwBean> loadListener) {
                    LocalItemsLoadTask<LwBean> localItemLoadTask = new LocalItemsLoadTask<LwBean>(context, loadListener) {
                        @Override
                        protected ArrayList<LwBean> doInBackground(Void... params) {
                            // Without a mounted SD card the database is not queried and the task
                            // returns its list unchanged.
                            if (!DeviceUtil.isSDCardMounted()) {
                                return mItems;
                            }

                            LwDbAdapter dbAdapter = LwDbAdapter.getInstance();
                            mItems.addAll(getLocalItems(context, dbAdapter));

                            return mItems;
                        }
                    };
                    localItemLoadTask.execute();
                }

                // Reads every stored live wallpaper row and builds a bean per row, marking it
                // downloaded only when its local directory exists. Any exception is printed and
                // whatever was collected so far is returned.
                private ArrayList<LwBean> getLocalItems(Context context, LwDbAdapter dbAdapter) {
                    ArrayList<LwBean> tempBeans = new ArrayList<LwBean>();
                    try {
                        Cursor cursor = dbAdapter.findAll(context);
                        
                        int columnId = cursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID);
                        int columnName = cursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_NAME);
                        int columnZipUrl = cursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_ZIP_URL);
                        int columnImageUrl = cursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_IMAGE_URL);
                        int columnDiy = cursor.getColumnIndexOrThrow(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CONF);

                        // Walks the cursor from the last row back to the first, so the list comes
                        // out in reverse of the cursor's order; on an empty cursor moveToLast
                        // fails, isBeforeFirst is true and the loop body never runs.
                        for (cursor.moveToLast(); !cursor.isBeforeFirst(); cursor.moveToPrevious()) {
                            LwBean bean = new LwBean();
                            bean.id = cursor.getString(columnId);
                            bean.name = cursor.getString(columnName);
                            bean.zipURL = cursor.getString(columnZipUrl);
                            bean.imageURL = cursor.getString(columnImageUrl);
                            bean.diy = cursor.getInt(columnDiy);
                            // filePath is cleared first and set only if the download directory
                            // exists; the local view holder uses null to show the
                            // continue-download button.
                            bean.filePath = null;
                            //判断是否下载完成
                            String dirPath = Const.Dir.LOCAL_LW + File.separator + bean.id;
                            File dir = new File(dirPath);
                            if (dir.exists()) {
                                bean.filePath = dirPath;
                            }
                            tempBeans.add(bean);
                        }
                        CtxUtil.closeDBCursor(cursor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return tempBeans;
                }
                @SuppressLint("StaticFieldLeak") 
                @Override
                public void deleteLocalItems(final Context context, final ArrayList<LwBean> beans, final ArrayList<LwBean> selectedDatas, final LocalPage.DeleteListener listener) {
                    // With an empty bean list no task starts and the listener is never called.
                    if(!beans.isEmpty()){
                        LogUtil.i(context, "Start delete --- size = " + selectedDatas.size() + " beans == " + beans.size());
                       
                        DeleteLocalItemsTask deleteTask = new DeleteLocalItemsTask(context, beans, selectedDatas, LwDbAdapter.getInstance()){
                            @Override
                            protected void finish(Void result) {
                                // The listener is notified only after the base task's finish has
                                // run.
                                super.finish(result);
                                if(listener != null){
                                    listener.deleteFinish();
                                }
                                LogUtil.i(context, "finish delete end beans size == " + beans.size());
                            }
                        };
                        deleteTask.execute();
                    }
                }
            };
        }
        return sMetaInfo;
    }
    
    /**
     * Sets horizontal padding by column for a three-column layout: position % columns of 0 pads
     * only the right, 1 pads both sides with the mid size, and 2 pads only the left.
     */
    private static void setHomeItemPadding(Context context, int position,  View view){
        int left = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_left);
        int right = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_right);
        int mid = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_mid);
        if(position % sMetaInfo.columns == 0){
            view.setPadding(0, 0, right, 0);
        }else if(position % sMetaInfo.columns == 1){
            view.setPadding(mid, 0, mid, 0);
        }else if(position % sMetaInfo.columns == 2){
            view.setPadding(left, 0, 0, 0);
        }
    }
    
    /**
     * Builds fresh match-parent params and sets margins by column. For a three-column grid,
     * position 4 gives 4 % 3 = 1, so mid margins go on both sides. Top and bottom margins use the
     * right-hand size in every case, and a remainder above 2 leaves all margins at zero.
     */
    private static void setHomeItemMargin(Context context, int position,  View view){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int left = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_left);
        int right = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_right);
        int mid = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_mid);
        if(position % sMetaInfo.columns == 0){
            params.setMargins(0, right, right, right);
        }else if(position % sMetaInfo.columns == 1){
            params.setMargins(mid, right, mid, right);
        }else if(position % sMetaInfo.columns == 2){
            params.setMargins(left, right, 0, right);
        }
        view.setLayoutParams(params);
    }
    
    /**
     * Wires the continue/pause button of a local item whose download is unfinished. The button's
     * current text decides the action, so its text doubles as the download state.
     */
    private static void addContinueDownloadViewListener(final Context context , final LwBean item,final View downloadLayout,
            final TextView continueDownloadImageView,final ProgressBar progressBar){
        continueDownloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the pause text means a download is running: it is paused and the button
                // is switched back to the continue text.
                if(continueDownloadImageView.getText().equals(v.getContext().getResources().getString(R.string.pause))){
                    DownloadCommonUtils.pause(context, item);
                    continueDownloadImageView.setText(R.string.download_continue);
                }else{
                    try {
                        // The database row is written before the download is queued; if either
                        // step throws, a toast is shown and the method returns without registering
                        // a listener or changing the button.
                        LwDbAdapter.getInstance().safeInsertLiveWallpaper(context, item.id, item.name,item.imageURL,item.zipURL,item.diy);
                        DownloadCommonUtils.add(context, item);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
                        return;
                    }
                    // A new listener is added to DownloadReceiver on every resume click. Only the
                    // progress callback compares the id with this item's id; the other callbacks
                    // act on any id they receive.
                    DownloadReceiver.addDownloadListener(new DownloadListener() {
                        @Override
                        public void downloadProgressUpdate(String id, int meta, int progress, int totalCount) {
                            if(id.equalsIgnoreCase(item.id)){
                                progressBar.setProgress(progress);
                            }
                            
                        }
                        @Override
                        public void downloadPaused(String id, int meta) {
                            LogUtil.i(tag, "downloadPaused id = " + id);
                            continueDownloadImageView.setText(R.string.download_continue);
                        }
                        @Override
                        public void downloadError(String id, int meta) {
                            Toast.makeText(context, R.string.down_fail, Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void downloadCompleted(String id, int meta) {
                            LogUtil.i(tag, "downloadCompleted id = " + id);
                            progressBar.setVisibility(View.GONE);
                            // Setting filePath to the download directory makes the next bind of
                            // this item hide the continue-download overlay, matching what
                            // getLocalItems would find.
                            String dirPath = Const.Dir.LOCAL_LW + File.separator + item.id;
                            item.filePath = dirPath;
                            downloadLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void downloadContinued(String id, int meta) {
                            LogUtil.i(tag, "downloadContinued id = " + id);
                        }
                        @Override
                        public void downloadStoped(String id, int meta) {
                            LogUtil.i(tag, "downloadStoped id = " + id);
                        }
                    });

                    // The progress bar is shown and the button flipped to pause only once the
                    // download has been queued and the listener registered.
                    progressBar.setVisibility(View.VISIBLE);
                    continueDownloadImageView.setText(R.string.pause);
                    
                    LogUtil.i(tag, "id = " + item.id + " name = " + item.name + " url =" + item.zipURL);
                }
            
            }
        });
    }
    
    /**
     * Cached tab page factories shared by every call to getPageFactories; null means they are
     * rebuilt on the next call.
     */
    private static List<PageWithTabFactory> sPageFactories;
    
    /**
     * Clears the shared list before dropping it, so any caller still holding the old list sees it
     * empty, and the next getPageFactories call rebuilds the factories.
     */
    public static void initPageFactory() {
        if (sPageFactories != null) {
            sPageFactories.clear();
            sPageFactories = null;
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them; any field not written
     * here, such as adParseBean, is not restored on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(rname);
        dest.writeString(desc);
        dest.writeString(imageURL);
        dest.writeString(zipURL);
        dest.writeString(mp4URL);
        dest.writeString(author);
        dest.writeString(conf);
        dest.writeDouble(atime);
        dest.writeInt(size);
        dest.writeInt(rank);
        dest.writeInt(confver);
        // Booleans travel as one byte, 1 for true and 0 for false, and the constructor reads any
        // non-zero byte as true.
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeInt(diy);
        dest.writeInt(score);
        dest.writeString(cid);
        dest.writeList(tags);
        dest.writeList(links);
        dest.writeParcelable(adBean, 0);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isAd ? 1 : 0));
        dest.writeString(filePath);
        dest.writeInt(resType);
        dest.writeString(id);
        dest.writeParcelable(user, flags);
    }
}
