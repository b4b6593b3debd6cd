/*
 * Extends the common response with whether a title is already owned and the medal list parsed from
 * the same JSON.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTitleResponseBean extends ResponseBean {

    private static final long serialVersionUID = 262107598058607575L;

    /**
     * own 是否已经拥有称号
     */
    public Boolean own;
    
    public List<MedalBean> medalBeans;
    
    @Override
    public void readJson(JSONObject obj) throws JSONException {
        // The parent fields are parsed first; own then comes from the nested "res" object, and the
        // medal list from the whole object turned back into a string.
        super.readJson(obj);
        
        own = obj.optJSONObject("res").optBoolean("own");
        
        medalBeans = MedalBean.getMetaInfo().getItemListFromJson(obj.toString());
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // writeValue keeps own as a nullable Boolean; only own is added after the parent's fields,
        // so a bean rebuilt from a parcel has medalBeans null.
        dest.writeValue(this.own);
    }

    public SendTitleResponseBean() {
    }

    protected SendTitleResponseBean(Parcel in) {
        super(in);
        this.own = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<SendTitleResponseBean> CREATOR = new Parcelable.Creator<SendTitleResponseBean>() {
        public SendTitleResponseBean createFromParcel(Parcel source) {
            return new SendTitleResponseBean(source);
        }

        public SendTitleResponseBean[] newArray(int size) {
            return new SendTitleResponseBean[size];
        }
    };
}
