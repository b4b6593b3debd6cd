/*
 * Carries a single alert message taken from the msg key of a JSON object, with a lazily built
 * shared meta info and Parcelable support that writes msg, resType and id in the order the Parcel
 * constructor reads them back.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for alert. 
 * 
 */
public class AlertBean extends ItemBean {

	private static ItemMetaInfo<AlertBean> sMetaInfo;

	public String msg;

	/**
	 * Created on the first call and cached, so every AlertBean shares one meta info instance.
	 */
	public static ItemMetaInfo<AlertBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<AlertBean>(
					AlertBean.class,
					23,
					"alert", 
					"alert", 
					0, 
					0, 
					0,
					0,
					0,
					0,
					0,
					0,
					0,
					0,
					-1,
					-1,
					1,
					0,
					0) {

			};
		}

		return sMetaInfo;
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		// A null object leaves msg unchanged instead of failing.
		if (json != null) {
			msg = json.optString("msg");
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msg);
		dest.writeInt(this.resType);
		dest.writeString(this.id);
	}

	public static final Parcelable.Creator<AlertBean> CREATOR = new Parcelable.Creator<AlertBean>() {
		public AlertBean createFromParcel(Parcel source) {
			return new AlertBean(source);
		}

		public AlertBean[] newArray(int size) {
			return new AlertBean[size];
		}
	};

	public AlertBean() {
		super();
	}

	private AlertBean(Parcel in) {
		msg = in.readString();
		this.resType = in.readInt();
		this.id = in.readString();
	}

}
