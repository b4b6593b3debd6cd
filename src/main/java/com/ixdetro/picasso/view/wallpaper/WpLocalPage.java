/*
 * A local-wallpaper list page that can move wallpapers from the app's local wallpaper directory to
 * a directory on external storage. Tapping the move view opens a confirmation dialog. Confirming
 * checks the external directory, creating it if needed, then runs a background task over mItems.
 * The task shows a progress dialog, moves each eligible file, repoints the system album records to
 * the new path and updates the bean's filePath. The task is kept in mTransferTask so both the loop
 * and the progress dialog's Cancel button can reach it.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.model.database.WpAutoChangeDbAdapter;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class WpLocalPage extends LocalPage<WpBean> implements View.OnClickListener{
    private static final String TAG = WpLocalPage.class.getSimpleName();
    protected View mTransferView;
    protected View mMoveView;
    /**
     * Read from inside the task itself: doInBackground polls its cancel flag, and the progress
     * dialog's button cancels it.
     */
    protected AsyncTaskNew<Void, Integer, Void> mTransferTask;
    
	public static LocalPage.Factory<WpBean> getWpFactory() {
		return new LocalPage.Factory<WpBean>(WpBean.getMetaInfo()) {
			@Override
			public Fragment instancePage(ItemMetaInfo<WpBean> metaInfo) {
				return WpLocalPage.newWpPage(metaInfo);
			}
		};
	}

	public static <T extends EntityItemBean> Fragment newWpPage(ItemMetaInfo<T> metaInfo) {
        WpLocalPage page = new WpLocalPage();
		Bundle args = new Bundle();
		// Fragment arguments are kept by the framework when the fragment is recreated, so the meta
		// info survives under the key "MetaInfo".
		args.putSerializable("MetaInfo", metaInfo);
		page.setArguments(args);
		return page;
	}

	@Override
	protected int viewLayout() {
		return R.layout.local_wp_page;
	}
	
	@Override
	protected void initView(View view) {
	    super.initView(view);
        mTransferView = view.findViewById(R.id.transfer_wp_rl);
		mMoveView = view.findViewById(R.id.transfer_wp_tv);
		mMoveView.setOnClickListener(this);
		mTransferView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
	    LogUtil.i(TAG, "on click");
        switch (v.getId()) {
        case R.id.transfer_wp_tv:
            transferWp();
            break;
        default:
            break;
        }
	}
	
	private void transferWp() {
	    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.notice);
        String msg = getString(R.string.transfer_msg);
        // On KitKat and later an extra explanation is appended to the confirmation text.
        if (VerUtil.sdkSupport(Build.VERSION_CODES.KITKAT)) {
            msg += getString(R.string.transfer_msg_desc_44);
        }
        
		builder.setMessage(msg);
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog != null)
					dialog.dismiss(); 				
			}
		});
		builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which) {
                transferWpToExternalStorage(getActivity());
                if(dialog != null)
				    dialog.dismiss();
			}
		});
		builder.show();
	}
	
	private void transferWpToExternalStorage(final Context context) {
	    if(!DeviceUtil.hasExternalStorage(context)) {
	        ToastUtil.showGeneralToast(context, R.string.external_sd_not_exist);
            return;
	    }
	    String exTransferDir = Const.Dir.getExteranlLocalWp(context);
	    if (TextUtils.isEmpty(exTransferDir)) {
	        ToastUtil.showGeneralToast(context, R.string.external_sd_error);
	        return;
	    }
	    File exFile = new File(exTransferDir);
	    // If the path exists as a regular file, mkdirs fails for it, and the next check turns that
	    // into the error toast instead of starting the task.
	    if (!exFile.exists() || exFile.isFile()) {
	        exFile.mkdirs();
	    }
	    if (!exFile.exists() || !exFile.isDirectory()) {
	        ToastUtil.showGeneralToast(context, R.string.external_sd_error);
	        return;
	    }
	    mTransferTask = new AsyncTaskNew<Void, Integer, Void>() {
	    	protected CustomAlertDialog mTransferDialog;
	    	
	    	@Override
	    	protected void onPreExecute() {
	    		super.onPreExecute();
	    		// The item count read once here becomes the progress bar maximum; a null list
	    		// gives 0.
	    		final int items = mItems == null ? 0 : mItems.size();

		    	CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		    	builder.setTitle(R.string.notice);
				builder.setIsProgressDialog(true);
				builder.setCancelWithTouchOutside(false);
				// Touch-outside and cancelable are both turned off, so the dialog stays up until
				// the Cancel button or the task's finish step closes it.
				builder.setCancelable(false);
				builder.setProgress(getString(R.string.transfer_wp_ing), 0);
				builder.setPositiveButton(R.string.cancel ,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						if (mTransferTask != null) {
							mTransferTask.cancel(true);
						}
						if(dialog!=null){
							dialog.dismiss();  
						}
					}
				});
				mTransferDialog = builder.show();
				mTransferDialog.setProgressBarMAX(items);
	    	}
	    	
	        @Override
	        protected Void doInBackground(Void... params) {
                if (mItems == null) {
                    return null;
                }
	    		
	        	// The directory is looked up again on the worker thread; an empty result ends the
	        	// task without moving anything.
	        	String exTransferDir = Const.Dir.getExteranlLocalWp(context);
	    	    if (TextUtils.isEmpty(exTransferDir)) {
	    	        return null;
	    	    }
	    	    WpAutoChangeDbAdapter dbAdapter = WpAutoChangeDbAdapter.getInstance();
	    	    
	    	    // Cancellation is checked before each item, so a cancel takes effect only after
	    	    // the file being moved is done.
	    	    for (int index = 0 ; index < mItems.size() && !mTransferTask.isCancelled() ; index++) {
	    	    	// Progress is the zero-based index, published before the item is handled, so
	    	    	// with 3 items the bar receives 0, 1 and 2.
	    	    	publishProgress(index);
	    	    	WpBean wpBean = (WpBean)mItems.get(index);
	    	    	// wallpapers used by auto change stay where they are
	    	    	try {
						// Beans registered in the auto-change table are skipped, and so is any
						// bean whose lookup throws.
						if(dbAdapter.hasContent(getActivity(), wpBean.id)) {
							LogUtil.i(TAG,"this is in autochange");
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
	    	    	String wpPath = wpBean.filePath;
	    	    	// Only files under the local wallpaper directory are moved; files elsewhere
	    	    	// keep their path.
	    	    	if (!wpPath.startsWith(Const.Dir.getLocalWp())) {
	    	    		continue;
	    	    	}
	    	        File file = new File(wpPath);
	    	        File extFile = new File(exTransferDir, file.getName());
	    	        // A file of the same name at the destination is never overwritten; the bean
	    	        // keeps its old path.
	    	        if (extFile.exists()) {
                        LogUtil.i(TAG, "desFile exists");
	    	            continue;
	    	        }
	                // Only a successful move updates the album records and the bean.
	                boolean moveRs = FileUtil.moveFile(file, extFile);
	                if (moveRs) {
                        // Database failures, including Errors, are logged and swallowed, so
                        // filePath still switches to the new location even when the album records
                        // were not updated.
                        try {
                            SystemAlbumDb.deleteAlbumByPathDb(getActivity(), wpBean.filePath);
                            SystemAlbumDb.insertAlbumDb(getActivity(), wpBean.id, extFile.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                        wpBean.filePath = extFile.getAbsolutePath();
	                }
                    LogUtil.i(TAG, "moveRs = " + moveRs);
	            }
	            return null;
	        }
	        
	        @Override
	        protected void onProgressUpdate(Integer... values) {
	        	super.onProgressUpdate(values);
	        	if (values == null || values.length == 0) {
	        		return;
	        	}
	        	int progress = values[0];
	        	mTransferDialog.setProgressBarProgress(progress);
	        }
	        
	        @Override
	        protected void finish(Void t) {
	        	super.finish(t);
	        	// The dialog is dismissed only if it is still showing, then the completion toast
	        	// appears.
	        	if (mTransferDialog != null && mTransferDialog.isShowing()) {
	        		mTransferDialog.dismiss();
	        	}
	    		ToastUtil.showGeneralToast(context, R.string.transfer_finish);
	        }
	    };
	    mTransferTask.execute();
	}
	

}
