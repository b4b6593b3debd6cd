/*
 * Holds one ad block read from JSON, made of a type, a position and a list of AppBean items, and
 * draws it as a row of app cells. readJson fills the fields and copies the block type into each
 * app. A static ItemMetaInfo, created on first use, supplies a view holder whose updateView clears
 * and rebuilds the row on every call. The block type decides the cell padding and whether an extra
 * "more" cell is added. The bean also passes through a Parcel, with fields written and read in the
 * same order, including the inherited resType and id.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBlockBean extends ItemBean {
	private static final long serialVersionUID = -1121001656241472561L;

    /**
     * Rendering checks two values: 2 gives cells no padding, and 1 adds a trailing "more" cell.
     */
    public int type;
    public int position;
    public ArrayList<AppBean> apps;

	public void readJson(JSONObject json) throws JSONException {
        // optInt yields 0 for a missing key, so type and position default to 0.
        type = json.optInt("type");
        position = json.optInt("position");
        LogUtil.i(this, "readJson", "type=" + type + ", position=" + position);
        // The list can come back null, hence the check; each app is given the block's type so it
        // can be drawn according to it.
        apps = AppBean.getMetaInfo().getItemListFromJson(json, "items");
        if(apps != null) {
        	for(AppBean app : apps) {
        		app.type = this.type;
        	}
        }
    }

    @Override
    public ItemMetaInfo<AdBlockBean> metaInfo() {
		return getMetaInfo();
	}

    private static ItemMetaInfo<AdBlockBean> sMetaInfo;
    
    /**
     * Created on the first call and the same instance returned afterwards.
     */
    public static ItemMetaInfo<AdBlockBean> getMetaInfo() {
        if(sMetaInfo == null) {
            // The anonymous subclass overrides only createItemViewHolder; all other behaviour
            // comes from the positional constructor arguments.
            sMetaInfo = new ItemMetaInfo<AdBlockBean>(AdBlockBean.class, 16,
                    "adblock", "ads", 0,
                        R.layout.ad_block_item, 0, 0, 
                        0, 0, 0, 0, 0, 0,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1, 2.4f, 0) {
				private static final long serialVersionUID = 5031494794276432677L;

				@Override
                public ItemViewHolder<AdBlockBean> createItemViewHolder(View view, int position,
                        final AdBlockBean item) {
                    final Context context = view.getContext();
                    final LayoutInflater inflater = LayoutInflater.from(context);
                    // The root of the item view must be a LinearLayout, since the row's cells are
                    // added directly to it.
                    final LinearLayout layout = (LinearLayout) view;
					
                    return new ItemViewHolder<AdBlockBean>() {
						public void updateView(Context context, int position, AdBlockBean data) {
                            // Clearing first stops cells from piling up when the same holder is
                            // updated again.
                            layout.removeAllViews();
                            int index = 0;
                            // Weight 1 on every cell splits the row equally; for example, three
                            // apps plus a "more" cell each take a quarter.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            		LinearLayout.LayoutParams.MATCH_PARENT,
                            		LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            ItemMetaInfo<AppBean> itemMetaInfo = AppBean.getMetaInfo();
                            int padding = 0;
                            if(data.type == 2) {
                                //类型 2 不加 padding
                            } else {
                            	// AppBean's padding value is treated as dp and converted to
                            	// pixels, then applied on all four sides of each app cell.
                            	padding = DeviceUtil.dip2px(context, itemMetaInfo.padding);
                            }
							for(AppBean app: data.apps) {
								View view = itemMetaInfo.createItemView(inflater, index, app);
								view.setPadding(padding, padding, padding, padding);
                                // Each app cell gets its own holder, which is updated at once and
                                // not kept.
                                ItemViewHolder holder = itemMetaInfo.createItemViewHolder(view, index, app);
                                holder.updateView(context, index, app);
                                // index counts cells within this block and is passed as the
                                // position to the app's view and holder.
                                layout.addView(view, params);
								index++;
							}
                            if(data.type == 1) {
                                View view = inflater.inflate(R.layout.app_item_1, null);
                                // The "more" cell uses half the left padding; with padding 8 px
                                // its left inset is 4 px and the rest 8 px.
                                view.setPadding(padding / 2, padding, padding, padding);
                                TextView nameView = (TextView) view.findViewById(R.id.name);
                                ImageView iconView = (ImageView) view.findViewById(R.id.icon);
                                nameView.setText(R.string.more);
                                iconView.setImageResource(R.drawable.more);
                                layout.addView(view, params);
                                view.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                    }
                                });
                            }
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
        dest.writeInt(type);
        dest.writeInt(position);
        // The app list travels as one Serializable, which requires its AppBean elements to be
        // serializable.
        dest.writeSerializable(apps);
        dest.writeInt(resType);
        dest.writeString(id);
	}

    public static final Parcelable.Creator<AdBlockBean> CREATOR = new
            Parcelable.Creator<AdBlockBean>() {
        public AdBlockBean createFromParcel(Parcel in) {
            return new AdBlockBean(in);
        }

        public AdBlockBean[] newArray(int size) {
            return new AdBlockBean[size];
        }
    };

    /**
     * Used when the bean is built empty and then filled by readJson.
     */
    public AdBlockBean() {
    }

	private AdBlockBean(Parcel in) {
        type = in.readInt();
        position = in.readInt();
        apps = (ArrayList<AppBean>) in.readSerializable();
        resType = in.readInt();
        id = in.readString();
	}
}
