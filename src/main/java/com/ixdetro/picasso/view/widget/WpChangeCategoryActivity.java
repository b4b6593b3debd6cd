/*
 * Shows a single dialog in which the user chooses which categories the large widget uses. It reads
 * the shared WidgetService.widget and finishes at once if that is null or, after loadSetting, has
 * no categories. Otherwise it opens a multi-choice dialog pre-checked from widget.selected, and OK
 * passes the dialog's checked states back through onUpdateSelected. The OK, Cancel and Back exits
 * all finish the activity.
 */
package com.ixdetro.picasso.view.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class WpChangeCategoryActivity extends BaseActivity {
	private boolean[] mCheckedItems;
	private CustomAlertDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (WidgetService.widget == null) {
			LogUtil.w(this, "onCreate", "WidgetService.widget = null");
			finish();
		} else {
			showSettingDialog();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}

	private void showSettingDialog() {
		WidgetService.widget.loadSetting(this);
		// The length of the selected list sets how many checkboxes are shown.
		int numCatalogs = WidgetService.widget.selected.size();
		LogUtil.i(this, "showSettingDialog", "numCatalogs=" + numCatalogs);
		if (numCatalogs == 0) {
			finish();
		} else {
			mCheckedItems = new boolean[numCatalogs];
			for (int i = 0; i < mCheckedItems.length; i++) {
				mCheckedItems[i] = WidgetService.widget.selected.get(i);
			}

			// An English locale uses cataNames; every other language uses cataRNames.
			String[] cataNames = getResources().getConfiguration()
					.locale.getLanguage().equals("en")
					? WidgetService.widget.cataNames
					: WidgetService.widget.cataRNames;
			// The list height is capped at half the display height.
			int listMaxHeight = DeviceUtil.getDisplayH(this) / 2;
			
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
			builder.setTitle(getString(R.string.choose_category));
			builder.setMultiChoiceItems(cataNames, mCheckedItems, listMaxHeight);
			builder.setCancelWithTouchOutside(false);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The widget is checked again because onDeleteWidget may clear it
							// while the dialog is open.
							if (WidgetService.widget == null) {
								finish();
							} else {
								WidgetService.widget.onUpdateSelected(
										WpChangeCategoryActivity.this,
										mDialog.getIsCheckeds());
								finish();
							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					LogUtil.i(WpChangeCategoryActivity.this, "onKey", "keyCode=" + keyCode);
					boolean handled = true;
					switch (keyCode) {
						// The search key is consumed and does nothing, so it cannot leave the
						// dialog.
						case KeyEvent.KEYCODE_SEARCH: {
							break;
						}
						// Back dismisses and finishes; keys that are not handled return false and
						// get the default handling.
						case KeyEvent.KEYCODE_BACK: {
							dialog.dismiss();
							finish();
							break;
						}
						default:
							handled = false;
							break;
					}
					return handled;
				}
			});
			mDialog = builder.show();
			
		}
	}

}
