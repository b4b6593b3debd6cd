package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common part of a server response: the result code and the message to show.
 */
public abstract class ResponseBean implements Parcelable, Serializable {

	private static final long serialVersionUID = -5208624530137532262L;

	public int code;
	public String msg;

	public ResponseBean() {
	}

	/**
	 * Reads what writeToParcel writes: code, msg.
	 */
	protected ResponseBean(Parcel in) {
		code = in.readInt();
		msg = in.readString();
	}

	/**
	 * A missing code becomes 0 and a missing msg "".
	 */
	public void readJson(JSONObject json) throws JSONException {
		code = json.optInt("code");
		msg = json.optString("msg");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(msg);
	}
}
