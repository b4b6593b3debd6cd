/*
 * Checks an upload batch and passes its category ids and file paths to ComposerManager, which
 * reports back through the listener. An empty batch, or a user who is not signed in, shows a
 * notice and returns without calling the listener.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.model.manager.ComposerManager;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public class ImageUploadUtil {

	private static final String tag = "ImageUploadUtil";

	/** 图片上传 */
	public static void uploadFile(Context context, ArrayList<UploadBean> mItems,  String desc, ComposerManager.OnComposerListener listener) {
		if (mItems.isEmpty()) {
			ToastUtil.showToast(context, R.string.upload_empty_notice);
			return;
		}

		if (!UserUtil.checkIsLogin(context, R.string.upload_not_login)) { 
			return;
		}
		
		ToastUtil.showToast(context, R.string.upload_ing);

		ArrayList<String> cids = new ArrayList<String>();
		ArrayList<String> paths = new ArrayList<String>();
		for (UploadBean bean: mItems) {
			// Each cate is cast to CategoryBean. cids and paths stay index-aligned, with one pair
			// per item.
			cids.add(((CategoryBean)bean.cate).id);
			paths.add(bean.filePath);
		}
		
		// A null or empty description is sent as "".
		ComposerManager.composerImageFeed(context, TextUtils.isEmpty(desc) ? "" : desc, cids , paths, listener);
	}
}
