/*
 * Base activity that starts crash reporting, initialises analytics and records a page event in
 * onCreate, and forwards onResume and onPause to MobclickAgent. A failure starting crash
 * reporting, including an Error, is only logged.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class SlBaseActivity extends FragmentActivity{


	private static final String tag=SlBaseActivity.class.getSimpleName();
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        /** 全局捕获crash信息 **/
	        try {
	            CrashlyticsUtil.startCrashlytic(this);
	        } catch (Exception e) {
	        	LogUtil.i(this,e != null ? e.getMessage() : "");
	        } catch (Error e) {
	        	LogUtil.i(this,e != null ? e.getMessage() : "");
	        }
	        AnalysisUtil.init(this);
	        AnalysisUtil.eventPage(this,getPage());
	    }

	    @Override
	    protected void onResume() {
	    	LogUtil.i(tag, "onresume");
	        super.onResume();
	        MobclickAgent.onResume(this);
	    }

	    @Override
	    protected void onPause(){
	    	LogUtil.i(tag, "onPause");
	        super.onPause();
	        MobclickAgent.onPause(this);
	        AnalysisUtil.onBackPressed(this);
	    }


	    /**
	     * subclass rewrite
	     */
	    protected String getPage(){
	        // Page name sent to AnalysisUtil.eventPage; it defaults to the simple class name, and
	        // subclasses override it to report another name.
	        return getClass().getSimpleName();
	    }
}
