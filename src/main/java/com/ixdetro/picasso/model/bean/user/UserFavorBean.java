/*
 * Describes the user store item type: a bean holding a url plus the inherited resType and id, with
 * one shared ItemMetaInfo for the "userstore" module. readJson leaves the bean unchanged, so
 * values reach it only through the Parcel.
 */
package com.ixdetro.picasso.model.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ij.tuwwu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFavorBean extends ItemBean {
	private static final long serialVersionUID = -4864126853415254261L;

	public static ItemMetaInfo<UserFavorBean> sMetaInfo;
	
	private String url;
	
	@Override
	public void readJson(JSONObject jsonObject) throws JSONException {
		
	}

	public static ItemMetaInfo<UserFavorBean> getMetaInfo() {
		// Built on the first request and reused after that. Because the field is public, direct
		// reads before the first call see null.
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<UserFavorBean>(UserFavorBean.class,
					0,
					"userstore",
					"source",
					R.string.another_store,
					0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, 3, 1, 2){

				private static final long serialVersionUID = 1L;
				
			};
		}
		return sMetaInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes url, resType and id in the order the Parcel constructor reads them back, so both must
	 * change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeInt(resType);
		dest.writeString(id);
	}
	
	public UserFavorBean() {}
	
	public static final Parcelable.Creator<UserFavorBean> CREATOR = new Parcelable.Creator<UserFavorBean>() {
		public UserFavorBean createFromParcel(Parcel in) {
			return new UserFavorBean(in);
		}

		public UserFavorBean[] newArray(int size) {
			return new UserFavorBean[size];
		}
	};
	
	private UserFavorBean(Parcel dest) {
		url = dest.readString();
		resType = dest.readInt();
		id = dest.readString();
	}

}
