/*
 * Lets the user choose which apps appear as lock screen shortcuts from a paged grid of all apps,
 * 16 per page in four columns, with one dot per page. The application object supplies both the
 * shared app list and the saved package names. Every tap toggles an app, updates the count tip and
 * saves the package list back to the application. When the shared list is empty, GetAllAppTask
 * loads it first and the pages are built in its callback. While notification listener access is
 * missing, a dialog asks for it on create and on each resume, and its cancel button finishes the
 * activity.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.screenlocker.AppAdapter;
import com.ixdetro.picasso.model.adapter.screenlocker.MyViewPagerAdapter;
import com.ixdetro.picasso.model.bean.screenlocker.AppBean;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SlAppActivity extends SlBaseActivity implements View.OnClickListener{
    /**
     * Package names of the selected apps, saved back to the application on each tap and in
     * onPause.
     */
    private List<String> mAppPackageNames = new ArrayList<String>();
    private ImageView mBack;
    private TextView mTip;
    /**
     * Holds the application's own list rather than a copy, so filling and sorting it here change
     * the application's list too.
     */
    private List<AppBean> mAllApps;
    private List<AppBean> mSelectedApps=new ArrayList<AppBean>();
    private ViewPager viewPager;
    private MyViewPagerAdapter mViewPagerAdapter;
    public static final float APP_PAGE_SIZE = 16f;
    /**
     * One GridView per page, in page order, shown through mViewPagerAdapter.
     */
    private ArrayList<GridView> array = new ArrayList<GridView>();
    private LinearLayout dotLayout;
    private ImageView [] dotViewArray;
    private static final String tag = SlAppActivity.class.getSimpleName();
    private CustomAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.sl_app_grid);
	LogUtil.i(tag, "isAccessNotification " + NotificationListener.isServiceRunning(this) + " " + NotificationListener.isAccessNotification);
	if(!(NotificationListener.isServiceRunning(this) && NotificationListener.isAccessNotification)){
	    accessNotificationDialog();

	}
	mAppPackageNames=((IxdetroApplication)this.getApplication()).getMyAppPkgs();
	if(mAppPackageNames==null){
		// Falls back to the recommended list when nothing is saved.
		mAppPackageNames=SlUtil.getRecommedList();
	}
	mAllApps=((IxdetroApplication)this.getApplication()).mAllAppItems;
	initView();
	initViewPager();
	showApp();
	// On the synchronous path this builds one dot per page. When apps load asynchronously it
	// builds an empty array here, and onFinish rebuilds it.
	if(dotViewArray == null){
	    showDots();
	}

    }

    private void accessNotificationDialog(){
	CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
	builder.setTitle(R.string.notification_setting_dialog_title);
	builder.setMessage(R.string.notification_setting_dialog_text);
	builder.setCancelWithTouchOutside(false);
	builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// A first Back press (not a repeat) finishes the activity and dismisses the dialog;
		// returning false leaves the event unconsumed.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
		    finish();
		    if(SlAppActivity.this.dialog.isShowing()){
			dialog.dismiss();
		    }
		}
		return false;
	    }
	});

	// The button labelled cancel both closes the dialog and finishes the activity.
	builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		finish();
	    }
	});
	builder.setNegativeButton(R.string.setting, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		try {
		    // Opens the system notification listener settings; if that fails, a toast says the
		    // system does not support it.
		    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
		} catch (Exception e) {
		    e.printStackTrace();
		    ToastUtil.showToast(SlAppActivity.this, R.string.system_not_support);
		}
	    }
	});

	dialog = builder.show();
    }

    private void initView(){
	mBack= (ImageView) findViewById(R.id.back);
	mBack.setOnClickListener(this);
	mTip=(TextView) findViewById(R.id.app_tip);
	dotLayout = (LinearLayout)findViewById(R.id.dotlayout);
    }

    private void initViewPager() {
	viewPager = (ViewPager) findViewById(R.id.appViewPager);
	mViewPagerAdapter = new MyViewPagerAdapter(this, array);
	viewPager.setAdapter(mViewPagerAdapter);
	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	    @Override
	    public void onPageSelected(int arg0) {

		for (int i = 0; i < array.size(); i++) {
		    // Marks the chosen page's dot and clears the rest, so dotViewArray must hold at least
		    // as many dots as there are pages.
		    dotViewArray[arg0].setBackgroundResource(R.drawable.sl_dot_selected);
		    if (arg0 != i) {
			dotViewArray[i].setBackgroundResource(R.drawable.sl_dot_unselected);
		    }
		}
	    }

	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {
	    }

	    @Override
	    public void onPageScrollStateChanged(int arg0) {
	    }
	});

    }

    private void showDots(){
		dotViewArray = new ImageView [array.size()];
		for (int i = 0; i < array.size(); i++) {
			ImageView dotView = new ImageView(this);
			// Dots are 20 by 20 pixels with a 6 pixel gap on the right, and the first page starts
			// selected.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
			lp.setMargins(0, 0, 6, 0);
			dotView.setLayoutParams(lp);
			dotViewArray[i] = dotView;
			if(i==0){
				dotViewArray[i].setBackgroundResource(R.drawable.sl_dot_selected);
			}else{
				dotViewArray[i].setBackgroundResource(R.drawable.sl_dot_unselected);
			}
			dotLayout.addView(dotViewArray[i]);
		}
    }

    private void updateAppNum(int num){
    	String tipStr=this.getResources().getString(R.string.app_tip);
    	mTip.setText(String.format(tipStr, num));
    }

    private void showApp(){
    	// An empty shared list is loaded in the background, and the result map supplies the app
    	// list, the package list and the selected list under the keys read below.
    	if(mAllApps.isEmpty()){
			GetAllAppTask mGetAllAppTask=new GetAllAppTask(this,mAppPackageNames);
			mGetAllAppTask.setOnTaskListener(new GetAllAppTask.OnTaskListener() {

				@Override
				public void onFinish(HashMap<String, Object> result) {
					mAllApps.addAll((List<AppBean>) result.get("AllAppList"));
					mAppPackageNames.clear();
					mAppPackageNames.addAll((List<String>) result.get("PkgList"));
					mSelectedApps.clear();
					mSelectedApps.addAll((List<AppBean>) result.get("SelectedList"));
					initGridView();
					updateAppNum(mAppPackageNames.size());
					mViewPagerAdapter.notifyDataSetChanged();
					showDots();
				}
			});
			mGetAllAppTask.execute();
    	}else{
    		// Otherwise the apps are sorted by AppBean's own ordering, and the selected list is
    		// rebuilt from each bean's flag in that sorted order; the saved package list is left
    		// as it is.
    		Collections.sort(mAllApps);
    		if(!mSelectedApps.isEmpty()){
    			mSelectedApps.clear();
    		}
    		for(int i=0;i<mAllApps.size();i++){
    			AppBean mAppBean=mAllApps.get(i);
    			if(mAppBean.isSelected()){
    				mSelectedApps.add(mAppBean);
    			}
    		}
			initGridView();
			updateAppNum(mAppPackageNames.size());
    	}
    }

    private void initGridView() {
	// Page count rounds up: 37 apps give ceil(37 / 16) = 3 pages, with the last holding 37 - 32 =
	// 5, and no apps give no pages.
	int pageSize = (int) Math.ceil(mAllApps.size() / APP_PAGE_SIZE);
	for (int i = 0; i < pageSize; i++) {
	    // 每个页面的Grid绑定数据
	    int length = 16;
	    if (i == pageSize - 1) {
		length = mAllApps.size() - length * i;
	    }
	    GridView appPage = new GridView(this);
	    final AppAdapter appAdapter = new AppAdapter(this, mAllApps,length, i);
	    // Converts a page position to an index in mAllApps, e.g. page 2, position 3 is 2 * 16 + 3
	    // = 35.
	    final int offsetIndex=(int)(i*APP_PAGE_SIZE);

	    appPage.setSelector(new ColorDrawable(0));
	    appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    AppBean mAppBean=mAllApps.get(offsetIndex+position);
		    boolean seleted=mAppBean.isSelected();
		    if(seleted){
			    // Deselecting drops the package name and the bean, clears the flag and sets the
			    // weight to Integer.MAX_VALUE.
			    mAppPackageNames.remove(mAppBean.getPckName());
			    mSelectedApps.remove(mAppBean);
			    mAppBean.setSelected(false);
			    mAppBean.setWeight(Integer.MAX_VALUE);
		    }else{
		    	if(!mSelectedApps.isEmpty()){
		    		// A newly selected app gets the last selected app's weight plus one (3 becomes
		    		// 4), or 1 when none is selected. The warning is only logged, and the weight
		    		// is still applied.
		    		AppBean preAppBean=mSelectedApps.get(mSelectedApps.size()-1);
		    		int mWeight=preAppBean.getWeight();
	    			if(mWeight>mAllApps.size()){
	    				LogUtil.w(this, "initGridView", "mAppPackageNames.size = "+mAppPackageNames.size());
	    			}
	    			mAppBean.setWeight(mWeight+1);
		    	}else{
	    			mAppBean.setWeight(1);
		    	}
		    	mAppPackageNames.add(mAppBean.getPckName());
		    	mSelectedApps.add(mAppBean);
		    	mAppBean.setSelected(true);
		    }

		    updateAppNum(mAppPackageNames.size());
		    // Only this page's adapter is refreshed, and the package list is saved on every tap,
		    // not only in onPause.
		    appAdapter.notifyDataSetChanged();

		    ((IxdetroApplication)SlAppActivity.this.getApplication()).saveAppPkgs(mAppPackageNames);
		}
	    });
	    appPage.setAdapter(appAdapter);
	    appPage.setNumColumns(4);
	    array.add(appPage);
	}
	mViewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
	((IxdetroApplication)this.getApplication()).saveAppPkgs(mAppPackageNames);
	super.onPause();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Rechecked on each resume: if access is now granted, an open dialog is closed; if not, the
	// dialog is shown again unless it is already up.
	if(NotificationListener.isServiceRunning(this) && NotificationListener.isAccessNotification){
	    if(null != dialog && dialog.isShowing()){
		dialog.dismiss();
	    }
	}else if(null == dialog || !dialog.isShowing()){
	    accessNotificationDialog();
	}

	updateAppNum(mAppPackageNames.size());
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back:
	    finish();
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
    }
}
