/*
 * Holds one avatar category (id and name) that is filled from a JSON object or rebuilt from a
 * Parcel through CREATOR.
 */
package com.ixdetro.picasso.model.bean.avatar;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdetro.picasso.model.bean.ItemBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarCategoryBean extends ItemBean{
	public static final Parcelable.Creator<AvatarCategoryBean> CREATOR = new Parcelable.Creator<AvatarCategoryBean>() {

		public AvatarCategoryBean createFromParcel(Parcel source) {
			AvatarCategoryBean mCategoryPara = new AvatarCategoryBean(source);
			return mCategoryPara;
		}

		public AvatarCategoryBean[] newArray(int size) {
			return new AvatarCategoryBean[size];
		}

	};
	public String name;
	
	@Override
	public void readJson(JSONObject obj) throws JSONException {
		// optString returns an empty string for an absent key, so id and name are never null after
		// this call.
		this.id = obj.optString("id");
		this.name = obj.optString("name");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel reads values back by position, so this order (id, name, resType) must match the
		// private constructor below.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(resType);
	}
	
	public AvatarCategoryBean() {
	}

	private AvatarCategoryBean(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.resType = in.readInt();
	}
}
