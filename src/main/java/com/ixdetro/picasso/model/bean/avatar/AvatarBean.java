/*
 * Describes one avatar image item. It is parsed from JSON for online lists, built from files in
 * the local avatar directory for the local list, and passed between screens as a Parcelable.
 * getMetaInfo lazily builds one shared ItemMetaInfo subclass that holds the avatar behaviour: view
 * holders that load imageURL with GlideUtil, three tab pages, the detail header and bottom bar,
 * click handling, and background tasks that load and delete local files. sMetaInfo and
 * sPageFactories are static and created on first use, so later calls get the same instances.
 * writeToParcel and the private Parcel constructor must keep the same fields in the same order.
 */
package com.ixdetro.picasso.model.bean.avatar;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.database.WpDbAdapter;
import com.ixdetro.picasso.task.common.DeleteLocalItemsTask;
import com.ixdetro.picasso.task.common.LocalItemsLoadTask;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.avatar.AvatarTransferUtil;
import com.ixdetro.picasso.view.avatar.AvatarDetailBottomBar;
import com.ixdetro.picasso.view.avatar.AvatarDetailHeader;
import com.ixdetro.picasso.view.avatar.AvatarDetailLocalActivity;
import com.ixdetro.picasso.view.avatar.AvatarRecommendPage;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.StrUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvatarBean extends EntityItemBean {
	/**
	 * Created on the first getMetaInfo call, with no locking, and shared by every AvatarBean
	 * afterwards.
	 */
	private static ItemMetaInfo<AvatarBean> sMetaInfo;
	/**
	 * Built once on the first getPageFactories call; later calls reuse the list whatever context
	 * they pass.
	 */
	private static List<PageWithTabFactory> sPageFactories;
	private final static String tag = AvatarBean.class.getSimpleName();
	private static final long serialVersionUID = 6898943248319854901L;

	public String imageURL;
	public String desc;

    // 更多信息
	public int rank;
    public int views;
    public int favs;
    public long atime;
	public boolean isFav;
	/**
	 * The user, tags and links start non-null so readJson can fill them; the Parcel constructor
	 * replaces all three.
	 */
	public UserBean user = new UserBean();
	public ArrayList<String> tags = new ArrayList<>();
	public ArrayList<LinkBean> links = new ArrayList<>();

	public OnlineTaobaoAdBean adBean;

	/**
	 * Missing keys give "" for strings and 0 for numbers. Tags and links are appended, so reading
	 * twice into the same bean duplicates them. getString and getJSONObject throw JSONException
	 * when an element has the wrong type.
	 */
	@Override
	public void readJson(JSONObject json) throws JSONException {
		this.id = json.optString("id");
		this.imageURL = json.optString("thumb");
		this.rank = json.optInt("rank");
        this.views = json.optInt("views");
        this.favs = json.optInt("favs");
		this.desc = json.optString("desc");
		this.atime = json.optLong("atime");
		JSONObject juser = json.optJSONObject("user");
		if (juser != null) {
			this.user.readJson(juser);
		}
		JSONArray jtags = json.optJSONArray("tag");
		if (jtags != null) {
			int size = jtags.length();
			for (int i = 0; i < size; i++) {
				this.tags.add(jtags.getString(i));
			}
		}

		JSONArray jlinks = json.optJSONArray("url");
		if (jlinks != null) {
			int size = jlinks.length();
			for (int i = 0; i < size; i++) {
				JSONObject jlink = jlinks.getJSONObject(i);
				LinkBean link = LinkBean.fromJson(LinkBean.class, jlink);
				this.links.add(link);
			}
		}
	}

	@Override
	public ItemMetaInfo<AvatarBean> metaInfo() {
		return getMetaInfo();
	}

	public static ItemMetaInfo<AvatarBean> getMetaInfo() {
		if (sMetaInfo == null) {
			// The constructor arguments go to ItemMetaInfo by position, and their meaning is set
			// there.
			sMetaInfo = new ItemMetaInfo<AvatarBean>(AvatarBean.class,
					30, "avatar", "avatar",
					R.string.avatar,
					R.layout.avatar_item, R.layout.avatar_local_item,
					R.color.main_wallpaper,
					R.drawable.selector_tab_home, 0, 0, R.color.selector_tab_name_text, 0, 0, 1, -1, 2, 1.0f, 5) {

				private static final long serialVersionUID = 6898943248319854901L;

				@Override
				public ItemViewHolder<AvatarBean> createItemViewHolder(
						View view, int index, AvatarBean item) {
					final ImageView image = (ImageView) view
							.findViewById(R.id.thumb);
					return new ItemViewHolder<AvatarBean>() {
						@Override
						public void updateView(Context context, int position,
								AvatarBean item) {
							GlideUtil.loadImage(context,
									item.imageURL, image);
						}
					};
				}

				@Override
				public ItemViewHolder<AvatarBean> createLocalItemViewHolder(
						View view, int index, AvatarBean item, LocalItemListAdapter<AvatarBean> adapter) {
					final ImageView image = (ImageView) view
							.findViewById(R.id.thumb);
					 final ImageView coverImage = (ImageView) view
	                            .findViewById(R.id.cover);
					 // Error is caught as well as Exception, so a failed drawable load leaves the
					 // cover without an image instead of ending the bind.
					 try {
						 coverImage.setImageDrawable(view.getResources().getDrawable(R.drawable.selected_white));
					} catch (Exception e) {
						e.printStackTrace();
					}catch (Error e) {
						e.printStackTrace();
					}
					return new ItemViewHolder<AvatarBean>() {
						@Override
						public void updateView(Context context,
											   int position,
											   AvatarBean item) {
							 // The cover marks selection: it is visible only while the item's
							 // isSelected is true.
							 coverImage.setVisibility(item.isSelected ? View.VISIBLE
	                                    : View.GONE);

							GlideUtil.loadImage(context,
									item.imageURL, image);
						}
					};
				}

				@Override
				public List<PageWithTabFactory> getPageFactories(Context context) {
					if (sPageFactories == null) {
						sPageFactories = new ArrayList<>();
						// Page order is category, recommend, then the full list, and it must line
						// up by index with getPageFactoriesIndexNames.
						sPageFactories.add(InnerWebPage.getFactory(this,
								UrlUtil.getWebAvatarCategoryUrl(),
								R.string.category));
						sPageFactories.add(AvatarRecommendPage.getFactory(this,
								R.color.bg_item));
						sPageFactories.add(ContentPage
								.getFactoryForAvatarAllList(this,
										UrlUtil.getItemListUrl(module)));
					}
					return sPageFactories;
				}

				// A new list each call, whose names match the page factories by position:
				// "category", "recommend", "new".
				public List<String> getPageFactoriesIndexNames(Context context) {
					List<String> indexNames = new ArrayList<>();
					indexNames.add("category");
					indexNames.add("recommend");
					indexNames.add("new");
					return indexNames;
				}

				@Override
				public View createDetailBottomBar(Context context,
						AvatarBean bean, DownLoadFinishListener listener, DetailPage<AvatarBean> page) {
					AvatarDetailBottomBar viewBottom = (AvatarDetailBottomBar) LayoutInflater
							.from(context).inflate(
									R.layout.avatar_detail_buttom_bar, null);
					viewBottom.setItem(bean);
					viewBottom.setFinishListener(listener);
					return viewBottom;
				}

				@Override
				public View createDetailHeader(Context context,
						AvatarBean bean, DetailPage<AvatarBean> page) {
					AvatarDetailHeader view = (AvatarDetailHeader) LayoutInflater
							.from(context).inflate(
									R.layout.avatar_detail_header, null);
					// Copies the ad bean stored in the page arguments under
					// "key_OnlineTaobaoAdBean" onto the item before the header binds it; an absent
					// key gives null.
					bean.adBean = (OnlineTaobaoAdBean) page.getArguments().getSerializable("key_OnlineTaobaoAdBean");
					view.setItem(bean);
					return view;
				}

				@Override
				public View.OnClickListener createItemClickListener(
						final ArrayList<AvatarBean> items) {
					return new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The view tag holds the item position; an untagged view opens index
							// 0.
							final int currentIndex = (Integer) (v.getTag() == null ? 0
									: v.getTag());
							// The detail screen opens only when the transfer dialog calls
							// onContinue. Its position argument is ignored and the clicked index
							// is used.
							AvatarTransferUtil.OnContinueListener listener = new AvatarTransferUtil.OnContinueListener() {
								@Override
								public void onContinue(int position) {
									DetailActivity.launch(v.getContext(),
											null, null, items, currentIndex);
								}
							};
							AvatarTransferUtil.showTransferDialog(
									v.getContext(), currentIndex, listener);

						}
					};
				};

				@Override
				public void onLocalItemClicked(LocalPage page, View view, int index,
						ArrayList<AvatarBean> items) {
					AvatarDetailLocalActivity.launch(
							page.getActivity(), items, index, page.getSingleDeleteListener());
				}

				@Override
				public void loadLocalItems(final Context context,
						LocalPage.LoadItemListener<AvatarBean> listener) {
					LocalItemsLoadTask<AvatarBean> task = new LocalItemsLoadTask<AvatarBean>(
							context, listener) {
						@Override
						protected ArrayList<AvatarBean> doInBackground(
								Void... params) {
							// Without a mounted SD card, or with an empty or unreadable directory,
							// the task returns mItems as it stands.
							if (!DeviceUtil.isSDCardMounted()) {
								return mItems;
							}
							File dir = new File(Const.Dir.LOCAL_AVATAR);
							File[] files = dir.listFiles();
							if (files == null || files.length == 0) {
								return mItems;
							}
							// Sorts the newest files first: files modified at 200 and 100 come out
							// in that order.
							Arrays.sort(files, new Comparator<File>() {
								@Override
								public int compare(File file1, File file2) {
									if (file1.lastModified() > file2.lastModified()) {
										return -1;
									}

									if (file1.lastModified() < file2.lastModified()) {
										return 1;
									}

									return 0;
								}
							});
							for (File file : files) {
								if (isCancelled()) {
									break;
								}
								// Empty files are skipped, so partly written images never reach
								// the list.
								if (file.length() == 0) {
									continue;
								}
								String name = file.getName();
								// The id comes from StrUtil.getSubStrBefore with ".jpg", and the
								// file path is rebuilt from that id plus ".jpg".
								name = StrUtil.getSubStrBefore(name, ".jpg");
								AvatarBean item = new AvatarBean();
								item.id = name;

								File localDir = new File(
										Const.Dir.LOCAL_AVATAR);
								if (!localDir.exists()) {
									localDir.mkdirs();
								}

								String localPath = Const.Dir.LOCAL_AVATAR
										+ File.separator + name + ".jpg";

								item.filePath = localPath;
								item.isSelected = false;
								// imageURL holds the local path, so the same GlideUtil.loadImage
								// call used for online items shows the file.
								item.imageURL = item.filePath;
								mItems.add(item);
							}
							return mItems;
						}
					};
					task.execute();
				}

				@Override
				public void deleteLocalItems(Context context,
						ArrayList<AvatarBean> datas,
						ArrayList<AvatarBean> selectedDatas,
						LocalPage.DeleteListener listener) {
					try {
						// An empty data list returns at once, and the delete listener is not
						// called.
						if(datas.isEmpty()){
							return;
						}
						LogUtil.i(context, "Start delete --- size = "+selectedDatas.size()+" beans == "+datas.size());
						DeleteLocalItemsTask task = new DeleteLocalItemsTask(
								context, datas, selectedDatas,
								WpDbAdapter.getInstance()) {
							@Override
							protected void finish(Void result) {
								// The listener runs only after the base finish step has completed.
								super.finish(result);
								if(listener!=null){
									listener.deleteFinish();
								}
								LogUtil.i(context, "finish delete end beans size == "+datas.size());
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

	public AvatarBean() {
	}

	/**
	 * Gives an empty string for a null or empty imageURL, so callers never get null.
	 */
	public String getAvatarUrl() {
		if (TextUtils.isEmpty(this.imageURL))
			return "";
		return this.imageURL;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.imageURL);
		dest.writeString(this.desc);
		dest.writeInt(this.rank);
        dest.writeInt(this.views);
        dest.writeInt(this.favs);
        dest.writeLong(this.atime);
		dest.writeByte(this.isFav ? (byte) 1 : (byte) 0);
		dest.writeList(this.tags);
		dest.writeList(this.links);
		dest.writeParcelable(this.adBean, 0);
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
		dest.writeString(this.filePath);
		dest.writeInt(this.resType);
		dest.writeString(this.id);
		dest.writeParcelable(this.user, flags);
	}

	private AvatarBean(Parcel in) {
		this.imageURL = in.readString();
		this.desc = in.readString();
        this.rank = in.readInt();
        this.views = in.readInt();
        this.favs = in.readInt();
        this.atime = in.readLong();
		this.isFav = in.readByte() != 0;
		// Tags are Strings, so no custom class loader is needed; links and the two parcelables use
		// their own class loaders.
		this.tags = in.readArrayList(null);
		this.links = in.readArrayList(LinkBean.class.getClassLoader());
		this.adBean = in.readParcelable(OnlineTaobaoAdBean.class
				.getClassLoader());
		this.isSelected = in.readByte() != 0;
		this.isAd = in.readByte() != 0;
		this.filePath = in.readString();
		this.resType = in.readInt();
		this.id = in.readString();
		this.user = in.readParcelable(UserBean.class.getClassLoader());
	}

	/**
	 * Rebuilds beans through the private Parcel constructor, which reads fields in write order.
	 */
	public static final Parcelable.Creator<AvatarBean> CREATOR = new Parcelable.Creator<AvatarBean>() {
		@Override
		public AvatarBean createFromParcel(Parcel source) {
			return new AvatarBean(source);
		}

		@Override
		public AvatarBean[] newArray(int size) {
			return new AvatarBean[size];
		}
	};

}
