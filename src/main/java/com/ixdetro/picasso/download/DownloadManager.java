/*
 * A single background thread that runs downloads. It takes DownloadTask objects from a FIFO queue
 * and calls execute on each, with at most 5 running at once and at most 10 waiting plus running.
 * addTask builds a task for a kind code, queues it, broadcasts to the
 * "com.ixdetro.picasso.view.HomeActivity" action, and starts the thread if it is not alive. Each
 * task's listener reports progress, completion, errors and network failures back into
 * completeTask, errorTask and pauseTask. Those methods, like pause, stop and delete by id, take
 * the task out of both the waiting queue and the running list and broadcast an integer "type" code
 * to the UI.
 */
package com.ixdetro.picasso.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 下载管理类
 */
public class DownloadManager extends Thread {

	/** 最大任务数（下载中，列表中） */
	private static final int MAX_TASK_COUNT = 10;
	/** 最大下载线程数 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 5;

	/**
	 * Tasks waiting for a free download slot. The inner class's poll also reads mDownloadingTasks
	 * to decide when a slot is free.
	 */
	private TaskQueue mTaskQueue;
	/**
	 * Tasks already handed to execute. Entries are removed on complete, qualifying error, pause,
	 * stop or delete, and each entry counts against both limits.
	 */
	private List<DownloadTask> mDownloadingTasks;
	private Context mContext;
	/**
	 * Loop condition for run. It is set before start() so a second startManage call does not start
	 * the thread again.
	 */
	private boolean isRunning = false;

	public DownloadManager(Context context) {
		super();
		mContext = context;
		mTaskQueue = new TaskQueue();
		mDownloadingTasks = new ArrayList<DownloadTask>();
	}

	public void startManage() {
		if (isRunning == false) {
			isRunning = true;
			start();
		}
	}

	/**
	 * Clearing the flag only ends run after its current poll returns. Running tasks are cancelled
	 * first, then stopAllTask stops, removes and broadcasts for every task.
	 */
	public void close() {
		isRunning = false;
		stopDownloadingTask();
		stopAllTask();
	}
	public boolean isRunning() {
		return isRunning;
	}

	private synchronized void addDownloadingTask(DownloadTask task) {
		mDownloadingTasks.add(task);
	}

	 private synchronized void stopDownloadingTask() {
		for (DownloadTask task :mDownloadingTasks) {
			task.cancel(false);
		}
	}

	@Override
	public void run() {
		super.run();
		// Each pass blocks in poll until a slot is free and a task is waiting. The task joins the
		// running list before execute so the 5-slot limit counts it.
		while (isRunning) {
			DownloadTask task = mTaskQueue.poll();
			LogUtil.i(this, "run", "name = " + task.getName());
			addDownloadingTask(task);
			task.execute();
		}
	}

	/**
	 * 向任务队列中添加新的下载任务
	 *
	 * @param id
	 * @param name
	 * @param imgUrl
	 * @param zipUrl
	 * @param flag
	 * @param downType
	 * @param isNewAdd
	 */
	public boolean addTask(String id, String name, String imgUrl, String zipUrl, int flag, int downType, boolean isNewAdd) {
		// SD card check first, then capacity. For example, 6 waiting plus 4 running gives 10,
		// which is rejected with a toast. A MalformedURLException while building the task also
		// returns false.
		if (!DeviceUtil.isSDCardMounted()) {
			LogUtil.w(this, "addTask", "未发现SD卡");
			Toast.makeText(mContext, R.string.sdcard_no_mount, Toast.LENGTH_LONG).show();
			return false;
		} else if (getTotalTaskCount() >= MAX_TASK_COUNT) {
			LogUtil.w(this, "addTask", "任务列表已满");
			Toast.makeText(mContext, R.string.download_is_max, Toast.LENGTH_LONG).show();
			return false;
		}

		try {
			addTask(newDownloadTask(id, name, imgUrl, zipUrl, flag, downType), isNewAdd);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Enqueues the task before broadcasting. isNewAdd chooses the "add" broadcast (type 6) over
	 * the "continue" broadcast (type 5). The thread is started only when neither the flag nor the
	 * thread is alive.
	 */
	private void addTask(DownloadTask task, boolean isNewAdd) {
		mTaskQueue.offer(task);
		if (isNewAdd) {
			broadcastAddTask(task.getId(), task.getName(), task.getImgUrl(), task.getUrl(), task.getFlag(),task.getDownType());
		} else {
			broadcastContinueTask(task.getId(), task.getName(), task.getUrl(), task.getFlag(), task.getDownType());
		}
		if (isRunning == false && !this.isAlive()) {
			startManage();
		}
	}

	/**
	 * 发送添加任务的广播
	 * @param id
	 * @param name
	 * @param imgUrl
	 * @param zipUrl
	 * @param flag
	 * @param downType
	 */
	private void broadcastAddTask(String id, String name, String imgUrl, String zipUrl, int flag,int downType) {
		LogUtil.i(this, "broadcastAddTask", "name=" + name + ", url=" + zipUrl);
		broadcastAddTask(id, name, imgUrl, zipUrl, downType, flag, false);
	}

	/**
	 * UI add notice with type 6. "is_paused" is false from every caller shown.
	 */
	private void broadcastAddTask(String id, String name, String imgUrl,String url ,
			int flag,int type,boolean isInterrupt) {
		Intent intent=new Intent("com.ixdetro.picasso.view.HomeActivity");
		intent.putExtra("type", 6);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("imgUrl", imgUrl);
		intent.putExtra("url", url);
		intent.putExtra("flag", flag);
		intent.putExtra("down_type", type);
		intent.putExtra("is_paused", isInterrupt);
		mContext.sendBroadcast(intent);
	}

	/**
	 * The continue notice (type 5) puts the kind code under "file_type", not "down_type".
	 */
	private void broadcastContinueTask(String id, String name, String url, int flag, int downType) {
		Intent intent=new Intent("com.ixdetro.picasso.view.HomeActivity");
		intent.putExtra("type", 5);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("url", url);
		intent.putExtra("flag", flag);
		intent.putExtra("file_type",downType);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 重新广播等待队列中的所有任务，用于刷新界面
	 */
	public void reBroadcastAddAllTask(){
		// Re-sends add notices only for waiting tasks; running tasks are not re-broadcast.
		for(int i = 0;i<mTaskQueue.size();i++){
			DownloadTask task = mTaskQueue.get(i);
			broadcastAddTask(task.getId(), task.getName(), task.getImgUrl(), task.getUrl(), task.getFlag(),task.getDownType());
		}
	}

	/**
	 * 根据id判断等待队列中是否
	 * 已经有此下载任务
	 */
	public boolean hasTask(String id){
		// Looks only in the waiting queue, not the running list.
		for(int i=0;i<mTaskQueue.size();i++){
			DownloadTask dDownloadTask = mTaskQueue.get(i);
			if(dDownloadTask.getId().equals(id)){
				return true;
			}
		}
		return false;
	}

	public int getQueueTaskCount() {
		return mTaskQueue.size();
	}

	public int getDownloadingTaskCount() {
		return mDownloadingTasks.size();
	}

	public int getTotalTaskCount() {
		return getQueueTaskCount() + getDownloadingTaskCount();
	}

	/**
	 * 通过id从下载列表和等待列表中
	 * 查找后暂停此下载
	 * 然后发送下载状态出去
	 * @param id
	 */
	public synchronized void pauseTask(String id){
		LogUtil.e(this, "pauseTask", "------->  1  " + id);
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task != null && task.getId().equals(id)) {
				LogUtil.e(this, "pauseTask", "------->  2  " + id);
				pauseTask(task);
			}
		}
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task != null && task.getId().equals(id)) {
				LogUtil.e(this, "pauseTask", "------->  3  " + id);
				pauseTask(task);
			}
		}
	}

    /**
     * 停止下载apk
     * @param id
     */
    public synchronized void stopApkTask(String id) {
        // Same search as pauseTask(String), but each match goes through stopApkTask instead.
        for (int i = 0; i < mTaskQueue.size(); i++) {
            DownloadTask task = mTaskQueue.get(i);
            if (task != null && task.getId().equals(id)) {
                stopApkTask(task);
            }
        }
        for (int i = 0; i < mDownloadingTasks.size(); i++) {
            DownloadTask task = mDownloadingTasks.get(i);
            if (task != null && task.getId().equals(id)) {
                stopApkTask(task);
            }
        }
    }

	/**
	 * 全部暂停
	 */
	public synchronized void pauseAllTask() {
		// pauseTaskByAll removes tasks only from the running list, so the waiting queue is cleared
		// here in one step after its tasks are notified.
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task != null) {
				pauseTaskByAll(task);
			}
		}
		mTaskQueue.removeAll();

		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task != null) {
				pauseTaskByAll(task);
			}
		}
	}

	/**
	 * 所有任务停止
	 */
	public synchronized void stopAllTask() {
		// Stops each waiting task, then clears the queue so nothing is left waiting, then stops
		// the running tasks.
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task != null) {
				stopApkTask(task);
			}
		}
		mTaskQueue.removeAll();

		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task != null) {
				stopApkTask(task);
			}
		}
	}

	/**
	 * Unlike pauseTask, this does not set the pause flag and does not touch the waiting queue. It
	 * broadcasts type 3 and drops the task from the running list.
	 */
	public void pauseTaskByAll(DownloadTask task) {
		if(task != null){
			task.onCancelled();
			try {
				Intent nofityIntent =new Intent("com.ixdetro.picasso.view.HomeActivity");
				nofityIntent.putExtra("type",3);
				nofityIntent.putExtra("id",task.getId());
				mContext.sendBroadcast(nofityIntent);
				LogUtil.i(this, "pauseTaskByAll", "name = " + task.getName());

				if(mDownloadingTasks.contains(task)){
					mDownloadingTasks.remove(task);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the pause flag before onCancelled, broadcasts type 3, then removes the task from both
	 * collections. Broadcast or removal errors are only printed.
	 */
	public synchronized void pauseTask(DownloadTask task) {
		if(task != null){
			task.setIsPause(true);
			task.onCancelled();
			try {
				Intent nofityIntent =new Intent("com.ixdetro.picasso.view.HomeActivity");
				nofityIntent.putExtra("type",3);
				nofityIntent.putExtra("id",task.getId());
				mContext.sendBroadcast(nofityIntent);
				LogUtil.i(this, "pauseTask", "name = " + task.getName());
				if(mDownloadingTasks.contains(task)){
					mDownloadingTasks.remove(task);
				}
				mTaskQueue.remove(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取消apk下载
	 * @param task
	 */
    public synchronized void stopApkTask(DownloadTask task) {
        // Broadcasts type 10, cancels the task without interrupting it, and removes it from both
        // collections.
        if (task != null) {
            task.onCancelled();
            try {
                Intent nofityIntent = new Intent("com.ixdetro.picasso.view.HomeActivity");
                nofityIntent.putExtra("type", 10);
                nofityIntent.putExtra("id", task.getId());
                mContext.sendBroadcast(nofityIntent);
                LogUtil.i(this, "stopApkTask", "name = " + task.getName());
				task.cancel(false);
                if (mDownloadingTasks.contains(task)) {
                    mDownloadingTasks.remove(task);
                }
                mTaskQueue.remove(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * task may be null when no live task matched. In that case only the type 4 notice with
	 * delete_type and id is sent.
	 */
	private void deleteTask(DownloadTask task,String id,int type) {
		if(task != null){
			task.onCancelled();
			/** 从下载中列表和等待队列中移除该任务 */
			if(mDownloadingTasks.contains(task)){
				mDownloadingTasks.remove(task);
			}
			mTaskQueue.remove(task);
		}
		Intent nofityIntent =new Intent("com.ixdetro.picasso.view.HomeActivity");
		nofityIntent.putExtra("type",4);
		nofityIntent.putExtra("delete_type", type);
		nofityIntent.putExtra("id", id);
		mContext.sendBroadcast(nofityIntent);
	}

	public synchronized void deleteTask(String id,int type) {
		LogUtil.i(this, "deleteTask", "id = " + id
				+ ", mTaskQueue.size() = " + mTaskQueue.size());

		// Only the first matching task is deleted, and the method returns right away, so the
		// temp-file step below runs only when no live task has this id.
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task != null && task.getId().equals(id)) {
				deleteTask(task,id,type);
				return;
			}
		}

		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task != null && task.getId().equals(id)) {
				LogUtil.e(this, "deleteTask", "------->  3  " + id);
				deleteTask(task,id,type);
				return;
			}
		}

		// With no live task, any partial file is removed. For example, id "abc" with type 2
		// deletes TEMP_LW/abc.temp; types other than 2 and 3 delete no file.
		if(type == 2){
			File file = new File(Const.Dir.TEMP_LW,id+".temp");
			if(file.exists()){
				file.delete();
			}
		}else if(type == 3){
			File file = new File(Const.Dir.TEMP_SL,id+".temp");
			if(file.exists()){
				file.delete();
			}
		}
		deleteTask(null,id,type);
	}

	/**
	 * Called from the listener's finishDownload. It frees the slot and sends a type 1 notice with
	 * name, url and kind.
	 */
	public synchronized void completeTask(DownloadTask task) {
		/** 从下载中列表和等待队列中移除该任务 */
		if(mDownloadingTasks.contains(task)){
			mDownloadingTasks.remove(task);
		}
		mTaskQueue.remove(task);
		Intent nofityIntent =new Intent("com.ixdetro.picasso.view.HomeActivity");
		nofityIntent.putExtra("type",1);
		nofityIntent.putExtra("id",  task.getId());
		nofityIntent.putExtra("name",  task.getName());
		nofityIntent.putExtra("url", task.getUrl());
		nofityIntent.putExtra("down_type", task.getDownType());
		mContext.sendBroadcast(nofityIntent);
	}


	public synchronized void errorTask(DownloadTask task , long msg){
		// Only the codes -101 and -100 free the slot and send a type 8 notice; any other code
		// leaves the task where it is.
		if(msg == -101L || msg == -100L){
			/** 从下载中列表和等待队列中移除该任务 */
			if(mDownloadingTasks.contains(task)){
				mDownloadingTasks.remove(task);
			}
			mTaskQueue.remove(task);
			Intent nofityIntent =new Intent("com.ixdetro.picasso.view.HomeActivity");
			nofityIntent.putExtra("type",8);
			nofityIntent.putExtra("id",  task.getId());
			nofityIntent.putExtra("url", task.getUrl());
			nofityIntent.putExtra("down_type", task.getDownType());
			mContext.sendBroadcast(nofityIntent);
		}
	}

	private DownloadTask newDownloadTask(String id, String name, String imgUrl,
			 String zipUrl, int flag,int down_type) throws MalformedURLException {
		DownloadTask task = null;
		// The listener ties each task's callbacks back to this manager's methods and broadcasts.
		DownloadTaskListener listener = new DownloadTaskListener() {

			@Override
			public void updateProcess(DownloadTask task) {

				Intent intent = new Intent("com.ixdetro.picasso.view.HomeActivity");
				intent.putExtra("type",0);
				// With speed 120, downloaded 500 and total 2000, the text reads "120kbps | 500 /
				// 2000".
				intent.putExtra("process_speed", task.getDownloadSpeed() + "kbps | " + task.getDownloadSize() + " / " + task.getTotalSize());
                LogUtil.i("download progress", "progress = " + task.getDownloadPercent());
				intent.putExtra("process_progress",task.getDownloadPercent());
				intent.putExtra("id",task.getId());
				intent.putExtra("url", task.getUrl());
				intent.putExtra("down_type", task.getDownType());
				// Total size divided by 1024 and truncated. For example, 2048000 gives 2000.
				intent.putExtra("total_size", (int)(task.getTotalSize()/1024.0));
				mContext.sendBroadcast(intent);
			}

			@Override
			public void preDownload(DownloadTask task) {

			}

			@Override
			public void finishDownload(DownloadTask task) {
				completeTask(task);
			}

			@Override
			public void errorDownload(DownloadTask task, Throwable error, long msg) {
				// Errors with a null Throwable are ignored, even if msg would qualify.
				if(error != null){
					LogUtil.e(this, "errorDownload", "Error: " + error.getMessage());
					errorTask(task, msg);
				}
			}

			@Override
			public void networkException(DownloadTask task) {
				// pauseTask broadcasts type 3 and removes the task. errorTask with -100 then also
				// sends a type 8 notice, so the UI gets both.
				pauseTask(task);
				errorTask(task, -100L);
			}
		};

		/*把文件在本地的存在目录也存入了DownloadTask*/
		LogUtil.d(this, "-----newDownloadTask", "downType=" + down_type);
		// The kind code picks the local directory. Only kinds 2 and 3 keep imgUrl, and only kind 3
		// keeps flag. An unmatched code leaves task null.
		switch (down_type) {
		case 2:
			task = new DownloadTask(mContext, id, name,
					imgUrl, zipUrl, Const.Dir.TEMP_LW, 0,down_type, listener);
			break;
		case 3:
			task = new DownloadTask(mContext, id, name,
					imgUrl, zipUrl, Const.Dir.TEMP_SL, flag,down_type, listener);
			break;
		case 17:
			task = new DownloadTask(mContext, id, name,
					null, zipUrl, Const.Dir.LOCAL_APK, 0,down_type, listener);
			break;
		case 21:
			task = new DownloadTask(mContext, id, name,
					null, zipUrl, Const.Dir.LOCAL_LWT, 0, down_type, listener);
			break;
            case 26:
                task = new DownloadTask(mContext, id, name,
                        null, zipUrl, Const.Dir.LOCAL_SCORE_APK, 0, down_type, listener);
                break;
		}

		return task;
	}

	/**
	 * FIFO of waiting tasks backed by a LinkedList, so get can index into it.
	 */
	private class TaskQueue {

		private Queue<DownloadTask> taskQueue;

		public TaskQueue() {
			taskQueue = new LinkedList<DownloadTask>();
		}

		public void offer(DownloadTask task) {
			taskQueue.offer(task);
		}

		/**
		 * Blocks the manager thread, sleeping 1 second per check, while 5 tasks are running or the
		 * queue is empty. An interrupt is printed and the wait continues.
		 */
		public DownloadTask poll() {
			while (true) {
				if (mDownloadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT) {
					DownloadTask task = taskQueue.poll();
					if (task != null) {
						return task;
					}
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					 e.printStackTrace();
				}
			}
		}

		public DownloadTask get(int position) {
			// Returns null for an index at or past the end; a negative index reaches
			// LinkedList.get and throws.
			return position >= size() ? null : ((LinkedList<DownloadTask>)taskQueue).get(position);
		}

		public int size() {
			return taskQueue.size();
		}

		public boolean remove(int position) {
			return taskQueue.remove(get(position));
		}

		public boolean remove(DownloadTask task) {
			return taskQueue.remove(task);
		}

		public void removeAll() {
			taskQueue.clear();
		}
	}
}
