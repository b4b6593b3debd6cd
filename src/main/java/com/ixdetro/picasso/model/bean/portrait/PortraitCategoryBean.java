/*
 * Builds a portrait category list item from a JSON object, carries it between Android components
 * in a Parcel, and renders it through one lazily created, shared ItemMetaInfo. readJson fills the
 * fields and looks up contentMetaInfo from the numeric type. writeToParcel and the private Parcel
 * constructor must use the same field order. The meta info's view holder styles the row once from
 * the item's content type, then binds the name and cover image on each update.
 */
package com.ixdetro.picasso.model.bean.portrait;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortraitCategoryBean extends ItemBean {

	public int type;
	
	public String name;
	
	public String thumbURL;
	
	public String desc;
	
	/**
	 * Starts empty and readJson only appends to it, so calling readJson twice on one object
	 * repeats every tag.
	 */
	public ArrayList<String> tags = new ArrayList<String>();
	
	public ItemMetaInfo<? extends ItemBean> contentMetaInfo;
	
	public boolean isSeleted;
	
	
	private static ItemMetaInfo<PortraitCategoryBean> sMetaInfo;
	
	private static final long serialVersionUID = -2371186657332656243L;

	public PortraitCategoryBean() {
	}

	@Override
	public ItemMetaInfo<PortraitCategoryBean> metaInfo() {
		return getMetaInfo();
	}
	

	@Override
	public void readJson(JSONObject json) throws JSONException {
		this.id = json.optString("id");
		this.type = json.optInt("type");
		
		this.name = json.optString("name");
		this.thumbURL = json.optString("cover");
		this.desc = json.optString("desc");
		
		JSONArray jsonTags = json.optJSONArray("tag");
		if (null != jsonTags) {
			for (int i=0, length=jsonTags.length(); i<length; ++i) {
				this.tags.add(jsonTags.getString(i));
			}
		}
		
		// If this lookup returns null, only a warning is logged and parsing still succeeds; the
		// view code below checks contentMetaInfo for null before using it.
		this.contentMetaInfo = ItemMetaInfo.from(this.type);
		if (null == this.contentMetaInfo) {
			LogUtil.w(this, "readJson", "unknown metatype: " + this.type);
		}
	}
	
	@Override
    public int describeContents() {
	    return 0;
    }
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads these values back in exactly this order (type, name,
		// thumbURL, desc, tags, contentMetaInfo, resType, id), so any added or reordered field
		// must be changed in both places.
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(thumbURL);
		dest.writeString(desc);
		dest.writeSerializable(tags);
		dest.writeSerializable(contentMetaInfo);
		dest.writeInt(resType);
		dest.writeString(id);
    }
	
	private PortraitCategoryBean(Parcel in) {
		this.type = in.readInt();
		this.name = in.readString();
		this.thumbURL = in.readString();
		this.desc = in.readString();
		this.tags = (ArrayList<String>) in.readSerializable();
		this.contentMetaInfo = (ItemMetaInfo<? extends ItemBean>) in.readSerializable();
		this.resType = in.readInt();
		this.id = in.readString();
	}
	
	public static final Parcelable.Creator<PortraitCategoryBean> CREATOR = new Parcelable.Creator<PortraitCategoryBean>() {  
        public PortraitCategoryBean createFromParcel(Parcel in) {  
            return new PortraitCategoryBean(in);  
        }  
  
        public PortraitCategoryBean[] newArray(int size) {  
            return new PortraitCategoryBean[size];  
        }  
    }; 
    
	public static ItemMetaInfo<PortraitCategoryBean> getMetaInfo() {
		// Creates the instance on the first call and stores it in sMetaInfo; later calls return
		// that same object.
		if (null != sMetaInfo)
			return sMetaInfo;
		
		// 创建
		sMetaInfo = new ItemMetaInfo<PortraitCategoryBean>(
			PortraitCategoryBean.class, 9, "category", "category", 
	        R.string.category, R.layout.category_item, 
	        0, 0, 0, 
	        0, 0, 
	        0, 0, 0,
	        -1, -1, 3,
	        1.0F, 3) {
			private static final long serialVersionUID = -2371186657332656243L;

			@Override
			public ItemViewHolder<PortraitCategoryBean> createItemViewHolder(
					View convertView, int index, final PortraitCategoryBean item) {
				final ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
				final ImageView tagBg = (ImageView) convertView.findViewById(R.id.title_bg);
				final TextView title = (TextView) convertView.findViewById(R.id.title);
				
				// Each holder creation replaces the row's layout params with wrap-content margin
				// params.
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(params);
				
				// When the category's content type is 4, the title background is hidden and the
				// title gets the text_main color with no shadow. This styling is set once per
				// holder, not in updateView.
				if (item.contentMetaInfo != null && item.contentMetaInfo.type == 4) {
					tagBg.setVisibility(View.GONE);
					title.setTextColor(convertView.getContext().getResources().getColor(R.color.text_main));
					title.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
				}
				
				return new ItemViewHolder<PortraitCategoryBean>() {
					
					@Override
					public void updateView(Context context, int index, PortraitCategoryBean data) {
						// Binds from the data argument of each call, not the captured item, so a
						// reused holder shows the bean it is currently given; the loading_2ratio1
						// drawable is passed to GlideUtil along with the cover URL.
						title.setText(data.name);
						GlideUtil.loadImage(context, data.thumbURL, thumb, R.drawable.loading_2ratio1);
					}
				};
			}
		};
		
		return sMetaInfo;
	}
}
