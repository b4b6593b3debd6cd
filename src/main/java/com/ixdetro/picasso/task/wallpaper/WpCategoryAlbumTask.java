/*
 * Loads two cached lists of category album beans from serialized files into public static lists,
 * then requests fresh data from the server with channel and version parameters. Up to ten items
 * from each of the response's two arrays form the new lists. These replace a static list only when
 * its cache was missing or empty. Once parsing succeeds, they are written back to the files, so
 * the next run loads them.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.model.bean.wallpaper.WpCateAlbumURLBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WpCategoryAlbumTask extends AsyncTaskNew<Void, Void, Void> {

	private static String tag = "WpCategoryAlbumTask" ;
	private static String Save_File_Name_Girl = "file_cate_album_girl";
	private static String Save_File_Name_Animation = "file_cate_album_animation" ;
	public static ArrayList<WpCateAlbumURLBean> girls = new ArrayList<WpCateAlbumURLBean>();
	public static ArrayList<WpCateAlbumURLBean> animations = new ArrayList<WpCateAlbumURLBean>();
	private Context mContext ;
	
	public WpCategoryAlbumTask(Context context) {
		mContext = context ;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected Void doInBackground(Void... params) {
		
		String url = UrlUtil.getCateAlbumURL();
		try {
			// The cached lists are assigned before the request, so if the request or parsing
			// throws, the static lists stay as read from file.
			girls = (ArrayList<WpCateAlbumURLBean>) FileUtil.unSerializableFromFile(mContext, Save_File_Name_Girl);	
			animations = (ArrayList<WpCateAlbumURLBean>) FileUtil.unSerializableFromFile(mContext, Save_File_Name_Animation);
			
			url = url + "?channel=" + CtxUtil.getUmengChannel(mContext) + "&version=" + CtxUtil.getVersionCode(mContext);
			String result = NetUtil.requestData(mContext, url);
			LogUtil.i(tag, "result = " + result);
			JSONObject object = new JSONObject(result);
		    object = object.optJSONObject("res") ;
		    JSONArray arrayGirl = object.optJSONArray("girl");
		    JSONArray arrayAnimation = object.optJSONArray("animation") ;
		    JSONObject item = null ;
		    
		    ArrayList<WpCateAlbumURLBean> girlTemp = new ArrayList<WpCateAlbumURLBean>();
		    ArrayList<WpCateAlbumURLBean> animationTemp = new ArrayList<WpCateAlbumURLBean>();
		    WpCateAlbumURLBean wpCateBean = null ;
		    
		    // Only indexes 0 to 9 are kept; later items are visited but skipped.
		    for (int i = 0 ; i < arrayGirl.length() ; i++) {
		    	if (i < 10) {
		    		item = arrayGirl.optJSONObject(i);
		    		wpCateBean = new WpCateAlbumURLBean(item);
		    		girlTemp.add(wpCateBean);
		    	}
			}
		    
		    for (int j = 0; j < arrayAnimation.length(); j++) {
		    	if (j < 10) {
		    		item = arrayAnimation.optJSONObject(j);
		    		wpCateBean = new WpCateAlbumURLBean(item);
		    		animationTemp.add(wpCateBean);
		    	}
			}
		      
		    // A non-empty cached list wins for this run, so fresh data shows up only after the
		    // next load from file.
		    if (girls == null || girls.size() <= 0) {
		    	girls = girlTemp;
		    }
		    
		    if (animations == null || animations.size() <= 0) {
		    	animations = animationTemp ;
		    }
		    
		    FileUtil.serializableToFile(mContext, Save_File_Name_Girl, girlTemp);
			FileUtil.serializableToFile(mContext, Save_File_Name_Animation, animationTemp);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
