/*
 * Holds one album parsed from a JSON object, renders it as a relevant-item row or as a list/home
 * card, and moves it between components as a Parcelable. readJson fills the fields and resolves
 * contentMetaInfo from the numeric type. The lazily built meta info then uses that content info
 * for the card's type label and icon, for the like analytics and for launching
 * AlbumDetailActivity. Cards share one favourite listener that finds its bean through the button's
 * tag, so updateView must set the tag before clicks arrive. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.FavAlbumHomeButton;
import com.ixdetro.picasso.view.common.FavUpdateListener;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ViewUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumBean extends ItemBean {

	private static final long serialVersionUID = 8741764901076893528L;
	private static ItemMetaInfo<AlbumBean> sMetaInfo;

	public String title;
	public String desc;
	public UserBean userBean;
	public String thumbURL;
	public String largerThumbURL;
	
	public Date dateTime;
	public int favs;
	public boolean isFav;
	public boolean isfeed;
	public int type;
	public ArrayList<String> tags;
	public ArrayList<LinkBean> links;
	public ArrayList<ItemBean> contents;
	/**
	 * Meta info of the items the album holds, resolved from type; it stays null when
	 * ItemMetaInfo.from knows no such type, and updateView then leaves the type label and icon
	 * untouched.
	 */
	public ItemMetaInfo<? extends ItemBean> contentMetaInfo;
	
	/**
	 * The lists start empty rather than null, so readJson can append to them and views can read
	 * them when the JSON has no tag or url arrays.
	 */
	public AlbumBean() {
		super();
		
		tags = new ArrayList<String>();
		links = new ArrayList<LinkBean>();
		contents = new ArrayList<ItemBean>();
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		
		id = json.optString("id");
		title = json.optString("name");
		type = json.optInt("type");
		desc = json.optString("desc");
		// readJson always clears the feed flag, so a bean parsed here counts as a feed item only
		// if isfeed is set afterwards.
		isfeed = false;
		isFav = json.optBoolean("isfav");
		JSONObject userJson = json.optJSONObject("user");
		
		userBean = UserBean.getMetaInfo().getItemFromJson(userJson);
		thumbURL = json.optString("cover");
		largerThumbURL = json.optString("lcover");
		// atime is passed straight to Date, so it is read as milliseconds since the epoch; a
		// missing key gives 0 and therefore the epoch itself.
		long date = json.optLong("atime");
		dateTime = new Date(date);
		
		favs = json.optInt("favs");
		
		// Tags and links are appended, not replaced, so parsing twice into the same instance
		// repeats entries.
		JSONArray tagsArray = json.optJSONArray("tag");
        if (tagsArray != null)
        {
        	int tagLn = tagsArray.length();
           for (int i = 0; i < tagLn; i++)
           {
        	   tags.add(tagsArray.getString(i));
           }
        }
        
        JSONArray urlsArray = json.optJSONArray("url");
        if (urlsArray != null)
        {
        	int urlLn = urlsArray.length();
           for (int i = 0; i < urlLn; i++)
           {
        	   JSONObject urlJSONObj = urlsArray.getJSONObject(i);
        	   
        	   links.add(LinkBean.fromJson(LinkBean.class, urlJSONObj));
           }
        }
        
        // Resolved last, from the type read above; a null result is only logged, and the item
        // click listener tries ItemMetaInfo.from again before opening the detail page.
        this.contentMetaInfo = ItemMetaInfo.from(type);
        if (this.contentMetaInfo == null) {
        	LogUtil.w(this, "readJson", "unknown metatype: " + type);
        }
	}

	/**
	 * Builds a small row with the cover, the title and a fixed album label; clicking it opens
	 * AlbumDetailActivity with the meta info passed in by the caller, not this album's
	 * contentMetaInfo.
	 */
	public <T extends ItemBean> View createRelevantView(
			final Context context, final ItemMetaInfo<T> metainfo) {
		
		View view = LayoutInflater.from(context)
				.inflate(R.layout.relevant_item, null);
		
		ImageView image = (ImageView) view.findViewById(R.id.relevant_thumb);
		TextView type = (TextView) view.findViewById(R.id.relevant_type);
		TextView ttitle = (TextView) view.findViewById(R.id.relevant_title);
		
		GlideUtil.loadImage(context, thumbURL, image);
		ttitle.setText(title);
		type.setText("专辑");
		
		//设置view点击事件
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View jumpButton) {
				AlbumDetailActivity.launch(context, AlbumBean.this, metainfo);
			}
		});
		
		return view;
	}

	@Override
	public ItemMetaInfo<AlbumBean> metaInfo() {
		return getMetaInfo();
	}
	
	/**
	 * Built on the first call and cached in sMetaInfo, so every AlbumBean shares one instance
	 * along with its holders and listeners.
	 */
	public static ItemMetaInfo<AlbumBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<AlbumBean>(
					AlbumBean.class,
					7,
					"album", 
					"album",
					R.string.album,
					R.layout.album_item,
					0, 
					0, 
					0, 
					0,
					0,
					0,
					0,
					0,
					-1,
					-1,
					1, 
					3.6f, 
					1) {

				private static final long serialVersionUID = 9119333969710232932L;

				@Override
				public View createItemView(LayoutInflater li, int index,
						AlbumBean item) {
					View v = super.createItemView(li, index, item);
					
					return v;
				}

				@Override
				public ItemViewHolder<AlbumBean> createHomeItemViewHolder(
						View v, int index, AlbumBean item) {
					// Card width is the display width minus an 8 dp padding converted to pixels,
					// and height follows from aspectRatio; with a 1080 px screen and 24 px
					// padding, w is 1056, and an aspectRatio of 4 would give h = 264.
					int padding = DeviceUtil.dip2px(v.getContext(), 8.0f);
					int w = DeviceUtil.getDisplayW(v.getContext()) - padding;
					int h = (int) (w / aspectRatio);
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
					// The first card gets no top margin, and every later card is pushed down by
					// the same padding, which spaces the cards evenly.
					if (index == 0) {
						params.setMargins(0, 0, 0, 0);
					} else {
						params.setMargins(0, padding, 0, 0);
					}
					
					v.setLayoutParams(params);
					
					return getAlbumBeanItemViewHolder(v, h);
				}
				
				@Override
				public ItemViewHolder<AlbumBean> createItemViewHolder(View v,
						int index, AlbumBean item) {
					// Same size math as the home holder, but the layout params of v stay as
					// inflated; only the thumbnail uses h.
					int padding = DeviceUtil.dip2px(v.getContext(), 8.0f);
					int w = DeviceUtil.getDisplayW(v.getContext()) - padding;
					int h = (int) (w / aspectRatio);
					
					return getAlbumBeanItemViewHolder(v, h);
				}
				
				private ItemViewHolder<AlbumBean> getAlbumBeanItemViewHolder(View v, final int h) {
					
					final ImageView image = (ImageView) v.findViewById(R.id.album_thumb);
					// Makes the thumbnail an h by h square so it spans the card's height; a
					// non-positive h leaves the inflated size alone.
					if (h > 0) {
						final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								image.getLayoutParams());
						params.width = h;
						params.height = h;
						
						image.setLayoutParams(params);
					}
					final TextView type = (TextView) v.findViewById(R.id.album_type);
					final ImageView typeIcon = (ImageView) v.findViewById(R.id.album_type_icon);
					final TextView title = (TextView) v.findViewById(R.id.album_title);
					final TextView desc = (TextView) v.findViewById(R.id.album_desc);
					final FavAlbumHomeButton favAlbumHomeButton = 
							(FavAlbumHomeButton) v.findViewById(R.id.fav_album_home_btn);
					
					return new ItemViewHolder<AlbumBean>() {
						
						// One listener per holder, reused across rebinds; it takes the bean from
						// the clicked view's tag instead of capturing it, so a recycled card acts
						// on the album currently bound.
						private View.OnClickListener favBtnOnClickListener = new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								final AlbumBean bean = (AlbumBean) v.getTag();
								
								// isFav still holds the state from before the toggle, so a liked
								// album logs the unlike event.
								if (bean.contentMetaInfo.type == 1 && bean.isfeed) {
									// 在feed流上赞专辑图片,专门做个分析
									if (bean.isFav) {
										AnalysisUtil.eventHasEventURL("cl_al_unlike", bean.id);
									} else {
										AnalysisUtil.eventHasEventURL("cl_al_like", bean.id);
									}
								} else {
									AnalysisUtil.eventLike(bean.isFav, bean.contentMetaInfo.module,
											bean.metaInfo().module, bean.id);
								}
								
								((FavAlbumHomeButton)v).updateData(bean, new FavUpdateListener() {
									
									@Override
									public void updateFav(boolean isFav) {
										bean.isFav = isFav;
									}
								});
							}
						};
						
						@Override
						public void updateView(Context context, int index, AlbumBean item) {
							
							GlideUtil.loadImage(context, item.thumbURL, image);
							title.setText(item.title);
							
							desc.setText(item.desc);
							
							// The label reads as the content type's name followed by 专辑 and is
							// skipped when the content type is unknown.
							if (item.contentMetaInfo != null) {
								type.setText(context.getResources().getString(item.contentMetaInfo.nameResId) + "专辑");
								typeIcon.setImageResource(item.contentMetaInfo.iconResId);
							}
							
							favAlbumHomeButton.updateFavUI(item.isFav);
							// The tag is what the shared click handler reads to find this item, so
							// it is refreshed on every bind.
							favAlbumHomeButton.setTag(item);
							favAlbumHomeButton.setOnClickListener(favBtnOnClickListener);
						}
					};
				}
				
				@Override
				public View.OnClickListener createItemClickListener(
						final ArrayList<AlbumBean> itemList) {
					return new View.OnClickListener() {

						@Override
						public void onClick(View buttonView) {
							// The clicked view's tag must hold the item's list position as an
							// Integer, which indexes itemList for both the analytics event and the
							// launch.
							int position = (Integer) buttonView.getTag();
							
							// Only clicks from inside a HomeContentPage send the home_click event.
							if (ViewUtil.viewParentInViewClass(buttonView.getParent(), HomeContentPage.class)) {
								AnalysisUtil.eventHasXd("home_click", position + "", "", AlbumBean.getMetaInfo().module, "home", itemList.get(position).id);
							}
							AlbumBean albumBean = itemList.get(position);
							
							// A bean whose content meta info was never resolved, such as one
							// parsed with an unknown type, gets it from type again before the
							// detail page opens.
							if (albumBean.contentMetaInfo == null) {
								albumBean.contentMetaInfo = ItemMetaInfo.from(albumBean.type);
							}
							AlbumDetailActivity.launch(buttonView.getContext(), albumBean, albumBean.contentMetaInfo);
						}
					};
				}

				@Override
				public View.OnClickListener createMoreClickListener() {
					return new View.OnClickListener() {

						@Override
						public void onClick(View buttonView) {
							
						}
					};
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
		dest.writeString(this.title);
		dest.writeInt(this.type);
		dest.writeString(this.desc);
		dest.writeString(this.thumbURL);
		dest.writeString(this.largerThumbURL);
		// A null date is written as -1 and read back as null, so a real date at -1 ms would also
		// come back as null.
		dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : -1);
		dest.writeInt(this.favs);
		dest.writeByte(isFav ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.userBean, flags);
		dest.writeByte(isfeed ? (byte) 1 : (byte) 0);
		dest.writeSerializable(this.tags);
		dest.writeSerializable(this.links);
		dest.writeSerializable(this.contents);
		dest.writeSerializable(this.contentMetaInfo);
		// The reading constructor mirrors this order field by field, including this second write
		// of type, so both sides must change together.
		dest.writeInt(this.type);
		dest.writeInt(this.resType);
		dest.writeString(this.id);
	}
	
	private AlbumBean(Parcel in) {
		this.title = in.readString();
		this.type = in.readInt();
		this.desc = in.readString();
		this.thumbURL = in.readString();
		this.largerThumbURL = in.readString();
		long tmpDateTime = in.readLong();
		this.dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
		this.favs = in.readInt();
		this.isFav = in.readByte() != 0;
		// UserBean's class loader lets readParcelable recreate the user object.
		this.userBean = in.readParcelable(UserBean.class.getClassLoader());
		this.isfeed = in.readByte() != 0;
		this.tags = (ArrayList<String>) in.readSerializable();
		this.links = (ArrayList<LinkBean>) in.readSerializable();
		this.contents = (ArrayList<ItemBean>) in.readSerializable();
		this.contentMetaInfo = (ItemMetaInfo<? extends ItemBean>) in.readSerializable();
		this.type = in.readInt();
		this.resType = in.readInt();
		this.id = in.readString();
	}

	public static final Parcelable.Creator<AlbumBean> CREATOR = new Parcelable.Creator<AlbumBean>() {
		public AlbumBean createFromParcel(Parcel source) {
			return new AlbumBean(source);
		}

		public AlbumBean[] newArray(int size) {
			return new AlbumBean[size];
		}
	};
}
