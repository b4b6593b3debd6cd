/*
 * Models a pushed message whose JSON holds a title and a description, plus a banner parsed from
 * the same object that supplies the thumbnail and the click target. The shared meta info sizes
 * each item view with dp margins and padding, and binds the title, description and thumbnail in
 * updateView. On click it hands the banner to a page switcher chosen by PageSwitcherFactory.
 * Parceling writes the nested banner with writeParcelable and reads it back with BannerBean's
 * class loader.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.view.common.switcher.IPageSwitcher;
import com.ixdetro.picasso.view.common.switcher.PageSwitcherFactory;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageBean extends ItemBean {

    private static final long serialVersionUID = -2555515698480525514L;
    
    public String title;
    public String desc;
    public BannerBean contentBean; 
    
    @Override
    public void readJson(JSONObject obj) throws JSONException {
        this.id = obj.optString("id");
        this.title = obj.optString("title");
        this.desc = obj.optString("desc");
        // The whole message object is also parsed as a banner through BannerBean's meta info and
        // cast, so the banner's fields come from this same JSON object.
        this.contentBean = (BannerBean) BannerBean.getMetaInfo().getItemFromJson(obj);
    }
    
    @Override
    public ItemMetaInfo<PushMessageBean> metaInfo() {
        return getMetaInfo();
    }

    /**
     * Created on the first getMetaInfo call and reused afterwards.
     */
    private static ItemMetaInfo<PushMessageBean> sMetaInfo;

    public static ItemMetaInfo<PushMessageBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<PushMessageBean>(
                    PushMessageBean.class, 24, "message", "message", 0, 
                    R.layout.push_item, 0, 0, 0, 0, 0, 0, 0, 0, 
                    -1, -1, 1, 0, 6) {

                private static final long serialVersionUID = -2934087369966770247L;
                
                @Override
                public ItemViewHolder<PushMessageBean> createItemViewHolder(View view, int index,
                        PushMessageBean item) {
                    // The meta info's padding and margin are in dp and are converted to pixels for
                    // this device before use.
                    int  padding = DeviceUtil.dip2px(view.getContext(), this.padding);
                    int  marding = DeviceUtil.dip2px(view.getContext(), this.margin);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and a height that
                    // fits the content, with the same margin on all four sides.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                    lp.setMargins(marding, marding, marding, marding);
                    view.setLayoutParams(lp);
                    view.setPadding(padding, padding, padding, padding);
                    final ImageView thumb = (ImageView) view.findViewById(R.id.push_thumb);
                    final TextView title = (TextView) view.findViewById(R.id.push_title);
                    final TextView desc = (TextView) view.findViewById(R.id.push_desc);
                    
                    
                    return new ItemViewHolder<PushMessageBean>(){
                        
                        @Override
                        public void updateView(Context context, int position, final PushMessageBean bean) {
                            title.setText(bean.title);
                            desc.setText(bean.desc);
                            // Reads contentBean.thumbURL, so each bound bean needs a parsed
                            // banner.
                            GlideUtil.loadImage(context, bean.contentBean.thumbURL, 
                                    thumb, R.drawable.transparent_bg);
                            
                            // The listener is replaced on every bind so it always refers to the
                            // bean currently shown in this view.
                            view.setOnClickListener(new OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    IPageSwitcher switcher = PageSwitcherFactory.getInstance(bean.contentBean);
                                    // When the factory has no switcher for this banner, the click
                                    // does nothing.
                                    if(switcher != null){
                                        switcher.switchTo(v.getContext(), bean.contentBean);
                                    }
                                }
                            });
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
        dest.writeString(this.desc);
        // The banner is nested as a Parcelable; the constructor must read it at the same position,
        // after title and desc.
        dest.writeParcelable(this.contentBean, flags);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    public PushMessageBean() {
    }

    private PushMessageBean(Parcel in) {
        this.title = in.readString();
        this.desc = in.readString();
        this.contentBean = in.readParcelable(BannerBean.class.getClassLoader());
        this.resType = in.readInt();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<PushMessageBean> CREATOR = new Parcelable.Creator<PushMessageBean>() {
        public PushMessageBean createFromParcel(Parcel source) {
            return new PushMessageBean(source);
        }

        public PushMessageBean[] newArray(int size) {
            return new PushMessageBean[size];
        }
    };

}
