package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A medal of a user. The fields and the JSON come from HonorBean; a medal list is read from the
 * "medal" array, as in {"res":{"medal":[...]}}.
 */
public class MedalBean extends HonorBean {

	private static final long serialVersionUID = -3377120412589162703L;

	@Override
	public ItemMetaInfo<MedalBean> metaInfo() {
		return getMetaInfo();
	}

	private static ItemMetaInfo<MedalBean> sMetaInfo;

	/**
	 * Built on the first call and reused afterwards. Medals have no list page, so no layout ids.
	 */
	public static ItemMetaInfo<MedalBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<MedalBean>(MedalBean.class, 101, "medal", "medal",
					0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, 1, 0, 0);
		}
		return sMetaInfo;
	}

	public MedalBean() {
	}

	public MedalBean(Parcel source) {
		super(source);
	}

	public static final Parcelable.Creator<MedalBean> CREATOR = new Creator<MedalBean>() {

		@Override
		public MedalBean[] newArray(int size) {
			return new MedalBean[size];
		}

		@Override
		public MedalBean createFromParcel(Parcel source) {
			return new MedalBean(source);
		}
	};
}
