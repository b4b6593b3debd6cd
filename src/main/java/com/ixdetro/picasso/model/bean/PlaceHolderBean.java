package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An empty item that only fills a cell of a list. Its resType stays 0, so DatasUtil.cleanDatas
 * drops it before a detail page is opened.
 */
public class PlaceHolderBean extends ItemBean {

	private static final long serialVersionUID = 8810533941927731052L;

	public PlaceHolderBean() {
	}

	protected PlaceHolderBean(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<PlaceHolderBean> CREATOR = new Parcelable.Creator<PlaceHolderBean>() {
		public PlaceHolderBean createFromParcel(Parcel source) {
			return new PlaceHolderBean(source);
		}

		public PlaceHolderBean[] newArray(int size) {
			return new PlaceHolderBean[size];
		}
	};
}
