package com.ixdetro.picasso.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdetro.picasso.model.bean.ad.AdParseBean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Base of every list item read from the server. Subclasses parse their own JSON in readJson and
 * give their type through metaInfo(). It extends DataSupport so that a subclass such as VwBean
 * can be stored by LitePal; a bean is a database row only if litepal.xml lists it.
 */
public abstract class ItemBean extends DataSupport implements Parcelable, Serializable, Cloneable {

	private static final long serialVersionUID = -1727470436315520416L;

	public String id;
	/**
	 * The meta type this item was parsed as (ItemMetaInfo.type). 0 means an unknown or filler item.
	 */
	public int resType;
	/**
	 * Set on the copy an ad slot is built from, see DatasUtil.
	 */
	public boolean isAdBean;
	/**
	 * The native ad bound to an ad slot. It is never saved or parcelled.
	 */
	public transient AdParseBean adParseBean;

	public ItemBean() {
	}

	/**
	 * Reads what writeToParcel writes: id, resType, isAdBean.
	 */
	protected ItemBean(Parcel in) {
		id = in.readString();
		resType = in.readInt();
		isAdBean = in.readByte() != 0;
	}

	/**
	 * Creates an instance of cls, fills it from obj and marks it with its meta type.
	 */
	public static <T extends ItemBean> T fromJson(Class<T> cls, JSONObject obj) throws JSONException {
		T item;
		try {
			item = cls.newInstance();
		} catch (Exception e) {
			throw new JSONException("cannot create " + cls.getName() + ": " + e);
		}
		item.readJson(obj);
		ItemMetaInfo<? extends ItemBean> metaInfo = item.metaInfo();
		if (metaInfo != null) {
			item.resType = metaInfo.type;
		}
		return item;
	}

	/**
	 * Reads the id. Subclasses override this to read their own fields.
	 */
	public void readJson(JSONObject obj) throws JSONException {
		id = obj.optString("id");
	}

	/**
	 * The meta info of this item's type. Beans with a type of their own override this; the
	 * default looks the type up by resType and gives null for an unknown type.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ItemBean> ItemMetaInfo<T> metaInfo() {
		return (ItemMetaInfo<T>) ItemMetaInfo.from(resType);
	}

	/**
	 * A shallow copy: the copy shares lists and nested beans with this item.
	 */
	public ItemBean cloneObj() {
		try {
			return (ItemBean) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(resType);
		dest.writeByte((byte) (isAdBean ? 1 : 0));
	}
}
