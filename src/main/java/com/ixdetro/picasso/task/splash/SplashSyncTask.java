/*
 * Background task that, only when a network connection is available, passes the given splash ad
 * list to the shared SplashManager instance for syncing. It produces no result, and any Exception
 * or Error thrown during the sync is printed rather than ending the task.
 */
package com.ixdetro.picasso.task.splash;

import android.content.Context;

import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.picasso.view.splash.SplashManager;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.util.List;

public class SplashSyncTask extends AsyncTaskNew<Void , Void ,Void>{

	private Context ctx;
	
	private List<AdSplashBean> mAds;
	
	public SplashSyncTask(Context context, List<AdSplashBean> ads){
		this.ctx = context;
		this.mAds = ads;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		//开启一个线程进行下载
		try {
			//有网络的情况，进行图片的下载
			if (NetUtil.isNetworkAvailable(ctx)) {
				LogUtil.i(this,"doInBackground","start");
				SplashManager.getInstance().syncSplash(mAds);
				LogUtil.i(this,"doInBackground","done");
			}
		}  catch (Exception e){
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
		}
		return null;
	}	
}
