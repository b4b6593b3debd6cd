/*
 * Fetches the wallpaper category list, stores it in the category database and a serialized file,
 * and reports a default selection through an optional listener. requestData parses the response,
 * and saveToDb inserts new categories and renames known ones. When none were stored before,
 * setDefSelectedCategory marks the first four as default. doInBackground returns null on every
 * path, so the listener's first argument is null while the second carries the chosen categories.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.database.Cursor;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.WpCategoryDbAdapter;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class WpCategoryUpdateTask extends
		AsyncTaskNew<Void, Void, List<CategoryBean>> {
	public static final String KEY_FILE_NAME = "wp_cates";
	private static final String TAG = WpCategoryUpdateTask.class.getSimpleName();

	private Context mContext;
	private RequestSuccessListener mSuccessListener;
	private List<CategoryBean> mDefSelectedList;

	public WpCategoryUpdateTask(Context context) {
		mContext = context;
	}

	@Override
	protected List<CategoryBean> doInBackground(Void... params) {
		try {
			List<CategoryBean> beans = requestData();
			if (beans != null) {
				ArrayList<CategoryBean> cates = new ArrayList<CategoryBean>();
				cates.addAll(beans);
				FileUtil.serializableToFile(mContext, KEY_FILE_NAME, cates);
				for (CategoryBean bean:cates) {
					// Categories matching either of two fixed ids are also saved alone under their
					// own file names.
					if ("4e4d610cdf714d2966000000".equalsIgnoreCase(bean.id)) {
						LogUtil.i(TAG, "doInBackground save girl id = " + bean.id);
						FileUtil.serializableToFile(mContext, "cate_wp_girl", bean);
					} else if ("4e4d610cdf714d2966000003".equalsIgnoreCase(bean.id)){
						LogUtil.i(TAG, "doInBackground save animation id = " + bean.id);
						FileUtil.serializableToFile(mContext, "cate_wp_animation", bean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<CategoryBean> beans) {
		super.onPostExecute(beans);
		// The listener receives mDefSelectedList, which stays null if the server response was
		// null.
		if (mSuccessListener != null) {
			mSuccessListener.success(beans,mDefSelectedList);
		}
	}
	
	public void setSuccessListener(RequestSuccessListener successListener){
		mSuccessListener = successListener;
	}
	
	
	public RequestSuccessListener getSuccessListener(){
		return mSuccessListener ;
	}

	private List<CategoryBean> requestData() {
		String response = NetUtil.requestData(mContext,
				UrlUtil.getCateListUrl(WpBean.getMetaInfo().module));
		
		List<CategoryBean> beans = null;
		
		if (response != null) {
			//首先将分类集合更新到列表中
			beans = CategoryBean.getMetaInfo().getItemListFromJson(response);
			if (saveToDb(beans)) {
				setDefSelectedCategory(beans);
			}
			
			
			try {
				// This is the fallback when the database already held categories. The first beans,
				// up to four, are still passed on as the selection, but without being marked
				// default in the database. Example: three parsed beans give a selection of three.
				if (mDefSelectedList == null){
					mDefSelectedList = new ArrayList<CategoryBean>();
				}
				
				//默认选中列表为空时
				if (mDefSelectedList.isEmpty()){
					//默认选择前四个传过来
					for (int i = 0 ; i< 4 ; i++){
						if (i < beans.size()){
							mDefSelectedList.add(beans.get(i));
						}else {
							break ;
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace() ;
			}catch (Error e){
				e.printStackTrace() ;
			}
		}

		return beans;
	}

	/**
	 * 添加新的分类内容
	 * 
	 * @param beans
	 * @return 是否需要设置默认选中
	 */
	private boolean saveToDb(List<CategoryBean> beans) {
		// Stays true only if no parsed bean already has a row; a single existing id is enough to
		// skip default selection. New rows start with both selection flags at 0.
		boolean needSetDefault = true;
		int isWpSelected = 0;
		int isWidgetSelected = 0;
		Cursor cursor = null;
		try {
			for (CategoryBean bean : beans) {
				cursor = WpCategoryDbAdapter.getInstance().getCategory(
						mContext, bean.id);
				if (cursor.getCount() > 0) {
					needSetDefault = false;
					WpCategoryDbAdapter.getInstance().updateCategory(mContext,
							bean.id, bean.name);
				} else {
					WpCategoryDbAdapter.getInstance().insertCategory(mContext,
							bean.id, bean.name, isWpSelected, isWidgetSelected);
				}
			}
			CtxUtil.closeDBCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return needSetDefault;
	}

	/**
	 * 插入默认选中的cate ， 默认选中前4个
	 * 
	 * @param beans
	 */
	private void setDefSelectedCategory(List<CategoryBean> beans) {
		if (mDefSelectedList == null){
			mDefSelectedList = new ArrayList<CategoryBean>();
		}
		
		try {
			//默认选择前四个传过来
			for (int i = 0 ; i< 4 ; i++){
				if (i < beans.size()){
					CategoryBean bean = beans.get(i) ;
					WpCategoryDbAdapter.getInstance().setDefault(mContext,
							bean.id);
					
					mDefSelectedList.add(bean) ;
				}else {
					break ;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface RequestSuccessListener {
		public void success(List<CategoryBean> beans , List<CategoryBean> defSelected);
	}
}
