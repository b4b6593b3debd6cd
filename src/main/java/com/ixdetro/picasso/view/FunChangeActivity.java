package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.ixdetro.picasso.view.wallpaper.WpAutoChangeConfigFragment;
import com.ij.tuwwu.R;

/**
 * Host of the auto-change wallpaper pages (WpAutoChange*Fragment) and the one-key change settings
 * page, which cast their activity to this class. It opens on the auto-change settings. Every page
 * goes on the back stack, so the pages' own back buttons (popBackStack) work on the first page
 * too; the activity finishes when the stack is empty.
 */
public class FunChangeActivity extends BaseActivity {

	public static void launch(Context context) {
		context.startActivity(new Intent(context, FunChangeActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fun_change_activity);
		getSupportFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
							finish();
						}
					}
				});
		// On a restore the fragment manager brings the pages back itself.
		if (savedInstanceState == null) {
			WpAutoChangeConfigFragment.launch(this);
		}
	}
}
