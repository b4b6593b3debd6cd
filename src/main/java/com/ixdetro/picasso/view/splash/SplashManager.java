/*
 * Keeps a local folder of splash images in step with a list of splash beans, as a lazily created
 * single instance. syncSplash first downloads each bean's image and then prunes the folder, so the
 * folder is listed only after every new file is in place. Each image is streamed into a cache
 * folder and renamed into the splash folder only once the download is done. The splash folder name
 * is shared by the download and prune steps, and any .jpg there that no bean names is deleted.
 */
package com.ixdetro.picasso.view.splash;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.picasso.Const;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashManager {

	private static SplashManager instance = null;
	private static final String tag = SplashManager.class.getSimpleName();

	/**
	 * The second null check inside the lock stops two racing threads from each building an
	 * instance.
	 */
	public static SplashManager getInstance() {
		if (instance == null) {
			synchronized (SplashManager.class) {
				if (instance == null) {
					instance = new SplashManager();
				}
			}
		}
		return instance;
	}

	// 占位图
	public Bitmap getSplashDefault(Context context) {
		return ImgUtil.loadBitmapFromRes(context, R.drawable.splash);
	}

	public String getSplashFilePath(AdSplashBean bean) {
		String file = Const.Dir.LOCAL_SPLASH + File.separator
				+ getSplashFileName(bean);
		return file;
	}

	public String getSplashFileName(AdSplashBean bean) {
		// The name is built from the image URL's hash code and the bean id. A bean whose URL
		// changes usually gets a new name, so the old file stops matching and the prune step
		// deletes it.
		String file = bean.getImg().hashCode() + bean.getId() + ".jpg";
		return file;
	}

	private SplashManager() {
	};

	public void syncSplash(List<AdSplashBean> splashs) {
		// An empty or null list returns before pruning, so it never clears files already on disk.
		if (splashs == null || splashs.isEmpty()) {
			return;
		}
		for (AdSplashBean b : splashs) {
			downloadSplashImg(b);
		}
		mergeSplash(splashs);
	}

	// 合并、删除本地文件
	private void mergeSplash(List<AdSplashBean> splashs) {
		String path = Const.Dir.LOCAL_SPLASH;
		File dir = new File(path);
		if (dir.exists()) {
			// Used only as a set of expected paths, which are compared with each file's absolute
			// path.
			HashMap<String, String> files = new HashMap<String, String>();
			for (AdSplashBean b : splashs) {
				LogUtil.i(tag, "getSplashFilePath(bean) = "
						+ getSplashFilePath(b));
				files.put(getSplashFilePath(b), "");
			}
			File[] header = dir.listFiles();
			List<File> needDelFiles = new ArrayList<File>();
			for (File f : header) {
				// Only .jpg files are candidates, so other files in the folder are never removed.
				if (!files.containsKey(f.getAbsolutePath())
						&& f.getAbsolutePath().endsWith(".jpg")) {
					needDelFiles.add(f);
				}
			}
			LogUtil.i(tag, "needDelFiles size = " + needDelFiles.size());
			for (File f : needDelFiles) {
				f.delete();
			}
		}
	}

	// 下载远程图片
	private void downloadSplashImg(AdSplashBean b) {
		if (b == null) {
			return;
		}
		File dir = null;
		boolean isCreated = false;
		String path = Const.Dir.LOCAL_SPLASH;
		File checkDir = new File(path);
		// If the folder cannot be created, dir stays null and this bean is skipped.
		if (!checkDir.exists()) {
			isCreated = checkDir.mkdirs();
			if (!isCreated) {
				LogUtil.w(this, "mk splash dir failed");
			} else {
				dir = checkDir;
			}
		} else {
			dir = checkDir;
		}

		if (dir != null) {
			String targetPicName = getSplashFileName(b);
			String targetPicPath = dir.getAbsolutePath() + File.separator
					+ targetPicName;
			File cacheDir = new File(Const.Dir.CACHE);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// The cache file has the same name as the target, so the later rename needs no extra
			// mapping.
			String cacheImgPath = Const.Dir.CACHE + File.separator
					+ targetPicName;
			LogUtil.i(this, "update-save", targetPicPath);
			String imgUrl = b.getImg();
			try {
				File targetFile = new File(targetPicPath);
				// An image already on disk is not downloaded again.
				if (!targetFile.exists()) {
					FileOutputStream fos = new FileOutputStream(cacheImgPath);
					try {
						URL url = new URL(imgUrl);
						InputStream is = url.openStream();
						byte[] buffer = new byte[4096];
						int byteread = 0;

						while ((byteread = is.read(buffer)) != -1) {
							fos.write(buffer, 0, byteread);
						}
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
						// 丢弃未下载完整的临时文件
						new File(cacheImgPath).delete();
					} finally {
						if (fos != null) {
							fos.close();
						}
					}
					File f = new File(cacheImgPath);
					// A missing cache file has length 0, so a failed download, whose file was
					// deleted, is never moved into place.
					if (f.length() > 10) {
						f.renameTo(new File(targetPicPath));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
