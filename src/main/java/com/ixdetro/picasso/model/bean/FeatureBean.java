/*
 * Defines a new feature tip card with a fixed title, description, button text and three preview
 * drawables. Its meta info builds a home item holder that wires the cancel button and fills the
 * card in updateView. Pressing cancel adds one to a preferences counter under CANCEL_FEATURE_NUM
 * and hides the whole card view. The Parcel constructor and writeToParcel copy the text fields,
 * previews, resType and id in the same order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureBean extends ItemBean {
	private static final long serialVersionUID = 667641147303505845L;

	@Override
	public void readJson(JSONObject json) throws JSONException {
	}

	public static final Parcelable.Creator<FeatureBean> CREATOR = new Parcelable.Creator<FeatureBean>() {
		@Override
		public FeatureBean[] newArray(int size) {
			return new FeatureBean[size];
		}

		@Override
		public FeatureBean createFromParcel(Parcel in) {
			return new FeatureBean(in);
		}

	};

	private FeatureBean(Parcel in) {
		this.title = in.readString();
		this.desc = in.readString();
		this.text = in.readString();
		// previews goes through the Parcel as a Serializable, so it comes back as a new list that
		// has to be cast.
		this.previews = (ArrayList<Integer>) in.readSerializable();
		this.resType = in.readInt();
		this.id = in.readString();
	}

	public FeatureBean() {
		// The default previews are three drawable resource ids, which updateView shows in list
		// order.
		previews=new ArrayList<Integer>();
		previews.add(R.drawable.arrow);
		previews.add(R.drawable.icon2);
		previews.add(R.drawable.ic_launcher);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.desc);
		dest.writeString(this.text);
		dest.writeSerializable(this.previews);
		dest.writeInt(this.resType);
		dest.writeString(this.id);
	}

	@Override
	public ItemMetaInfo<FeatureBean> metaInfo() {
		return getMetaInfo();
	}

	public String title="这是一个新功能提示";
	public String desc="这是长长的描述\n\n\n你说长不长，是不是很长的描述\n你说长不长，是不是很长的描述\n你说长不长，是不是很长的描述";
	public String text="去看看";
	public ArrayList<Integer> previews;
	
	private static  ItemMetaInfo<FeatureBean> sMetaInfo;

	public static ItemMetaInfo<FeatureBean> getMetaInfo() {
		if (sMetaInfo == null) {
			// Created once on the first call and shared by all feature beans afterwards.
			sMetaInfo = new ItemMetaInfo<FeatureBean>(FeatureBean.class, 15, "feature", "feature", 0,
					R.layout.new_feature, 0, 0, 0,0, 0, 0, 0, 0, -1,-1, 1,
					0.0F, 0) {

				private static final long serialVersionUID = 1130193322051426895L;

				@Override
				public ItemViewHolder<FeatureBean> createHomeItemViewHolder(final View view, int viewType,
						final FeatureBean bean) {
					final TextView title=(TextView) view.findViewById(R.id.feature_title);
					final TextView desc=(TextView) view.findViewById(R.id.feature_desc);
					
					 TextView cancel=(TextView)view.findViewById(R.id.feature_cancel);
					 final TextView ok=(TextView)view.findViewById(R.id.feature_ok);
					
					final LinearLayout layout=(LinearLayout) view.findViewById(R.id.feature_scrollView_layout);
					
					ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
					// 记录取消次数并隐藏整个提示
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The counter starts from 0 when the key is absent and goes up by one
							// on each cancel; for example, a stored 2 becomes 3.
							int num=PrefUtil.getInt(view.getContext(), CANCEL_FEATURE_NUM,0);
							PrefUtil.putInt(view.getContext(), CANCEL_FEATURE_NUM, ++num);
							view.setVisibility(View.GONE);
						}
					});
					return new ItemViewHolder<FeatureBean>() {

						@Override
						public void updateView(Context context, int position, FeatureBean bean) {
							title.setText(bean.title);
							desc.setText(bean.desc);
							ok.setText(bean.text);
							// Turns 3 dp into pixels for the right margin between the preview
							// images.
							int margin=DeviceUtil.dip2px(context, 3);
							// Adds one new ImageView to the layout for each preview resource id,
							// each sized to its content and scaled to fit inside.
							for(int i=0;i<bean.previews.size();i++){
								ImageView image=new ImageView(context);
								LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
										LinearLayout.LayoutParams.WRAP_CONTENT);
								params.setMargins(0, 0, margin, 0);
								image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								image.setLayoutParams(params);
								image.setAdjustViewBounds(true);
								image.setImageResource(bean.previews.get(i));
								layout.addView(image);
								LogUtil.i("FeatureBean", " i = "+i);
							}
						}
					};
				}

			};
		}
		return sMetaInfo;
	}

	public static final String CANCEL_FEATURE_NUM = "cancel_num_num";
}
