/*
 * Holds the user id, comment id and parent id of a reply, read from JSON and passed through a
 * Parcel.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyCommentBean extends ItemBean{
    
    private static final long serialVersionUID = 9215028543658098479L;
    
    public String uId; //用户id
    public String commentId; //评论id
    public String parentId; //层主id
    
    @Override
    public void readJson(JSONObject obj) throws JSONException {
        // Missing keys give empty strings; readJson leaves id and resType untouched.
        this.parentId = obj.optString("parent_id"); //层主id
        this.commentId = obj.optString("comment_id");
        this.uId = obj.optString("uid");
    }
    
    public ReplyCommentBean() {
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as parentId, commentId, uId, resType, id, which is exactly the order the
        // private constructor reads them; changing one side without the other assigns every later
        // field the wrong value.
        dest.writeString(this.parentId);
        dest.writeString(this.commentId);
        dest.writeString(this.uId);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    private ReplyCommentBean(Parcel in) {
        this.parentId = in.readString();
        this.commentId = in.readString();
        this.uId = in.readString();
        this.resType = in.readInt();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<ReplyCommentBean> CREATOR = new Parcelable.Creator<ReplyCommentBean>() {
        public ReplyCommentBean createFromParcel(Parcel source) {
            return new ReplyCommentBean(source);
        }

        public ReplyCommentBean[] newArray(int size) {
            return new ReplyCommentBean[size];
        }
    };

}
