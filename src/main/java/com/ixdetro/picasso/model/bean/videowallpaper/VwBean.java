/*
 * Models a video wallpaper read from JSON, and defines through one lazily built ItemMetaInfo how
 * the type shows in lists, in the local page and in its tabbed home page. readJson fills the URL
 * fields, and the file getters derive the full and preview paths from uuid. The local page finds
 * downloaded videos by scanning the stored rows and keeping those whose mp4 exists. Deletion runs
 * DeleteVideoLocalItemsTask before the page's listener is told. Parcelling writes the video fields
 * first and the inherited ones after, and the private constructor reads them back in that order.
 */
package com.ixdetro.picasso.model.bean.videowallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.task.common.DeleteVideoLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.CategoryPage;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.LocalDetailVideoActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * A video wallpaper. Its mp4 is kept in Const.Dir.LOCAL_VIDEO and its short preview in
 * Const.Dir.PREVIEW_VIDEO, both named after uuid. A downloaded video is also stored as a LitePal
 * row (save(), through ItemBean), which DBUtil finds by uuid.
 */
public class VwBean extends EntityItemBean implements Parcelable {

	private static final long serialVersionUID = -7302841736320195746L;

	/**
	 * Names both local files and is copied into id, both when parsed and when loaded from the
	 * database.
	 */
	private String uuid;
	private String name;
	private String coverURL;
	private String linkMp4;
	private String previewMp4;

	/**
	 * Every VwBean returns the same shared instance.
	 */
	@Override
	public ItemMetaInfo<VwBean> metaInfo() {
		return getMetaInfo();
	}

	/**
	 * A missing key becomes "". id is the uuid.
	 */
	@Override
	public void readJson(JSONObject json) throws JSONException {
		uuid = json.optString("uuid");
		// super.readJson is not called, so a JSON "id" key is ignored and id always mirrors uuid.
		id = uuid;
		name = json.optString("name");
		coverURL = json.optString("cover");
		linkMp4 = json.optString("link_mp4");
		previewMp4 = json.optString("preview_mp4");
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public String getCoverURL() {
		return coverURL;
	}

	/**
	 * The URL of the full video.
	 */
	public String getLinkMp4() {
		return linkMp4;
	}

	/**
	 * The URL of the short preview video.
	 */
	public String getPreviewMp4() {
		return previewMp4;
	}

	/**
	 * Before readJson or setUuid has run, uuid is null and the file name becomes "null.mp4".
	 */
	public File getMp4File() {
		return new File(Const.Dir.LOCAL_VIDEO, uuid + ".mp4");
	}

	/**
	 * The video is downloaded into this file and renamed to getMp4File() when complete.
	 */
	public File getMp4TempFile() {
		return new File(Const.Dir.LOCAL_VIDEO, uuid + ".temp");
	}

	public File getPreviewMp4File() {
		return new File(Const.Dir.PREVIEW_VIDEO, uuid + ".mp4");
	}

	public File getPreviewMp4TempFile() {
		return new File(Const.Dir.PREVIEW_VIDEO, uuid + ".temp");
	}

	private static ItemMetaInfo<VwBean> sMetaInfo;

	/**
	 * Built on the first call and reused afterwards. Type 31, module "videowp".
	 */
	public static ItemMetaInfo<VwBean> getMetaInfo() {
		if (sMetaInfo == null) {
			// The anonymous subclass overrides the list holder, local-page and tab hooks for this
			// type.
			sMetaInfo = new ItemMetaInfo<VwBean>(VwBean.class, 31, Const.Type.VIDEOWP, Const.Type.VIDEOWP,
					R.string.videowallpaper, R.layout.vw_item, R.layout.vw_local_item, R.color.main_livewallpaper,
					R.drawable.selector_tab_lw, 0, 0, R.color.selector_tab_name_text, 0, -1, 0, -1, 3,
					0.5625f, 3) {

				private static final long serialVersionUID = 5016493216870335811L;

				@Override
				public ItemViewHolder<VwBean> createItemViewHolder(View root, int position, VwBean item) {
					// The view is looked up once per holder and captured, so updateView only
					// rebinds the image.
					final ImageView thumb = (ImageView) root.findViewById(R.id.thumb);
					return new ItemViewHolder<VwBean>() {
						@Override
						public void updateView(Context context, int position, VwBean item) {
							// GlideUtil gets the cover URL, the target view and the loading
							// drawable.
							GlideUtil.loadImage(context, item.getCoverURL(), thumb, R.drawable.loading_lw);
						}
					};
				}

				@Override
				public ItemViewHolder<VwBean> createLocalItemViewHolder(View root, int position, VwBean item,
						LocalItemListAdapter<VwBean> adapter) {
					final ImageView thumb = (ImageView) root.findViewById(R.id.thumb);
					final TextView title = (TextView) root.findViewById(R.id.title);
					final View cover = root.findViewById(R.id.cover);
					return new ItemViewHolder<VwBean>() {
						@Override
						public void updateView(Context context, int position, VwBean item) {
							title.setText(item.getName());
							// The cover overlay shows that the item is picked in selection mode.
							cover.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
							GlideUtil.loadImage(context, item.getCoverURL(), thumb, R.drawable.loading_lw);
						}
					};
				}

				@Override
				public void onLocalItemClicked(LocalPage page, View root, int position, ArrayList<VwBean> items) {
					// items is the list the page shows, so position indexes the clicked bean
					// directly.
					LocalDetailVideoActivity.launch(root.getContext(), items.get(position));
				}

				/**
				 * The downloaded videos are the stored rows whose mp4 is still on disk, newest first.
				 */
				@SuppressLint("StaticFieldLeak")
				@Override
				public void loadLocalItems(Context context, LocalPage.LoadItemListener<VwBean> listener) {
					new LocalItemsLoadTask<VwBean>(context, listener) {
						@Override
						protected ArrayList<VwBean> doInBackground(Void... params) {
							try {
								// where() with no conditions and find give all stored VwBean rows.
								List<VwBean> rows = DataSupport.where().find(VwBean.class);
								// The loop runs from the last row to the first. Rows whose mp4 is
								// gone are skipped but stay in the database.
								for (int i = rows.size() - 1; i >= 0; i--) {
									VwBean bean = rows.get(i);
									if (bean.getMp4File().exists()) {
										// Stored rows get id, resType and filePath here. type is
										// this meta info's own type, so loaded beans carry the
										// same resType that fromJson gives parsed ones.
										bean.id = bean.uuid;
										bean.resType = type;
										bean.filePath = bean.getMp4File().getAbsolutePath();
										mItems.add(bean);
									}
								}
							} catch (Exception e) {
								// Any failure ends the scan, and the beans added so far are still
								// returned.
								e.printStackTrace();
							}
							return mItems;
						}
					}.execute();
				}

				@SuppressLint("StaticFieldLeak")
				@Override
				public void deleteLocalItems(Context context, ArrayList<VwBean> allItems, ArrayList<VwBean> itemsToDelete,
						final LocalPage.DeleteListener listener) {
					new DeleteVideoLocalItemsTask(context, allItems, itemsToDelete) {
						@Override
						protected void finish(Void result) {
							// The task's own finish step runs before the page's listener is told.
							// A null listener is allowed.
							super.finish(result);
							if (listener != null) {
								listener.deleteFinish();
							}
						}
					}.execute();
				}

				/**
				 * The tabs of the video wallpaper page: category, new and hot, in the order of
				 * getPageFactoriesIndexNames.
				 */
				@Override
				public List<PageWithTabFactory> getPageFactories(Context ctx) {
					List<PageWithTabFactory> factories = new ArrayList<PageWithTabFactory>();
					// The two list tabs share one URL from UrlUtil and differ only in their label
					// and key.
					factories.add(CategoryPage.getFactory(this));
					factories.add(ContentPage.getFactoryForListHome(this,
							UrlUtil.getVideoWpItemListUrl(module), false, false, null, "最新", "new"));
					factories.add(ContentPage.getFactoryForListHome(this,
							UrlUtil.getVideoWpItemListUrl(module), false, false, null, "热门", "hot"));
					return factories;
				}

				@Override
				public List<String> getPageFactoriesIndexNames(Context ctx) {
					// A name's position must match its factory's position in getPageFactories, so
					// a new tab needs both lists changed together.
					List<String> names = new ArrayList<String>();
					names.add("category");
					names.add("new");
					names.add("hot");
					return names;
				}
			};
		}
		return sMetaInfo;
	}

	public VwBean() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private VwBean(Parcel in) {
		// This does not call ItemBean(Parcel), so the inherited fields are read after the five
		// video strings. A change here must be mirrored in writeToParcel, or every later field is
		// misread.
		uuid = in.readString();
		name = in.readString();
		coverURL = in.readString();
		linkMp4 = in.readString();
		previewMp4 = in.readString();
		id = in.readString();
		resType = in.readInt();
		filePath = in.readString();
		isSelected = in.readByte() != 0;
		isAd = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The inherited id and resType are written here directly rather than through
		// ItemBean.writeToParcel.
		dest.writeString(uuid);
		dest.writeString(name);
		dest.writeString(coverURL);
		dest.writeString(linkMp4);
		dest.writeString(previewMp4);
		dest.writeString(id);
		dest.writeInt(resType);
		dest.writeString(filePath);
		dest.writeByte((byte) (isSelected ? 1 : 0));
		dest.writeByte((byte) (isAd ? 1 : 0));
	}

	/**
	 * The creator goes through the private constructor, the only reader of this parcel layout.
	 */
	public static final Creator<VwBean> CREATOR = new Creator<VwBean>() {
		@Override
		public VwBean createFromParcel(Parcel in) {
			return new VwBean(in);
		}

		@Override
		public VwBean[] newArray(int size) {
			return new VwBean[size];
		}
	};
}
