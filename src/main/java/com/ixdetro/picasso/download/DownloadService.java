/*
 * Routes command intents to one shared DownloadManager held in a static field, choosing an
 * operation from the integer "type" extra and a task from the "id" extra. The manager is created
 * lazily on the first start call, and close or pauseAll drop it to null, so the next start builds
 * a new one. Intents with no action, or with a different action, are logged and ignored.
 */
package com.ixdetro.picasso.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;

public class DownloadService {

	private static String tag = DownloadService.class.getSimpleName();
	
	/**
	 * Null until create or start runs, and null again after type 7 or pauseAll; every branch in
	 * start relies on the check at its top having filled it.
	 */
	private static DownloadManager mDownloadManager;
	
	public static void create(Context context){
		if(mDownloadManager == null){
			mDownloadManager = new DownloadManager(context);
		}
	}
	
	public static void start(Context context,Intent intent){
		if(mDownloadManager == null){
			create(context);
		}
		if(intent == null || intent.getAction() == null){
			LogUtil.e(tag, "intent == null || intent.getAction() == null");
			return;
		}
		if(!intent.getAction().equals("com.ixdetro.picasso.download.DownloadService")){
			LogUtil.e(tag, "intent action not equals Const.DOWNLOAD.INTENT_SERVICE ");
			return;
		}
		
		// A missing type extra gives -1, which falls to the default branch and does nothing,
		// although the manager has already been created above.
		int type = intent.getIntExtra("type", -1);
		String id = intent.getStringExtra("id");
		switch (type) {
		case 2://开始下载
			// If the manager is already running, it re-broadcasts all queued tasks instead of
			// starting a second run.
			if(!mDownloadManager.isRunning()){
				mDownloadManager.startManage();
			}else{
				mDownloadManager.reBroadcastAddAllTask();
			}
			break;
		case 3://暂停
			int downType = intent.getIntExtra("down_type", 0);
			LogUtil.d(tag, "PAUSE","id="+id+", downType="+downType);
			if(!TextUtils.isEmpty(id)){
				mDownloadManager.pauseTask(id);
			}
			break;
		case 4://删除
			int deleteType = intent.getIntExtra("delete_type",-1);
			if(!TextUtils.isEmpty(id)){
				mDownloadManager.deleteTask(id, deleteType);
			}
			break;
		case 5://添加但不自动开始
			String name = intent.getStringExtra("name");
			String imgUrl = intent.getStringExtra("imgUrl");
			String url = intent.getStringExtra("url");
			int  flag = 0;
			downType = intent.getIntExtra("down_type", 0);
			// This branch checks for duplicates by URL and always passes flag 0; the add-and-start
			// branch below checks by id and reads flag from the intent.
			if(!TextUtils.isEmpty(id)&&!TextUtils.isEmpty(url)&&!mDownloadManager.hasTask(url)){
				mDownloadManager.addTask(id, name, imgUrl, url, flag, downType,false);
			}
			break;
		case 6://添加并开始
			name = intent.getStringExtra("name");
			imgUrl = intent.getStringExtra("imgUrl");
			url = intent.getStringExtra("url");
			flag =  intent.getIntExtra("flag", 0);
			downType = intent.getIntExtra("down_type", 0);
			LogUtil.d(tag, "ADD","add id = "+id+" name = "+name+", url = "+url+", imgUrl = "+imgUrl+", flag = "+flag+", downType = "+downType);
			LogUtil.d(tag, "ADD","add  mDownloadManager.isRunning() = "+mDownloadManager.isRunning());
			
			if(!TextUtils.isEmpty(id)&&!mDownloadManager.hasTask(id)){
				mDownloadManager.addTask(id, name, imgUrl, url, flag, downType,true);
			}
			break;
		case 7://关闭
			mDownloadManager.close();
			// Clearing the field means a later start call builds a fresh manager through create.
			mDownloadManager = null;
			break;
		case 9://全部停止
			pauseAll();
			break;
		case 10://删除apk资源
			if(!TextUtils.isEmpty(id)){
				mDownloadManager.stopApkTask(id);
			}			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 移除所有下载
	 */
	public static void pauseAll(){
		if(mDownloadManager !=null){
			mDownloadManager.close();
		}
		mDownloadManager = null;
	}

}
