/*
 * Extends the base response with a score and a level read from JSON, and parcels them after the
 * base fields so the Parcel constructor can read them back in that same order.
 */
package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arrival Point response Model. 
 * 
 */
public class ArrivalResponseBean extends ResponseBean {

	private static final long serialVersionUID = 1499351549963615427L;
	
	public int score;
	public String level;
	
	public ArrivalResponseBean() {
		super();
	}

	@Override
	public void readJson(JSONObject json) throws JSONException {
		// The base fields are parsed first; missing keys leave score at 0 and level as an empty
		// string.
		super.readJson(json);

		score = json.optInt("score");
		level = json.optString("level");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.score);
		dest.writeString(this.level);
	}

	protected ArrivalResponseBean(Parcel in) {
		super(in);
		this.score = in.readInt();
		this.level = in.readString();
	}

	public static final Parcelable.Creator<ArrivalResponseBean> CREATOR = new Parcelable.Creator<ArrivalResponseBean>() {
		public ArrivalResponseBean createFromParcel(Parcel source) {
			return new ArrivalResponseBean(source);
		}

		public ArrivalResponseBean[] newArray(int size) {
			return new ArrivalResponseBean[size];
		}
	};
}
