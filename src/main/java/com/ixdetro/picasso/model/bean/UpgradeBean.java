/*
 * Holds an app upgrade offer parsed from JSON and shows it as a home item with ok and cancel
 * buttons. Ok passes url to UpdateUtil.update; cancel saves the current time under
 * CANCEL_UPGRADE_KEY in preferences and hides the view. Each updateView compares the clock against
 * that saved time and hides the item until a full day has passed. The bean also travels as a
 * Parcelable, so writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetro.picasso.util.UpdateUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeBean extends ItemBean {
	/**
	 * Preference key for the millisecond time of the last cancel; when it is absent, 0 is read,
	 * which lets the offer show.
	 */
	public static final String CANCEL_UPGRADE_KEY = "cancel_upgrade_key";

	private static final long serialVersionUID = -952965164236341220L;

	public String title;
	public String name;
	public String notice;
	public String url;
	public int code;
	public String forceNotice;
	/**
	 * Version codes read from the "force" array.
	 */
	public ArrayList<Integer> forceVersions = new ArrayList<Integer>();
	private static ItemMetaInfo<UpgradeBean> sMetaInfo;

	@Override
	public ItemMetaInfo<UpgradeBean> metaInfo() {
		return getMetaInfo();
	}

	public UpgradeBean() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, including resType and id, which
	 * this class does not declare.
	 */
	private UpgradeBean(Parcel in) {
		this.title = in.readString();
		this.name = in.readString();
		this.notice = in.readString();
		this.url = in.readString();
		this.code = in.readInt();
		this.forceNotice = in.readString();
		this.forceVersions = (ArrayList<Integer>) in.readSerializable();
		this.resType = in.readInt();
		this.id = in.readString();
	}

	@Override
	public void readJson(JSONObject jsonObject) throws JSONException {
		name = jsonObject.optString("name");
		title = jsonObject.optString("title");
		url = jsonObject.optString("url");
		notice = jsonObject.optString("notice");
		code = jsonObject.optInt("code");
		forceNotice = jsonObject.optString("fnotice");
		// A missing or non-array "force" makes optJSONArray return null, so length() throws; the
		// catch then leaves forceVersions empty. Because add appends, a repeated readJson
		// accumulates entries.
		try {
			JSONArray jsonArray = jsonObject.optJSONArray("force");

			for (int i = 0; i < jsonArray.length(); i++) {
				forceVersions.add(jsonArray.optInt(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.i(this, "force == " + jsonObject.optInt("force"));
	}

	public static ItemMetaInfo<UpgradeBean> getMetaInfo() {
		if (sMetaInfo == null) {
			// Built once on first use, and only the home view holder is overridden.
			sMetaInfo = new ItemMetaInfo<UpgradeBean>(UpgradeBean.class, 14, "upgrade", "upgrade", 0,
					R.layout.upgrade, 0, 0, 0, 0, 0, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1, 0, 0) {
				private static final long serialVersionUID = -3393874386765807161L;

				@Override
				public ItemViewHolder<UpgradeBean> createHomeItemViewHolder(View itemView, final int position,
						final UpgradeBean item) {
					final TextView titleTextView = (TextView) itemView.findViewById(R.id.upgrade_title);
					final TextView descTextView = (TextView) itemView.findViewById(R.id.upgrade_desc);
					final Button cancelTextView = (Button) itemView.findViewById(R.id.upgrade_cancel);
					Button okTextView = (Button) itemView.findViewById(R.id.upgrade_ok);
					// The ok listener uses the item passed when the holder was created, not the
					// one later passed to updateView.
					okTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UpdateUtil.update(v.getContext(), item.url);
						}
					});
					cancelTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PrefUtil.putLong(itemView.getContext(), CANCEL_UPGRADE_KEY, System.currentTimeMillis());
							itemView.setVisibility(View.GONE);
						}
					});
					return new ItemViewHolder<UpgradeBean>() {

						@Override
						public void updateView(Context context, final int pos, final UpgradeBean item) {
							// Example: after a cancel at time T, a bind at T+23h gives a
							// difference below 86,400,000 ms and the view stays GONE, while a bind
							// at T+25h fills the title and notice.
							long lastUpgradeTime = PrefUtil.getLong(itemView.getContext(), CANCEL_UPGRADE_KEY, 0);
							long currentTime = System.currentTimeMillis();
							// hidden for one day after the user cancelled
							boolean eapss = ((currentTime - lastUpgradeTime) > 24 * 60 * 60 * 1000);
							if (eapss) {
								titleTextView.setText(item.title);
								descTextView.setText(item.notice);
							} else {
								itemView.setVisibility(View.GONE);
							}
						}
					};
				}
			};
		}
		return sMetaInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.name);
		dest.writeString(this.notice);
		dest.writeString(this.url);
		dest.writeInt(this.code);
		dest.writeString(this.forceNotice);
		// The list is written with writeSerializable and read back with a cast in the Parcel
		// constructor.
		dest.writeSerializable(this.forceVersions);
		dest.writeInt(this.resType);
		dest.writeString(this.id);
	}

	/**
	 * Android uses this to rebuild beans from a Parcel and to allocate arrays of them.
	 */
	public static final Parcelable.Creator<UpgradeBean> CREATOR = new Parcelable.Creator<UpgradeBean>() {
		@Override
		public UpgradeBean createFromParcel(Parcel source) {
			return new UpgradeBean(source);
		}

		@Override
		public UpgradeBean[] newArray(int size) {
			return new UpgradeBean[size];
		}
	};
}
