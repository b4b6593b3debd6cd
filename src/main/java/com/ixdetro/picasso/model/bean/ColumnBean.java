/*
 * Wraps a banner as a two-column grid item: readJson passes the whole JSON object to a new
 * BannerBean, so the column and its banner share the same id and fields. The lazily built shared
 * meta-info sizes each thumbnail to half the screen and pads it according to its column. It also
 * tags the item view with its position and loads the banner image. Its click listener reads that
 * tag to log home and banner events, then opens the banner through a page switcher. Only the
 * banner, resType and id are parcelled.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.switcher.IPageSwitcher;
import com.ixdetro.picasso.view.common.switcher.PageSwitcherFactory;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ViewUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnBean extends ItemBean {

    private static final long serialVersionUID = 270622957034469999L;

    /**
     * Holds all the display and navigation data; the column itself keeps only the id.
     */
    public BannerBean contentBean;
    
    @Override
    public ItemMetaInfo<ColumnBean> metaInfo() {
        return getMetaInfo();
    }
    
    @Override
    public void readJson(JSONObject obj) throws JSONException {
        id = obj.optString("id");
        
        contentBean = new BannerBean();
        contentBean.readJson(obj);
        
    }
    
    private static ItemMetaInfo<ColumnBean> sMetaInfo;
    
    public static ItemMetaInfo<ColumnBean> getMetaInfo() {
        if(sMetaInfo == null){
            sMetaInfo = new ItemMetaInfo<ColumnBean>(ColumnBean.class, 13
                    , "column"
                    , "column"
                    , R.string.column, R.layout.column_item
                    ,0 ,0 ,0 ,0
                    ,0, 0,0,0
                    , -1
                    ,-1
                    , 2, 32f/20f, 5){
                
                private static final long serialVersionUID = -6577093399614390796L;

                @Override
                public ItemViewHolder<ColumnBean> createItemViewHolder(View child, int position, ColumnBean t) {
                    
                    final ImageView thumbImg = (ImageView) child.findViewById(R.id.thumb);
                    float padding = 5f;
                    // Example: on a 1080px display where 5dp converts to 15px, width = 540 - 15 =
                    // 525. If the meta-info's aspect ratio is 1.6, height = (int)(525 / 1.6) =
                    // 328.
                    int width = DeviceUtil.getDisplayW(child.getContext()) / 2 - DeviceUtil.dip2px(child.getContext(), padding);
                    int height = (int) ((width / this.aspectRatio));
                    
                    RelativeLayout.LayoutParams margins = new RelativeLayout.LayoutParams(width, height);
                    int paddingA = DeviceUtil.dip2px(child.getContext(), padding*2);
                    int padding2 = DeviceUtil.dip2px(child.getContext(), padding);
                    // Even positions get the double padding on the left and odd ones on the right.
                    // In a two-wide grid this gives 10dp outer edges and 5dp on each side of the
                    // middle gap.
                    if(position % 2 ==  0 )
                    child.setPadding(paddingA, padding2, padding2, padding2);
                    else {
                    	child.setPadding(padding2, padding2, paddingA, padding2);
					}
                    
                    thumbImg.setLayoutParams(margins);
                    ItemViewHolder<ColumnBean> itemViewHolder = new ItemViewHolder<ColumnBean>(){
                        @Override
                        public void updateView(Context context, int position, ColumnBean bean){
                            // The position tag set here is what the click listener reads back as
                            // the index into items.
                            child.setTag(position);
                            GlideUtil.loadImageShape(context, bean.contentBean.thumbURL, thumbImg, 1, 1);
                        }
                    };
                    return itemViewHolder;
                }
                
                @Override
                public View.OnClickListener createItemClickListener(final ArrayList<ColumnBean> items) {
                    return new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Requires an Integer tag; an untagged view would fail to unbox.
                            int position = (Integer) v.getTag();
                            if(ViewUtil.viewParentInViewClass(v.getParent(), HomeContentPage.class)){
                                // Inside HomeContentPage the tap is logged twice: once as a home
                                // click under the column module and once as a banner click under
                                // the banner module.
                                AnalysisUtil.eventHasXd("home_click", position + ""
                                        , "", getMetaInfo().module , "home", items.get(position).id);
                                AnalysisUtil.eventHasXd("banner_click", position + ""
                                        , "", BannerBean.getMetaInfo().module , "", items.get(position).id);
                                
                            }
                            
                            ColumnBean columnBean = items.get(position);
                            // Navigation uses the wrapped banner; when there is no switcher for
                            // it, the tap does nothing more.
                            IPageSwitcher pageSwitcher = PageSwitcherFactory.getInstance(columnBean.contentBean);
                            if(pageSwitcher != null)
                                pageSwitcher.switchTo(v.getContext(), columnBean.contentBean);
                            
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
        // Must stay in step with the Parcel constructor, which reads the banner back with
        // BannerBean's class loader.
        dest.writeParcelable(this.contentBean, flags);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    public ColumnBean() {
    }

    private ColumnBean(Parcel in) {
        this.contentBean = in.readParcelable(BannerBean.class.getClassLoader());
        this.resType = in.readInt();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<ColumnBean> CREATOR = new Parcelable.Creator<ColumnBean>() {
        public ColumnBean createFromParcel(Parcel source) {
            return new ColumnBean(source);
        }

        public ColumnBean[] newArray(int size) {
            return new ColumnBean[size];
        }
    };
}
