/*
 * Bottom bar of the ringtone detail screen that wires the share, set-ringtone and download buttons
 * to the current RtBean. setItem must be called before any press, because every action reads
 * mItem. A press first passes the user protocol check; set and download also log an analytics
 * event before acting. Both of those actions use a cached file named after the item id in the temp
 * ringtone directory. When that file is missing it is fetched from mItem.fid first, and on those
 * fresh-download paths the finish listener is notified.
 */
package com.ixdetro.picasso.view.ringtone;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.task.ring.DownRingTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

import org.apache.http.Header;

public class RtDetailBottomBar extends LinearLayout implements View.OnClickListener {
	private static final String tag = RtDetailBottomBar.class.getSimpleName();
	private ImageButton mDown;
	private Button mSetRt;
	private ImageView mShare;
	private RtBean mItem;
	private DownLoadFinishListener mFinishListener;
	public RtDetailBottomBar(Context context) {
		super(context);
	}
	public RtDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RtDetailBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setFinishListener(DownLoadFinishListener finishListener){
		mFinishListener = finishListener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initView needs the inflated child views, so it runs here rather than in a constructor,
		// and the layout must contain all three ids.
		initView();
	}

	public void setItem(RtBean item){
		mItem = item;
		updateData();
	}
	private void initView(){
		mShare = (ImageView)findViewById(R.id.detail_bottom_share_iv);
		mSetRt = (Button)findViewById(R.id.set_rt_btn);
		mDown = (ImageButton)findViewById(R.id.down_rt_btn);
		mShare.setOnClickListener(this);
		mSetRt.setOnClickListener(this);
		mDown.setOnClickListener(this);
	}
	private void updateData(){
		
	}

	@Override
	public void onClick(final View v) {
		//检查用户隐私条约
		if (AcceptUserProtocol.needShowUserProtocol(getContext())) {
			AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {

				@Override
				public void accept() {
					LogUtil.i(tag,"accepted");
					// Repeats the same press after acceptance so the chosen action still runs; a
					// rejection does nothing.
					onClick(v);
				}

				@Override
				public void reject() {
					LogUtil.i(tag,"rejected");
				}
			});
			return;
		}
		switch (v.getId()) {
		case R.id.detail_bottom_share_iv:
			initShareMenu();
			break;

		case R.id.set_rt_btn:
			// The event carries the item's module, the detail screen key and the ringtone id.
			AnalysisUtil.event("rt_set_click", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, ((RtBean)mItem).id);
			setRt();
			break;
			
		case R.id.down_rt_btn:
			AnalysisUtil.event("download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, ((RtBean)mItem).id);
			downRt();
			break;
		default:
			break;
		}
	}

	private void initShareMenu() {

		// Falls back to the app label as the share title when the ringtone has no name.
		String title = mItem.name;
		if (TextUtils.isEmpty(title)) {
			title = "示例应用";
		}

		// The ringtone name is wrapped in # hashtags only when present, so an unnamed item yields
		// the plain sentence without an empty tag.
		String desc = "我@示例应用 发现了#优美的铃声#"
				+ ((TextUtils.isEmpty(mItem.name)) ? "" : ("#" + mItem.name + "#")) + "。快来看看，点我点我！";
		ShareUtil.initShareWeb(getContext(), mItem.metaInfo(), mItem, null, title, desc);
	}
	
	private void downRt(){
		if(!DeviceUtil.isSDCardMounted()){
			ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
			return;
		}
		File rtFile = getRtFile();
		// A missing cached file means fetching it over the network into that file first; an
		// existing file goes straight to DownRingTask.
		if(! rtFile.exists()){
			HttpClientSingleton.getInstance().get(getContext(), mItem.fid, new FileAsyncHttpResponseHandler(rtFile){

				@Override
				public void onStart() {
					super.onStart();
					ToastUtil.showToast(getContext(), R.string.loading);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, File response) {
					// DownRingTask runs only after the file is fully written, and the finish
					// listener is told before the task's own post-execute handling.
					new DownRingTask((FragmentActivity)getContext(), mItem) {
						@Override
						protected void onPostExecute(Integer result) {
							mFinishListener.onFinish();
							super.onPostExecute(result);
						}
					}.execute();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable error, File errorResponse) {
					Toast.makeText(getContext(), R.string.down_fail, Toast.LENGTH_SHORT).show();
					// A failed fetch can leave a partial file behind; deleting it stops the exists
					// check from treating it as cached on the next press.
					if(errorResponse.exists()){
						errorResponse.delete();
					}
				}
			});
		}else{
			new DownRingTask(getContext(), mItem).execute();
		}
	}

	private void setRt(){
		if(!DeviceUtil.isSDCardMounted()){
			ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
			return;
		}
		File rtFile = getRtFile();
		// Same cache rule as downRt: the set dialog opens only once the ringtone file exists on
		// disk.
		if(! rtFile.exists()){
			HttpClientSingleton.getInstance().get(getContext(), mItem.fid, new FileAsyncHttpResponseHandler(rtFile){

				@Override
				public void onSuccess(int statusCode, Header[] headers, File response) {
					RtSetDialogFragment.lancher((FragmentActivity)getContext(), mItem);
					// The listener is notified only on this download path; when the file was
					// already cached the dialog opens without a notification.
					mFinishListener.onFinish();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable error, File errorResponse) {
					if(errorResponse.exists()){
						errorResponse.delete();
					}
				}
			});
		}else{
			RtSetDialogFragment.lancher((FragmentActivity)getContext(), mItem);
		}
	}
	
	private File getRtFile(){
		// For example, an item whose id is 42 maps to 42.ring inside the directory returned by
		// FileUtil.makeDir for Const.Dir.TEMP_RT. setRt and downRt share this path, so a file
		// downloaded by one is reused by the other.
		return new File(FileUtil.makeDir(Const.Dir.TEMP_RT),((RtBean)mItem).id+".ring");
	}
	
}
