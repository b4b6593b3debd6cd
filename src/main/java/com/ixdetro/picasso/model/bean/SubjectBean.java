/*
 * Holds one subject entry parsed from server JSON and passed between components as a Parcelable,
 * along with the UI code that displays it. readJson fills the fields and appends to the list
 * fields. getMetaInfo lazily builds one shared ItemMetaInfo whose view holders size each row to
 * the screen and bind the title, type label and cover, and whose click listeners open the
 * subject's web detail page or a keyword subject list. getContainType turns the numeric module
 * codes into a slash-joined label and caches it in containType, which is also written to the
 * parcel. The parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.KeywordSubjectActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ViewUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectBean extends ItemBean implements Parcelable{

	private static final long serialVersionUID = 6221218456713071590L;
	/**
	 * Shared meta-info, built on the first getMetaInfo call and reused for every later call.
	 */
	private static ItemMetaInfo<SubjectBean> sMetaInfo;
	public String title;
	public String desc;
	public String thumbURL;
	public Date dateTime;
	public ArrayList<Integer> types = new ArrayList<Integer>();
	public ArrayList<String> tags = new ArrayList<String>();
	public ArrayList<LinkBean> links = new ArrayList<LinkBean>();
	/**
	 * Cache for getContainType; null means not yet computed, while an empty string is a computed
	 * result with no known types.
	 */
	private String containType = null;
	
	public SubjectBean() {
	}
	
	/**
	 * Reads fields in the same order writeToParcel writes them; changing one side without the
	 * other shifts every following value.
	 */
	private SubjectBean(Parcel in) {
		this.title = in.readString();
		this.desc = in.readString();
		this.thumbURL = in.readString();
		long tmpDateTime = in.readLong();
		// -1 is the marker writeToParcel uses for a null date, so a Date of exactly -1 ms would
		// come back as null.
		this.dateTime = (tmpDateTime != -1 ? new Date(tmpDateTime) : null);
		// These unchecked casts rely on writeToParcel having written ArrayLists of the same
		// element types.
		this.types = (ArrayList<Integer>) in.readSerializable();
		this.tags = (ArrayList<String>) in.readSerializable();
		this.links = (ArrayList<LinkBean>) in.readSerializable();
		this.containType = in.readString();
		this.resType = in.readInt();
		this.id = in.readString();
	}
	
	@Override
	public void readJson(JSONObject object) throws JSONException {
		// optString gives an empty string when a key is missing, so title, id, desc and thumbURL
		// are never null after this runs.
		this.title = object.optString("name");
		this.id = object.optString("id");
		JSONArray typeArray = object.optJSONArray("module");
		if (typeArray != null) {
			int tagCount = typeArray.length();
			for (int i = 0; i < tagCount; i++) {
				// getInt throws JSONException for an entry that cannot be read as a number, which
				// aborts the rest of the parse.
				int type = typeArray.getInt(i);
				this.types.add(type);
			}
		}
		this.desc = object.optString("desc");
		this.thumbURL = object.optString("cover");
		// A missing "atime" yields 0, so dateTime becomes the epoch instead of null.
		long ms = object.optLong("atime");
		this.dateTime = new Date(ms);
		JSONArray tagArray = object.optJSONArray("tag");
		if (tagArray != null) {
			int tagCount = tagArray.length();
			for (int i = 0; i < tagCount; i++) {
				this.tags.add(tagArray.getString(i));
			}
		}
		JSONArray linkArray = object.optJSONArray("url");
		if (linkArray != null) {
			int linkCount = linkArray.length();
			for (int i = 0; i < linkCount; i++) {
				JSONObject linkObj = linkArray.getJSONObject(i);
				this.links.add(LinkBean.fromJson(LinkBean.class, linkObj));
			}
		}
	}
	
	/**
	 * Builds a standalone row for a related-items list with cover, title and a fixed type label;
	 * tapping it opens the same detail page as a list click.
	 */
	public View createRelevantView(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.relevant_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.relevant_thumb);
		TextView type = (TextView) view.findViewById(R.id.relevant_type);
		TextView tv = (TextView) view.findViewById(R.id.relevant_title);
		GlideUtil.loadImage(context, this.thumbURL, image);
		tv.setText(this.title);
		type.setText("专题");
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebActivity.launch(context, detailURL());
			}
		});
		return view;
	}
	
	/**
	 * The URL is built from id, so the bean must have been read from JSON or a parcel first.
	 */
	public String detailURL(){
		return UrlUtil.getWebSubjectDetailUrl(id);
	}

	@Override
	public ItemMetaInfo<SubjectBean> metaInfo() {
		return getMetaInfo();
	}
	
	public static ItemMetaInfo<SubjectBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<SubjectBean>(
					//itemClazz
					SubjectBean.class,
					//module
					8,
					//searchType
					"subject",
					//flurryEvent
					"subject",
					//itemTitleRes
					R.string.subject,
					//itemResId
					R.layout.subject_item,
					//itemImageResId
					0,
					//itemButtonResId
					0,
					//itemTextResId
					0,
					//leftMoreResId
					0,
					//rightMoreResId
					0,
					//leftEditButtonResId
					0,
					//rightEditButtonResId
					0,
					//titleResId
					0,
					//pageColNum
					-1,
					//itemColNum
					0,
					//paddingGridLR
					1,
					//itemAspectRatio
					Const.PARAMS.SUBJECT_COVER_ASPECTRATIO,
					1) {

				private static final long serialVersionUID = 7453513604627259823L;

				@Override
				public ItemViewHolder<SubjectBean> createHomeItemViewHolder(View view, int position, SubjectBean item) {
					
					// Uses the padding member in scope here, not the local of the same name
					// declared below; the result is the left and right margin in pixels.
					int paddingH = DeviceUtil.dip2px(view.getContext(), padding * 1);
					int width = DeviceUtil.getDisplayW(view.getContext()) - paddingH * 2;
					// Row height is the cover height implied by the aspect ratio for the full row
					// width, plus 40dp; for example, a width of 1000px with ratio 2, where 40dp
					// equals 120px, gives 620px.
					int height = (int) (width / Const.PARAMS.SUBJECT_COVER_ASPECTRATIO) + DeviceUtil.dip2px(view.getContext(), 40);
					int padding = DeviceUtil.dip2px(view.getContext(), 8f);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
					// The first row has no top gap; every later row gets an 8dp top margin to
					// separate it from the row above.
					if (position == 0) {
						layoutParams.setMargins(paddingH, 0, paddingH, 0);
					}else {
						layoutParams.setMargins(paddingH, padding, paddingH, 0);
					}
					layoutParams.gravity = Gravity.CENTER;
					view.setLayoutParams(layoutParams);

					return getSubjectBeanItemViewHolder(view); 
					
				}

				@Override
				public ItemViewHolder<SubjectBean> createItemViewHolder(View view, int position, SubjectBean item) {
					// Non-home lists use the same sizing and binding as the home list.
					return createHomeItemViewHolder(view, position, item);
				}
				
				private  ItemViewHolder<SubjectBean>  getSubjectBeanItemViewHolder(final View view) {
					final ImageView coverImage = (ImageView) view.findViewById(R.id.subject_item_preimage);
					final TextView titleTextView = (TextView) view.findViewById(R.id.subject_item_title);
					final TextView typeTextView = (TextView) view.findViewById(R.id.subject_item_types);
					
					final View subjectTagView = view.findViewById(R.id.subject_item_tag);
					return new ItemViewHolder<SubjectBean>() {
						
						@Override
						public void updateView(Context context, int position, SubjectBean bean) {
							// The corner tag view is resized on every bind because its size
							// depends on the current screen width.
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subjectTagView.getLayoutParams();
							
							// Scales a 111 by 71 design size from a 640-unit-wide layout to the
							// screen width minus 8dp on each side; for example, 1080px at 3x
							// density gives (1080 - 48) / 640 = 1.6125, so 178 by 114 px.
							float density = (DeviceUtil.getDisplayW(context) - DeviceUtil.dip2px(context, 8f) * 2) / 640f;
							int width = (int) (111f * density);
							int height = (int) (71 * density);
							
							if (layoutParams  == null) {
								layoutParams = new RelativeLayout.LayoutParams(width, height);
								// -1 is RelativeLayout.TRUE, which pins a newly created tag to the
								// top-right corner.
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
							}else {
								layoutParams.height = height;
								layoutParams.width = width;
							}
							
							subjectTagView.setLayoutParams(layoutParams);
							
							titleTextView.setText(bean.title);
							typeTextView.setText(bean.getContainType(context));
							LogUtil.i("SubjectBean", "bean.thumbURL = "+bean.thumbURL);
							GlideUtil.loadImage(context, bean.thumbURL, coverImage, R.drawable.loading_bg);
						}
					};
				}
				
				@Override
				public View.OnClickListener createItemClickListener(final ArrayList<SubjectBean> items) {
					return new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Expects the clicked view's tag to hold the Integer position of the
							// item in items; any other tag makes this cast fail.
							int index = (Integer) v.getTag();
							// Analytics are recorded only when the click comes from inside a
							// HomeContentPage; navigation happens in every case.
							if (ViewUtil.viewParentInViewClass(v.getParent(),
									HomeContentPage.class)) {// 首页点击统计
								AnalysisUtil.eventHasXd("home_click",
										index + "", "", SubjectBean.getMetaInfo().module,
										"home", items.get(index).id);
							}
							SubjectBean subject = items.get(index);
							WebActivity.launch(v.getContext(), subject.detailURL());
						}
					};
				}

				@Override
				public View.OnClickListener createMoreClickListener() {
					return new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					};
				}
				
				@Override
				public View.OnClickListener createSearchAllMoreClickListener(final Context context, int metaType) {
					 return new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LogUtil.i("SubjectBean", "v.getTag() = " + v.getTag());
							// Only a String tag is treated as the search keyword; any other tag
							// makes the click do nothing.
							if (v.getTag() instanceof String) {
								KeywordSubjectActivity.launch(v.getContext(), SubjectBean.getMetaInfo(), (String) v.getTag());
							}
						}
					};
				}
			};
			
		}
		return sMetaInfo;
	}
	
	/**
	 * The result is computed once per bean and cached, even if a later call passes a different
	 * context.
	 */
	public String getContainType(Context context){
		if (containType != null) {
			return containType;
		}
		containType = "";
		for(int type: types){
			final Resources res = context.getResources();
			// Codes without a case here are skipped, so types [1, 5, 7] give the wallpaper and
			// album labels joined as "wallpaper label/album label".
			switch (type) {
			case 1: containType += res.getString(R.string.wallpaper)+"/";
				break;
			case 2: containType += res.getString(R.string.livewallpaper)+"/";
				break;
			case 3: containType += res.getString(R.string.screenlocker)+"/";
				break;
			case 4: containType += res.getString(R.string.ringtone)+"/";
				break;
			case 7: containType += res.getString(R.string.album)+"/";
				break;
			default:
				break;
			}
		}
		// Drops the trailing slash left by the last appended label; when no code matched, the
		// string stays empty.
		if(containType.length()>0)
			containType = containType.substring(0, containType.length() - 1);
		return containType;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.desc);
		dest.writeString(this.thumbURL);
		// A null date is encoded as -1 for the parcel constructor.
		dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : -1);
		dest.writeSerializable(this.types);
		dest.writeSerializable(this.tags);
		dest.writeSerializable(this.links);
		// The cached label is written to the parcel too, so a restored bean does not recompute it.
		dest.writeString(this.containType);
		dest.writeInt(this.resType);
		dest.writeString(this.id);
	}
	
	public static final Parcelable.Creator<SubjectBean> CREATOR = new Parcelable.Creator<SubjectBean>() {

		@Override
		public SubjectBean createFromParcel(Parcel source) {
			return new SubjectBean(source);
		}

		@Override
		public SubjectBean[] newArray(int size) {
			return new SubjectBean[size];
		}
	};
}
