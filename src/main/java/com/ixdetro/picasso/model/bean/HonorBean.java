/*
 * Holds an honor record read from a JSON object (id, icon URL, name, description) and passes it
 * between Android components as a Parcelable, so writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class HonorBean extends ItemBean {

	private static final long serialVersionUID = 5730190412368821514L;

	public String iconUrl;
	public String name;
	public String desc;

	@Override
	public void readJson(JSONObject obj) throws JSONException {
		// optString returns an empty string for a missing key, so a missing field here becomes ""
		// rather than null.
		id = obj.optString("id");
		iconUrl = obj.optString("icon");
		name = obj.optString("name");
		desc = obj.optString("desc");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(iconUrl);
		dest.writeString(name);
		dest.writeString(desc);
	}

	public HonorBean() {
	}

	public HonorBean(Parcel source) {
		// Reads back in exactly the order writeToParcel wrote: id, iconUrl, name, desc.
		id = source.readString();
		iconUrl = source.readString();
		name = source.readString();
		desc = source.readString();
	}

	public static final Parcelable.Creator<HonorBean> CREATOR = new Creator<HonorBean>() {

		@Override
		public HonorBean[] newArray(int size) {
			return new HonorBean[size];
		}

		@Override
		public HonorBean createFromParcel(Parcel source) {
			return new HonorBean(source);
		}
	};

}
