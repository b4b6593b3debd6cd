/*
 * Models one comment with its author, the user it replies to, and reply metadata, all filled by
 * readJson from the comment JSON. The shared meta-info built by getMetaInfo binds only the
 * author's avatar into the comment item's thumbnail view. Parcel writing and the private Parcel
 * constructor move the scalar fields and the author in one order; the reply user and reply
 * metadata are not written.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.util.GlideUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.R;

public class CommentBean extends ItemBean {
    private static final long serialVersionUID = 6039829175020700260L;

    public String content;
    /**
     * Hides the id inherited from ItemBean. Code working through an ItemBean reference sees the
     * inherited field, which readJson and the Parcel constructor here do not set.
     */
    public String id;
    
    public int size;
    public boolean isup;
    public boolean end;
    public String time;
    
    /**
     * The three nested objects start non-null, so readJson fills them in place and binding code
     * can read userBean even when "user" is absent.
     */
    public UserBean userBean = new UserBean();
    public UserBean replyUserBean = new UserBean();
    public ReplyCommentBean replyCommentBean = new ReplyCommentBean();

    
    public ItemMetaInfo<? extends ItemBean> contentMetaInfo;
    
    
    @Override
    public void readJson(JSONObject obj) throws JSONException {
        // A null object is ignored, and every field keeps its current value.
        if(obj != null){
        	
        	content = obj.optString("content");
            id = obj.optString("id");
            size = obj.optInt("size");
            isup = obj.optBoolean("isup");
            time = obj.optString("atime");
            
            // An absent "user" or "reply_user" object leaves the existing UserBean untouched.
            JSONObject userObj = obj.optJSONObject("user");
            if (userObj != null) {
                userBean.readJson(userObj);
            }
            
            JSONObject replyUser = obj.optJSONObject("reply_user");
            if (replyUser != null) {
            	replyUserBean.readJson(replyUser);
            }
            
            
            // replyMeta is null when "reply_meta" is absent; it is still passed to
            // replyCommentBean.readJson, which decides how to treat it.
            JSONObject replyMeta = obj.optJSONObject("reply_meta");
            if (replyCommentBean != null) {
            	replyCommentBean.readJson(replyMeta);
            }
        }
    }
    
    
    /**
     * thumb 是 头像  avatar
     * item id 是评论的id
     */
    private static ItemMetaInfo<CommentBean> sMetaInfo;

    public static ItemMetaInfo<CommentBean> getMetaInfo() {
        if(sMetaInfo == null){
        	
            sMetaInfo = new ItemMetaInfo<CommentBean>(CommentBean.class, 11
                    , "comment"
                    , "comment"
                    ,R.string.app_name, com.ij.tuwwu.R.layout.detail_comment_item
                    
                    ,0 ,0 ,0 ,0
                    ,0, 0,0,0, -1,-1
                    , 3, 0f, 2){
                
                private static final long serialVersionUID = -3062729070913646310L;

                @Override
                public ItemViewHolder<CommentBean> createItemViewHolder(View child, int position, CommentBean t) {
                    
                    final ImageView thumbImg = (ImageView) child.findViewById(com.ij.tuwwu.R.id.thumb);
                    ItemViewHolder<CommentBean> itemViewHolder = new ItemViewHolder<CommentBean>(){
                        
                        @Override
                        public void updateView(Context context, int position, final CommentBean bean) {
                            // The avatar is taken from the author's UserBean; no other comment
                            // field is bound here.
                            GlideUtil.loadImage(context,bean.userBean.avatar, thumbImg);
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
        // Order must match the Parcel constructor; each boolean travels as one byte, 1 for true.
        dest.writeSerializable(this.contentMetaInfo);
        dest.writeString(this.content);
        dest.writeString(this.id);
        dest.writeInt(this.size);
        dest.writeByte(isup ? (byte) 1 : (byte) 0);
        dest.writeByte(end ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.userBean, flags);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
        dest.writeString(this.time);
    }

    public CommentBean() {
    }

    private CommentBean(Parcel in) {
        this.contentMetaInfo = (ItemMetaInfo<? extends ItemBean>) in.readSerializable();
        this.content = in.readString();
        this.id = in.readString();
        this.size = in.readInt();
        this.isup = in.readByte() != 0;
        this.end = in.readByte() != 0;
        // Reads the author with UserBean's class loader, replacing the default instance created by
        // the field initialiser.
        this.userBean = in.readParcelable(UserBean.class.getClassLoader());
        this.resType = in.readInt();
        this.id = in.readString();
        this.time = in.readString();
    }

    public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };


}
