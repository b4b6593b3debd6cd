/*
 * A score-wall list page built on ItemListView. It drops fetched items for apps already installed,
 * preselects a configurable number of the rest, and lets the user toggle selection by tapping.
 * Pages are made through Factory via getFactory, and init installs the click handler. Callers read
 * the selection with getSelectItemScore and getSelectItemSize and start downloads with
 * startDownloadSelectedApp, and all three walk the adapter's current items. An optional
 * NotifyScoreChangeListener is called after taps and after preselection.
 */
package com.ixdetro.picasso.view.scroewall;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.bean.scorewall.SWGirdBean;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class SWMoreScorePage<T extends ItemBean> extends ItemListView<T>{
	protected static class Factory<T extends ItemBean> extends ItemListView.Factory<T> {
        protected Factory(ItemMetaInfo<T> metaInfo, String requestURL,
                int requestCount, String requestOrder) {
            super(metaInfo, requestURL, requestCount, requestOrder);
        }

        /**
         * Called by the base factory to create the concrete view, so pages built from getFactory
         * are SWMoreScorePage instances.
         */
        @Override
        protected ItemListView<T> makePage(Context activity) {
            ItemListView<T> result = new SWMoreScorePage<T>(activity);
            return result;
        }
    }
	
	/** 创建工厂 **/
    public static <T extends ItemBean> PageWithTabFactory getFactory(
            ItemMetaInfo<T> metaInfo, String requestURL,
            int countRequestURL, String order) {
        PageWithTabFactory factory = new Factory<T>(metaInfo, requestURL,
                countRequestURL, order);
        return factory;
    }
    
    public SWMoreScorePage(Context context) {
        super(context);
    }

    public SWMoreScorePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * The click handler is set after super.init has initialised the base page.
     */
    public void init(Bundle bundle){
    	super.init(bundle);
    	setOnItemClickListener();
    }
    
    private void setOnItemClickListener(){
    	setOnItemClickListener(new OnItemClickListener<T>() {
			@Override
			public void onItemClick(View v, ArrayList<T> items, int position) {
				// Ignores taps that come before the adapter exists, with no items, or at a
				// position past the end.
				if(mItemAdapter == null || items == null || items.size() <= position) {
					return;
				}
				T bean = items.get(position);
				// Only SWGirdBean items toggle, but the listener below still fires for other bean
				// types.
				if(bean instanceof SWGirdBean){
					((SWGirdBean)bean).isSelected = !((SWGirdBean) bean).isSelected ;
					mItemAdapter.notifyDataSetChanged();
				}
				if(mNotifyScoreChangeListener!=null)
				    mNotifyScoreChangeListener.onChange();
			}
		});
    }
    
    private SWLocalScoreActivity.NotifyScoreChangeListener mNotifyScoreChangeListener;

    public void setNotifyScoreChangeListener(SWLocalScoreActivity.NotifyScoreChangeListener notifyScoreChangeListener){
        mNotifyScoreChangeListener = notifyScoreChangeListener;
    }
    
    /**
     * Sums score over the selected SWBean items and returns 0 when there is no adapter or no
     * items. For example, selected items worth 10 and 25 give 35.
     */
    public int getSelectItemScore(){
    	int result = 0;
    	if(mItemAdapter != null && mItemAdapter.getItems() != null){
    		for(ItemBean bean : mItemAdapter.getItems()){
    			if(bean instanceof SWBean && ((SWBean)bean).isSelected){
    				result += ((SWBean)bean).score;
    			}
    		}
    	}
    	return result;
    }
    /**
     * Same walk as getSelectItemScore, but sums size into a float.
     */
    public float getSelectItemSize(){
        float result = 0;
        if(mItemAdapter != null && mItemAdapter.getItems() != null){
            for(ItemBean bean : mItemAdapter.getItems()){
                if(bean instanceof SWBean && ((SWBean)bean).isSelected){
                    result += ((SWBean)bean).size;
                }
            }
        }
        return result;
    }
    public void startDownloadSelectedApp(){
    	if(mItemAdapter!=null){
    		// Each selected SWGirdBean is tagged as a score-wall install, its id is added to
    		// DownloadReceiver.downingList, and a download with a notification is started.
    		for(int i = 0; i < mItemAdapter.getItemCount(); i++){
    			T bean = mItemAdapter.getItems().get(i);
    			if(bean instanceof SWGirdBean && ((SWGirdBean)bean).isSelected){
    				T downloadBean = bean;
    				SWGirdBean tmpBean = (SWGirdBean)downloadBean;
    				tmpBean.installType = "score_wall_installed";
    				DownloadReceiver.downingList.add(tmpBean.id);
    				// Only apps whose package is not already present are recorded in
    				// SWScoreManager's installing map, keyed by package name.
    				if(!CtxUtil.checkApkExist(this.getContext(), tmpBean.packageName)){
    					SWScoreManager.getInstallingScoreApp().put(tmpBean.packageName, tmpBean);
    				}
    				ApkDownUtil.downloadScoreApkWithNotification(getContext(), tmpBean, true, false, tmpBean.mDownloadListener);
    			}
    		}
    	}
    }
    @Override
    protected void requestDatasSuccess(int statusCode, Header[] headers, String content, List<T> wallpapers) {
        LogUtil.i(this, "onSuccess", "statusCode = " + statusCode
                + ", content = " + content + "wallpapers=" + wallpapers.size());

        if (mRequestDataListener != null) {
            // The listener learns whether the server returned any items, before installed apps are
            // filtered out.
            mRequestDataListener.onSuccess(wallpapers != null && !wallpapers.isEmpty());
        }
        
        HashMap<String, String> appMap = new HashMap<String, String>();
        // Builds a lookup of installed package names from a comma-separated string; only the keys
        // are used.
        for(String app : CtxUtil.getCurrentAppPackage(getContext()).split(",")){
            appMap.put(app, "");
        }
        LogUtil.d("SWMoreScorePage", "app getsize = " + wallpapers.size());
        Iterator<T> iterator = wallpapers.iterator();
        while(iterator.hasNext()){
            T sb = iterator.next();
            // Items whose package is installed are dropped, and each drop adds one to mExtraSkip.
            // For example, installed a,b with items a,c,d,b,e leaves c,d,e and raises mExtraSkip
            // by 2.
            if(sb instanceof SWBean && appMap.containsKey(((SWBean)sb).packageName)){
                iterator.remove();
                mExtraSkip++;
                LogUtil.i("SWMoreScorePage", "remove app installed");
            }
        }
        
        LogUtil.d("SWMoreScorePage", "app remove installed size = " + wallpapers.size());

        // The number to preselect comes from the online config key score_app_default_select. A
        // missing value means 0, and a non-numeric one makes parseInt throw NumberFormatException.
        String countStr = UmengOnlineUtil.getConfigParam(getContext(), "score_app_default_select");
        if (countStr == null) {
            countStr = "0";
        }
        int count = Integer.parseInt(countStr);
        // Preselects the first count remaining items: with count 2 and items c,d,e, c and d are
        // selected.
        for (int i = 0; i < count && i < wallpapers.size(); i++) {
            if (wallpapers.get(i) instanceof SWBean) {
                ((SWBean) wallpapers.get(i)).isSelected = true;
            }
        }

        // While the list is scrolling, the data is held in mRequestDatas instead of being bound
        // now.
        if (mIsScrollIdle) {
            initAdapter(wallpapers);
            closeLoadingView();
            mRequestDatas = null;
        } else {
            mRequestDatas = wallpapers;
        }
        
        // Notifies only when preselection may have changed the selected total.
        if(count>0 && mNotifyScoreChangeListener!=null)
            mNotifyScoreChangeListener.onChange();
    }
}
