/*
 * Models a live wallpaper app on the device as a list row: its icon, name, package, installed,
 * system and favourite flags, and component. getMetaInfo lazily builds one shared ItemMetaInfo.
 * Its view holder picks a section header from titleType and a button label from the install state
 * and selection mode. It passes button taps to an ItemOpOnClickListener along with the row
 * position. The bean moves between components as a Parcelable, and writeToParcel and the private
 * Parcel constructor mirror each other field by field.
 */
package com.ixdetro.picasso.model.bean.livewallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.view.livewallpaper.LwThirdLocalActivity;
import com.ij.tuwwu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LwLocalThirdBean extends EntityItemBean implements Parcelable{
	public static final Parcelable.Creator<LwLocalThirdBean> CREATOR = new Parcelable.Creator<LwLocalThirdBean>() {
		public LwLocalThirdBean createFromParcel(Parcel source) {
			LwLocalThirdBean mAppBean = new LwLocalThirdBean(source);
			return mAppBean;
		}

		public LwLocalThirdBean[] newArray(int size) {
			return new LwLocalThirdBean[size];
		}
	};	
	public Bitmap icon;
	public String name;
	public String packageName;
	public boolean isSystemApp;
	public boolean isInstalled;
	public boolean isFav;
	public ComponentName componentName;
	/**
	 * INSTALL and UNINSTALL show the installed or uninstalled heading above this row; NONE hides
	 * the heading. The field becomes null when a -1 is read back from a parcel.
	 */
	public TitleType titleType = TitleType.NONE;


	@Override
	public void readJson(JSONObject obj) throws JSONException {
	}
	
	@Override
	public <T extends ItemBean> ItemMetaInfo<T> metaInfo() {
		return super.metaInfo();
	}
	/**
	 * Created on the first getMetaInfo call and returned unchanged on every later call.
	 */
	private static ItemMetaInfo<LwLocalThirdBean> sMetaInfo;

	public static ItemMetaInfo<LwLocalThirdBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<LwLocalThirdBean>(
					LwLocalThirdBean.class, 21, "thirdlivewallpaper", "thirdlive",
					R.string.third_livewallpaper, R.layout.lw_item,
					R.layout.lw_third_local_item, R.color.main_livewallpaper,
					R.drawable.selector_tab_lw, R.drawable.lw_album,
					R.drawable.selector_nav_lw,
					R.color.selector_lw_tab_text,
					R.drawable.selector_btn_bg_lwthird, 2,
					1,-1,1,0,2) {
				private static final long serialVersionUID = 2070802673344470948L;
				@Override
				public View createLocalItemView(
						LayoutInflater inflater,
						int position,
						LwLocalThirdBean item) {
					return super.createLocalItemView(inflater, position, item);
				}
				
				@Override
				public ItemViewHolder<LwLocalThirdBean> createLwThirdLocalItemViewHolder(
						View view,
						final int position,
						LwLocalThirdBean item,
						final LwThirdLocalActivity.ItemOpOnClickListener listener) {
					// The views are looked up once when the holder is created and captured by it,
					// so updateView only rebinds them.
					final View titleLayout = view.findViewById(R.id.title_layout);
					final TextView titleTextView = (TextView) view.findViewById(R.id.title);
					final ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
					final TextView appName = (TextView) view.findViewById(R.id.app_name);
					final Button appBtn = (Button) view.findViewById(R.id.app_op);
					return (ItemViewHolder<LwLocalThirdBean>)new ItemViewHolder<LwLocalThirdBean>() {
						@Override
						public void updateView(Context context, int position,
								final LwLocalThirdBean bean) {
							// Any other titleType, including NONE and null, falls to the last
							// branch and hides the header.
							if(bean.titleType == TitleType.INSTALL){
								titleLayout.setVisibility(View.VISIBLE);
								titleTextView.setText(context.getResources().getText(R.string.installed_app));
							}else if(bean.titleType == TitleType.UNINSTALL){
								titleLayout.setVisibility(View.VISIBLE);
								titleTextView.setText(context.getResources().getText(R.string.uninstalled_app));
							}else{
								titleLayout.setVisibility(View.GONE);
							}
							icon.setImageBitmap(bean.icon);
							appName.setText(bean.name);
							Resources res = context.getResources();
							// In selected mode with a non-empty package name, the button offers
							// sys_livewallpaper for an installed system app, uninstall for another
							// installed app and delete for an app that is not installed. Otherwise
							// it offers apply when installed and install when not. For example,
							// isSelectedMode true, packageName non-empty, isInstalled true and
							// isSystemApp false shows uninstall.
							if(isSelectedMode && !TextUtils.isEmpty(bean.packageName)){
								if(bean.isInstalled){
									if(bean.isSystemApp){
										appBtn.setText(res.getText(R.string.sys_livewallpaper));
									}else{
										appBtn.setText(res.getText(R.string.uninstall));
									}
								}else{
									appBtn.setText(res.getText(R.string.delete));
								}
							}else{
								if(bean.isInstalled){
									appBtn.setText(res.getText(R.string.apply));
								}else{
									appBtn.setText(res.getText(R.string.install));
								}
							}
							
							// A fresh click listener is set on each updateView. It reports the
							// position given to that call, so a recycled row reports its current
							// position. With a null listener a tap does nothing.
							appBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(listener != null){
										listener.onClick(v, position);
									}
								}
							});
						}
					};
				}
			};
		}
		return sMetaInfo;
	
	}
	
	public LwLocalThirdBean() {
		
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, including the inherited
	 * isSelected, isAd, filePath, resType and id, so both methods must change together.
	 */
	private LwLocalThirdBean(Parcel in) {
		this.icon = in.readParcelable(Bitmap.class.getClassLoader());
		this.name = in.readString();
		this.packageName = in.readString();
		this.isSystemApp = in.readByte() != 0;
		this.isInstalled = in.readByte() != 0;
		this.isFav = in.readByte() != 0;
		this.componentName = in.readParcelable(ComponentName.class
				.getClassLoader());
		int tmpType = in.readInt();
		// -1 marks a null titleType. Any other value is used as an index into TitleType.values(),
		// so the writer and the reader must share the same enum order.
		this.titleType = tmpType == -1 ? null : TitleType.values()[tmpType];
		this.isSelected = in.readByte() != 0;
		this.isAd = in.readByte() != 0;
		this.filePath = in.readString();
		this.resType = in.readInt();
		this.id = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.icon, 0);
		dest.writeString(this.name);
		dest.writeString(this.packageName);
		dest.writeByte(this.isSystemApp ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isInstalled ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFav ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.componentName, 0);
		// A null titleType is written as -1, which the Parcel constructor maps back to null.
		dest.writeInt(this.titleType == null ? -1 : this.titleType.ordinal());
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
		dest.writeString(this.filePath);
		dest.writeInt(this.resType);
		dest.writeString(this.id);
	}
	
    /**
     * The parcel stores the ordinals of these constants, so adding or reordering them changes what
     * each stored int means.
     */
    public enum TitleType {
        NONE, INSTALL, UNINSTALL
    }
}
