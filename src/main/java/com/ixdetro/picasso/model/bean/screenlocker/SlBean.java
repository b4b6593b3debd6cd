/*
 * Describes one screen-locker item and connects it to the app's generic item framework. A bean is
 * filled in one of three ways: from server JSON by readJson, from local database rows in the meta
 * info's getLocalItems, or from a Parcel. writeToParcel must write fields in exactly the order the
 * Parcel constructor reads them. getMetaInfo lazily builds one cached ItemMetaInfo whose overrides
 * create view holders, page factories, the detail header and bottom bar, click listeners, and the
 * local load and delete tasks. The callbacks share the static sMetaInfo, sPageFactories and
 * localSelectBean, and the margin helper reads sMetaInfo.columns, so it assumes the meta info has
 * already been built.
 */
package com.ixdetro.picasso.model.bean.screenlocker;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.database.SlDbAdapter;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.LwTransferUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.screenlocker.SlDetailBottomBar;
import com.ixdetro.picasso.view.screenlocker.SlDetailHeader;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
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

public class SlBean extends EntityItemBean implements Parcelable{
    private static final long serialVersionUID = 1313837295385365580L;
    /**
     * Built on the first getMetaInfo call and reused afterwards; the layout helpers below read its
     * columns value.
     */
    private static ItemMetaInfo<SlBean> sMetaInfo;
    /**
     * Cached tab page list built by getPageFactories; initPageFactory drops it so the next call
     * rebuilds it.
     */
    private static List<PageWithTabFactory> sPageFactories;
    
	public String name;
    public String ename;
    public String preview;
    public String zipURL;
    public String author;
    public String  thumbURL;
    public String desc;//description
    public String conf;
    public int cos;
    public int view;
    public int rank;
    public int hot;
    public int flag;
    public int favs;
    public int confver;
    public int size;
    public long atime;
    public boolean isFav;
    /**
     * Starts as an empty UserBean so readJson can fill it in place; a Parcel-built bean instead
     * takes whatever readParcelable returns.
     */
    public UserBean user = new UserBean();
    /**
     * readJson appends to these lists without clearing them, so reading JSON into a bean that
     * already holds entries adds to them.
     */
    public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<LinkBean> links = new ArrayList<LinkBean>();
    
    /**
     * Compared by reference in the local view holder, so only the exact instance stored here shows
     * its apply button.
     */
    public static SlBean localSelectBean ;//本地选中
    public OnlineTaobaoAdBean adBean;
    
    public SlBean() {
        super();
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side alone shifts every later read. isSelected, isAd, filePath, resType and
     * id are not declared in this class and come from the base class.
     */
    private SlBean(Parcel in) {
        name = in.readString();
        ename = in.readString();
        preview = in.readString();
        zipURL = in.readString();
        author = in.readString();
        thumbURL = in.readString();
        conf = in.readString();
        desc = in.readString();
        view = in.readInt();
        cos = in.readInt();
        rank = in.readInt();
        hot = in.readInt();
        flag = in.readInt();
        favs = in.readInt();
        confver = in.readInt();
        size = in.readInt();
        atime = in.readLong();
        isFav = in.readByte() != 0;
        // A null class loader is enough here because the list holds only strings.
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
    
    /**
     * Required by Parcelable so the platform can rebuild SlBean instances from a Parcel.
     */
    public static final Parcelable.Creator<SlBean> CREATOR = new Parcelable.Creator<SlBean>() {
        public SlBean createFromParcel(Parcel in) {
            return new SlBean(in);
        }

        public SlBean[] newArray(int size) {
            return new SlBean[size];
        }
    };

    @Override
    public ItemMetaInfo<SlBean> metaInfo() {
        return getMetaInfo();
    }

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
        size = json.optInt("size");
        ename = json.optString("ename");
        preview = json.optString("preview");
        confver = json.optInt("confver");
        name = json.optString("name");
        zipURL = json.optString("zip");
        author = json.optString("author");
        view = json.optInt("view");
        cos = json.optInt("cos");
        rank = json.optInt("rank");
        hot = json.optInt("hot");
        flag = json.optInt("flag");
        // The thumbnail URL is taken from the imgid key, not from a key named after the field.
        thumbURL = json.optString("imgid");
        favs = json.optInt("favs");
        atime = json.optLong("atime");
        desc = json.optString("desc");
        // The nested user object is read into the existing UserBean only when present; otherwise
        // the default empty user remains.
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            this.user.readJson(user);
        }
        JSONArray tagsArray = json.optJSONArray("tag");
        if (tagsArray != null) {
            for (int i = 0; i < tagsArray.length(); i++) {
                tags.add(tagsArray.getString(i));
            }
        }
        //链接数组
        JSONArray temp = json.optJSONArray("url");
        if (null != temp) {
            int length = temp.length();
            for (int i = 0; i < length; i++) {
                // getJSONObject throws if an element of the url array is not an object, which
                // aborts the whole read.
                JSONObject tempJsonObject = temp.getJSONObject(i);
                LinkBean linkBean = LinkBean.fromJson(LinkBean.class, tempJsonObject);
                links.add(linkBean);
            }
        }
	}
	
    /**
     * Builds the meta info once and returns the cached instance on every later call. The anonymous
     * subclass supplies all screen-locker behaviour, and the numeric arguments are passed through
     * unchanged to the ItemMetaInfo constructor.
     */
    public static ItemMetaInfo<SlBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<SlBean>(
                    SlBean.class, 
                    3, "screenlocker", "lock",
                    R.string.screenlocker, 
                    R.layout.sl_item,
                    R.layout.sl_local_item, 
                    R.color.main_screenlocker,
                    R.drawable.selector_tab_sl, 
                    R.drawable.sl_album, 
                    R.drawable.selector_nav_sl,
                    R.color.selector_tab_name_text, 
                    R.drawable.selector_btn_bg_sl, 
                    3, 0, 4, 3, 0.648f,
                    3) {

                private static final long serialVersionUID = 83030105649238216L;

                @Override
                public ItemViewHolder<SlBean> createItemViewHolder(View itemView,
                        int position, SlBean slBean) {
                    // The thumb view is looked up once here and captured, so updateView does not
                    // search the view tree again on each rebind.
                    final ImageView thumb = (ImageView) itemView
                            .findViewById(R.id.thumb);
                    ItemViewHolder<SlBean> viewHolder = new ItemViewHolder<SlBean>() {
                        @Override
                        public void updateView(Context context, int position,
                                SlBean item) {
                            GlideUtil.loadImage(context, item.thumbURL, thumb,
                                    R.drawable.loading_lw);
                        }
                    };
                    return viewHolder;
                }
                
                @Override
                public ItemViewHolder<SlBean> createHomeItemViewHolder(
                        View convertView, int position, SlBean item) {
                    final ImageView thumb = (ImageView) convertView
                            .findViewById(R.id.thumb);

                    ItemViewHolder<SlBean> viewHolder = new ItemViewHolder<SlBean>() {
                        @Override
                        public void updateView(Context context, int position,
                                SlBean item) {
                            // Grid margins depend on the item's column, so they are reset on every
                            // bind because a recycled view may move to another column.
                            setHomeItemMargin(context, position, convertView);
                            GlideUtil.loadImage(context, item.thumbURL, thumb,
                                    R.drawable.loading_lw);
                        }
                    };
                    return viewHolder;
                }
                
                @Override
                public ItemViewHolder<SlBean> createLocalItemViewHolder(View itemView,
                        int position, SlBean lwinfo,
                        LocalItemListAdapter<SlBean> localItemListAdapter) {
                    final ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
                    final TextView title = (TextView) itemView.findViewById(R.id.title);
                    final RelativeLayout applySl = (RelativeLayout) itemView.findViewById(R.id.apply_sl);
                    final ImageView cover = (ImageView) itemView.findViewById(R.id.cover);
                    // Catches both Exception and Error, so a failure while loading the drawable,
                    // including an Error such as running out of memory, is only printed and the
                    // row is still built.
                    try {
                        cover.setImageDrawable(itemView.getResources().getDrawable(R.drawable.selected_white));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    final View continueDownloadLayout = itemView.findViewById(R.id.continue_download_layout);
                    final TextView continueDownloadView = (TextView) itemView
                            .findViewById(R.id.continue_download);
                    final ProgressBar progressBar = (ProgressBar) itemView
                            .findViewById(R.id.download_progressbar);
                    
                    ItemViewHolder<SlBean> viewHolder = new ItemViewHolder<SlBean>() {
                        @Override
                        public void updateView(Context context, int position,
                                SlBean item) {
                            // Shows the apply button only on the row whose bean is the one last
                            // clicked in onLocalItemClicked.
                            if (item == localSelectBean) {
                                applySl.setVisibility(View.VISIBLE);
                            }else {
                                applySl.setVisibility(View.GONE);
                            }
                            
                            LogUtil.i("SlBean", "bean.filePath  = "+item.filePath);
                            // A null filePath means no downloaded file was found, so the row
                            // offers continue download unless the page is in selection mode.
                            if (item.filePath == null) {
                                if (isSelectedMode) {
                                    continueDownloadView.setVisibility(View.GONE);
                                    continueDownloadLayout.setVisibility(View.GONE);
                                }else {
                                    continueDownloadView.setVisibility(View.VISIBLE);
                                    continueDownloadLayout.setVisibility(View.VISIBLE);
                                    // Attaches a new click listener on each bind, so the listener
                                    // always refers to the bean currently bound to this recycled
                                    // row.
                                    addContinueDownloadViewListener(context, item,continueDownloadLayout, continueDownloadView, progressBar) ;
                                }
                            }else {
                                continueDownloadLayout.setVisibility(View.GONE);
                            }
                            // Runs after the selection check above, so selection mode always hides
                            // the apply button, even for the selected bean.
                            if (isSelectedMode) {
                                applySl.setVisibility(View.GONE);
                            }
                            cover.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                            title.setText(item.name);
                            GlideUtil.loadImage(context, item.thumbURL, thumb, R.drawable.loading_lw);
                        }
                    };
                    return viewHolder;
                }

                @Override
                public List<PageWithTabFactory> getPageFactories(Context context) {
                    // The list is built once and shared by all callers until initPageFactory
                    // clears it; its order must match the index names returned below.
                    if (sPageFactories ==null) {
                        sPageFactories = new ArrayList<PageWithTabFactory>();
                        sPageFactories.add(ContentPage.getFactoryForSlDynamicNewList(this, UrlUtil.getSlDynamicListUrl(module)));
                        sPageFactories.add(ContentPage.getFactoryForSlDynamicHotList(this, UrlUtil.getSlDynamicListUrl(module)));
                    }
                    return sPageFactories;
                }

                @Override
                public List<String> getPageFactoriesIndexNames(Context context) {
                    // The order matches getPageFactories: index 0 is the new list and index 1 is
                    // the hot list.
                    List<String> indexNames = new ArrayList<String>();
                    indexNames.add("new");
                    indexNames.add("hot");
                    return indexNames;
                }
                
                @Override
                public View createDetailBottomBar(Context context, SlBean item, DownLoadFinishListener finishListener, DetailPage<SlBean> sourcePage) {
                    // Inflated with a null parent, so the caller decides where the bar is
                    // attached.
                    SlDetailBottomBar rightDetailBottomBar =  (SlDetailBottomBar) LayoutInflater.from(context).inflate(R.layout.sl_detail_bottom_bar, null);
                    rightDetailBottomBar.setItem(item, sourcePage);
                    rightDetailBottomBar.setFinishListener(finishListener);
					return rightDetailBottomBar;
                }
                
                @Override
                public View createDetailHeader(Context context, SlBean item,DetailPage<SlBean> sourcePage) {
                    SlDetailHeader detailHeader = (SlDetailHeader) LayoutInflater.from(context).inflate(R.layout.sl_detail_header, null);
                    // Copies the ad bean from the page arguments onto the item before init, so the
                    // header can read it; if the key is absent, getSerializable yields null and
                    // adBean becomes null.
                    item.adBean = (OnlineTaobaoAdBean) sourcePage.getArguments().getSerializable("key_OnlineTaobaoAdBean");
                    detailHeader.init(item, sourcePage);
					return detailHeader;
                }

				@Override
				public View.OnClickListener createMoreClickListener() {
					return new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AnalysisUtil.eventHasXd(
									"home_click_more",
									SlBean.getMetaInfo().module, "", "");
							ContentActivity.launch(v.getContext(),
									SlBean.getMetaInfo());
						}
					};
				}

				@Override
				public View.OnClickListener createItemClickListener(
						final ArrayList<SlBean> items) {
					return new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The clicked view's tag must hold the item's Integer position; the
							// cast fails if the adapter did not set it.
							final int index = (Integer) v.getTag();
							// Analytics are sent only when the clicked view sits inside a
							// HomeContentPage, so clicks from other lists reach the detail screen
							// without this event.
							if (ViewUtil.viewParentInViewClass(v.getParent(), HomeContentPage.class)) {
								AnalysisUtil.eventHasXd(
										"home_click", 
										"" + index,
										"",
										SlBean.getMetaInfo().module, 
										"home",
										items.get(index).id);
							}
							// Opens the detail screen only after the transfer dialog reports
							// continue, passing the full list and index so the user can page
							// through the neighbouring items.
							LwTransferUtil.showTransferDetailDialog(v.getContext(),
									items.get(index), index,
									new LwTransferUtil.OnContinueListener() {
										@Override
										public void onContinue(int position) {
											DetailActivity.launch(v.getContext(), null, null, items, index);
										}
									});
						}
					};
				}

				@Override
				public void onLocalItemClicked(final LocalPage page,final View clickedView, int position,
				        final ArrayList<SlBean> lwInfos) {
					// Ignores positions outside the list, for example a click that arrives after
					// the list has shrunk.
					if (position < lwInfos.size()) {
						final SlBean item = lwInfos.get(position);
						// Remembering the bean here lets later rebinds keep the apply button on
						// this row and hide it on the others.
						localSelectBean = item;
						final RelativeLayout applyLw = (RelativeLayout) clickedView.findViewById(R.id.apply_sl);
						applyLw.setVisibility(View.VISIBLE);
						applyLw.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LwTransferUtil.showTransferSlPreDialog(v,item);
							}
						});
					}
				}

				@Override
				public void loadLocalItems(Context context, final LocalPage.LoadItemListener<SlBean> loadItemListener) {
					new LocalItemsLoadTask<SlBean>(context, loadItemListener) {
						@Override
						protected ArrayList<SlBean> doInBackground(Void... params) {
							// With no SD card mounted, the task returns its list without reading
							// the database.
							if (!DeviceUtil.isSDCardMounted()) {
								return mItems;
							}
							SlDbAdapter dbAdapter = SlDbAdapter.getInstance();
							mItems.addAll(getLocalItems(context, dbAdapter));
							return mItems;
						}
					}.execute();
				}

				// Builds beans from the database cursor, newest row last in the table first,
				// because it walks from the last row backwards. If findAll throws, it returns an
				// empty list.
				private ArrayList<SlBean> getLocalItems(Context context,
				        SlDbAdapter dbAdapter) {
					ArrayList<SlBean> tempBeans = new ArrayList<SlBean>();
					Cursor cursor;
					try {
						cursor = dbAdapter.findAll(context);
					} catch (Exception e) {
						e.printStackTrace();
						return tempBeans;
					}

					try {
						// On an empty cursor, moveToLast fails and isBeforeFirst is already true,
						// so the loop body never runs.
						cursor.moveToLast();
						while (!cursor.isBeforeFirst()) {
							final String cidKey = SlDbAdapter.TABLE_SCREENLOCK_KEY_CID;
							final String nameKey = SlDbAdapter.TABLE_SCREENLOCK_KEY_NAME;
							final String thumbKey = SlDbAdapter.TABLE_SCREENLOCK_KEY_IMAGE_URL;
							final String zipkey = SlDbAdapter.TABLE_SCREENLOCK_KEY_ZIP_URL;
							final String flagKey = SlDbAdapter.TABLE_SCREENLOCK_KEY_IS_FLAG;
							SlBean bean = new SlBean();
							bean.id = cursor.getString(cursor.getColumnIndexOrThrow(cidKey));
							bean.name = cursor.getString(cursor.getColumnIndexOrThrow(nameKey));
							bean.thumbURL = cursor.getString(cursor.getColumnIndexOrThrow(thumbKey));
							bean.zipURL = cursor.getString(cursor.getColumnIndexOrThrow(zipkey));
							bean.flag = cursor.getInt(cursor.getColumnIndexOrThrow(flagKey));
							// filePath stays null unless a file named after the id exists under
							// the local screen-locker directory. For id 42 it checks LOCAL_SL/42,
							// and the view holder shows the continue-download controls when
							// filePath is null.
							bean.filePath = null;
							String realFlagFile = Const.Dir.LOCAL_SL + File.separator + bean.id;
							File file = new File(realFlagFile);
							if (file.exists()) {
								bean.filePath = realFlagFile;
							}
							tempBeans.add(bean);
							cursor.moveToPrevious();
						}
						// The cursor is closed here only when the loop finishes without an
						// exception.
						CtxUtil.closeDBCursor(cursor);
					} catch (Exception e) {
						e.printStackTrace();
						// Any read error stops the walk, but the beans collected so far are still
						// returned.
						CrashlyticsUtil.logException(e);
					} 
					return tempBeans;
				}
                
				@Override
				public void deleteLocalItems(Context context,
				        ArrayList<SlBean> items,
				        ArrayList<SlBean> selectedItems,
				        final LocalPage.DeleteListener listener) {
					// With an empty item list, no task runs and the listener is never called.
					if (!items.isEmpty()) {
						DeleteLocalItemsTask deleteLocalItemsTask = new DeleteLocalItemsTask(
								context,
								items,
								selectedItems,
								SlDbAdapter.getInstance()) {
							@Override
							protected void finish(Void result) {
								super.finish(result);
								// Notifies the listener after the base task's own finish work, and
								// only if a listener was given.
								if (listener != null) {
									listener.deleteFinish();
								}
							}

						};
						deleteLocalItemsTask.execute();
					}
				}


            };

        }
        return sMetaInfo;
    }
    
    /**
     * Sets horizontal padding by column: the first column gets padding only on the right, the
     * middle column on both sides, and the third column only on the left. Any other column
     * position is left unchanged.
     */
    private static void setHomeItemPadding(Context context, int position,View itemView) {
        int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_left);
        int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_right);
        int paddingMid = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_mid);
        if (position % sMetaInfo.columns == 0) {
            itemView.setPadding(0, 0, paddingRight, 0);
        } else if (position % sMetaInfo.columns == 1) {
            itemView.setPadding(paddingMid, 0, paddingMid, 0);
        } else if (position % sMetaInfo.columns == 2) {
            itemView.setPadding(paddingLeft, 0, 0, 0);
        }
    }
    
    /**
     * Sets margins by column, using the right dimension for top and bottom in every case. With
     * three columns, position 4 gives 4 % 3 = 1, so the item gets the middle margin on both sides.
     * A column position above 2 keeps fresh layout params with no margins.
     */
    private static void setHomeItemMargin(Context context, int position,View itemView) {
        // New MATCH_PARENT LinearLayout params replace any earlier params, so the item view is
        // expected to sit in a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int left = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_left);
        int right = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_right);
        int mid = context.getResources().getDimensionPixelSize(R.dimen.home_unit_lwAndsl_padding_mid);
        if (position % sMetaInfo.columns == 0) {
            params.setMargins(0, right, right, right);
        } else if (position % sMetaInfo.columns == 1) {
            params.setMargins(mid, right, mid, right);
        } else if (position % sMetaInfo.columns == 2) {
            params.setMargins(left, right, 0, right);
        }
        itemView.setLayoutParams(params);
    }
    
    /**
     * Makes the continue-download label act as a toggle between pause and resume. On resume, the
     * bean is first stored in the screen-lock table and then queued for download, and progress
     * events for this bean drive the row's progress bar and label.
     */
    private static void addContinueDownloadViewListener(final Context context,final SlBean bean,
            final View continueDownloadLayout,
            final TextView continueDownloadView, final ProgressBar progressBar) {
        continueDownloadView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                // The current label text decides the action: if it reads pause, a download is
                // running and gets paused; any other text starts or resumes the download.
                if (continueDownloadView.getText().equals(v.getContext().getResources().getString(R.string.pause))) {
                    DownloadCommonUtils.pause(context, bean);
                    continueDownloadView.setText(R.string.download_continue);
                }else {
                    try {
                        // The row is inserted before the download is queued, so the item appears
                        // in the local list even if the download is stopped later.
                        SlDbAdapter.getInstance().safeInsertScreenLock(
                                context,
                                bean.id,
                                bean.name,
                                bean.thumbURL,
                                bean.zipURL,
                                bean.flag);
                        DownloadCommonUtils.add(context, bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
                        // On failure, the method returns before registering a listener or changing
                        // the label, so the row still offers continue.
                        return;
                    }
                    DownloadReceiver.addDownloadListener(new DownloadListener() {
                        
                        @Override
                        public void downloadStoped(String id, int resType) {
                            
                        }
                        
                        @Override
                        public void downloadProgressUpdate(String id, int resType, int done, int total) {
                            // Events arrive for every download, so each callback acts only when
                            // the id matches this bean, ignoring case.
                            if (id.equalsIgnoreCase(bean.id)) {
                                // Passes the done count straight to the bar, ignoring total, so
                                // the bar's maximum must be on the same scale.
                                progressBar.setProgress(done);
                            }
                        }
                        
                        @Override
                        public void downloadPaused(String id, int resType) {
                            if (id.equalsIgnoreCase(bean.id)) {
                                continueDownloadView.setVisibility(View.VISIBLE);
                                continueDownloadView.setText(R.string.download_continue);
                                continueDownloadLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        
                        @Override
                        public void downloadError(String id, int resType) {
                            if (id.equalsIgnoreCase(bean.id)) {
                                Toast.makeText(context, R.string.down_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                        
                        @Override
                        public void downloadContinued(String id, int resType) {
                            
                        }
                        
                        @Override
                        public void downloadCompleted(String id, int resType) {
                            if (id.equalsIgnoreCase(bean.id)) {
                                progressBar.setVisibility(View.GONE);
                                continueDownloadLayout.setVisibility(View.GONE);
                                // Uses the same path that getLocalItems checks, so after
                                // completion later rebinds see a non-null filePath and hide the
                                // continue controls.
                                if (TextUtils.isEmpty(bean.filePath)) {
                                    bean.filePath = Const.Dir.LOCAL_SL + File.separator + bean.id;
                                }
                            }
                        }
                    });
                    progressBar.setVisibility(View.VISIBLE);
                    // Relabels to pause so the next click takes the pause branch.
                    continueDownloadView.setText(R.string.pause);
                }
            }
        });
    } 
    
    /**
     * Clears the cached page factories so the next getPageFactories call builds fresh ones,
     * including new list URLs.
     */
    public static void initPageFactory() {
        if (sPageFactories !=null) {
            sPageFactories.clear();
            sPageFactories = null;
        }
    }

    @Override
    public int describeContents() {
        // Zero because none of the parcelled fields carry file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(ename);
        dest.writeString(preview);
        dest.writeString(zipURL);
        dest.writeString(author);
        dest.writeString(thumbURL);
        dest.writeString(conf);
        dest.writeString(desc);
        dest.writeInt(view);
        dest.writeInt(cos);
        dest.writeInt(rank);
        dest.writeInt(hot);
        dest.writeInt(flag);
        dest.writeInt(favs);
        dest.writeInt(confver);
        dest.writeInt(size);
        dest.writeLong(atime);
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeList(tags);
        dest.writeList(links);
        // A null adBean can be written, and the constructor then reads it back as null.
        dest.writeParcelable(adBean, 0);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isAd ? 1 : 0));
        dest.writeString(filePath);
        dest.writeInt(resType);
        dest.writeString(id);
        dest.writeParcelable(user, flags);
    }
    
}
