/*
 * Describes a ringtone item and the shared behaviour the generic pages use for ringtones. readJson
 * fills a bean from a server JSON object, and a Parcel round trip copies it between components.
 * getMetaInfo builds one static ItemMetaInfo whose view holders bind each bean to an RtItem row
 * and wire its set, download, delete and playback callbacks. The same instance also builds the tab
 * page factories, the detail header and bottom bar, and the local load and delete tasks. Local
 * items come from a MediaStore audio query filtered to files under the app directory. The metadata
 * and the tab factory list are static and shared; initPageFactory drops the list so the next
 * getPageFactories call rebuilds it.
 */
package com.ixdetro.picasso.model.bean.ringtone;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.task.ring.DownRingTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.CategoryPage;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.ringtone.RtContentPage;
import com.ixdetro.picasso.view.ringtone.RtDetailBottomBar;
import com.ixdetro.picasso.view.ringtone.RtDetailHeader;
import com.ixdetro.picasso.view.ringtone.RtItem;
import com.ixdetro.picasso.view.ringtone.RtSetDialogFragment;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.ViewUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * id, filePath, isSelected, isAd and resType are inherited rather than declared here, yet they are
 * parcelled together with the ringtone fields below.
 */
public class RtBean extends EntityItemBean implements Parcelable {

    private static final long serialVersionUID = -6382887030580257333L;

    /**
     * readJson fills each of these from the JSON key of the same name; optString yields an empty
     * string when a key is missing.
     */
    public String name, author, desc, type, fid;
    public int rank;
    public int favs, cos, view;//收藏数量,下载数量,浏览数量
    /**
     * From JSON this is the seconds value "during" times 1000; for local files it is the
     * MediaStore DURATION column.
     */
    public long duration;//时长(ms)
    /**
     * From JSON this is the "size" key; for local files parseLocalItems uses the file's length on
     * disk.
     */
    public long size;//byte
    public long atime;//时间戳
    /**
     * Holds one category id string: readJson keeps only the last entry of the "cid" array, e.g.
     * ["3","7"] gives "7", and leaves it empty when the array is absent or empty.
     */
    public String cid;
    public boolean isFav;//是否收藏
    public ArrayList<String> tags;//标签
    public ArrayList<LinkBean> links;//下载地址
    public UserBean user;//用户信息
    /**
     * Carried across Parcel round trips; nothing in this class sets it.
     */
    public boolean isPlaying;
    /**
     * Filled in createDetailHeader from the detail page's arguments and written with
     * writeParcelable, so the parcel carries it whole.
     */
    public OnlineTaobaoAdBean adBean;

    /**
     * Starts with an empty user and empty tag and link lists so readJson and parseLocalItems can
     * fill them without null checks; the Parcel constructor does not run this and takes all three
     * from the parcel.
     */
    public RtBean() {
        user = new UserBean();
        tags = new ArrayList<String>();
        links = new ArrayList<LinkBean>();
    }

    /**
     * Built on the first getMetaInfo call and then shared by every RtBean.
     */
    private static ItemMetaInfo<RtBean> sMetaInfo;
    /**
     * Cached by getPageFactories; initPageFactory clears it so the list is rebuilt on the next
     * call.
     */
    private static List<PageWithTabFactory> sPageFactories;

    /**
     * Instance hook for the generic item code; it returns the same shared instance as the static
     * getMetaInfo.
     */
    @Override
    public ItemMetaInfo<RtBean> metaInfo() {
        return getMetaInfo();
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        id = json.optString("id");
        fid = json.optString("fid");
        name = json.optString("name");
        author = json.optString("author");
        type = json.optString("type");
        desc = json.optString("desc");

        // The nested user is read into the existing UserBean only when present; otherwise the
        // empty one from the constructor stays.
        final JSONObject jUser = json.optJSONObject("user");
        if (jUser != null) {
            user.readJson(jUser);
        }

        // The server sends "during" in seconds, e.g. 45 becomes 45000 ms; a missing key gives 0.
        duration = json.optInt("during") * 1000;
        LogUtil.i(this, " duration = " + duration);
        rank = json.optInt("rank");
        favs = json.optInt("favs");
        cos = json.optInt("cos");
        view = json.optInt("view");
        atime = json.optLong("atime");
        size = json.optLong("size");
        // cid is reset first, so a bean without a "cid" array ends with an empty string rather
        // than a stale value.
        cid = "";
        JSONArray c = json.optJSONArray("cid");
        if (c != null) {
            for (int i = 0; i < c.length(); i++) {
                cid = c.get(i).toString();
            }
        }

        JSONArray t = json.optJSONArray("tag");
        if (t != null) {
            for (int i = 0; i < t.length(); i++) {
                tags.add(t.getString(i));
            }
        }

        // Each "url" entry must be a JSON object; LinkBean.fromJson turns it into one download
        // link, kept in server order.
        JSONArray urls = json.optJSONArray("url");
        if (urls != null) {
            int size = urls.length();
            JSONObject url = null;
            for (int i = 0; i < size; i++) {
                url = urls.getJSONObject(i);
                links.add(LinkBean.fromJson(LinkBean.class, url));
            }
        }
    }

    /**
     * Creates the anonymous ItemMetaInfo subclass once, passing the ringtone string, layout, color
     * and drawable resources with several numeric settings whose meaning ItemMetaInfo defines.
     */
    public static ItemMetaInfo<RtBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<RtBean>(
                    RtBean.class,
                    4,
                    "ringtone",
                    "ring",
                    R.string.ringtone,
                    R.layout.rt_item,
                    R.layout.rt_local_item,
                    R.color.main_ringtone,
                    R.drawable.selector_tab_rt,
                    R.drawable.rt_album,
                    R.drawable.selector_nav_rt,
                    R.color.selector_tab_name_text,
                    R.drawable.selector_btn_bg_rt,
                    4, 1, 2, 1, 4.6F,
                    0) {

                private static final long serialVersionUID = -2677044538300408772L;

                // Inflates a home row with no parent; the layout root must be an RtItem because
                // createHomeItemViewHolder casts it.
                public View createHomeItemView(LayoutInflater inflater, int index, RtBean bean) {
                    return inflater.inflate(R.layout.rt_home_item, null);
                }

                @Override
                public ItemViewHolder<RtBean> createHomeItemViewHolder(View view, final int index, final RtBean bean) {
                    // The cast throws ClassCastException if the view is not an RtItem; only the
                    // first row (index 0) hides its top line.
                    final RtItem rtItem = (RtItem) view;
                    if (index == 0) {
                        rtItem.hideTopLine();
                    }
                    // updateView replaces every listener on each bind, so a recycled row never
                    // keeps callbacks tied to its previous bean.
                    return new ItemViewHolder<RtBean>() {
                        @Override
                        public void updateView(Context context, int position, final RtBean bean) {
                            rtItem.initView(bean);
                            // RtItem.lastPalyRtItem is the row last started; when this view is
                            // that row, its progress display restarts from the shared player so it
                            // survives rebinding.
                            if (rtItem.equals(RtItem.lastPalyRtItem)) {
                                rtItem.startProgress(MPlayerManager.getPlayer());
                            }
                            rtItem.setItemOnClickListener(new RtItem.ItemOnClickListener() {

                                @Override
                                public void firstOnClick(View view) {
                                    // The first button opens the ringtone-setting dialog and needs
                                    // a FragmentActivity context; home rows log both a
                                    // home-specific and a general event.
                                    RtSetDialogFragment.lancher((FragmentActivity) view.getContext(), bean);
                                    AnalysisUtil.event("home_rt_set_click", module, HomeContentPage.tag, bean.id);
                                    AnalysisUtil.event("rt_set_click", module, bean.id);
                                }

                                @Override
                                public void secondOnClick(View view) {
                                    // The second button starts a download of this bean and needs
                                    // an Activity context.
                                    new DownRingTask((Activity) view.getContext(), bean).execute();
                                    AnalysisUtil.event("home_rt_download", module, HomeContentPage.tag, bean.id);
                                    AnalysisUtil.event("rt_download_click", module, bean.id);
                                }
                            });

                            // Once the player reports success, the row restores its view state
                            // from that MediaPlayer.
                            rtItem.setPlaySuccssListener(new RtItem.PlaySuccessListener() {
                                @Override
                                public void playSuccess(MediaPlayer mediaPlayer) {
                                    LogUtil.i("RtBean", "playSuccess");
                                    rtItem.restoreView(mediaPlayer);
                                }
                            });

                            // Only home rows report play, pause and resume to analytics; unPause
                            // is logged under the same home_rt_play event as play.
                            rtItem.setPlayOpListener(new RtItem.PlayOpListener() {
                                @Override
                                public void play() {
                                    AnalysisUtil.event("home_rt_play", module, HomeContentPage.tag, bean.id);
                                    LogUtil.i(this, "play");
                                }

                                @Override
                                public void stop() {
                                    LogUtil.i(this, "stop");
                                }

                                @Override
                                public void pause() {
                                    AnalysisUtil.event("home_rt_pause", module, HomeContentPage.tag, bean.id);
                                    LogUtil.i(this, "pause");
                                }

                                @Override
                                public void unPause() {
                                    AnalysisUtil.event("home_rt_play", module, HomeContentPage.tag, bean.id);
                                    LogUtil.i(this, "unPause");
                                }
                            });
                        }
                    };
                }

                @Override
                public ItemViewHolder<RtBean> createItemViewHolder(View view, final int index, RtBean bean) {
                    final RtItem rtItem = (RtItem) view;
                    if (index == 0) {
                        rtItem.hideTopLine();
                    }
                    return new ItemViewHolder<RtBean>() {
                        @Override
                        public void updateView(Context context, int position,
                                               final RtBean bean) {
                            rtItem.initView(bean);

                            if (rtItem.equals(RtItem.lastPalyRtItem)) {
                                rtItem.startProgress(MPlayerManager.getPlayer());
                            }


                            rtItem.setItemOnClickListener(new RtItem.ItemOnClickListener() {

                                @Override
                                public void firstOnClick(View view) {
                                    RtSetDialogFragment.lancher((FragmentActivity) view.getContext(), bean);
                                    AnalysisUtil.event("rt_set_click", module, bean.id);
                                }

                                @Override
                                public void secondOnClick(View view) {
                                    new DownRingTask((Activity) view.getContext(), bean).execute();
                                    AnalysisUtil.event("rt_download_click", module, bean.id);
                                }
                            });

                            rtItem.setPlaySuccssListener(new RtItem.PlaySuccessListener() {
                                @Override
                                public void playSuccess(MediaPlayer mediaPlayer) {
                                    LogUtil.i("RtBean", "playSuccess");
                                    rtItem.restoreView(mediaPlayer);
                                }
                            });
                        }
                    };
                }

                @Override
                public ItemViewHolder<RtBean> createLocalItemViewHolder(View view,
                                                                        final int index, final RtBean item, final LocalItemListAdapter<RtBean> adapter) {
                    final RtItem rtItem = (RtItem) view;
                    final View cover = view.findViewById(R.id.cover);
                    rtItem.setSecondTextDrawable(view.getContext(), R.drawable.rt_delete);
                    rtItem.setSecondTextViewText(R.string.delete);
                    return new ItemViewHolder<RtBean>() {
                        @Override
                        public void updateView(Context context, int position,
                                               final RtBean bean) {

                            rtItem.setItemOnClickListener(new RtItem.ItemOnClickListener() {

                                @Override
                                public void firstOnClick(View view) {
                                    RtSetDialogFragment.lancher((FragmentActivity) view.getContext(), item);
                                    AnalysisUtil.event("rt_set_click", module, item.id);
                                }

                                @Override
                                public void secondOnClick(final View view) {
                                    //Delete immediately
                                    if (!adapter.getItems().isEmpty()) {
                                        // Deletion runs only after the user confirms in this
                                        // dialog; nothing happens when the adapter list is already
                                        // empty.
                                        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(view.getContext());
                                        builder.setTitle(R.string.notice);
                                        builder.setMessage(R.string.delete_from_mobile);
                                        builder.setCancelable(true);
                                        builder.setNegativeButtonSelected(true);
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                MPlayerManager.stopRingtone(null);
                                                ArrayList<RtBean> selectedDatas = new ArrayList<RtBean>();
                                                selectedDatas.add(item);
                                                // A one-element selection goes to the task; after
                                                // the task's own finish step the item is removed
                                                // from the adapter list and the list is redrawn.
                                                DeleteLocalItemsTask task = new DeleteLocalItemsTask<RtBean>(view.getContext(), adapter.getItems(), selectedDatas, null) {
                                                    @Override
                                                    protected void finish(Void result) {
                                                        super.finish(result);
                                                        adapter.getItems().remove(item);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                };
                                                task.execute();
                                            }
                                        });
                                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                            });

                            rtItem.initView(bean);

                            // In selection mode the cover overlay shows and the play button hides,
                            // and the reverse otherwise; the cover's selected state mirrors
                            // bean.isSelected.
                            view.findViewById(R.id.cover).setVisibility(isSelectedMode ? View.VISIBLE : View.GONE);
                            if (isSelectedMode) {
                                ((RtItem) view).setSelected(false, null, null, null);
                            }

                            cover.setSelected(bean.isSelected);

                            view.findViewById(R.id.play).setVisibility(isSelectedMode ? View.GONE : View.VISIBLE);

                            // Progress resumes only for the playing row outside selection mode,
                            // where its play button is visible.
                            if (rtItem.equals(RtItem.lastPalyRtItem) && !isSelectedMode) {
                                rtItem.startProgress(MPlayerManager.getPlayer());
                            }

                            rtItem.setPlaySuccssListener(new RtItem.PlaySuccessListener() {
                                @Override
                                public void playSuccess(MediaPlayer mediaPlayer) {
                                    rtItem.restoreView(mediaPlayer);
                                }
                            });
                        }
                    };
                }

                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    if (sPageFactories == null) {
                        sPageFactories = new ArrayList<PageWithTabFactory>();
                        sPageFactories.add(CategoryPage.getFactory(this));
                        // The new and hot tabs read the same item list URL for this module and
                        // differ only in their factory and flags.
                        sPageFactories.add(RtContentPage.getFactoryForNewList(UrlUtil.getItemListUrl(module),
                                true, false, null));
                        sPageFactories.add(RtContentPage.getFactoryForHotList(UrlUtil.getItemListUrl(module),
                                false));
                        sPageFactories.add(InnerWebPage.getFactory(this,
                                "http://diyring.example:88/MjAwMDIzMTdfYmEzMTVhNjU2MGI1NmRlMQ==",
                                R.string.left_menu_diyring));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    List<String> rs = new ArrayList<String>();
                    rs.add("category");
                    rs.add("new");
                    rs.add("hot");
                    rs.add("diyring");
                    return rs;
                }


                @Override
                public View createDetailBottomBar(Context context, RtBean bean, DownLoadFinishListener listener, DetailPage<RtBean> detailPage) {
                    RtDetailBottomBar bar = (RtDetailBottomBar) LayoutInflater.from(context).inflate(R.layout.rt_detail_bottom_bar, null);
                    bar.findViewById(R.id.set_rt_btn).setBackgroundResource(detailBtnBgResId);
                    bar.setItem(bean);
                    bar.setFinishListener(listener);
                    return bar;
                }

                @Override
                public View createDetailHeader(Context context, RtBean bean, DetailPage<RtBean> page) {
                    // The ad bean is copied from the page's arguments onto the bean before
                    // setItem, so the header is bound with it already in place.
                    RtDetailHeader bar = (RtDetailHeader) LayoutInflater.from(context).inflate(R.layout.rt_detail_header, null);
                    bean.adBean = (OnlineTaobaoAdBean) page.getArguments().getSerializable("key_OnlineTaobaoAdBean");
                    bar.setItem(bean, page);
                    return bar;
                }

                @Override
                public View.OnClickListener createItemClickListener(final ArrayList<RtBean> beans) {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (RtItem.lastPalyRtItem != null) {
                                if (v.getContext() != null && MPlayerManager.isPlaying()) {
                                    if (RtItem.lastPalyRtItem.getPlayBtn() != null) {
                                        RtItem.lastPalyRtItem.getPlayBtn().performClick();
                                    }
                                }
                            }

                            // The view tag must be the row's Integer position within beans; for a
                            // home row, tag 2 logs the id of beans.get(2).
                            int position = (Integer) v.getTag();
                            if (ViewUtil.viewParentInViewClass(v.getParent(), HomeContentPage.class)) {
                                AnalysisUtil.eventHasXd("home_click", "" + position, "", RtBean.getMetaInfo().module, "home", beans.get(position).id);
                            }
                            DetailActivity.launch(v.getContext(), null, null, beans, position);
                        }
                    };
                }

                @Override
                public View.OnClickListener createMoreClickListener() {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalysisUtil.eventHasXd("home_click_more", RtBean.getMetaInfo().module, "", "");
                            ContentActivity.launch(v.getContext(), RtBean.getMetaInfo());
                        }
                    };
                }

                @Override
                public void loadLocalItems(final Context context, final LocalPage.LoadItemListener<RtBean> listener) {
                    new LocalItemsLoadTask<RtBean>(context, listener) {
                        // Set in doInBackground and read in onPostExecute. It stays false when the
                        // SD card is not mounted, so that case also shows the failure toast.
                        boolean loadRs = false;

                        @Override
                        protected ArrayList<RtBean> doInBackground(Void... voids) {

                            if (!DeviceUtil.isSDCardMounted()) {
                                return mItems;
                            }
                            loadRs = updateLocalItems(mContext, mItems);
                            return mItems;
                        }

                        @Override
                        protected void onPostExecute(ArrayList<RtBean> rtBeans) {
                            super.onPostExecute(rtBeans);
                            if (!loadRs) {
                                ToastUtil.showToast(context, R.string.op_failed);
                            }
                        }
                    }.execute();
                }

                @Override
                public void deleteLocalItems(Context context, ArrayList<RtBean> dataSet, ArrayList<RtBean> selectedItems, final LocalPage.DeleteListener listener) {
                    try {
                        if (!dataSet.isEmpty()) {
                            LogUtil.i(context, "Start delete --- size = " + selectedItems.size() + " beans == " + dataSet.size());
                            DeleteLocalItemsTask task = new DeleteLocalItemsTask<RtBean>(context, dataSet, selectedItems, null) {
                                @Override
                                protected void finish(Void result) {
                                    super.finish(result);
                                    if (listener != null) {
                                        listener.deleteFinish();
                                    }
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
        // This runs on every call, not only at creation, so divide is -1 each time the metadata is
        // fetched.
        sMetaInfo.divide = -1;
        return sMetaInfo;
    }


    /**
     * Queries all external audio, newest DATE_ADDED first. It returns true only when the query
     * gave a cursor and parsing finished. A null cursor or any exception gives false, and
     * exceptions are also printed and sent to the crash logger. closeDBCursor runs in finally on
     * every path, including the early return with a null cursor.
     */
    private static boolean updateLocalItems(Context context, List<RtBean> result) {
        ContentResolver cr = context.getContentResolver();
        boolean rs = false;
        // SIZE is fetched here, but parseLocalItems takes the size from the file itself.
        String[] projection = new String[]{
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE,
        };
        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.AudioColumns.DATE_ADDED + " desc");
            if (cursor == null) {
                return false;
            }
            parseLocalItems(result, cursor);
            rs = true;
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        } finally {
            CtxUtil.closeDBCursor(cursor);
        }
        return rs;
    }

    /**
     * Returns <temp ringtone dir>/<id>.ring, e.g. id "abc" gives abc.ring, or null when makeDir
     * returns null; id must already be set.
     */
    public File getDownLoadTempFile() {
        File dir = FileUtil.makeDir(Const.Dir.TEMP_RT);
        return dir == null ? null : new File(dir, String.format("%s%s", id, ".ring"));

    }

    /**
     * Same <id>.ring name as the temp file, but inside the local ringtone directory; null when
     * makeDir returns null.
     */
    public File getDownLoadFile() {
        File dir = FileUtil.makeDir(Const.Dir.LOCAL_RT);
        return dir == null ? null : new File(dir, String.format("%s%s", id, ".ring"));

    }


    /**
     * Keeps only rows whose DATA path is non-empty, starts with Const.Dir.APP and exists on disk,
     * so only audio under the app's own directory is listed. Kept rows stay in the cursor's
     * newest-first order. Each id comes from the path's file name through
     * getFileNameWithoutSuffix.
     */
    private static void parseLocalItems(List<RtBean> result, Cursor cursor) throws Exception {

        String path;
        File file;
        String name;
        long during;
        // On an empty cursor, moveToFirst leaves the position after the last row, so the loop body
        // never runs and nothing is added.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
            // Each skip must call moveToNext before continue, or the loop would stay on the same
            // row forever.
            if (TextUtils.isEmpty(path)) {
                cursor.moveToNext();
                continue;
            }
            if (!path.startsWith(Const.Dir.APP)) {
                cursor.moveToNext();
                continue;
            }
            file = new File(path);
            if (!file.exists()) {
                cursor.moveToNext();
                continue;
            }
            // Title and duration come from MediaStore, while size is the file's actual length.
            name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            during = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            RtBean ring = new RtBean();
            ring.id = FileUtil.getFileNameWithoutSuffix(path);
            ring.name = name;
            ring.filePath = path;
            ring.duration = during;
            ring.size = file.length();
            File ringFile = new File(path);
            if (!ringFile.exists()) {
                cursor.moveToNext();
                continue;
            }
            result.add(ring);
            cursor.moveToNext();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeString(this.desc);
        dest.writeString(this.type);
        dest.writeString(this.fid);
        dest.writeInt(this.rank);
        dest.writeInt(this.favs);
        dest.writeInt(this.cos);
        dest.writeInt(this.view);
        dest.writeLong(this.duration);
        dest.writeLong(this.size);
        dest.writeLong(this.atime);
        dest.writeString(this.cid);
        dest.writeByte(this.isFav ? (byte) 1 : (byte) 0);
        dest.writeList(this.tags);
        dest.writeList(this.links);
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
        // A null adBean is written as a null entry and read back as null.
        dest.writeParcelable(this.adBean, 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(isAd ? (byte) 1 : (byte) 0);
        dest.writeString(this.filePath);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
        dest.writeParcelable(this.user, flags);
    }

    /**
     * Clears and drops the cached tab list so the next getPageFactories call rebuilds all four; it
     * does nothing if none were built. Since getPageFactories hands out the cached list itself,
     * clear() also empties any reference a caller still holds.
     */
    public static void initPageFactory() {
        if (sPageFactories != null) {
            sPageFactories.clear();
            sPageFactories = null;
        }
    }

    /**
     * Used only by CREATOR. It bypasses the no-arg constructor, so user, tags and links come only
     * from the parcel.
     */
    private RtBean(Parcel in) {
        this.name = in.readString();
        this.author = in.readString();
        this.desc = in.readString();
        this.type = in.readString();
        this.fid = in.readString();
        this.rank = in.readInt();
        this.favs = in.readInt();
        this.cos = in.readInt();
        this.view = in.readInt();
        this.duration = in.readLong();
        this.size = in.readLong();
        this.atime = in.readLong();
        this.cid = in.readString();
        this.isFav = in.readByte() != 0;
        // tags hold Strings, so a null class loader is enough; links need LinkBean's loader so
        // their entries can be rebuilt.
        this.tags = in.readArrayList(null);
        this.links = in.readArrayList(LinkBean.class.getClassLoader());
        this.isPlaying = in.readByte() != 0;
        this.adBean = in.readParcelable(OnlineTaobaoAdBean.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
        this.isAd = in.readByte() != 0;
        this.filePath = in.readString();
        this.resType = in.readInt();
        this.id = in.readString();
        this.user = in.readParcelable(UserBean.class.getClassLoader());
    }

    /**
     * Android looks up this public static CREATOR field to rebuild an RtBean from a Parcel;
     * newArray only allocates an empty array.
     */
    public static final Creator<RtBean> CREATOR = new Creator<RtBean>() {
        @Override
        public RtBean createFromParcel(Parcel source) {
            return new RtBean(source);
        }

        @Override
        public RtBean[] newArray(int size) {
            return new RtBean[size];
        }
    };
}
