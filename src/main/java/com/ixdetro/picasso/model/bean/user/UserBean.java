/*
 * Holds a user profile parsed from the server's JSON and passes it between components as a
 * Parcelable. It also describes how user items are listed and drawn. readString checks the
 * response code and hands the "res" object to readJson, which fills the plain fields, the optional
 * third-party bindings, the title and medal lists and the score block. writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order, because the Parcel
 * holds no field names. getMetaInfo builds one shared ItemMetaInfo that supplies the tab list
 * factory, the more-button action and the view holder for R.layout.user_item.
 */
package com.ixdetro.picasso.model.bean.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.MedalBean;
import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBean extends ItemBean {
	private static final long serialVersionUID = -7386730537134108683L;
	/**
	 * Keys looked up inside the "open" JSON object for the sina, qq and weixin bindings.
	 */
	public static final String AUTH_QQ = "qq";
	public static final String AUTH_SINA = "sina";
	public static final String AUTH_WX = "weixin";
	public static final String AUTH_IXDETRO = "ixdetro";


	public String name;
	public String gender;
	public String imei;
	public String site;
	public String addr;
	public String avatar;
	public String phone;
	public String contact;
	public String desc;
	public String email;
	public String passwd;
	public String open;
	public String lastlogin;
	public String wallpaper;
	public String auth;
	public String snLimit;

	public int rank;
	public int sn;
	public int visit;
	public int nups;
	public int nfavs;

	/**
	 * Each binding stays null unless the matching key holds an object under "open".
	 */
	public BindBean sinaBean;
	public BindBean qqBean;
	public BindBean wxBean;

	public int score;
	public String level;
	public boolean isVip;
	public String vipEndTime;

	/**
	 * readJson clears these lists and refills them. The Parcel constructor replaces them with the
	 * lists read from the Parcel.
	 */
	public List<TitleBean> titleBeans = new ArrayList<TitleBean>();
	public List<MedalBean> medalBeans = new ArrayList<MedalBean>();

	public boolean isFollow;
	public int follower;
	public int follow;

	public UserBean() {}

	@Override
	public void readJson(JSONObject jsonObject) throws JSONException {
		// optString and optInt give an empty string or 0 for missing keys, so an absent field
		// never throws. JSONException can come only from a title or medal element that is not an
		// object, or from those beans' own readJson.
		id = jsonObject.optString("id");
		name = jsonObject.optString("name");
		gender = jsonObject.optString("gender");
		imei = jsonObject.optString("imei");
		site = jsonObject.optString("site");
		addr = jsonObject.optString("addr");
		avatar = jsonObject.optString("avatar");
		phone = jsonObject.optString("phone");
		contact = jsonObject.optString("contact");
		desc = jsonObject.optString("desc");
		email = jsonObject.optString("email");
		passwd = jsonObject.optString("passwd");
		open = jsonObject.optString("open");
		lastlogin = jsonObject.optString("lastlogin");
		wallpaper = jsonObject.optString("wallpaper");
		snLimit = jsonObject.optString("snlimit");

		rank = jsonObject.optInt("rank");
		sn = jsonObject.optInt("sn");
		visit = jsonObject.optInt("visit");
		// The server key "following" fills follow, and both counts are 0 when absent.
		follower=jsonObject.optInt("follower",0);
		follow=jsonObject.optInt("following",0);
		nups = jsonObject.optInt("nups");
		nfavs = jsonObject.optInt("nfavs");
		auth = jsonObject.optString("auth");

		isFollow=jsonObject.optBoolean("is_follow",false);
		isVip=jsonObject.optBoolean("isvip");
		vipEndTime=jsonObject.optString("viptime");

		// The same "open" key is read a second time as an object. When it is a nested object the
		// bindings are parsed from it; the open string field holds the text form of that same
		// value.
		JSONObject jsonOpen = jsonObject.optJSONObject("open");
		if (jsonOpen != null) {
			JSONObject jsonQQ = jsonOpen.optJSONObject(UserBean.AUTH_SINA);
			if (jsonQQ != null) {
				sinaBean = new BindBean();
				sinaBean.readJson(jsonQQ);
			}

			JSONObject jsonSina = jsonOpen.optJSONObject(UserBean.AUTH_QQ);
			if (jsonSina != null) {
				qqBean = new BindBean();
				qqBean.readJson(jsonSina);
			}

			JSONObject jsonWx = jsonOpen.optJSONObject(UserBean.AUTH_WX);
			if (jsonWx != null) {
				wxBean = new BindBean();
				wxBean.readJson(jsonWx);
			}

		}

		// Clearing first means a second readJson on the same bean replaces the titles instead of
		// appending to them. The medal list below works the same way.
		titleBeans.removeAll(titleBeans);
		JSONArray titleJsonArray = jsonObject.optJSONArray("title");
		if (titleJsonArray != null) {
			for (int i = 0; i < titleJsonArray.length(); i++) {
				TitleBean bean = new TitleBean();
				bean.readJson(titleJsonArray.getJSONObject(i));
				titleBeans.add(bean);
			}
		}

		medalBeans.removeAll(medalBeans);
		JSONArray medalJsonArray = jsonObject.optJSONArray("medal");
		if (medalJsonArray != null) {
			for (int i = 0; i < medalJsonArray.length(); i++) {
				MedalBean bean = new MedalBean();
				bean.readJson(medalJsonArray.getJSONObject(i));
				medalBeans.add(bean);
			}
		}

		// score and level come from a nested "score" object. When that object is absent they keep
		// their previous values.
		JSONObject sroreoJsonObject = jsonObject.optJSONObject("score");
		if (sroreoJsonObject != null) {
			score = sroreoJsonObject.optInt("score");
			level = sroreoJsonObject.optString("level");
		}
		
	}



	/**
	 * 绑定的第三方账号
	 * @see UserBean 中qq,sina,wx
	 *
	 */
	public static class BindBean implements Serializable {
		private static final long serialVersionUID = -4138590133563541931L;
		
		public String uid;
		public String gender;
		public String expires;
		public String auth;
		public String token;
		public String avatar;
        public String thumb;
		public String nickname;

		/**
		 * Copies each binding field as a string, with an empty string for any missing key.
		 */
		public void readJson(JSONObject jsonObject) throws JSONException {
			uid = jsonObject.optString("uid");
			gender = jsonObject.optString("gender");
			expires = jsonObject.optString("expires");
			auth = jsonObject.optString("auth");
			token = jsonObject.optString("token");
			avatar = jsonObject.optString("avatar");
			nickname = jsonObject.optString("nickname");
			thumb = jsonObject.optString("thumb");
		}

	}

	/**
	 * HttpCodeBean reads the status from the same raw text. Any nonzero code becomes an
	 * HttpCodeException carrying the server message before any user field is read. For example, a
	 * reply with code 0 and a "res" object gives a filled bean.
	 */
	public static UserBean readString(String result)
			throws JSONException, HttpCodeException {
		JSONObject jsonObject0 = new JSONObject(result);

		HttpCodeBean httpCodeBean = HttpCodeBean.getCodeBean(result);
		if (httpCodeBean.code != 0) {
			throw new HttpCodeException(httpCodeBean.msg);
		}

		UserBean userBean = new UserBean();
		JSONObject jsonObject = jsonObject0.optJSONObject("res");
		userBean.readJson(jsonObject);
		
		return userBean;
	}

	@Override
	public ItemMetaInfo<UserBean> metaInfo() {
		return getMetaInfo();
	}

	private static ItemMetaInfo<UserBean> sMetaInfo;
	public static ItemMetaInfo<UserBean> getMetaInfo() {
		// Lazy creation: the first call builds the meta info, and every later call returns that
		// same instance.
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<UserBean>(UserBean.class, 201, "user", "user", 0, R.layout.user_item, 0, 0,
					0, 0, 0, 0, 0, 0, -1, -1, 5, 0, 5) {

				@Override
				public PageWithTabFactory createUserTabFactory() {
					// The user tab lists items from the item-list URL for this meta info's module.
					return ContentPage.getFactoryForNewList(this,
							UrlUtil.getItemListUrl(this.module), false, false, null);
				}

				@Override
				public View.OnClickListener createMoreClickListener() {
					return new View.OnClickListener() {

						@Override
						public void onClick(View v) {
				            WebActivity.launchShowTopHideShare(
			                		v.getContext(), UrlUtil.getUserHotPageUrl());
						}
					};
				}

				@Override
				public ItemViewHolder<UserBean> createItemViewHolder(
						View view, int index, UserBean item) {
					// The views are looked up once per item view, and the returned holder reuses
					// them on every updateView call.
					final ImageView avatar = (ImageView) view
							.findViewById(R.id.user_avatar_iv);
					final TextView name = (TextView) view
							.findViewById(R.id.user_name_tv);
					// New wrap-content margin params replace whatever params the view was inflated
					// with, so each item is sized to its content.
					ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					view.setLayoutParams(params);
					
					return new ItemViewHolder<UserBean>() {

						@Override
						public void updateView(Context context, int position,
								UserBean item) {
							name.setText(item.name);
							GlideUtil.loadImageShape(context, item.avatar, avatar, 0);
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

	/**
	 * Fields are written in a fixed order that the Parcel constructor reads back one for one. A
	 * new field must be added at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(gender);
		dest.writeString(imei);
		dest.writeString(site);
		dest.writeString(addr);
		dest.writeString(avatar);
		dest.writeString(phone);
		dest.writeString(contact);
		dest.writeString(desc);
		dest.writeString(email);
		dest.writeString(passwd);
		dest.writeString(open);
		dest.writeString(lastlogin);
		dest.writeString(wallpaper);
		dest.writeString(auth);
		dest.writeString(snLimit);

		dest.writeInt(rank);
		dest.writeInt(sn);
		dest.writeInt(visit);
		dest.writeInt(nups);
		dest.writeInt(nfavs);

		// Bindings go through Java serialization, so BindBean must stay Serializable. A null
		// binding is written and read back as null.
		dest.writeSerializable(sinaBean);
		dest.writeSerializable(qqBean);
		dest.writeSerializable(wxBean);

		dest.writeInt(resType);
		dest.writeString(id);

		dest.writeList(titleBeans);
		dest.writeList(medalBeans);

		dest.writeInt(score);
		dest.writeString(level);
		// Booleans are written as "true" or "false" strings, and the constructor turns them back
		// with Boolean.parseBoolean.
		dest.writeString(isVip+"");
		dest.writeString(vipEndTime);

		dest.writeInt(follower);
		dest.writeInt(follow);
		dest.writeString(isFollow+"");

	}

	public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
		public UserBean createFromParcel(Parcel in) {
			return new UserBean(in);
		}

		public UserBean[] newArray(int size) {
			return new UserBean[size];
		}
	};

	private UserBean(Parcel dest) {
		name = dest.readString();
		gender = dest.readString();
		imei = dest.readString();
		site = dest.readString();
		addr = dest.readString();
		avatar = dest.readString();
		phone = dest.readString();
		contact = dest.readString();
		desc = dest.readString();
		email = dest.readString();
		passwd = dest.readString();
		open = dest.readString();
		lastlogin = dest.readString();
		wallpaper = dest.readString();
		auth = dest.readString();
		snLimit = dest.readString();

		rank = dest.readInt();
		sn = dest.readInt();
		visit = dest.readInt();
		nups = dest.readInt();
		nfavs = dest.readInt();

		sinaBean = (BindBean) dest.readSerializable();
		qqBean = (BindBean) dest.readSerializable();
		wxBean = (BindBean) dest.readSerializable();

		resType = dest.readInt();
		id = dest.readString();
		// readArrayList needs the element class loaders so that TitleBean and MedalBean entries
		// can be rebuilt.
		titleBeans = dest.readArrayList(TitleBean.class.getClassLoader());
		medalBeans = dest.readArrayList(MedalBean.class.getClassLoader());

		score = dest.readInt();
		level = dest.readString();
		isVip=Boolean.parseBoolean(dest.readString());
		vipEndTime=dest.readString();

		follower= dest.readInt();
		follow=dest.readInt();
		isFollow=Boolean.parseBoolean(dest.readString());
	}
}
