/*
 * Stages the screen locker's static and dynamic wallpapers on storage and records the active
 * choice. A static apply mirrors a bundled asset folder, copies the chosen image into it and into
 * app-private files, stores both paths in the key-value database, sets SlPrefs flags, notifies
 * SlLockerSwitchListener, then prompts SlService and SlLockActivity. A dynamic apply copies a
 * resource folder on a background task into a new UUID-named directory, then runs similar
 * recording steps on the main thread. Other helpers build wallpaper paths, return a fixed list of
 * package names, and open the first-run or reset guides.
 */
package com.ixdetro.picasso.util.screenlocker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.screenlocker.SlFirstGuideActivity;
import com.ixdetro.picasso.view.screenlocker.SlLockActivity;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.picasso.view.screenlocker.SlResetGuideActivity;
import com.ixdetro.picasso.view.screenlocker.SlService;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SlUtil {

	/**
	 * getRecommedList fills this on first use and shares it with every caller. Because it is
	 * public, any code can also read or replace it.
	 */
	public static List<String> recommedList;
	
	/**
	 * Returns true when the static locker directory already exists or mkdirs creates it with any
	 * missing parents. Returns false only when that creation fails.
	 */
	public static boolean checkoutSlDir(){
		boolean result=true;
		File sl_static_dir=new File(Const.Dir.SL_STATIC_DIR);
			if (!sl_static_dir.exists()) {
				boolean mkdir=sl_static_dir.mkdirs();
				if(!mkdir){
					result=false;
				}
			}
		return result;
	}
	
	/**
	 * Copies only when newPath is missing, and an existing target is never overwritten. If newPath
	 * already exists, the result is true even when oldPath does not exist. If both are missing,
	 * the result is false.
	 */
	public static boolean copy(String oldPath, String newPath) {
		boolean result=false;
		
		File targetFile=new File(newPath);
		if(!targetFile.exists()){
			File oldFile=new File(oldPath);
			if(oldFile.exists()){
				result=FileUtil.copyFile(oldFile, targetFile);
			}
		}else{
			result=true;
		}
		return result;
	}
	
	/**
	 * Mirrors the asset folder into SL_STATIC_BG_DIR/<folder>, then copies the bg file into it.
	 * For example, folder "sl_static" targets SL_STATIC_BG_DIR/sl_static/bg.bg. Only a zero return
	 * from copyFileWithPath counts as success.
	 */
	public static boolean setStaticBackground(Context context, String folder,String bg) {
		boolean result=false;
		String oldPath=folder;
		String newPath=Const.Dir.SL_STATIC_BG_DIR+File.separator+oldPath;
		
		if(!copyAllFilesInDirFromAssetsToSDCard(context, oldPath, newPath)){
			LogUtil.w(context, "setStaticBackground","failed to copy asset file!");
		}else{
			LogUtil.i(context, "setStaticBackground", "copy file:"+bg);
			// The image always gets the fixed name bg.bg, whatever its own extension, so every
			// call targets the same file in that folder.
			String targetPath = newPath+File.separator+"bg.bg";
			int ret=FileUtil.copyFileWithPath(bg, targetPath);
			if(ret == 0){
				result=true;
			}
		}
		return result;
	}
	
	/**
	 * An existing desDir is treated as already filled and returns true without its contents being
	 * checked. Changed assets are therefore not copied again once the folder exists.
	 */
	public static boolean copyAllFilesInDirFromAssetsToSDCard(Context context,
			String srcDir,String desDir) {
		File desFile=new File(desDir);
		if (desFile.exists()) {
			return true;
		}
		AssetManager assets = context.getAssets();
        String[] files;
		try {
			files = assets.list(srcDir);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// The directory is created only after the asset listing succeeds. If mkdirs fails, nothing
		// is copied and the method returns false.
		if(!desFile.mkdirs()){
			return false;
		}
		// Each entry is copied flat, by name, into desDir. A failure on one file is printed and
		// skipped, and the method still returns true.
		for (String filename : files) {
			filename=srcDir+ File.separator+filename;
			LogUtil.i(context, "setStaticBackground", "copy assets:"+filename);
			InputStream is = null;
	        OutputStream os = null;
			try {
				 // outFile is used only to take the last name segment of the asset path and is
				 // never opened.
				 File outFile = new File(filename);
			        File file = new File(desFile, outFile.getName());
			        is = assets.open(filename);
			        os = new FileOutputStream(file);
			        byte[] buffer = new byte[1024];
			        int read;
			        // The copy moves 1 KB chunks and stops once read no longer returns a positive
			        // count.
			        while ((read = is.read(buffer)) > 0) {
			            os.write(buffer, 0, read);
			        }
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
				// Each stream is closed in its own try, so a failure closing the input still lets
				// the output close.
				if (is != null) {
	                try {
	                    is.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	            if (os != null) {
	                try {
	                    os.close();
	                } catch (IOException e) {
	                	e.printStackTrace();
	                }
	            }
			}
		}
		return true;
	}
	
    /**
     * The list is built once, on the first call, and the same mutable instance is returned
     * afterwards. Entries are package-name strings grouped by kind.
     */
    public static List<String> getRecommedList(){
		if(recommedList==null){
			recommedList=new ArrayList<String>();
			recommedList.add("com.alibaba.android.babylon");//阿里旺旺
			
			recommedList.add("com.immomo.momo");//陌陌
			recommedList.add("com.wumii.android.mimi");
			recommedList.add("jp.naver.line.android");//LINE
			recommedList.add("com.tencent.mm");//微信
			recommedList.add("com.tencent.mobileqq");//手机QQ
			recommedList.add("com.qzone");//QQ空间
			recommedList.add("com.sina.weibo");//微博
			recommedList.add("com.eico.weico");//微博
			recommedList.add("com.renren.mobile.android");//人人网
			
			
			recommedList.add("cn.amazon.mShop.android");//亚马逊
			recommedList.add("com.taobao.taobao");//淘宝
			recommedList.add("com.jingdong.app.mall");//京东
			recommedList.add("com.tmall.wireless");//天猫
			
			recommedList.add("com.funcity.taxi.passenger");
			recommedList.add("com.sdu.didi.psnger");//滴滴打车
			recommedList.add("com.sankuai.meituan");//美团
			recommedList.add("com.tuan800.android");
			recommedList.add("com.nuomi");//糯米
			recommedList.add("com.dianping.v1");//大众点评
			
			recommedList.add("com.moji.mjweather");//墨迹天气
			
			recommedList.add("com.netease.newsreader.activity");//网易新闻
			recommedList.add("com.ss.android.article.news");//今日头条
			recommedList.add("com.ss.android.essay.joke");
			recommedList.add("com.tencent.news");//腾讯新闻
			recommedList.add("com.myzaker.ZAKER_Phone");//ZAKER
		}
		return recommedList;
	}


	/**
	 * Makes sure LOCAL_STATIC_SL exists, ignoring the mkdirs result, and returns <dir>/<name>.jpg
	 * without creating the file. For example, name "a1" gives LOCAL_STATIC_SL/a1.jpg.
	 */
	public static String getSlStaticWpPath(String name){
		String folder= Const.Dir.LOCAL_STATIC_SL;
		File gifDir=new File(folder);
		if(!gifDir.exists()){
			gifDir.mkdirs();
		}
		String path=Const.Dir.LOCAL_STATIC_SL+ File.separator +name +".jpg";
		return path;
	}
	
	/**
	 * Works like getSlStaticWpPath but under the TEMP directory.
	 */
	public static String getSlStaticWpTempPath(String name){
		String folder= Const.Dir.TEMP;
		File gifDir=new File(folder);
		if(!gifDir.exists()){
			gifDir.mkdirs();
		}
		String path=Const.Dir.TEMP+ File.separator +name +".jpg";
		return path;
	}

	/**
	 * bg is the path of the chosen image. The sl_static asset folder and the bg.bg copy must both
	 * succeed before anything is copied into private files or recorded.
	 */
	public static void applyStatic(final Context context,String bg) {
		//拷贝到工程
		if(!setStaticBackground(context, "sl_static", bg)) {
			LogUtil.w(context, "setStaticBackground", "failed to copy file:" + bg);
		}else{
			// The file keeps bg's extension from its last dot. For example, /x/pic.png becomes
			// sl_static_image.png in the app files directory.
			String toFile="sl_static_image"+bg.substring(bg.lastIndexOf("."),bg.length());
			final String targetFilePath=context.getFilesDir()+ File.separator+toFile;
			File targetFile=new File(targetFilePath);
			// Any earlier copy with this name is deleted first, so the copy writes a fresh file.
			if(targetFile.exists()){
				targetFile.delete();
			}
			final File sourceFile=new File(bg);
			FileUtil.copyFile(sourceFile, new File(targetFilePath));
			
			//toast
			ToastUtil.showToast(context, R.string.sl_will_use);

			//替换key value
			KeyValueDbAdapter keyValueDbAdapter=KeyValueDbAdapter.getInstance();
			try {
				// sl_static_path stores the private copy. If saving it throws, a retry toast is
				// shown and no prefs are changed.
				keyValueDbAdapter.insertContentSafely(context,
						"sl_static_path",
						targetFilePath);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
				return;
			}
			
			try {
				// sl_current_path stores the original bg path, not the private copy. A failure
				// here returns after sl_static_path has already been written.
				keyValueDbAdapter.insertContentSafely(context,
						"sl_current_path",
						bg);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
				return;
			}

			// Apply type 1 with the static flag on marks static mode. applyDynamic writes type 0
			// with the flag off.
			SlPrefs.setApplyType(context,1);
			SlPrefs.setStaticSlWpOpen(context, true);
			SlPrefs.setLockerEnabled(context, true);
			SlPrefs.setManualChange(context, true);

			// These service calls and the listener broadcast run only after both database keys
			// have been stored.
			SlService.setFirstSurfaceChanged(context);
			SlService.needCheckTexture(context);
			SlLockerSwitchListener.notifyLockerChanged(true);
			
			// destoryDirector is called only when a service instance exists.
			// SlLockActivity.changeRelock runs either way.
			if(SlService.getInstance()!=null){
				SlService.getInstance().destoryDirector();
			}
			SlLockActivity.changeRelock(context);
		}
	}

	/**
	 * Uses the locker root LOCAL_SL rather than the live-wallpaper root.
	 */
	public static void applyDynamic(final Context context,String key) {
		applyDynamic(context,key,false);
	}

	/**
	 * lw picks LOCAL_LW instead of LOCAL_SL as the root, and key names the resource folder under
	 * it. When the engine is not loaded or the folder is missing, the only effect is a toast.
	 */
	public static void applyDynamic(final Context context,String key,boolean lw) {
		if(!SlService.engineLoad()){
			ToastUtil.showToast(context,R.string.not_support_engine);
		}else {
			String root=Const.Dir.LOCAL_SL;
			if(lw){
				root=Const.Dir.LOCAL_LW;
			}
			final String assetsFileName=root+File.separator+key;
			//判断sl文件是否存在
			final File floder=new File(assetsFileName);
			if(!floder.exists()){
				ToastUtil.showToast(context, R.string.sl_res_not_exists);
			}else {
				// Each apply copies into dynamic_sl/<random UUID>, for example
				// files/dynamic_sl/<uuid>, so the new path differs from any path stored earlier.
				final String targetFilePathBase=context.getFilesDir()+File.separator+"dynamic_sl";
				final String targetFilePath=targetFilePathBase+ File.separator+ UUID.randomUUID().toString();
				new AsyncTaskNew<Void,Void,Boolean>(){
					private CustomAlertDialog mDialog;
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						//显示文件拷贝对话框
						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
						builder.setIsLoadingDialog(true);
						builder.setTitle(R.string.notice);
						builder.setMessage(R.string.sl_will_use_dialog);
						mDialog=builder.show();
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						File sourceFile=floder;
						// The whole dynamic_sl folder, including the previous apply, is deleted
						// before the copy, so only one dynamic resource is kept. mkdirs then
						// recreates the base folder and the UUID folder.
						try {
							//新路径
							File targetFilePath1=new File(targetFilePath);
							//删除之前sl
							FileUtil.deleteFolder(targetFilePathBase);
							//新增文件夹
							File targetFile=new File(targetFilePath);
							
							if(!targetFile.exists()){
								targetFile.mkdirs();
							}
							//拷贝sl到新工程文件
							FileUtil.copyFolder(sourceFile,targetFilePath1);
						} catch (IOException e) {
							// An IOException from the delete or the copy makes the result false,
							// and onPostExecute shows a retry toast.
							e.printStackTrace();
							return false;
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						// The dialog is dismissed only when it exists and is still showing.
						if(mDialog!=null&&mDialog.isShowing()){
							mDialog.dismiss();
						}
						//判断result
						if(!result){
							ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
						}else{
							//替换key value
							KeyValueDbAdapter keyValueDbAdapter=KeyValueDbAdapter.getInstance();
							try {
								// These keys follow the static scheme: sl_dynamic_path holds the
								// private copy and sl_current_path holds the source folder. A
								// failure on either key stops before any prefs change.
								keyValueDbAdapter.insertContentSafely(context,
										"sl_dynamic_path",
										targetFilePath);
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
								return;
							}
							
							try {
								keyValueDbAdapter.insertContentSafely(context,
										"sl_current_path",
										assetsFileName);
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.showToast(context, R.string.error_unknow_please_tryagain);
								return;
							}
							// Apply type 0 with the static flag off selects dynamic mode. Unlike
							// applyStatic, this path skips needCheckTexture and destoryDirector,
							// and calls relock instead of changeRelock.
							SlPrefs.setApplyType(context,0);
							SlPrefs.setStaticSlWpOpen(context, false);
							SlPrefs.setLockerEnabled(context, true);
							SlPrefs.setManualChange(context, true);
							SlService.setFirstSurfaceChanged(context);
							SlLockerSwitchListener.notifyLockerChanged(true);
							SlLockActivity.relock(context);
						}
					}
				}.execute();
			}
		}
	}

	/**
	 * Shows the first-apply guide at most once. The flag defaults to true and is cleared only
	 * after the guide starts, and only while the locker is enabled, so with the locker disabled
	 * the guide waits for a later call.
	 */
	public static void openFisrtApplyLockGuide(Context c){
		boolean isFirst=PrefUtil.getBoolean(c, "is_first_apply_lock", true);

		LogUtil.i(c,"openFisrtApplyLockGuide is first = "+isFirst);

		if(isFirst&&SlPrefs.isLockerEnabled(c)){
			Intent intent=new Intent(c,SlFirstGuideActivity.class);
			c.startActivity(intent);
			PrefUtil.putBoolean(c, "is_first_apply_lock",
					false);
		}
	}

	/**
	 * Reads the close_sl_reset online parameter, and a value of "true" in any letter case
	 * suppresses the prompt. The map records version, channel and a launcher state of close, false
	 * or true.
	 */
	public static void resetSl(final Context c) {
        try {
            String close = UmengOnlineUtil.getConfigParam(c, "close_sl_reset");
            LogUtil.i("SlUtil","resetSl close = " + close);
            Map<String,String> map = new HashMap<>();
            map.put("version", CtxUtil.getVersionName(c));
            map.put("channel", CtxUtil.getUmengChannel(c));
            if(!TextUtils.isEmpty(close) && close.equalsIgnoreCase("true")){
                map.put("launcher", "close");
            } else {
                // The reset dialog appears only when this app is the default launcher. Its
                // positive button only cancels, and its negative button starts
                // SlResetGuideActivity.
                if(!CtxUtil.isMyDefaultLauncher(c)){
                    map.put("launcher", "false");
                } else {
                    map.put("launcher", "true");

                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(c);
                    builder.setTitle(R.string.notice);
                    builder.setMessage(R.string.sl_reset_dialog_message);
                    builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.sl_reset_now,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SlResetGuideActivity.launch(c);
                        }
                    });
                    builder.show();
                }
            }
        } catch (Exception e){
            // Any Exception or Error, including one from building or showing the dialog, is logged
            // through CrashlyticsUtil and swallowed, so the caller never sees it.
            CrashlyticsUtil.logException(e);
        } catch (Error e){
            CrashlyticsUtil.logException(e);
        }
	}
}
