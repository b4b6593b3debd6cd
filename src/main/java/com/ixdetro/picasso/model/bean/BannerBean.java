/*
 * Models a home-page banner parsed from JSON. readJson picks the banner's content meta-info from a
 * numeric or named "type", then asks that meta-info to parse the nested "value" object into
 * contentBean. getMetaInfo lazily builds one shared ItemMetaInfo subclass. That subclass sizes the
 * home item to the screen width and binds a holder that loads the thumbnail. On tap, the holder
 * logs an analytics event and hands the banner to a page switcher. writeToParcel and the private
 * Parcel constructor must keep the same field order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.switcher.IPageSwitcher;
import com.ixdetro.picasso.view.common.switcher.PageSwitcherFactory;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerBean extends ItemBean {

    private static final long serialVersionUID = -1569132421529672600L;
    private static final String tag = BannerBean.class.getSimpleName();

    public String thumbURL;
    public int module;
    
    public int type;
    /**
     * Parsed from "value" by contentMetaInfo; null when that parse throws.
     */
    public ItemBean contentBean;
    /**
     * Chosen from "type" in readJson; decides how "value" is parsed.
     */
    public ItemMetaInfo<? extends ItemBean> contentMetaInfo;
    
    @Override
    public ItemMetaInfo<BannerBean> metaInfo() {
        return getMetaInfo();
    }
    
    @Override
    public void readJson(JSONObject obj) throws JSONException {
        id = obj.optString("id");
        thumbURL = obj.optString("thumb");

        module = obj.optInt("module");
        String typeStr = obj.optString("type");
        LogUtil.i(tag, "typeString = " + typeStr);
        // A type made only of digits is looked up by number, and any other string by name. In the
        // name case the numeric type is then taken from the meta-info found, so type and
        // contentMetaInfo agree either way.
        if(TextUtils.isDigitsOnly(typeStr)){
        	type = obj.optInt("type");
        	contentMetaInfo = ItemMetaInfo.from(type);
        }else{
        	contentMetaInfo = ItemMetaInfo.from(typeStr);
        	type = contentMetaInfo.type;
        }
        
        //解析内容
        if(contentMetaInfo != null){
	        // A failed content parse does not fail the banner: the stack trace is printed and
	        // contentBean is left null, so consumers must allow a banner without content. When no
	        // meta-info matched, contentBean is not touched at all.
	        try {
	            JSONObject contentObj = obj.optJSONObject("value");
	            contentBean = contentMetaInfo.getItemFromJson(contentObj);
	        } catch (Exception e) {
	            e.printStackTrace();
	            contentBean = null;
	        }
        }
        
    }
    
    /**
     * Shared by every BannerBean; built on the first getMetaInfo call and reused after.
     */
    private static ItemMetaInfo<BannerBean> sMetaInfo;
    
    public static ItemMetaInfo<BannerBean> getMetaInfo() {
        if(sMetaInfo == null){
            sMetaInfo = new ItemMetaInfo<BannerBean>(BannerBean.class, 6
                    , "banner"
                    , "banner"
                    , R.string.chosen, R.layout.banner_item
                    ,0 ,0 ,0 ,0
                    ,0, 0,0,0
                    , -1
                    ,-1
                    , 1, 24f/10f, 5){
                private static final long serialVersionUID = 4722157740564643445L;
                
                @Override
                public ItemViewHolder<BannerBean> createHomeItemViewHolder(View child,int position, BannerBean bean) {
                	// Width is the display width minus twice the meta-info padding and minus 8dp
                	// on each side of the item; height follows the aspect ratio plus a 40dp band.
                	// Example: on a 1080px display where the padding term converts to 30px and 8dp
                	// to 24px, w = 1080 - 30 - 48 = 1002; at a ratio of 2.4 that gives a height of
                	// 417 plus 40dp in pixels.
                	int layoutPadding = DeviceUtil.dip2px(child.getContext(), padding * 2);
                	int itemPadding = DeviceUtil.dip2px(child.getContext(), 8) * 2;
                    int maxWith = DeviceUtil.getDisplayW(child.getContext()) - layoutPadding - itemPadding;
                    int w = maxWith;
                    float radio = getMetaInfo().aspectRatio;
                    int h = (int) (w / radio) + DeviceUtil.dip2px(child.getContext(), 40);
                    int matginTop = DeviceUtil.dip2px(child.getContext(), 8);
                    LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(w, h);
                    // The first item gets no top margin; later ones are spaced 8dp from the one
                    // above.
                    if(position == 0){
                        margins.setMargins(0, 0, 0, 0);
                    }else {
                        margins.setMargins(0, matginTop, 0, 0);
    				}
                    
                    child.setLayoutParams(margins);
                    return super.createHomeItemViewHolder(child, position, bean);
                }
                
                @Override
                public ItemViewHolder<BannerBean> createItemViewHolder(View child,final int position, final BannerBean bean) {
                    
                    ImageView thumbImg = (ImageView) child.findViewById(R.id.thumb);
                    ItemViewHolder<BannerBean> viewHolder = new ItemViewHolder<BannerBean>(){
                        
                        @Override
                        public void updateView(Context context, final int position, BannerBean bean) {
                            // The listener is replaced on each bind, so the logged position and
                            // the bean passed to the switcher are those of the current bind, not
                            // of the first.
                            thumbImg.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(final View v) {
                                	LogUtil.i("BannerBean", " tag = " + child.getTag());
                                	String xdTag = null;
                                	// The parent's tag becomes the analytics xd value; a missing
                                	// parent or tag throws here, is caught, and falls back to an
                                	// empty string.
                                	try {
                                		xdTag = ((View)child.getParent()).getTag().toString();
        							} catch (Exception e) {
        								e.printStackTrace();
        							}
                                	if(xdTag == null)
                                		xdTag = "";
                                	LogUtil.i("BannerBean", "tag ＝ " + xdTag);
                                    AnalysisUtil.eventHasXd("banner_click", position + ""
                                            , "", getMetaInfo().module , xdTag, bean.id);
                                    // When there is no switcher for this bean, the tap is logged
                                    // but nothing opens.
                                    IPageSwitcher pageSwitcher = PageSwitcherFactory.getInstance(bean);
                                    if(pageSwitcher != null)
                                        pageSwitcher.switchTo(v.getContext(), bean);
                                }
                            });
                            GlideUtil.loadImage(context, bean.thumbURL, thumbImg, R.drawable.transparent_bg);
                                
                        }
                    };
                    return viewHolder;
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
        // Order here must match the Parcel constructor exactly; contentMetaInfo travels as
        // Serializable and contentBean as a nested Parcelable.
        dest.writeString(this.thumbURL);
        dest.writeInt(this.module);
        dest.writeInt(this.type);
        dest.writeSerializable(this.contentMetaInfo);
        dest.writeParcelable(this.contentBean, 0);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    public BannerBean() {
    }

    private BannerBean(Parcel in) {
    	thumbURL = in.readString();
    	module = in.readInt();
    	type = in.readInt();
    	contentMetaInfo = (ItemMetaInfo<? extends ItemBean>) in.readSerializable();
    	// Uses ItemBean's class loader to recreate whichever ItemBean subclass was written.
    	contentBean = in.readParcelable(ItemBean.class.getClassLoader());
        resType = in.readInt();
        id = in.readString();
    }

    public static final Parcelable.Creator<BannerBean> CREATOR = new Parcelable.Creator<BannerBean>() {
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }

        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };
}
