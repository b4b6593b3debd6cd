/*
 * Models a category entry. readJson fills name, cover, description and tag list, and resolves the
 * numeric "type" to the meta-info of the items the category holds. getMetaInfo lazily builds one
 * shared ItemMetaInfo subclass with four roles: it inflates a separate home layout, opens
 * CategoryActivity with wallpaper meta-info on tap, switches the home view pager to its second
 * page for "more", and binds title and cover into item views. Parcel writing and reading keep one
 * field order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ViewUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryBean extends ItemBean {

    private static final long serialVersionUID = -7185979476622102588L;

    public int type;
    public String name;
    public String thumbURL;
    public String desc;
    /**
     * Appended to by readJson, so reading twice into one instance keeps the earlier tags.
     */
    public ArrayList<String> tags = new ArrayList<String>();
    /**
     * Resolved from type; null when the type is unknown, which readJson only logs.
     */
    public ItemMetaInfo<? extends ItemBean> contentMetaInfo;
    
    public boolean isSeleted;
    
    @Override
    public ItemMetaInfo<CategoryBean> metaInfo() {
        return getMetaInfo();
    }

    @Override
    public void readJson(JSONObject obj) throws JSONException {
        id = obj.optString("id");
        type = obj.optInt("type");
        name = obj.optString("name");
        thumbURL = obj.optString("cover");
        desc = obj.optString("desc");
        //增加tags 标签
        JSONArray tags = obj.optJSONArray("tag");
        // The local array shadows this field, hence this.tags when adding; a missing "tag" array
        // leaves the list as it is.
        if(tags != null) {
            int tagsSize = tags.length();
            for(int i = 0;i < tagsSize; i++){
                this.tags.add( 
                        tags.getString(i)
                        );
            }
        }
        contentMetaInfo = ItemMetaInfo.from(type);
        if(contentMetaInfo == null){
            LogUtil.w(this, "readJson", "unknown metatype: " + type);
        }
    }
    
    private static ItemMetaInfo<CategoryBean> sMetaInfo;

    public static ItemMetaInfo<CategoryBean> getMetaInfo() {
        if(sMetaInfo == null){
            sMetaInfo = new ItemMetaInfo<CategoryBean>(CategoryBean.class, 9
                    , "category"
                    , "category"
                    , R.string.category, R.layout.category_item
                    ,0 ,0 ,0 ,0
                    ,0, 0,0,0
                    , -1
                    ,-1
                    , 2, 17f/10f, 3){
                
                private static final long serialVersionUID = 6217580717921618973L;

                @Override
                public View createHomeItemView(LayoutInflater inflater,int position, CategoryBean bean) {
                    // Home items use category_home_item rather than the layout given to the
                    // meta-info. It is inflated without a parent, so no parent layout params apply
                    // to it.
                    View view = inflater.inflate(R.layout.category_home_item, null);
    				return view;
                }
                
                @Override
                public View.OnClickListener createHomeItemClickListener(final ArrayList<CategoryBean> items) {
                    return new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // The tapped view's tag holds the item's index in items. An untagged
                            // view counts as index 0, and a non-Integer tag would fail the cast.
                            int position = (v.getTag() == null ? 0 :(Integer) v.getTag());
                            // The click is logged only when the view sits inside a
                            // HomeContentPage; the category opens from anywhere.
                            if(ViewUtil.viewParentInViewClass(v.getParent(), HomeContentPage.class)){
                                AnalysisUtil.eventHasXd("home_click", position + ""
                                        , "", getMetaInfo().module , "home", items.get(position).id);
                            }
                            // Opens the category with wallpaper meta-info regardless of the
                            // category's own contentMetaInfo.
                            CategoryActivity.launch(v.getContext(), items.get(position), WpBean.getMetaInfo());
                        }
                    };
                }
                
                @Override
                public View.OnClickListener createMoreClickListener() {
                    
                	return new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AnalysisUtil.eventHasXd("home_click_more" , getMetaInfo().module , "" ,  com.ixdetro.picasso.view.HomeContentPage.tag );
                        	
                        	 // Each link in the chain is checked before jumping, with animation,
                        	 // to page 1 of the home view pager; if any link is missing, the tap
                        	 // is only logged.
                        	 if(NavFragmentManager.getHomeFragment() != null && 
                        			 NavFragmentManager.getHomeFragment().getViewPager() != null &&
                        			 NavFragmentManager.getHomeFragment().getAdapter() != null &&
                        			 NavFragmentManager.getHomeFragment().getAdapter().getCount() >= 1 )
                        	 NavFragmentManager.getHomeFragment().getViewPager().setCurrentItem(1,true);
                        	 
						}
					};
                }
                
                @Override
                public ItemViewHolder<CategoryBean> createItemViewHolder(View child, int position, CategoryBean t) {
                    
                    final ImageView thumbImg = (ImageView) child.findViewById(R.id.thumb);
                    final ImageView bg = (ImageView) child.findViewById(R.id.title_bg);
                    final TextView nameTxt = (TextView) child.findViewById(R.id.title);
                    //增加 对 icon bg 文字的 支持
                    ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Wrap-content margin params replace whatever params the inflated view had.
                    child.setLayoutParams(margin);

                    //处理ICON
                    if(t.contentMetaInfo.type == 4){
                    	// For content type 4, the title background is hidden and the title uses
                    	// the main text colour with no shadow. These changes are made once, when
                    	// the holder is created from t, not on each updateView.
                    	bg.setVisibility(View.GONE);
                    	nameTxt.setTextColor(child.getContext().getResources().getColor(R.color.text_main));
                    	nameTxt.setShadowLayer(0, 0, 0, android.graphics.Color.TRANSPARENT);
                    }
                    
                    ItemViewHolder<CategoryBean> itemViewHolder = new ItemViewHolder<CategoryBean>(){
                        @Override
                        public void updateView(Context context, int position, CategoryBean bean){
                            // Name and cover are bound per item; the cover shows loading_2ratio1
                            // until the image loads.
                            nameTxt.setText(bean.name);
                            GlideUtil.loadImage(context, bean.thumbURL, thumbImg, R.drawable.loading_2ratio1);
                        }
                    };
                    return itemViewHolder;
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
        // Read back in this same order by the private constructor; tags go as a Serializable list.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.thumbURL);
        dest.writeString(this.desc);
        dest.writeSerializable(this.tags);
        dest.writeSerializable(this.contentMetaInfo);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    public CategoryBean() {
    }

    private CategoryBean(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.thumbURL = in.readString();
        this.desc = in.readString();
        this.tags = (ArrayList<String>) in.readSerializable();
        this.contentMetaInfo = (ItemMetaInfo<? extends ItemBean>) in.readSerializable();
        this.resType = in.readInt();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<CategoryBean> CREATOR = new Parcelable.Creator<CategoryBean>() {
        public CategoryBean createFromParcel(Parcel source) {
            return new CategoryBean(source);
        }

        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };

}
