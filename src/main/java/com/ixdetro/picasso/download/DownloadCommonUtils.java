/*
 * Static helpers that turn each download action into an Intent with the action string
 * "com.ixdetro.picasso.download.DownloadService" and hand it to the download service. Each Intent
 * carries an integer "type" command code: 6 add, 3 pause, 4 delete, 7 stop service, 9 pause all,
 * 10 stop apk. Most also carry the task "id" and a "down_type" kind code (2, 3, 17, 21 or 26). add
 * reads an item's kind code and routes it to the builder for that kind. The service must read the
 * same extra names and codes, so both sides have to change together.
 */
package com.ixdetro.picasso.download;

import android.content.Context;
import android.content.Intent;

import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwThirdBean;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;

import java.util.List;

/**
 * 下载有关的公用方法管理类
 */
public class DownloadCommonUtils {
	public DownloadCommonUtils() {
	}

	/**
	 * 添加下载任务
	 * @param context
	 * @param item
	 */
	public static void add(Context context, ItemBean item){
		// Each case casts the item to the bean class paired with that kind code, so a bean of the
		// wrong class throws ClassCastException. A code with no case sends nothing.
		switch(item.metaInfo().type){
			case 2:{
				LwBean bean = (LwBean)item;
				addLw(context,bean.id,bean.name,bean.imageURL,bean.zipURL, bean.diy);
				break;
			}
			case 3:{
				SlBean bean = (SlBean)item;
				addSl(context,bean.id,bean.name,bean.thumbURL,bean.zipURL,bean.flag);
				break;
			}
            // Kind 21 sends only the id and the zip URL, with no name or image.
            case 21:{
                LwThirdBean bean = (LwThirdBean)item;
                addTw(context,bean.id,bean.zipURL);
                break;
            }

            case 17:{
                AppBean bean = (AppBean)item;
                addAd(context,bean.id,bean.apkURL);
                break;
            }
            case 26:{
                SWBean bean = (SWBean)item;
                addScoreApk(context,bean.id,bean.apkURL);
                break;
            }
		}
	}

	/**
	 * 暂停下载
	 * @param context
	 * @param Item
	 */
	public static void pause(Context context, ItemBean Item){
		// Command 3 is pause. The item's own kind code goes in "down_type" so the receiver knows
		// which kind of task to look for.
		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		intent.putExtra("type", 3);
		intent.putExtra("id", Item.id);
		intent.putExtra("down_type", Item.metaInfo().type);
		DownloadService.start(context, intent);
	}



	/**
	 * 添加动态壁纸下载任务
	 * @param context
	 * @param id
	 * @param name
	 * @param imgUrl
	 * @param url
	 * @param diy
	 */
	public static void addLw(Context context,String id, String name,String imgUrl,String url, int diy){
		// Kind 2 passes diy through; kind 3 in addSl always passes 0.
		Intent i= getIntentForSlAndLw(id, name, imgUrl, url,2, diy);
		DownloadService.start(context, i);
	}

	/**
	 * 添加锁屏的下载任务
	 * @param context
	 * @param id
	 * @param name
	 * @param imgUrl
	 * @param url
	 * @param flag
	 */
	public static void addSl(Context context, String id, String name, String imgUrl,String url,int flag){
		// The shared builder has no flag parameter, so flag is added as its own extra after the
		// Intent is built.
		Intent i= getIntentForSlAndLw(id, name, imgUrl, url, 3, 0);
		i.putExtra("flag", flag);
		DownloadService.start(context, i);
	}



	/*锁屏和动态的下载意图*/
	private static Intent getIntentForSlAndLw(String id, String name,String imgUrl,String url,int type, int diy){
		// Both kind 2 and kind 3 use add command 6, and the caller's kind code fills "down_type".
		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		intent.putExtra("type",6);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("imgUrl", imgUrl);
		intent.putExtra("url", url);
		intent.putExtra("down_type", type);
        intent.putExtra("diy", diy);
		return intent;
	}

	/**
	 * 添加第三方动态壁纸的下载任务
	 * @param context
	 * @param id
	 * @param url
	 */
    public static void addTw(Context context,String id, String url){
        // Same add command 6 with kind 21 fixed. This matches case 21 in add, so both entry points
        // build the same Intent.
        Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
        intent.putExtra("type",6);
        intent.putExtra("id", id);
        intent.putExtra("url",url);
        intent.putExtra("down_type", 21);
        DownloadService.start(context, intent);
    }

    /**
     * 添加广告下载任务
     * @param context
     * @param id
     * @param url
     */
    public static void addAd(Context context,String id, String url){
        // Add command 6 with kind 17 fixed, matching case 17 in add.
        Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
        intent.putExtra("type",6);
        intent.putExtra("id", id);
        intent.putExtra("url",url);
        intent.putExtra("down_type", 17);
        DownloadService.start(context, intent);
    }

    /**
     * 添加积分墙下载任务
     * @param context
     * @param id
     * @param url
     */
    public static void addScoreApk(Context context,String id, String url) {
        // Add command 6 with kind 26 fixed, matching case 26 in add.
        Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
        intent.putExtra("type",6);
        intent.putExtra("id", id);
        intent.putExtra("url",url);
        intent.putExtra("down_type", 26);
        DownloadService.start(context, intent);
    }

	/**
	 * 全部任务暂停
	 * @param context
	 */
	public static void pauseAll(Context context) {
		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		intent.putExtra("type", 9);
		// Command 9 carries no id. Unlike the other methods, this one calls context.startService
		// directly instead of DownloadService.start.
		context.startService(intent);
	}

	/**
	 * 停止下载apk
	 * @param context
	 * @param id
	 */
    public static void stopApk(Context context, String id) {
        Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
        // Command 10 stops one apk task by id.
        intent.putExtra("type", 10);
        intent.putExtra("id", id);
        DownloadService.start(context, intent);
    }

	/**
	 * 停止服务
	 * @param context
	 */
	public static void stopDownloadService(Context context) {
		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		// Command 7 carries only the code.
		intent.putExtra("type", 7);
		DownloadService.start(context, intent);
	}

	/**
	 *  删除指定的任务
	 * @param context
	 * @param id
	 * @param type
	 */
	public static void delete(Context context, String id, int type) {
		Intent intent = new Intent("com.ixdetro.picasso.download.DownloadService");
		// Command 4 puts the kind code under "delete_type" rather than "down_type".
		intent.putExtra("type", 4);
		intent.putExtra("delete_type", type);
		intent.putExtra("id", id);
		DownloadService.start(context, intent);
	}
	 /**
      * 停止全部apk下载
	 * @param mContext
	 * @param mTasks
	 *
     */
	public static void stopAll(Context mContext, List<String> mTasks) {
		// Sends one stop Intent per id, in list order. An empty list sends nothing.
		final int count = mTasks.size();
		for ( int i = 0 ; i <count ; i++) {
			stopApk(mContext,mTasks.get(i));
		}
	}

}
