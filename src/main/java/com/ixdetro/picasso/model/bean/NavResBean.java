/*
 * Describes a navigation entry that points to one content category, and supplies the shared meta
 * info that inflates, fills and handles clicks on such entries in a home list. readJson picks the
 * target category's meta info from "source_type" and stores it in contentMetaInfo, filling in a
 * built-in description when the JSON has none. The holder from getMetaInfo shows the title, the
 * description and a category icon. The click listener finds the tapped bean by the view's Integer
 * tag and opens ContentActivity for that bean's contentMetaInfo. Only resType and id pass through
 * a Parcel.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ij.tuwwu.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NavResBean extends ItemBean implements Parcelable {
    
    private static final long serialVersionUID = 5043211202200694269L;
    public String thumbURL;
    public String title;
    public String desc;
    /**
     * Meta info of the category this entry opens; set by readJson and read by the icon switch and
     * the click listener.
     */
    public ItemMetaInfo<? extends ItemBean> contentMetaInfo;
    
    @Override
    public ItemMetaInfo<NavResBean> metaInfo() {
        return getMetaInfo();
    }
    
    @Override
    public void readJson(JSONObject obj) throws JSONException {
        this.id = obj.optString("id");
        this.thumbURL = obj.optString("preview");
        this.title = obj.optString("title");
        this.desc = obj.optString("desc");
        
        // Matching ignores case. An empty type falls back to wallpaper without a default
        // description; an unmatched type leaves contentMetaInfo unchanged, which is null on a
        // fresh bean.
        String type = obj.optString("source_type");
        if(TextUtils.isEmpty(type)){
            contentMetaInfo = WpBean.getMetaInfo();
        }else if(type.equalsIgnoreCase(Const.Type.WALLPAPER)){
            // Each known type fills desc with a fixed default only when the JSON gave an empty
            // description.
            if(TextUtils.isEmpty(this.desc)){
                this.desc = "海量壁纸任你选";
            }
            contentMetaInfo = WpBean.getMetaInfo();
        } else if(type.equalsIgnoreCase(Const.Type.LIVEPAPER)){
            if(TextUtils.isEmpty(this.desc)){
                this.desc = "个性动态任你玩";
            }
            contentMetaInfo = LwBean.getMetaInfo();
        }else if(type.equalsIgnoreCase(Const.Type.SCREENLOCK)){
            if(TextUtils.isEmpty(this.desc)){
                this.desc = "时尚个性安全";
            }
            contentMetaInfo = SlBean.getMetaInfo();
        }else if(type.equalsIgnoreCase(Const.Type.RING)){
            if(TextUtils.isEmpty(this.desc)){
                this.desc = "最新影视周边";
            }
            contentMetaInfo = RtBean.getMetaInfo();
        }
    }

    /**
     * Built once on the first getMetaInfo call and then reused by every caller.
     */
    private static ItemMetaInfo<NavResBean> sMetaInfo;

    public static ItemMetaInfo<NavResBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<NavResBean>(NavResBean.class, 27,
                    "res", "res", 0, R.layout.nav_res_item, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 2, 2.5f, 0) {

                private static final long serialVersionUID = 5043211202200694269L;
                
                @Override
                public View createHomeItemView(LayoutInflater layoutInflater,
                        int index, final NavResBean item) {
                    // Inflated with no parent, so the layout root's layout parameters are not
                    // applied here; the holder below binds the views.
                    return layoutInflater.inflate(R.layout.nav_res_item, null);
                }

                @Override
                public ItemViewHolder<NavResBean> createHomeItemViewHolder(
                        View view, int index, final NavResBean item) {
                    // Views are looked up once per holder and reused on each updateView call.
                    final ImageView image = (ImageView) view.findViewById(R.id.thumb);
                    final TextView title = (TextView) view.findViewById(R.id.title_tv);
                    final TextView desc = (TextView) view.findViewById(R.id.description_tv);
                    
                    return new ItemViewHolder<NavResBean>() {
                        
                        @Override
                        public void updateView(Context context, int position, NavResBean bean) {
                            
                            title.setText(bean.title);
                            desc.setText(bean.desc);
                            
                            // Starts as the wallpaper icon, so a type other than 2 or 4 also shows
                            // that icon.
                            int imageResId = R.drawable.nav_res_wp;
                            
                            // the icon follows the item the holder was created for
                            switch (item.contentMetaInfo.type) {
                            case 1:
                                imageResId = R.drawable.nav_res_wp;
                                break;
                            case 2:
                                imageResId = R.drawable.nav_res_lw;
                                break;
                            case 4:
                                imageResId = R.drawable.nav_res_rt;
                                break;
                            default:
                                break;
                            }
                            
                            image.setImageResource(imageResId);
                        }
                    };
                }

                @Override
                public OnClickListener createHomeItemClickListener(final ArrayList<NavResBean> navResBeans) {
                    return new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            try {
                                // The clicked view's tag must be an Integer position into
                                // navResBeans; a missing or non-Integer tag, a bad position or a
                                // null contentMetaInfo throws, and the catch below ends the click
                                // with a printed stack trace.
                                int pos = (Integer) v.getTag();
                                NavResBean selectBean = navResBeans.get(pos);
                                AnalysisUtil.event("nav_op", selectBean.title);
                                // Wallpaper entries use the launch overload with an extra 0
                                // argument; every other category uses the shorter one.
                                if(selectBean.contentMetaInfo.type == WpBean.getMetaInfo().type){
                                    ContentActivity.launch(v.getContext(), selectBean.contentMetaInfo, 0);
                                } else {
                                    ContentActivity.launch(v.getContext(), selectBean.contentMetaInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }
                
            };
        }
        return sMetaInfo;
    }

    public static final Parcelable.Creator<NavResBean> CREATOR = new Parcelable.Creator<NavResBean>() {
        public NavResBean createFromParcel(Parcel source) {
            return new NavResBean(source);
        }

        public NavResBean[] newArray(int size) {
            return new NavResBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only resType and id are written, in the order the Parcel constructor reads them; title,
        // desc, thumbURL and contentMetaInfo stay unset in a rebuilt bean.
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    public NavResBean() {
    }

    private NavResBean(Parcel in) {
        this.resType = in.readInt();
        this.id = in.readString();
    }
}
