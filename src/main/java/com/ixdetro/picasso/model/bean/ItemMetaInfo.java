/*
 * Describes one kind of listable item: its bean class, numeric type, JSON module key, resource ids
 * and grid shape. It is also the base that per-type subclasses extend to override view, click and
 * local-file hooks. The static from methods map a type string or number to the single info object
 * each bean class exposes. The JSON helpers parse a response, step into a named object, take the
 * array named by module and build beans via ItemBean.fromJson. The view factory methods fall back
 * on one another, so a subclass can override only the base methods. Most hooks return null or do
 * nothing by default.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.adapter.common.LocalItemListAdapter;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.scorewall.SWListBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.KeywordActivity;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.livewallpaper.LwThirdLocalActivity;
import com.ixdetro.util.LogUtil;

import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMetaInfo<T extends ItemBean> implements Serializable {

	private static final long serialVersionUID = 6722265827061375983L;

	private static final String tag = ItemMetaInfo.class.getSimpleName();
	
	public Class<T> cls;
	public int type;
	public String name;
	public int nameResId;
	public int colorResId;
	
	public int tabIconResId; 
	public int tabColorResId;
	
	public int iconResId;
	/**
	 * @note the layout id inflated by the default item views
	 */
	public int itemResId;
	
	public int tabBgResId;
	/**
	 * @note the layout id inflated for items in the local page
	 */
	public int localItemResId;
	public int detailBtnBgResId;
	public boolean isSelectedMode;
	
	public int homePageIndex;
	public int defPageIndex;
	public int tagTabIndex;
	
	public int columns;
	public float aspectRatio;
	public String module;
	protected List<String> mAdTabNames = new ArrayList<String>();
	/**
	 * The constructor sets margin equal to padding and divide to 0.
	 */
	public int padding = 0;
	public int margin = 0;
	public int divide;
	
	/**
	 * Matches case-insensitively against Const.Type values. It covers fewer kinds than from(int),
	 * and a null or unmatched string returns null.
	 */
	public static ItemMetaInfo<? extends ItemBean> from(String type){
		ItemMetaInfo<? extends ItemBean> metaInfo = null;
		if (type != null){
			if (type.equalsIgnoreCase(Const.Type.WALLPAPER)){
				metaInfo = WpBean.getMetaInfo();
			}else if (type.equalsIgnoreCase(Const.Type.LIVEPAPER)){
				metaInfo = LwBean.getMetaInfo();
			}else if (type.equalsIgnoreCase(Const.Type.SCREENLOCK)){
				metaInfo = SlBean.getMetaInfo();
			}else if (type.equalsIgnoreCase(Const.Type.RING)){
				metaInfo = RtBean.getMetaInfo();
			}else if (type.equalsIgnoreCase(Const.Type.BANNER)){
				metaInfo = BannerBean.getMetaInfo();
			}else if (type.equalsIgnoreCase(Const.Type.ALBUM)){
				metaInfo = AlbumBean.getMetaInfo();
			}else if (type.equalsIgnoreCase(Const.Type.SUBJECT)){
				metaInfo = SubjectBean.getMetaInfo();
			}else if (type.equalsIgnoreCase(Const.Type.CATEGORY)){
				metaInfo = CategoryBean.getMetaInfo();
			}else if (type.equalsIgnoreCase(Const.Type.TAG)){
				metaInfo = HotTagBean.getMetaInfo();
			}else if (type.equalsIgnoreCase(Const.Type.APK)){
				metaInfo = AppBean.getMetaInfo();
			}else if (type.equalsIgnoreCase(Const.Type.AVATAR)){
				metaInfo = AvatarBean.getMetaInfo();
			}else if (type.equalsIgnoreCase(Const.Type.PORTRAIT)){
				metaInfo = PortraitWpBean.getMetaInfo();
			}else if (type.equalsIgnoreCase(Const.Type.VIDEOWP)){
				metaInfo = VwBean.getMetaInfo();
			}
		}
		return metaInfo;
	}
	
	/**
	 * Maps numeric type codes to each bean's meta info. Both 17 and 25 give AppBean, and unknown
	 * codes give null. For example, 12 returns HotTagBean's info, whose own type field is also 12.
	 */
	public static ItemMetaInfo<? extends ItemBean> from(int type){
		ItemMetaInfo<? extends ItemBean> metaInfo = null;
		switch (type) {
		case 1:
			metaInfo = WpBean.getMetaInfo();
			break;
		case 2:
			metaInfo = LwBean.getMetaInfo();
			break;
		case 3:
			metaInfo = SlBean.getMetaInfo();
			break;
		case 4:
			metaInfo = RtBean.getMetaInfo();
			break;
		case 6:
			metaInfo = BannerBean.getMetaInfo();
			break;
		case 15:
			metaInfo = FeatureBean.getMetaInfo();
			break;
		case 7:
			metaInfo = AlbumBean.getMetaInfo();
			break;
		case 8:
			metaInfo = SubjectBean.getMetaInfo();
			break;
		case 12:
			metaInfo = HotTagBean.getMetaInfo();
			break;
		case 22:
			metaInfo = WebBean.getMetaInfo(); 
			break;
		case 201:
			metaInfo = UserBean.getMetaInfo();
			break;
		case 11:
			metaInfo = CommentBean.getMetaInfo();
			break;
		case 17:
			metaInfo = AppBean.getMetaInfo();
			break;
		case 25:
			metaInfo = AppBean.getMetaInfo();
			break;
		case 26:
			metaInfo = SWListBean.getMetaInfo();
			break;
		case 9:
			metaInfo = CategoryBean.getMetaInfo();
			break;
		case 16:
			metaInfo = AdBlockBean.getMetaInfo();
			break;
		case 13:
			metaInfo = ColumnBean.getMetaInfo();
			break;
		case 30:
			metaInfo = AvatarBean.getMetaInfo();
			break;
		case 27:
			metaInfo = NavResBean.getMetaInfo();
			break;
		case 301:
			metaInfo = PortraitWpBean.getMetaInfo();
			break;
		case 14:
			metaInfo = UpgradeBean.getMetaInfo();
			break;
		case 31:
			metaInfo = VwBean.getMetaInfo();
			break;
		case 101:
			metaInfo = MedalBean.getMetaInfo();
			break;
		default:
			break;
		}
		return metaInfo;
	}

	public ItemMetaInfo() {
	}

	/**
	 * All arguments are positional and mostly ints, and their order differs from the field order,
	 * so a shifted argument still compiles and silently lands in the wrong field.
	 */
	public ItemMetaInfo(Class<T> cls, int type, String name, String module,
			int nameResId, int itemResId, int localItemResId, int colorResId,
			int tabBgResId, int iconResId, int tabIconResId,
			int tabColorResId, int detailBtnBgResId, int homePageIndex,
			int defPageIndex, int tagTabIndex,
			int columns, float aspectRatio, int padding) {
		this.cls = cls;
		this.type = type;
		this.name = name;
		this.module = module;
		this.nameResId = nameResId;
		this.itemResId = itemResId;
		this.localItemResId = localItemResId;
		this.colorResId = colorResId;
		this.tabBgResId = tabBgResId;
		this.iconResId = iconResId;
		this.tabIconResId = tabIconResId;
		this.tabColorResId = tabColorResId;
		this.detailBtnBgResId = detailBtnBgResId;
		this.homePageIndex = homePageIndex;
		this.defPageIndex = defPageIndex;
		this.tagTabIndex = tagTabIndex;
		this.columns = columns;
		this.aspectRatio = aspectRatio;
		this.padding = padding;
		this.margin = padding;
		this.divide = 0;
	}
	
	public T getItemFromJson(JSONObject obj) throws JSONException {
		return ItemBean.fromJson(cls, obj);
	}
	
	public T getMetaItemFromJson(JSONObject obj) throws JSONException {
		// source_type lets an entry in a mixed list become a different bean class. An empty value,
		// or one not among the five handled types, falls back to cls.
		final String res_type = obj.optString("source_type");
		LogUtil.i(tag, "res type = " + res_type);
		if (TextUtils.isEmpty(res_type)){
			return getItemFromJson(obj);
		}else{
			Class<? extends ItemBean> c = null;
			if (res_type.equalsIgnoreCase(Const.Type.WALLPAPER)){
				c = WpBean.class;
			}else if (res_type.equalsIgnoreCase(Const.Type.LIVEPAPER)){
				c = LwBean.class;
			}else if (res_type.equalsIgnoreCase(Const.Type.SCREENLOCK)){
				c = SlBean.class;
			}else if (res_type.equalsIgnoreCase(Const.Type.RING)){
				c = RtBean.class;
			}else if (res_type.equalsIgnoreCase(Const.Type.VIDEOWP)){
				c = VwBean.class;
			}
			if (c == null){
				return getItemFromJson(obj);
			}else{
				// Because of erasure this cast is not checked at runtime, so the returned object
				// has the class chosen above.
				return (T) ItemBean.fromJson(c, obj);
			}
		}
	}
	
	/**
	 * Reads the array under the module key and skips elements that are not objects. A missing
	 * array gives an empty list. Any exception, including a null obj, is printed and the beans
	 * parsed so far are returned. For example, {"hottag":[{..},3,{..}]} yields two beans.
	 */
	public ArrayList<T> getItemListFromJson(JSONObject obj, String module){
		ArrayList<T> items = new ArrayList<T>();
		try {
			JSONArray array = obj.optJSONArray(module);
			if (array != null){
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject itemObj = array.optJSONObject(i);
					if (itemObj != null){
						items.add(getItemFromJson(itemObj));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * Same walk as getItemListFromJson, but each element goes through the source_type dispatch.
	 */
	public ArrayList<T> getMetaItemListFromJson(JSONObject obj, String module){
		ArrayList<T> items = new ArrayList<T>();
		try {
			JSONArray array = obj.optJSONArray(module);
			if (array != null){
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject itemObj = array.optJSONObject(i);
					if (itemObj != null){
						items.add(getMetaItemFromJson(itemObj));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * Parses the text, steps into objName, then reads the module array. If objName is missing, the
	 * null object makes the inner call catch the failure and return an empty list, and invalid
	 * JSON also returns an empty list.
	 */
	public ArrayList<T> getItemListFromJson(String json, String objName, String module){
		ArrayList<T> items = new ArrayList<T>();
		try {
			JSONObject obj = new JSONObject(json);
			obj = obj.optJSONObject(objName);
			items = getItemListFromJson(obj, module);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}
	
	public ArrayList<T> getMetaItemListFromJson(String json, String objName, String module){
		ArrayList<T> items = new ArrayList<T>();
		try {
			JSONObject obj = new JSONObject(json);
			obj = obj.optJSONObject(objName);
			items = getMetaItemListFromJson(obj, module);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * Expects an object, not an array, under objName then module. It returns null if either level
	 * is missing or the text does not parse.
	 */
	public T getItemFromJson(String json, String objName, String module){
		try {
			JSONObject obj = new JSONObject(json);
			obj = obj.optJSONObject(objName);
			if (obj != null){
				obj = obj.optJSONObject(module);
			}
			if (obj != null){
				return getItemFromJson(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public ArrayList<T> getItemListFromJson(String json, String objName){
		return getItemListFromJson(json, objName, module);
	}
	
	/**
	 * Uses "res" as the wrapper object and this type's module as the key. For hot tags this reads
	 * res.hottag.
	 */
	public ArrayList<T> getItemListFromJson(String json){
		return getItemListFromJson(json, "res", module);
	}
	
	public ArrayList<T> getMetaItemListFromJson(String json){
		return getMetaItemListFromJson(json, "res", module);
	}
	
	public T getItemFromJson(String json){
		return getItemFromJson(json, "res", module);
	}
	
	public View createItemView(LayoutInflater inflater, int position, T item) {
		// Inflating with a null parent drops the root layout params from the XML.
		return inflater.inflate(itemResId, null);
	}
	
	/**
	 * Default has no holder. Subclasses that show items override this.
	 */
	public ItemViewHolder<T> createItemViewHolder(View view, int position, T item) {
		return null;
	}
	
	public View createFeedsItemView(LayoutInflater inflater, int position, T item) {
		return inflater.inflate(itemResId, null);
	}
	
	/**
	 * Multi-column, album and ring feeds all fall back to createFeedsItemView unless a subclass
	 * overrides them.
	 */
	public View createMultiColumnFeedsItemView(LayoutInflater inflater, int position, T item) {
		return createFeedsItemView(inflater, position, item);
	}

	public View createAlbumFeedsItemView(LayoutInflater inflater, int position, T item) {
		return createFeedsItemView(inflater, position, item);
	}
	
	public View createRingFeedsItemView(LayoutInflater inflater, int position, T item) {
		return createFeedsItemView(inflater, position, item);
	}

	/**
	 * Home falls back to the plain item view, and search-all falls back to home. Overriding
	 * createItemView therefore changes all three unless the later ones are also overridden.
	 */
	public View createHomeItemView(LayoutInflater inflater, int position, T item) {
		return createItemView(inflater, position, item);
	}
	
	public ItemViewHolder<T> createHomeItemViewHolder(View view, int position, T item) {
		return createItemViewHolder(view, position, item);
	}
	
	public View createSearchAllItemView(LayoutInflater inflater, int position, T item) {
		return createHomeItemView(inflater, position, item);
	}
	
	public ItemViewHolder<T> createSearchAllItemViewHolder(View view, int position,
			T item) {
		return createHomeItemViewHolder(view, position, item);
	}
	
	public void loadItemView(View view, int position, T item) {
	}
	
	public View createSlItemView(LayoutInflater inflater, int position, T item){
		return null;
	}
	
	public ItemViewHolder<T> createSlItemViewHolder(View view, int position, T item) {
		return null;
	}
	
	/**
	 * Inflates localItemResId, so that id has to be a real layout for types shown on the local
	 * page. Several types pass 0.
	 */
	public View createLocalItemView(LayoutInflater inflater, int position, T item) {
		return inflater.inflate(localItemResId, null);
	}

	public ItemViewHolder<T> createLocalItemViewHolder(View view, int position, T item, LocalItemListAdapter<T> adapter) {
		return null;
	}
	
	public ItemViewHolder<T> createLwThirdLocalItemViewHolder(View view, int position, T item, LwThirdLocalActivity.ItemOpOnClickListener listener) {
		return null;
	}
	
	public List<PageWithTabFactory> getPageFactories(Context ctx) {
		return null;
	}
	
	public List<String> getPageFactoriesIndexNames(Context ctx) {
		return null;
	}
	
	public View createDetailBottomBar(Context context, T item, DownLoadFinishListener listener, DetailPage<T> detailPage) {
		return null;
	}
	
	public View createDetailHeader(Context context, T item, DetailPage<T> detailPage) {
		return null;
	}
	
	public PageWithTabFactory createUserTabFactory() {
		return null;
	}
	
	/**
	 * Home clicks use the general listener unless overridden. HotTagBean overrides both to split
	 * home behaviour from other screens.
	 */
	public View.OnClickListener createHomeItemClickListener(ArrayList<T> items){
		return createItemClickListener(items);
	}
	
	public View.OnClickListener createItemClickListener(ArrayList<T> items){
		return null;
	}
	
	public View.OnClickListener createMoreClickListener(){
		// Returns a listener only when the type has a home page index. The default listener only
		// logs.
		if (homePageIndex != -1){
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtil.i(tag, "onclick");
				}
			};
		}
		return null;
	}
	
	public View.OnClickListener createSearchAllMoreClickListener(Context context, final int metaType){
		// Only a KeywordActivity context gets a listener, which switches that activity to
		// metaType. Any other context gets null.
		if (context instanceof KeywordActivity){
			final KeywordActivity activity = (KeywordActivity) context;
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.switchTo(metaType);
				}
			};
		}
		return null;
	}
	
	/**
	 * The local-page hooks below do nothing by default. Types that list, load or delete local
	 * files override them and report through the given listeners.
	 */
	public void onLocalItemClicked(LocalPage page, View view, int position, ArrayList<T> items){
	}
	
	public void loadLocalItems(Context ctx, LocalPage.LoadItemListener<T> listener){
	}
	
	public void loadLocalAllItems(Context ctx,FilenameFilter fileter, LocalPage.LoadItemListener<T> listener){
		
	}
	
	public void deleteLocalItems(Context ctx, ArrayList<T> allItems, ArrayList<T> itemsToDelete, LocalPage.DeleteListener listener){
	}
	
}
