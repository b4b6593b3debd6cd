/*
 * Holds one ad item for the detail screen and moves it between JSON, Parcel and views. readJson
 * fills the fields from a JSON object, while writeToParcel and the private Parcel constructor copy
 * them in one fixed order. getMetaInfo builds one shared ItemMetaInfo whose overrides create the
 * list thumbnail holder, the detail header and bottom bar, a click listener and a home item view.
 * adItem must be assigned before isWeb or isApp is called, since neither readJson nor the Parcel
 * code sets it.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.ad.DetailAdBottomBar;
import com.ixdetro.picasso.view.ad.DetailAdHeader;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 广告
 */
public class DetailAdBean extends EntityItemBean implements Parcelable {
	private static final long serialVersionUID = -4469611599625533996L;

	/**
	 * Android calls this to rebuild beans from a Parcel, through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<DetailAdBean> CREATOR = new Parcelable.Creator<DetailAdBean>() {
		@Override
		public DetailAdBean createFromParcel(Parcel source) {
			return new DetailAdBean(source);
		}

		@Override
		public DetailAdBean[] newArray(int size) {
			return new DetailAdBean[size];
		}
	};

	/**
	 * Starts tags and links as empty lists, because readJson only appends to them and never clears
	 * them.
	 */
	public DetailAdBean() {
		tags = new ArrayList<String>();
		links = new ArrayList<LinkBean>();
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		// The opt getters never throw on absent keys: a missing string gives "", a missing int
		// gives 0 and a missing boolean gives false.
		id = json.optString("id");
		thumbURL = json.optString("preview");
		wp = json.optString("wp");
		imageURL = json.optString("img");
		rank = json.optInt("rank");
		views = json.optInt("views");
		favs = json.optInt("favs");
		desc = json.optString("desc");
		isCopyright = json.optBoolean("cr");
		isAdult = json.optBoolean("xr");

		// 只保留最后一个cid
		cid = "";
		// Starting from "" means a missing or empty array leaves cid empty; for the array
		// ["3","7"] the loop ends with cid "7".
		JSONArray cids = json.optJSONArray("cid");
		if (cids != null) {
			for (int i = 0; i < cids.length(); i++) {
				cid = cids.get(i).toString();
			}
		}
		LogUtil.i(this, "cid = " + cid);

		JSONArray tagsList = json.optJSONArray("tag");
		if (tagsList != null) {
			int size = tagsList.length();
			for (int i = 0; i < size; i++) {
				tags.add(tagsList.getString(i));
			}
		}
		JSONArray linksList = json.optJSONArray("url");
		if (linksList != null) {
			int size = linksList.length();
			for (int i = 0; i < size; i++) {
				JSONObject linkJson = linksList.getJSONObject(i);
				// Each entry must be a JSON object, or getJSONObject throws JSONException and
				// readJson stops with the earlier fields already set.
				links.add(LinkBean.fromJson(LinkBean.class, linkJson));
			}
		}

	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so a field added to one
	 * method must go in at the same position in the other.
	 */
	private DetailAdBean(Parcel in) {
		thumbURL = in.readString();
		imageURL = in.readString();
		wp = in.readString();
		desc = in.readString();
		rank = in.readInt();
		views = in.readInt();
		favs = in.readInt();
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
	}

	/**
	 * Appends the screen size as a reso query parameter. For example, wp "a/b" with 1080 and 1920
	 * gives "a/b?reso=1080x1920", and "a?x=1" gives "a?x=1&reso=1080x1920"; a null or empty wp
	 * returns null.
	 */
	public String getWpUrl(int screenWidth, int screenHeight) {
		return TextUtils.isEmpty(wp) ? null : wp.contains("?") ? String.format(
				"%s&reso=%sx%s", wp, screenWidth, screenHeight) : String
				.format("%s?reso=%sx%s", wp, screenWidth, screenHeight);
	}

	public boolean isWeb() {
		return adItem.isWeb();
	}

	public boolean isApp() {
		return adItem.isApk();
	}

	public String thumbURL;
	public String imageURL;
	public String wp;
	public String desc;
	public int rank;
	public int views;
	public int favs;

	public int orientation;

	public boolean isFav;
	public boolean isCopyright;
	public boolean isAdult;
	public String cid;
	public ArrayList<String> tags;
	public ArrayList<LinkBean> links;
	public OnlineTaobaoAdBean adBean;
	public AdBean adItem;
	public int position;

	@Override
	public ItemMetaInfo<DetailAdBean> metaInfo() {
		return getMetaInfo();
	}

	private static ItemMetaInfo<DetailAdBean> sMetaInfo;

	public static ItemMetaInfo<DetailAdBean> getMetaInfo() {
		// Built on the first call and reused afterwards, so every bean shares one meta info
		// object.
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<DetailAdBean>(DetailAdBean.class,
					1129, "addetail",
					"addetail", R.string.wallpaper, R.layout.wp_item,
					R.layout.wp_local_item, R.color.main_wallpaper,
					R.drawable.selector_tab_wp, R.drawable.wp_album,
					R.drawable.selector_nav_wp,
					R.color.selector_wp_tab_text,
					R.drawable.selector_btn_bg_wp, 1, 2, 1, 3,
					1.0F,
					1) {
				private static final long serialVersionUID = 4834816011732753248L;

				@Override
				public PageWithTabFactory createUserTabFactory() {
					// The list URL comes from the meta info's module value.
					String url = UrlUtil.getItemListUrl(module);
					return ContentPage.getFactoryForNewList(this, url, false,
							false, null);
				}

				@Override
				public ItemViewHolder<DetailAdBean> createItemViewHolder(
						View view, int viewType, final DetailAdBean bean) {
					// The thumbnail view is looked up once per holder, and each updateView call
					// only loads the entity's thumbURL into it.
					final ImageView image = (ImageView) view
							.findViewById(R.id.thumb);
					return new ItemViewHolder<DetailAdBean>() {
						@Override
						public void updateView(Context context, int position,
								DetailAdBean entity) {
							GlideUtil.loadImage(context, entity.thumbURL, image);
						}
					};
				}

				@Override
				public View createDetailHeader(Context context,
						final DetailAdBean data,
						DetailPage<DetailAdBean> detailPage) {
					DetailAdHeader header = (DetailAdHeader) LayoutInflater
							.from(context).inflate(R.layout.detail_ad_header,
									null);
					// The ad bean is taken from the detail page arguments under
					// "key_OnlineTaobaoAdBean". It is stored on data before setItem so the header
					// binds it and later parcels carry it; an absent key leaves adBean null.
					OnlineTaobaoAdBean adBean = (OnlineTaobaoAdBean) detailPage
							.getArguments().getSerializable("key_OnlineTaobaoAdBean");
					data.adBean = adBean;
					header.setItem(data);
					return header;
				}

				@Override
				public View.OnClickListener createItemClickListener(
						final ArrayList<DetailAdBean> items) {
					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The clicked view's tag is used as the item index, or 0 when no tag
							// is set. The listener only logs that index.
							int index = (Integer) (v.getTag() == null ? 0 : v
									.getTag());
							LogUtil.i("DetailAdBean", "onclick index = "
									+ index);
						}
					};
					return listener;
				}

				@Override
				public View createDetailBottomBar(Context context,
						DetailAdBean data,
						DownLoadFinishListener downloadFinishListener,
						DetailPage<DetailAdBean> detailPage) {
					DetailAdBottomBar bar = (DetailAdBottomBar) LayoutInflater
							.from(context).inflate(
									R.layout.detail_ad_bottom_bar, null);
					bar.setItem(data);
					return bar;
				}

				@Override
				public View createHomeItemView(LayoutInflater inflater,
						int index, DetailAdBean data) {
					return inflater.inflate(R.layout.wp_home_item, null);
				}

			};
		}
		return sMetaInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor's read order. Booleans go as one byte
		// each, 1 for true and 0 for false.
		dest.writeString(this.thumbURL);
		dest.writeString(this.imageURL);
		dest.writeString(this.wp);
		dest.writeString(this.desc);
		dest.writeInt(this.rank);
		dest.writeInt(this.views);
		dest.writeInt(this.favs);
		dest.writeInt(this.orientation);
		dest.writeByte(isFav ? (byte) 1 : (byte) 0);
		dest.writeByte(isCopyright ? (byte) 1 : (byte) 0);
		dest.writeByte(isAdult ? (byte) 1 : (byte) 0);
		dest.writeString(this.cid);
		dest.writeList(this.tags);
		dest.writeList(this.links);
		dest.writeParcelable(this.adBean, 0);
		dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
		dest.writeByte(isAd ? (byte) 1 : (byte) 0);
		dest.writeString(this.filePath);
		dest.writeInt(this.resType);
		dest.writeString(this.id);
	}
}
