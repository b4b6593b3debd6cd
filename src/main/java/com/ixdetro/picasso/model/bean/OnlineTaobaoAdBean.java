/*
 * Carries an ad flag with its name, icon url and target url, and can be sent through Java
 * serialization or an Android Parcel.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class OnlineTaobaoAdBean implements Serializable, Parcelable {
    private static final long serialVersionUID = 7903090557563012335L;

    public boolean hasAd;

    public String adName;

    public String adIconUrl;

    public String adURL;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 or 0, and the constructor maps any nonzero byte back
        // to true; the three strings follow in the order the constructor reads them.
        dest.writeByte(hasAd ? (byte) 1 : (byte) 0);
        dest.writeString(this.adName);
        dest.writeString(this.adIconUrl);
        dest.writeString(this.adURL);
    }

    public OnlineTaobaoAdBean() {
    }

    private OnlineTaobaoAdBean(Parcel in) {
        this.hasAd = in.readByte() != 0;
        this.adName = in.readString();
        this.adIconUrl = in.readString();
        this.adURL = in.readString();
    }

    public static final Parcelable.Creator<OnlineTaobaoAdBean> CREATOR = new Parcelable.Creator<OnlineTaobaoAdBean>() {
        public OnlineTaobaoAdBean createFromParcel(Parcel source) {
            return new OnlineTaobaoAdBean(source);
        }

        public OnlineTaobaoAdBean[] newArray(int size) {
            return new OnlineTaobaoAdBean[size];
        }
    };
}
