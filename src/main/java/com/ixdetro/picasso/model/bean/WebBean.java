/*
 * Represents a list item that only carries a URL read from the JSON key "url". One shared metadata
 * instance is built on first use from a positional `ItemMetaInfo` constructor. Parceling carries
 * `url`, `resType` and `id`, in that order, through the private constructor used by `CREATOR`.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBean extends ItemBean {

    private static final long serialVersionUID = -5990684258992204825L;

    // data
    public String url;

    public static final Parcelable.Creator<WebBean> CREATOR = new Parcelable.Creator<WebBean>() {
        @Override
        public WebBean createFromParcel(Parcel source) {
            return new WebBean(source);
        }

        @Override
        public WebBean[] newArray(int size) {
            return new WebBean[size];
        }
    };

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // `optString` does not throw when "url" is absent; it returns an empty string instead.
        this.url = json.optString("url");
    }

    @Override
    public ItemMetaInfo<WebBean> metaInfo() {
        return getMetaInfo();
    }

    private static ItemMetaInfo<WebBean> sMetaInfo;
    public static ItemMetaInfo<WebBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // Built once and cached. All configuration is passed positionally to the constructor,
            // so adding or reordering arguments must follow that constructor's signature.
            sMetaInfo = new ItemMetaInfo<WebBean>(
                    WebBean.class, 22, "web", "web", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1,
                    1, 0.0F, 0) {
                private static final long serialVersionUID = -9165350272459638412L;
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
        // The order `url`, `resType`, `id` must stay in step with the private Parcel constructor
        // below.
        dest.writeString(this.url);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    public WebBean() {
    }

    private WebBean(Parcel in) {
        this.url = in.readString();
        this.resType = in.readInt();
        this.id = in.readString();
    }

}
