/*
 * Models an online live wallpaper entry. readJson fills the id, name, description, thumbnail and
 * zip URLs, size, rank, tags and links from a JSON object. getMetaInfo lazily creates one shared
 * ItemMetaInfo, which metaInfo returns for every instance. That meta info builds the list holder
 * that shows the title and thumbnail, plus the detail page's header and bottom bar. The bottom bar
 * receives the item and the download-finish listener.
 */
package com.ixdetro.picasso.model.bean.livewallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.livewallpaper.LwThridDetailBottomBar;
import com.ixdetro.picasso.view.livewallpaper.LwThridDetailHeader;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LwThirdBean extends EntityItemBean{
	private static final long serialVersionUID = -2232089418962791001L;
	public String name;
	public String desc;
	public String packageName;
	public String thumbURL;
	public String zipURL;
	public int rank;
	public int size;
	/**
	 * The lists start empty, never null. readJson appends to tags and links without clearing them
	 * first, so reading twice into one bean duplicates their entries.
	 */
	public ArrayList<String> tags = new ArrayList<String>();
	public int state;
	public boolean isFav;
	public ArrayList<LinkBean> links = new ArrayList<LinkBean>();
    public ArrayList<AlbumBean> relativeAlbums = new ArrayList<AlbumBean>();
    public ArrayList<SubjectBean> relativeSubjects = new ArrayList<SubjectBean>();
    public ArrayList<CommentBean> comments = new ArrayList<CommentBean>();
    
    
	public static final int DOWNLOAD_STATE_NORMAL = 0;
	public static final int DOWNLOAD_STATE_DOWNLOADING = 1;
	public static final int DOWNLOAD_STATE_DOWNLOADED = 2;
	public static final int DOWNLOAD_STATE_PAUSE = 3;
	public static final int DOWNLOAD_STATE_ERROR = 4;
	public static final int DOWNLOAD_STATE_DOWNLOADED_UNSAVE = 5;
    

	@Override
	public void readJson(JSONObject obj) throws JSONException {
		// A missing string key becomes an empty string and a missing int key becomes 0. The
		// thumbnail URL comes from the "imgid" key and the zip URL from "zip".
		this.id = obj.optString("id");
		this.name = obj.optString("name");
		this.thumbURL = obj.optString("imgid");
		this.zipURL = obj.optString("zip");
		this.size = obj.optInt("size");
		this.rank = obj.optInt("rank");
		this.desc = obj.optString("desc");
		{
			JSONArray array = obj.optJSONArray("tag");
			// When "tag" is absent or is not an array, tags keeps whatever it already held.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					tags.add(array.getString(i));
				}
			}
		}
		{
			JSONArray array = obj.optJSONArray("url");
			if (array != null) {
				for (int i = 0, len = array.length(); i < len; i++) {
					// Every element of "url" must be a JSON object; otherwise getJSONObject throws
					// a JSONException, which readJson passes on to its caller.
					JSONObject tmpObj = array.getJSONObject(i);
					links.add(LinkBean.fromJson(LinkBean.class, tmpObj));
				}
			}
		}
	}
	
	@Override
	public ItemMetaInfo<LwThirdBean> metaInfo() {
		// Every bean shares the single meta info instance held in sMetaInfo.
		return LwThirdBean.getMetaInfo();
	}
	
	private static ItemMetaInfo<LwThirdBean> sMetaInfo;

	public static ItemMetaInfo<LwThirdBean> getMetaInfo() {
		if (sMetaInfo == null) {
			sMetaInfo = new ItemMetaInfo<LwThirdBean>(
					LwThirdBean.class, 21, "livewallpaper", "live",
					R.string.livewallpaper, R.layout.lw_item,
					R.layout.lw_local_item, R.color.main_livewallpaper,
					R.drawable.selector_tab_lw, R.drawable.lw_album,
					R.drawable.selector_nav_lw,
					R.color.selector_lw_tab_text,
					R.drawable.selector_btn_bg_lwthird,2,1,-1,3,0,2) {
				
				 private static final long serialVersionUID = 8048730270778846139L;
				
				@Override
				public ItemViewHolder<LwThirdBean> createItemViewHolder(
						View view, int position, LwThirdBean mItem) {
					// The views are found once here and captured, so each updateView only sets the
					// text and starts the image load.
					final ImageView thumb = (ImageView) view
							.findViewById(R.id.thumb);
					final TextView title = (TextView) view
							.findViewById(R.id.title);
					return new ItemViewHolder<LwThirdBean>() {
						@Override
						public void updateView(Context context, int position,
								LwThirdBean item) {
							title.setText(item.name);
							// The thumbnail is loaded through GlideUtil from thumbURL, with
							// R.drawable.loading_lw passed as the drawable argument.
							GlideUtil.loadImage(context, item.thumbURL, thumb, R.drawable.loading_lw);	
						}
					};
				}
				
				@Override
				public View createDetailBottomBar(
						Context context,
						LwThirdBean item,
						DownLoadFinishListener listener,
						DetailPage<LwThirdBean> page) {
					// The cast requires the root of lw_thrid_detail_bottom_bar to be an
					// LwThridDetailBottomBar. With a null parent, the layout parameters declared
					// on that root are not applied.
					LwThridDetailBottomBar bar = (LwThridDetailBottomBar) LayoutInflater
							.from(context).inflate(R.layout.lw_thrid_detail_bottom_bar, null);
					// The bar is given this item and the listener passed in here before it is
					// returned.
					bar.setItem(item);
					bar.setFinishListener(listener);
					return bar;
				}
				
				@Override
				public View createDetailHeader(
						Context context,
						LwThirdBean item,
						DetailPage<LwThirdBean> mDetailPage) {
					// Unlike the bottom bar, the header is returned without being given the item
					// or the page.
					LwThridDetailHeader header = (LwThridDetailHeader) LayoutInflater
							.from(context).inflate(R.layout.lw_third_detail_header, null);
					return header;
				}
			};
		}
		return sMetaInfo;
	}
}
