package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarCategoryBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpPrefectureBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.SearchHistoryManager;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.avatar.AvatarCategoryActivity;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.picasso.view.common.ContentActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.KeywordActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.user.AnotherHomeActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchemeActivity extends FragmentActivity{
	/**
	 * Log tag passed to LogUtil.
	 */
	private static final String tag = SchemeActivity.class.getSimpleName();
	
	/**
	 * onCreate compares this against the start of the whole URI string, and hostWeb builds its
	 * prefix pattern from it.
	 */
	public static final String SCHEMEM = "inneropen";
	
	/**
	 * Resource-type names compared ignoring case against the first path segment; hostTab also uses
	 * them as lowercase prefixes for tab-map keys.
	 */
	private static final String WP = "wp";
	private static final String PORTRAIT = "portrait";
	private static final String LW = "lw";
	private static final String SL = "sl";
	private static final String RT = "rt";
	private static final String AVATAR = "avatar";
	private static final String PREFECTURE = "prefecture";
	
	/**
	 * Hosts that transfer dispatches on; any other host is logged and the activity finishes.
	 */
	private static final String HOST_DETAIL = "detail";
	private static final String HOST_ALBUM = "album";
	private static final String HOST_WEB = "web";
	private static final String HOST_SUBJECT = "subject";
	private static final String HOST_USER = "user";
	private static final String HOST_SEARCH = "search";
	private static final String HOST_FANXING = "fanxing";
	private static final String HOST_CATEGORY = "category";
	private static final String HOST_TAB = "tab";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any Exception or Error thrown while routing, including from the launch helpers, is only
		// printed and then falls through to the finish at the end.
		try {
			if(getIntent() == null || getIntent().getData() == null){
				finish();
				return;
			}
			final Uri uri = getIntent().getData();
			if(!uri.toString().startsWith(SCHEMEM)){
				finish();
				return;
			}
			transfer(this, getIntent());
			// Skips the trailing finish, because every handler reached through transfer finishes
			// on its own paths.
			return;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		finish();
	}
	
	public void transfer(Context context,Intent intent){
		if(context == null || intent == null || intent.getData() == null){
			finish();
			return;
		}
		final Uri uri = intent.getData();
		String host = uri.getHost();
		if(TextUtils.isEmpty(host)){
			finish();
			return;
		}
		
		if(host.equalsIgnoreCase(HOST_DETAIL)){
			hostDetail(context, intent);
		} else if(host.equalsIgnoreCase(HOST_ALBUM)){
			hostAlbum(context, intent);
		} else if(host.equalsIgnoreCase(HOST_SUBJECT)){
			hostSubject(context, intent);
		}else if(host.equalsIgnoreCase(HOST_WEB)){
			hostWeb(context, intent);
		}else if(host.equalsIgnoreCase(HOST_USER)){
			hostUser(context, intent);
		} else if(host.equalsIgnoreCase(HOST_SEARCH)){
			hostSearch(context, intent);
		}else if(host.equalsIgnoreCase(HOST_FANXING)){
			hostFanxing(context);
		}else if(host.equalsIgnoreCase(HOST_CATEGORY)){
			hostCategory(context, intent);
		} else if(host.equalsIgnoreCase(HOST_TAB)){
			hostTab(context, intent);
		} else {
			LogUtil.e(tag, "system not support");
			finish();
		}
	}

	private List<String> getPathSegments(Context context,Intent intent){
		List<String> result = null;
		if(intent == null){
			ToastUtil.showToast(context, R.string.op_failed);
		} else {
			Uri uri = intent.getData();
			if(uri == null){
				ToastUtil.showToast(context, R.string.op_failed);
			} else {
				result = uri.getPathSegments();
				for(String path : uri.getPathSegments()){
					LogUtil.i(tag, "path = " + path);
				}
			}
		}
		return result;
	}
	
	/**
	 * Each of these launch helpers builds a bean of its type carrying only the id and hands it to
	 * launchDetailActivity.
	 */
	public void launchWp(Context context,String id){
		final WpBean bean = new WpBean();
		bean.id = id;
		launchDetailActivity(context, bean);
	}
	
	//(人像)
	public void launchPortrait(Context context,String id){
		final PortraitWpBean bean = new PortraitWpBean();
		bean.id = id;
		launchDetailActivity(context, bean);
	}
	
	public void launchLw(Context context,String id){
		final LwBean bean = new LwBean();
		bean.id = id;
		launchDetailActivity(context, bean);
	}
	
	public void launchSl(Context context,String id){
		final SlBean bean = new SlBean();
		bean.id = id;
		launchDetailActivity(context, bean);
	}
	
	public void launchRt(Context context,String id){
		final RtBean bean = new RtBean();
		bean.id = id;
		launchDetailActivity(context, bean);
	}
	
	/**
	 * The avatar case is chosen by comparing the meta info's type field. Avatar goes to
	 * AvatarCategoryActivity with resType 30 and no meta info on the bean. Every other type goes
	 * to CategoryActivity with the meta info set on the bean as well.
	 */
	public void launchCategory(Context context,String id,String categoryName,ItemMetaInfo contentMetaInfo){
		if (contentMetaInfo.type == AvatarBean.getMetaInfo().type) {// 头像
			AvatarCategoryBean categoryBean = new AvatarCategoryBean();
			categoryBean.resType = 30;
			categoryBean.id = id;
			categoryBean.name = categoryName;
			AvatarCategoryActivity.launch(context, categoryBean,
					contentMetaInfo);
		} else {
			CategoryBean categoryBean = new CategoryBean();
			categoryBean.id = id;
			categoryBean.name = categoryName;
			categoryBean.contentMetaInfo = contentMetaInfo;
			CategoryActivity.launch(context, categoryBean, contentMetaInfo);
		}
		finish();
	}
	
	public void launchAlbum(Context context,ItemMetaInfo metaInfo,String id){
		final AlbumBean bean = new AlbumBean();
		bean.id = id;
		bean.contentMetaInfo = metaInfo;
		AlbumDetailActivity.launch(context, bean, metaInfo);
		finish();
	}
	
	// Detail
	private <T extends ItemBean> void launchDetailActivity(final Context context,T bean){
		ArrayList<T> contentBeans = new ArrayList<T>();
		contentBeans.add(bean);
		DetailActivity.launch(context, null, null, AsyncHttpClient.HTTP_TYPE.GET, contentBeans, 0, true);
		finish();
	}

	//inneropen://detail/{resource}/{id}
	public void hostDetail(Context context,Intent intent){
		List<String> paths = getPathSegments(context, intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + ((paths == null) ? 0 : paths.size()));
		if(paths == null || paths.size() < 2){
			finish();
			return;
		}
		String dType = paths.get(0);
		String dId = paths.get(paths.size() - 1);
		if(TextUtils.isEmpty(dType) || TextUtils.isEmpty(dId)){
			finish();
			return;
		}
		LogUtil.i(tag, "type = " + dType + " id = " + dId );
		// Only wp, portrait, lw, sl and rt are accepted; any other type finishes without
		// launching.
		if(dType.equalsIgnoreCase(WP)){
			launchWp(context, dId);
		} else if(dType.equalsIgnoreCase(PORTRAIT)){
			launchPortrait(context, dId);
		}else if(dType.equalsIgnoreCase(LW)){
			launchLw(context, dId);
		}else if(dType.equalsIgnoreCase(SL)){
			launchSl(context, dId);
		}else if(dType.equalsIgnoreCase(RT)){
			launchRt(context, dId);
		}else {
			finish();
			return;
		}
	}
	
	// Album
	//inneropen://album/{resource}/{id}
	public void hostAlbum(Context context,Intent intent){
		List<String> paths = getPathSegments(context, intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + ((paths == null) ? 0 : paths.size()));
		if(paths == null || paths.size() < 2){
			finish();
			return;
		}
		String dType = paths.get(0);
		String dId = paths.get(paths.size() - 1);
		if(TextUtils.isEmpty(dType) || TextUtils.isEmpty(dId)){
			finish();
			return;
		}
		LogUtil.i(tag, "type = " + dType + " id = " + dId );
		// Albums accept wp, lw, sl and rt; portrait is not matched here and ends in finish.
		if(dType.equalsIgnoreCase(WP)){
			launchAlbum(context, WpBean.getMetaInfo(), dId);
		} else if(dType.equalsIgnoreCase(LW)){
			launchAlbum(context, LwBean.getMetaInfo(), dId);
		}else if(dType.equalsIgnoreCase(SL)){
			launchAlbum(context, SlBean.getMetaInfo(), dId);
		}else if(dType.equalsIgnoreCase(RT)){
			launchAlbum(context, RtBean.getMetaInfo(), dId);
		}else {
			finish();
			return;
		}
	}
	
	//inneropen://web?url={url}
	public void hostWeb(Context context,Intent intent){
		if(intent == null){
			ToastUtil.showToast(context, R.string.op_failed);
			finish();
			return;
		}
		Uri uri = intent.getData();
		if(uri == null){
			ToastUtil.showToast(context, R.string.op_failed);
			finish();
			return;
		}
		String schemeUrl = uri.toString();
		// replaceFirst treats its first argument as a regular expression, so the question mark is
		// escaped to match literally. Only this prefix is removed and everything after url= is
		// kept as is, including its own query string. If the prefix does not match, the string is
		// left unchanged, still starts with the scheme, and fails the http check below.
		String prefixString = SCHEMEM + "://" + HOST_WEB + "\\?url=";
		LogUtil.i(tag, "prefixString = " + prefixString);
		String webUrl = schemeUrl.replaceFirst(prefixString, "");
		LogUtil.i(tag, "url = " + webUrl);
		if(TextUtils.isEmpty(webUrl)){
			ToastUtil.showToast(context, R.string.op_failed);
			finish();
			return;
		}
		// Only http and https addresses are opened; anything else shows op_failed and finishes.
		if(webUrl.startsWith("http://") || webUrl.startsWith("https://")){
			WebActivity.launch(context, webUrl);
		} else {
			ToastUtil.showToast(context, R.string.op_failed);
			finish();
			return;
		}
		finish();
	}
	
	//inneropen://subject/{id}
	public void hostSubject(Context context,Intent intent){
		List<String> paths = getPathSegments(context, intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + ((paths == null) ? 0 : paths.size()));
		if(paths == null || paths.size() < 1){
			finish();
			return;
		}
		String id = paths.get(paths.size() - 1);
		if(TextUtils.isEmpty(id)){
			finish();
			return;
		}
		LogUtil.i(tag, "type = id = " + id);
		SubjectBean bean = new SubjectBean();
		bean.id = id;
		// Counts a page event for one specific subject id before opening it.
		if (TextUtils.equals(id, "5bf2719fe7bce7638279b585")){
			PageAnaUtil.handleCount(context, "discover_recommend_movie");
		}
		// Subjects open in WebActivity at the address the bean builds from its id.
		WebActivity.launch(context, bean.detailURL());
		
		
		finish();
	}
	
	//inneropen://user/{id}
	public void hostUser(Context context,Intent intent){
		List<String> paths = getPathSegments(context, intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + ((paths == null) ? 0 : paths.size()));
		if(paths == null || paths.size() < 1){
			finish();
			return;
		}
		String id = paths.get(paths.size() - 1);
		if(TextUtils.isEmpty(id)){
			finish();
			return;
		}
		LogUtil.i(tag, "id = " + id);
		UserBean user = new UserBean();
		user.id = id;
		AnotherHomeActivity.launch(context, user);
		finish();
	}
	
	//inneropen://search/{keyword}
	public void hostSearch(Context context,Intent intent){
		List<String> paths = getPathSegments(context, intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + ((paths == null) ? 0 : paths.size()));
		if(paths == null || paths.size() < 1){
			finish();
			return;
		}
		// The keyword is the last decoded segment; it is saved to search history after
		// KeywordActivity is started.
		String id = paths.get(paths.size() - 1);
		if(TextUtils.isEmpty(id)){
			finish();
			return;
		}
		LogUtil.i(tag, "id = " + id);
		KeywordActivity.launch(context, id);
		SearchHistoryManager.addHistoryData(this, id);
		finish();
	}
	
	//inneropen://fanxing
	public void hostFanxing(Context context){
		// The event is recorded on every call, even when no address is configured; an empty
		// fanxing_url config value just finishes.
		AnalysisUtil.event("tab_op", "fanxing-scheme");
		final String fanxingUrl = UmengOnlineUtil.getConfigParam(SchemeActivity.this, "fanxing_url");
		if(!TextUtils.isEmpty(fanxingUrl)){
			WebActivity.launch(context, fanxingUrl, false, true);
		}
		finish();
	}
	
	//inneropen://category/{resource}/{name}/{id}
	public void hostCategory(Context context,Intent intent){
		List<String> paths = getPathSegments(context, intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + ((paths == null) ? 0 : paths.size()));
		if(paths == null || paths.size() < 3){
			finish();
			return;
		}
		
		String dType = paths.get(0);
		String dId = paths.get(paths.size() - 1);
		String name = paths.get(paths.size() - 2);
		if(TextUtils.isEmpty(dType) || TextUtils.isEmpty(dId) || TextUtils.isEmpty(name)){
			finish();
			return;
		}
		LogUtil.i(tag, "type = " + dType + " id = " + dId );
		// Accepted types are wp, lw, rt and avatar; any other type finishes.
		if(dType.equalsIgnoreCase(WP)){
			launchCategory(context, dId,name, WpBean.getMetaInfo());
		} else if(dType.equalsIgnoreCase(LW)){
			launchCategory(context, dId,name, LwBean.getMetaInfo());
		}else if(dType.equalsIgnoreCase(RT)){
			launchCategory(context, dId,name, RtBean.getMetaInfo());
		}else if(dType.equalsIgnoreCase(AVATAR)){
			launchCategory(context, dId,name, AvatarBean.getMetaInfo());
		}else {
			finish();
			return;
		}
	}
	
	//inneropen://tab/{resource}/{tab}
	public void hostTab(Context context,Intent intent){
		List<String> paths = getPathSegments(context, intent);
		LogUtil.i(tag, "paths = " + paths + " size = " + ((paths == null) ? 0 : paths.size()));
		if(paths == null || paths.size() < 2){
			finish();
			return;
		}
		
		String dType = paths.get(0);
		String tab = paths.get(paths.size() - 1);
		if(TextUtils.isEmpty(dType) || TextUtils.isEmpty(tab)){
			finish();
			return;
		}
		
		// The map is rebuilt on each call.
		HashMap<String, Integer> hashMap = createTabMap();
		
		LogUtil.i(tag, "type = " + dType);
		if(dType.equalsIgnoreCase(WP)){
			// The key joins the lowercase constant with the tab segment exactly as given. The type
			// matches in any case, but the tab must equal a Const.Tab value exactly. For example,
			// lw with Const.Tab.HOT gives index 2.
			launchTab(context, WpBean.getMetaInfo(),hashMap.get(WP + tab));
		} else if(dType.equalsIgnoreCase(SL)){
			launchTab(context, SlBean.getMetaInfo(),hashMap.get(SL + tab));
		}else if(dType.equalsIgnoreCase(LW)){
			launchTab(context, LwBean.getMetaInfo(),hashMap.get(LW + tab));
		}else if(dType.equalsIgnoreCase(RT)){
			launchTab(context, RtBean.getMetaInfo(),hashMap.get(RT + tab));
		}else if(dType.equalsIgnoreCase(AVATAR)){
			launchTab(context, AvatarBean.getMetaInfo(),hashMap.get(AVATAR + tab));
		}else if(dType.equalsIgnoreCase(PREFECTURE)){
			launchTab(context, WpPrefectureBean.getMetaInfo(),hashMap.get(PREFECTURE + tab));
		} else {
			finish();
			return;
		}
	}

	/**
	 * Passes the index from createTabMap to ContentActivity.launch and then finishes.
	 */
	private void launchTab(Context context, ItemMetaInfo contentMetaInfo, int ordinal) {
		ContentActivity.launch(context, contentMetaInfo, ordinal);
		finish();
	}

	/**
	 * Maps each resource constant plus a Const.Tab value to a tab index. The indices differ per
	 * resource: NEW is 1 for wp, 0 for sl and 2 for avatar.
	 */
	private HashMap<String, Integer> createTabMap() {
		HashMap<String, Integer> hashMap = new HashMap<String,Integer>();
		// 壁纸
		hashMap.put(WP + Const.Tab.CATEGORY, 0);
		hashMap.put(WP + Const.Tab.NEW, 1);
		// 锁屏
		hashMap.put(SL + Const.Tab.HOT, 1);
		hashMap.put(SL + Const.Tab.NEW, 0);
		// 动态
		hashMap.put(LW + Const.Tab.NEW, 1);
		hashMap.put(LW + Const.Tab.HOT, 2);
		hashMap.put(LW + Const.Tab.CATEGORY, 0);
		hashMap.put(LW + Const.Tab.RECOMMEND, 3);
		// 铃声
		hashMap.put(RT + Const.Tab.CATEGORY, 0);
		hashMap.put(RT + Const.Tab.NEW, 1);
		hashMap.put(RT + Const.Tab.HOT, 2);
		// 头像
		hashMap.put(AVATAR + Const.Tab.CATEGORY, 0);
		hashMap.put(AVATAR + Const.Tab.NEW, 2);
		hashMap.put(AVATAR + Const.Tab.RECOMMEND, 1);
		// 专区
		hashMap.put(PREFECTURE + Const.Tab.SUBJECT, 1);
		hashMap.put(PREFECTURE + Const.Tab.ALBUM, 0);
		return hashMap;
	}
	
	@Override
	public void finish() {
		super.finish();
	}

}
