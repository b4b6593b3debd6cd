/*
 * Hosts one navigation fragment that loads the user upload page URL. The activity is opened
 * through launch with a plain explicit intent.
 */
package com.ixdetro.picasso.view.cp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.nav.NavCPFragment;
import com.ij.tuwwu.R;

public class CpActivity extends BaseActivity{
	private final static String tag = "CpActivity";
	public static void launch(Context context){
		Intent intent = new Intent(context, CpActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_activity);
		launchFragment(NavCPFragment.instanceFragment(UrlUtil.getUserUploadPageUrl()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consued = false;
		// Back is always consumed here and finishes the activity, so the hosted fragment never
		// handles it. Every other key goes to the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			consued = true;
			finish();
		}else{
			consued = super.onKeyDown(keyCode, event);
		}
		return consued;
	}
	
}
