/*
 * Passes download-state broadcasts on to registered listeners. Only intents with the action
 * "com.ixdetro.picasso.view.HomeActivity" are handled. The integer "type" extra picks the event,
 * and the "id" and "down_type" extras go to every listener in the static list. The static
 * downingList is the shared record of active download ids; this class only removes from it, on
 * completion, pause, stop or the explicit removal event. Listeners are added and removed through
 * synchronized static methods and stay registered until removed or cleared.
 */
package com.ixdetro.picasso.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义接收器
 *
 * 必须要继承BroadcastReceiver
 *
 */
public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance created for a broadcast sees the same listeners. add does
     * not check for duplicates, so a listener added twice gets each event twice.
     */
    private static List<DownloadListener> mDownloadListeners = new ArrayList<DownloadListener>();
    
    /**
     * Public so other code can add ids; this class removes an id whenever that download stops
     * being active.
     */
    public static List<String> downingList = new ArrayList<String>();

    public DownloadReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(intent);
    }

    /**
     * Handle intent actions
     * @param intent
     */
    private void handleIntent(Intent intent) {
        // A null intent, or an intent with any other action, is ignored.
        if(intent!=null&&intent.getAction().equals("com.ixdetro.picasso.view.HomeActivity")) {
            int type = intent.getIntExtra("type", -1);
            String id = intent.getStringExtra("id");
            intent.getStringExtra("name");
            intent.getStringExtra("imgUrl");
            intent.getStringExtra("url");
            intent.getIntExtra("diy", 0);
            intent.getIntExtra("flag", 0);
            // The download kind, passed to every listener as its type argument.
            int meta = intent.getIntExtra("down_type", 0);

            // The total size arrives as an int, while the progress arrives as a long and is
            // narrowed to int below.
            int totalSize = intent.getIntExtra("total_size", 0);

            LogUtil.i(this, "MyReceiver","type="+type);
            // Event codes: 6 add (log only), 0 progress, 1 complete, 3 pause, 4 remove from
            // downingList, 5 continue, 10 stop/delete, 8 error. Unknown codes, including the
            // default -1, do nothing.
            switch(type) {
                case 6:{//添加下载  
                    LogUtil.i(this, "MyReceiver","ADD");
                    LogUtil.i(this, "MyReceiver","-----meta="+meta);
                    
                }
                    break;
                case 0:{//下载进度  
                    
                    long process_progress = intent.getLongExtra("process_progress", 0);
                    
                    notifyDownloadProgressUpdate(id, meta, (int)process_progress, totalSize);
                }
                    break;
                case 1:{//下载完成  
                    LogUtil.i(this, "MyReceiver","COMPLETE");
                    LogUtil.i(this, "MyReceiver","meta=="+meta);
                    
                    notifyDownloadCompleted(id, meta);
                    // Removed after notifying, so the id is still in downingList while the
                    // listeners run their callbacks.
                    downingList.remove(id);
                }
                    break;
                case 3: {//下载暂停
                    LogUtil.i(this, "MyReceiver","PAUSE");
                    
                    notifyDownloadPaused(id, meta);
                    downingList.remove(id);
                }
                    break;
                case 4: {//移出下载中列表
                    // Changes only the bookkeeping; no listener is notified.
                    downingList.remove(id);
                }
                    break;
                case 5:{//继续下载
                    LogUtil.i(this, "MyReceiver","CONTINUE");
                    
                    notifyDownloadContinued(id, meta);
                }
                    break;
                case 10: { //删除
                    LogUtil.i(this, "MyReceiver","STOPAPK");

                    notifyDownloadStoped(id, meta);
                    downingList.remove(id);
                }
                    break;
                case 8:{//错误
                    
                    
                    // Unlike complete, pause and stop, an error leaves the id in downingList.
                    notifyDownloadError(id, meta);
                    
                    LogUtil.i(this, "MyReceiver","ERROR");
                }
                    break;
            }
        }
    }
    
    
    /**
     * Progress is the only event guarded per listener: an Exception or Error from one listener is
     * printed and sent to CrashlyticsUtil, and the loop goes on to the next listener. In the other
     * notify methods, a listener that throws stops delivery to the rest, and the throw leaves
     * onReceive.
     */
    private void notifyDownloadProgressUpdate(String id, int type, int nowSize, int totalSize){
        Iterator<DownloadListener> iterator = mDownloadListeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = (DownloadListener) iterator.next();
            if (listener != null) {
                try {
                    listener.downloadProgressUpdate(id, type, nowSize, totalSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                } catch (Error e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                }
            }
        }
    }
    
    private void notifyDownloadCompleted(String id, int type){
        Iterator<DownloadListener> iterator = mDownloadListeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = (DownloadListener) iterator.next();
            if (listener != null) {
                listener.downloadCompleted(id, type);
            }
        }
    }
    
    private void notifyDownloadPaused(String id, int type){
        Iterator<DownloadListener> iterator = mDownloadListeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = (DownloadListener) iterator.next();
            if (listener != null) {
                listener.downloadPaused(id, type);
            }
        }
    }
    
    
    private void notifyDownloadContinued(String id, int type){
        Iterator<DownloadListener> iterator = mDownloadListeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = (DownloadListener) iterator.next();
            if (listener != null) {
                listener.downloadContinued(id, type);
            }
        }
    }

    private void notifyDownloadStoped(String id, int type) {
        Iterator<DownloadListener> iterator = mDownloadListeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = (DownloadListener) iterator.next();
            if (listener != null) {
                listener.downloadStoped(id, type);
            }
        }
    }
    
    private void notifyDownloadError(String id, int type){
        Iterator<DownloadListener> iterator = mDownloadListeners.iterator();
        while (iterator.hasNext()) {
            DownloadListener listener = (DownloadListener) iterator.next();
            if (listener != null) {
                listener.downloadError(id, type);
            }
        }
    }
    
    /**
     * Rejects null here; the null checks in the notify loops still skip any null already in the
     * list.
     */
    public synchronized static void addDownloadListener(DownloadListener listener){
        if(listener != null){
            mDownloadListeners.add(listener);
        }
    }
    
    /**
     * List.remove drops only the first equal entry, so a listener added twice stays registered
     * once. Removing a listener that was never added does nothing.
     */
    public synchronized static void removeDownloadListener(DownloadListener listener){
        if(mDownloadListeners != null){
            mDownloadListeners.remove(listener);
        }
    }
    
    /**
     * Drops every registered listener; later events reach nobody until listeners are added again.
     */
    public static void clearListeners() {
        mDownloadListeners.clear();
    }
}
