/*
 * Describes a downloadable app advertised in the feed. readJson fills the display and download
 * fields, and the shared meta info picks one of several layouts by the bean's type and binds the
 * icon, the text and a download button. Clicking the card opens target in WebActivity, while the
 * download button starts an APK download with a notification and reports its start and finish as
 * analytics events. getApkFile gives each app id its own local file path.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用
 */
public class AppBean extends DownloadApkBean {
	private static final long serialVersionUID = -1507095521344214410L;

	/**
	 * Indexed by type minus 1, so types 1 to 5 are accepted, and type 5 reuses the first layout.
	 */
	private static final int[] ITEM_RES_IDS = { R.layout.app_item_1,
			R.layout.app_item_2, R.layout.app_item_3, R.layout.app_item_4,
			R.layout.app_item_1 };
	
	private static ItemMetaInfo<AppBean> sMetaInfo;

	public String iconURL; // 图标地址
	public String target; // URI地址
	public int type; // 布局类型
	public String desc; // 描述
	public int size; // 大小

	@Override
	public void readJson(JSONObject json) throws JSONException {
		id = json.optString("id");
		name = json.optString("name");
		iconURL = json.optString("icon");
		target = json.optString("target");
		apkURL = json.optString("apk");
		desc = json.optString("desc");
		size = json.optInt("size");
	}

	@Override
	public ItemMetaInfo<AppBean> metaInfo() {
		return getMetaInfo();
	}

	public static ItemMetaInfo<AppBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<AppBean>(
					AppBean.class, 
					17, 
					"adapp", 
					"adapp", 
					R.string.application, 
					0, 
					0,
					R.color.main_application, 
					R.drawable.selector_tab_app, 
					0, 
					R.drawable.selector_nav_app, 
					R.color.selector_aw_tab_text,
					R.drawable.selector_btn_bg_app, 
					5,
					-1, 
					0, 
					0,
					0, 
					0) {

				private static final long serialVersionUID = 5031494794276432677L;

				@Override
				public View createItemView(LayoutInflater li, int pos, AppBean bean) {

					View m = null;
					// type is 1-based: type 1 selects index 0, while type 0 gives -1 and type 6
					// gives an index past the end, and in those cases nothing is inflated and null
					// is returned after logging.
					int type = bean.type - 1;
					int len = ITEM_RES_IDS.length;
					if (type >= 0 && type < len) {
						m = li.inflate(ITEM_RES_IDS[type], null);
					} else {
						LogUtil.e(this, "createItemView", 
								"Unexpected type of ad block: type=" + this.type);
					}

					return m;
				}

				@Override
				public ItemViewHolder<AppBean> createItemViewHolder(
						final View m, int index, AppBean item) {

					// The layouts differ in which views they contain, so name, size, desc and
					// download may be null and are checked before use.
					final ImageView icon = (ImageView) m.findViewById(R.id.icon);
					final TextView name = (TextView) m.findViewById(R.id.name);
					final TextView size = (TextView) m.findViewById(R.id.size);
					final TextView desc = (TextView) m.findViewById(R.id.desc);
					final TextView download = (TextView) m.findViewById(R.id.download);

					return new ItemViewHolder<AppBean>() {

						@Override
						public void updateView(Context context, int pos, final AppBean bean) {

							// The listeners are set again on every bind, so they capture the bean
							// currently shown and not the one the holder was created for.
							m.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									
									WebActivity.launch(view.getContext(), bean.target);
								}
							});

							GlideUtil.loadImage(context, bean.iconURL, icon, R.drawable.transparent_bg);

							if (name != null)
								name.setText(bean.name);

							if (size != null)
								size.setText(context.getResources().getText(R.string.size) + ": " + bean.size);

							if (desc != null)
								desc.setText(bean.desc);

							if (download != null) {
								download.setClickable(true);
								download.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										
										// installType is set on the bean before the bean is handed
										// to the download utility.
										bean.installType = "app_block_installed";
										ApkDownUtil.downApkWithNotification(view.getContext(), bean, true, true, new ApkDownUtil.DownloadApkListener() {
											
											@Override
											public void onStartDownload() {
												
												// The start and finish events are keyed by the APK
												// URL; the stop, error and local-install callbacks
												// send nothing.
												AnalysisUtil.eventHasEventURL("app_block_start_download", bean.apkURL);
											}
											
											@Override
											public void onLocalExistInstall() {
												
											}
											
											@Override
											public void onDownloadSuccess() {
												
												AnalysisUtil.eventHasEventURL("app_block_finish_download", bean.apkURL);
											}
											
											@Override
											public void onDownloadStop() {
												
											}
											
											@Override
											public void onDownloadError() {
												
											}
										});
									}
								});
							}
						}
					};
				}
			};
		}

		return sMetaInfo;
	}

	@Override
	public File getApkFile() {
		// Const.Dir.AD_APK_PATH is a format string filled with the app id, so each id maps to one
		// fixed file.
		File file = new File(String.format(
				Const.Dir.AD_APK_PATH, id));
		return file;
	}

}
