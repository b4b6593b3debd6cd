/*
 * Static helpers for fragment navigation. launch passes the current and next fragments to the
 * hosting activity, and reload asks one fragment to refresh its data.
 */
package com.ixdetro.picasso.util.nav;

import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.nav.NavBaseFragment;
import com.ixdetro.util.LogUtil;

public class NavUtil {
	private static final String tag = NavUtil.class.getSimpleName();
	public static void launch(BaseActivity activity,NavBaseFragment old,NavBaseFragment newFrag ){
		// The switch is skipped when the activity is gone or finishing, or when there is no target
		// fragment. old is not checked and is passed on unchanged.
		if(activity!=null&&!activity.isFinishing()&&newFrag!=null){
			LogUtil.i(tag, "launch oldFragment = "+old+" newFragment = "+newFrag);
			activity.launchFragment(old, newFrag);
		}
	}
	
	public static void reload(NavBaseFragment frag){
		if(frag!=null){
			frag.refreshData();
		}
	}
}
