/*
 * A bottom bar for a live wallpaper detail page that shows one of four button states: download,
 * downloading with pause, paused with resume, or downloaded with set and preview. It picks the
 * state from three checks: whether the item's id is in DownloadReceiver's shared downloading list,
 * whether its folder exists on mounted storage, and whether it has a row in the local DB. Clicks
 * pass a user-protocol gate, and sometimes a score check, before they download, set the wallpaper,
 * set the screen locker or preview. Download callbacks then move the progress bar, and on
 * completion they run any action that is still waiting. setItem must follow inflation, because the
 * rest of the class dereferences mItem and the views that initUI finds.
 */
package com.ixdetro.picasso.view.livewallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.livewallpaper.LwPrefUtil;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.scroewall.SWScoreDialogFragment;
import com.ixdetro.picasso.view.scroewall.SWScoreManager;
import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LwDetailBottomBar extends FrameLayout implements DownloadListener, View.OnClickListener, DetailPage.LifeCycleListener {

	private static final String tag = LwDetailBottomBar.class.getSimpleName();

	/**
	 * Values for clickTag. The analytics keys built from clickTag only tell CLICK_DOWNLOAD apart
	 * from every other value.
	 */
	public static final int CLICK_SETSL = 1;
	public static final int CLICK_DOWNLOAD = 2;
	public static final int CLICK_PREVIEW = 3;

	private LinearLayout previewLayout;
	private FrameLayout notPreviewLayout;
	private LinearLayout downloadLayout1;
	private LinearLayout pauseLayout;
	private ProgressBar downloadBar;
	private View mStopPauseDownload;
	private View mPauseDownload;
	private LwBean mItem;
	private Button previewDownloaded;
	private RelativeLayout setDownloaded;

	private ImageView mShareNotDownloaded;
	private ImageView mShareDownloaded;
	
	/**
	 * While true, progress events are ignored so the bar stays where the user paused it. Every
	 * path that starts or resumes a download clears it.
	 */
	private boolean isDownloadPause = false;
	
	/**
	 * These flags are raised when a click has to download first. downloadCompleted runs the
	 * matching action after its animation, and onPause and setUserVisibleHint(false) clear them so
	 * nothing fires after the page is left.
	 */
	private boolean mIsSetSl;
	private boolean mIsSet;
	private boolean mIsPreview;

	// 记录点击按钮的Tag，用于区分统计事件
	public int clickTag = 0;

	/**
	 * Step counter for the short bar animation in downloadError. It is a field so the TimerTask
	 * can advance it between runs.
	 */
	private int errorProgress = 0;

	/**
	 * True only when the latest downloadLw call was a non-preview download that inserted a DB row.
	 * It decides whether mFinishListener is told in downloadCompleted and clickSetWallpaper.
	 */
	private boolean mInsertedDB;

	private DownLoadFinishListener mFinishListener;
	
	/**
	 * Static, so it is shared by every bar. handleUseScore reads and clears it on resume, and only
	 * the first bar to resume acts on it.
	 */
	public static boolean USESCORE = false;

	public LwDetailBottomBar(Context context) {
		super(context);
	}

	public LwDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LwDetailBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Registers this bar with the page's lifecycle and with the global download listeners, then
	 * picks the button state and the score badge for the item. initScoreUI reads mItem.score, so
	 * the item must be set before either call.
	 */
	public void setItem(LwBean item, DetailPage<LwBean> page) {
		LogUtil.i(tag, "setItem");
		page.addLifeCycleListener(this);
		this.mItem = item;
		setBtnVisible();
		DownloadReceiver.addDownloadListener(this);
		initScoreUI(false);
		
	}

	public void setFinishListener(DownLoadFinishListener listener){
		this.mFinishListener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initUI();
	}

	/**
	 * Finds every child view the state methods toggle. The layout must contain all these ids, or
	 * later calls throw. The pause button gets this as its listener here; setContinueVisible later
	 * swaps that listener out, and setPauseVisible swaps it back.
	 */
	private void initUI() {
		notPreviewLayout = (FrameLayout) this.findViewById(R.id.notPreviewLayout);
		previewLayout = (LinearLayout) this.findViewById(R.id.previewLayout);
		downloadLayout1 = (LinearLayout) this.findViewById(R.id.downloadLayout1);
		pauseLayout = (LinearLayout) this.findViewById(R.id.pauseLayout);
		mStopPauseDownload = (View) this.findViewById(R.id.pauseDeleteTextView);
		mPauseDownload = (View) this.findViewById(R.id.pauseTextView);
		previewDownloaded = (Button) this.findViewById(R.id.lw_setsl_downloaded);
		setDownloaded = (RelativeLayout) this.findViewById(R.id.lw_set_downloaded);

		mShareNotDownloaded = (ImageView) this.findViewById(R.id.detail_bottom_share_iv);
		mShareDownloaded = (ImageView) this.findViewById(R.id.detail_bottom_down_share_iv);
		
		downloadLayout1.findViewById(R.id.lw_set_not_downloaded).setOnClickListener(this);
		downloadLayout1.findViewById(R.id.lw_setsl_not_downloaded).setOnClickListener(this);
		downloadLayout1.findViewById(R.id.lw_down_not_downloaded).setOnClickListener(this);
		previewLayout.findViewById(R.id.lw_down_downloaded).setOnClickListener(this);
		previewDownloaded.setOnClickListener(this);
		setDownloaded.setOnClickListener(this);
		mShareNotDownloaded.setOnClickListener(this);
		mShareDownloaded.setOnClickListener(this);

		mStopPauseDownload.setOnClickListener(this);
		mPauseDownload.setOnClickListener(this);

		downloadBar = (ProgressBar) this.findViewById(R.id.downloadBar);
		// The bar runs from 0 to 100. downloadProgressUpdate and the error animation write raw
		// values into it.
		downloadBar.setMax(100);
		downloadBar.setProgress(0);
	}
	
	/**
	 * Sizes both "set" buttons and the score badge next to them, in the not-downloaded row and in
	 * the downloaded row. With the badge hidden each button takes weight 1. With it shown each
	 * takes 0.8 and the badge shows the score. For example, with score 30 and the item not
	 * downloaded, the weight is 0.8 and the text reads "30".
	 */
	private void initScoreUI(boolean isHide) {
		TextView scoreText = (TextView) previewLayout.findViewById(R.id.lw_set_downloaded_score);
		TextView scoreText2 = (TextView) notPreviewLayout.findViewById(R.id.lw_set_not_downloaded_score);
		View scoreLineView = (View) previewLayout.findViewById(R.id.lw_set_downloaded_score_line);
		View scoreLineView2 = (View) notPreviewLayout.findViewById(R.id.lw_set_not_downloaded_score_line);
		// The badge is hidden when the caller forces it, when the item costs nothing (score 0 or
		// less), or when it is already fully downloaded, meaning both the folder and the DB row
		// exist.
		if (isHide || mItem.score <= 0 || (hasLwFile() && hasLwInDB())) {	                                               
			RelativeLayout lwSetDownloadBtn = (RelativeLayout) previewLayout.findViewById(R.id.lw_set_downloaded);
			LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) lwSetDownloadBtn.getLayoutParams();
			p1.weight = 1f;
			lwSetDownloadBtn.setLayoutParams(p1);

			RelativeLayout lwSetNotDownloadBtn = (RelativeLayout) notPreviewLayout.findViewById(R.id.lw_set_not_downloaded);
			LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) lwSetNotDownloadBtn.getLayoutParams();
			p2.weight = 1f;
			lwSetNotDownloadBtn.setLayoutParams(p2);
			
			scoreText.setVisibility(View.GONE);
			scoreText2.setVisibility(View.GONE);
			scoreLineView.setVisibility(View.GONE);
			scoreLineView2.setVisibility(View.GONE);
		} else {
			RelativeLayout lwSetDownloadBtn = (RelativeLayout) previewLayout.findViewById(R.id.lw_set_downloaded);
			LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) lwSetDownloadBtn.getLayoutParams();
			p1.weight = 0.8f;
			lwSetDownloadBtn.setLayoutParams(p1);
			scoreText.setVisibility(View.VISIBLE);
			scoreText.setText(mItem.score + "");
			
			RelativeLayout lwSetNotDownloadBtn = (RelativeLayout) notPreviewLayout.findViewById(R.id.lw_set_not_downloaded);
			LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) lwSetNotDownloadBtn.getLayoutParams();
			p2.weight = 0.8f;
			lwSetNotDownloadBtn.setLayoutParams(p2);
			scoreText2.setVisibility(View.VISIBLE);
			scoreText2.setText(mItem.score + "");
		}
	}

	@Override
	public void onClick(final View v) {
		LogUtil.i(tag, "onClick");
		if (AcceptUserProtocol.needShowUserProtocol(getContext())) {
			AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
				
				@Override
				public void reject() {
					LogUtil.i(tag, "rejected");
				}
				
				@Override
				public void accept() {
					LogUtil.i(tag, "accepted");
					onClick(v);
				}
			});
		} else {
			switch (v.getId()) {
				case R.id.detail_bottom_share_iv:
					initShareMenu();
					break;
				// Set lock screen. With the files present it applies at once. Otherwise it starts
				// a non-preview download and raises mIsSetSl, and downloadCompleted calls
				// setScreenLocker once the preview animation ends.
				case R.id.lw_setsl_not_downloaded:
				case R.id.lw_setsl_downloaded:
					PageAnaUtil.handleDetail(v.getContext(), "wpdetail_setlockwp", "livewallpaper");
					clickTag = CLICK_SETSL;
					if (hasLwFile()) {
						mIsSetSl = false;
						setScreenLocker();
					} else {
						isDownloadPause = false;
						downloadLw(false);
						mIsSetSl = true;
						ToastUtil.showToast(getContext(), R.string.lw_loading);
					}
					break;
				// Set wallpaper. The callback, which logs the event and runs clickSetWallpaper,
				// only fires when showScoreWall finds no score due or the user confirms the
				// deduction.
				case R.id.lw_set_not_downloaded:
				case R.id.lw_set_downloaded:
					PageAnaUtil.handleDetail(v.getContext(), "wpdetail_setwp", "livewallpaper");
					showScoreWall(new NoScoreWallListener() {
						@Override
						public void doNoScoreWall() {
							AnalysisUtil.event("lw_set_click", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
							clickSetWallpaper();
						}
					});
					break;
				// clickTag is set before the score check so that later pause, stop and continue
				// events are logged under the download keys.
				case R.id.lw_down_not_downloaded:
				case R.id.lw_down_downloaded:
					PageAnaUtil.handleDetail(v.getContext(), "wpdetail_download", "livewallpaper");
					clickTag = CLICK_DOWNLOAD;
					showScoreWall(new NoScoreWallListener() {
						@Override
						public void doNoScoreWall() {
							clickDownload();
						}
					});
					break;
				// Removes the download task, goes back to the download layout and deletes the DB
				// row that downloadLw inserted for non-preview downloads.
				case R.id.pauseTextView: // 取消下载
					LogUtil.i(tag, "delete download");
					{
						String key = clickTag == CLICK_DOWNLOAD ? "lw_download_stop" : "lw_preview_download_stop";
						AnalysisUtil.event(key, mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
						DownloadCommonUtils.delete(getContext(), mItem.id, mItem.metaInfo().type);
						setDownloadVisible();
						deleteLwInfoFromDB(mItem.id);
					}
					break;
				// The flag is set before pausing so that progress events still in flight no longer
				// move the bar. The continue layout gives the button a resume handler.
				case R.id.pauseDeleteTextView:// 暂停下载
					isDownloadPause = true;
					{
						String key = clickTag == CLICK_DOWNLOAD ? "lw_download_pause" : "lw_preview_download_pause";
						AnalysisUtil.event(key, mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
						DownloadCommonUtils.pause(getContext(), mItem);
						setContinueVisible();
					}
					break;
				case R.id.detail_bottom_down_share_iv:
					initShareMenu();
					PageAnaUtil.handleDetail(v.getContext(), "wpdetail_share", "livewallpaper");
					break;
	
			}
		}
	}

	/**
	 * Preview, behind the same protocol gate as onClick. Without the files it downloads in preview
	 * mode (no DB row) and raises mIsPreview. When the download completes, this method runs again,
	 * finds the folder and launches the preview.
	 */
	public void previewLw() {
		if (AcceptUserProtocol.needShowUserProtocol(getContext())) {
			AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
				
				@Override
				public void reject() {
					LogUtil.i(tag, "rejected");
				}
				
				@Override
				public void accept() {
					LogUtil.i(tag, "accept ");
					previewLw();
					
				}
			});
		} else {
			clickTag = CLICK_PREVIEW;
			if (hasLwFile()) {
				AnalysisUtil.event("lw_preview_download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
				mIsPreview = false;
				LwPreviewActivity.launch(getContext(), mItem.id, mItem);
			} else {
				AnalysisUtil.event("lw_preview_not_download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
				isDownloadPause = false;
				downloadLw(true);
				mIsPreview = true;
				ToastUtil.showToast(getContext(), R.string.lw_loading);
			}
		}
	}

	/**
	 * Needs mounted storage, makes sure the DB row exists, then checks the engine against the item
	 * folder. It applies only when no engine update is needed. A failed insert stops here with a
	 * toast.
	 */
	private void setScreenLocker() {
		if (mItem == null)
		{
			ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
		}
		else {
			AnalysisUtil.event("sl_dynamic_set_click", SlBean.getMetaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);

			if (!DeviceUtil.isSDCardMounted()) {
				ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
			} else {
				if(!hasLwInDB()){
					try {
						insertLwDB();
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
						return;
					}
				}
				if (CtxUtil.checkEngineNeedUpdate(getContext(),Const.Dir.LOCAL_LW + File.separator + mItem.id)) {
					ToastUtil.showToast(getContext(), R.string.sl_upload_engine);
				} else {
					SlUtil.applyDynamic(getContext(), mItem.id, true);
				}
			}
		}
	}

	private void deleteLwInfoFromDB(String id) {
		try {
			LwDbAdapter lwDbAdapter = LwDbAdapter.getInstance();
			lwDbAdapter.deleteContent(getContext(), id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides whether the action costs local score. It runs the listener at once when the item is
	 * free or fully downloaded. When the local total is too low it opens the score dialog, which
	 * needs a FragmentActivity context, and returns true. Otherwise it asks before deducting.
	 * Example: score 50 with total 30 gives 20 > 0, so the dialog opens. Score 50 with total 80
	 * asks, and OK leaves 30, saves it, runs the listener and hides the badge.
	 */
	private boolean showScoreWall(final NoScoreWallListener listener) {
		boolean needShowScoreWall = false;
		// && binds tighter than ||, so this reads as (file and DB row) or score <= 0.
		if(hasLwFile() && hasLwInDB()|| mItem.score <= 0){
			if (listener != null) {
				listener.doNoScoreWall();
			}
		}else if (mItem.score - SWScoreManager.getLocalScore().totalScore > 0) {
			SWScoreDialogFragment.launch((FragmentActivity)getContext(), mItem);
			needShowScoreWall = true;
		} else {
			String msg = String.format(getResources().getString(R.string.sw_decrement_notice), SWScoreManager
					.getLocalScore().totalScore, mItem.score);
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
			builder.setTitle(R.string.tip);
			builder.setMessage(msg);
			builder.setCancelable(true);
			builder.setPositiveButtonSelected(true);
			builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				public void onClick(android.content.DialogInterface dialog, int which) {
					dialog.dismiss();
					SWScoreManager.getLocalScore().totalScore -= mItem.score;
					SWScoreManager.saveLocalScore();
					if (listener != null) {
						listener.doNoScoreWall();
					}
					initScoreUI(true);
				}
			});
			builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});
			builder.show();
		}
		return needShowScoreWall;
	}

	/**
	 * Callback run once the action is allowed without a score dialog, either at once or after the
	 * user confirms the deduction.
	 */
	public interface NoScoreWallListener {
		void doNoScoreWall();
	}

	/**
	 * Three cases. With file and row it sets straight away. With the file only it adds the row and
	 * then sets. With neither it raises mIsSet and downloads, and downloadCompleted calls setLw
	 * later.
	 */
	private void clickSetWallpaper() {
		if (hasLwFile() && hasLwInDB()) {
			setLw();
		} else {
			if (hasLwFile()) {
				insertLwDB();
				// mInsertedDB reflects the last downloadLw call, not the insertLwDB call just
				// above.
				if (mFinishListener != null && mInsertedDB)
					mFinishListener.onFinish();
				setLw();
			} else {
				mIsSet = true;
				isDownloadPause = false;
				downloadLw(false);
				ToastUtil.showToast(getContext(), R.string.lw_loading);
			}
		}
	}

	/**
	 * Toasts when the item is fully downloaded. With the file but no row it only adds the row and
	 * always tells mFinishListener. Otherwise it starts a non-preview download.
	 */
	private void clickDownload() {
		if (hasLwFile() && hasLwInDB()) {
			ToastUtil.showToast(getContext(), R.string.file_exist);
		} else {
			AnalysisUtil.event("lw_download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
			if (hasLwFile()) {
				insertLwDB();
				if (mFinishListener != null)
					mFinishListener.onFinish();
				ToastUtil.showToast(getContext(), R.string.lw_download_finish);
			} else {
				isDownloadPause = false;
				downloadLw(false);
				ToastUtil.showToast(getContext(), R.string.lw_download_start);
			}
		}
	}

	/**
	 * The title falls back to a fixed text when the name is empty. The description wraps the name
	 * in hashtags only when a name exists.
	 */
	private void initShareMenu() {
		String title = mItem.name;
		if (TextUtils.isEmpty(title)) {
			title = "安卓壁纸";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("我@安卓壁纸 发现了一款");
		sb.append("#精美动态壁纸#");
		sb.append(TextUtils.isEmpty(mItem.name) ? "" : ("#" + mItem.name + "#"));
		sb.append("#安卓动态壁纸");
		sb.append("#，还有海量动态壁纸等你来拿。快来看看，点我点我！");
		String desc = sb.toString();
		ShareUtil.initShareWeb(getContext(), mItem.metaInfo(), mItem, mItem.imageURL, title, desc);
	}

	/**
	 * Starts a download. Preview downloads skip the DB insert, so only set and download actions
	 * record the item, and mInsertedDB is reset first so it describes only this call. A failed
	 * insert aborts before anything is queued.
	 */
	private void downloadLw(boolean isPreview) {
		if (!DeviceUtil.isSDCardMounted()) {
			ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
			return;
		}
		mInsertedDB = false;
		if(!isPreview){
			mInsertedDB = true;
			try {
				LwDbAdapter.getInstance().safeInsertLiveWallpaper(getContext(), mItem.id, mItem.name, mItem.imageURL,
						mItem.zipURL, mItem.diy);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
				return;
			}
		}
		File folder = new File(Const.Dir.LOCAL_LW, mItem.id);
		// The folder already exists, so no transfer is needed. Calling downloadCompleted directly
		// with meta 2 runs the same animation and pending actions as a finished download.
		if (folder.exists()) {
			setPreviewVisible();
			downloadCompleted(mItem.id, 2);
			return;
		}
		// Adding the id to the shared list lets setBtnVisible restore the downloading layout when
		// the page is rebuilt mid-download.
		DownloadReceiver.downingList.add(mItem.id);
		DownloadCommonUtils.add(getContext(), mItem);
		setPauseVisible();
	}

	/**
	 * The wallpaper path is LOCAL_LW/id. An engine that needs an update stops here with a toast.
	 * For DIY items checkDiy shows a dialog and takes over. For the rest, the in-place preview is
	 * used when the live wallpaper service has started, and the preview activity otherwise.
	 */
	private void setLw() {
		if (!DeviceUtil.isSDCardMounted()) {
			ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
		} else {
			String lwpPath = Const.Dir.LOCAL_LW + File.separator + mItem.id;
			if (CtxUtil.checkEngineNeedUpdate(getContext(), lwpPath)) {
				ToastUtil.showToast(getContext(), R.string.upload_engine);
			} else {
				if (!checkDiy(lwpPath)) {
					if (LwPrefUtil.isLwpStarted(getContext())) {
						LwSetManager.getInstance().gotoPreview(getContext(), lwpPath, true);
					} else {
						LwPreviewActivity.launch(getContext(), mItem.id, mItem);
					}
				}
			}
		}
	}

	/**
	 * Returns true when it has shown the DIY dialog, and the caller must then do nothing more,
	 * because the buttons act later. The DIY button always opens the preview activity. The set
	 * button repeats setLw's own started-or-not choice.
	 */
	private boolean checkDiy(final String lwpPath) {
		boolean isDiy = false;
		if (mItem.isDiy()) {
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
			builder.setTitle(R.string.notice);
			builder.setMessage(R.string.lw_diy_notice);
			builder.setPositiveButton(R.string.lw_diy_notice_DIY, new android.content.DialogInterface.OnClickListener() {
				public void onClick(android.content.DialogInterface dialog, int which) {
					dialog.dismiss();
					LwPreviewActivity.launch(getContext(), mItem.id, mItem);
				}
			});
			builder.setNegativeButton(R.string.lw_diy_notice_SET, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (LwPrefUtil.isLwpStarted(getContext())) {
						LwSetManager.getInstance().gotoPreview(getContext(), lwpPath, true);
					} else {
						LwPreviewActivity.launch(getContext(), mItem.id, mItem);
					}
				}

			});
			builder.show();
			isDiy = true;
		}
		return isDiy;
	}

	/**
	 * The extracted folder is the test for "downloaded". With storage unmounted this is false even
	 * if the folder might exist.
	 */
	private boolean hasLwFile() {
		if (!DeviceUtil.isSDCardMounted())
			return false;
		File folder = new File(Const.Dir.LOCAL_LW, mItem.id);
		return folder.exists();
	}

	/**
	 * Any adapter exception is logged and treated as "not in DB".
	 */
	private boolean hasLwInDB() {
		boolean isInDb = false;
		LwDbAdapter adapter = LwDbAdapter.getInstance();
		if (adapter == null) {
			return false;
		}
		try {
			isInDb = adapter.hasContent(getContext(), mItem.id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInDb;
	}

	/**
	 * Unlike downloadLw, this neither changes mInsertedDB nor stops its caller on failure. It only
	 * shows a toast.
	 */
	private void insertLwDB() {
		try {
			LwDbAdapter.getInstance().safeInsertLiveWallpaper(getContext(), mItem.id, mItem.name, mItem.imageURL,
					mItem.zipURL, mItem.diy);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
		}
	}
	
	/**
	 * Priority order: an id in the downloading list shows the downloading layout. Mounted storage
	 * with both the row and the folder shows the preview layout. Anything else on mounted storage
	 * goes to prepareDownload. Unmounted storage shows the download layout. An exception from the
	 * DB check also falls back to prepareDownload.
	 */
	private void setBtnVisible() {
		LogUtil.i(tag, "getMainActivity() = " + getContext());
		LogUtil.i(tag, "getMainActivity().downingList = " + DownloadReceiver.downingList);
		try {
			if (DownloadReceiver.downingList.contains(mItem.id)) {
				setPauseVisible();
			} else if (DeviceUtil.isSDCardMounted()) {
				LwDbAdapter adapter = LwDbAdapter.getInstance();
				File folder = new File(Const.Dir.LOCAL_LW, mItem.id);
				if (adapter.hasContent(getContext(), mItem.id) && folder.exists())
					setPreviewVisible();
				else
					prepareDownload();
			} else {
				ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
				setDownloadVisible();
			}
		} catch (Exception e) {
			e.printStackTrace();
			prepareDownload();
		}
	}

	public void refreshBtn() {
		setBtnVisible();
	}

	/**
	 * Looks for a partial download in the temp directory, which it creates if needed. Any file
	 * name containing the id as a substring counts, so for id 123 the name 123.zip shows the
	 * continue layout. A null listing or no match shows the download layout.
	 */
	private void prepareDownload() {
		File zipFolder = new File(Const.Dir.TEMP_LW);
		if (!zipFolder.exists()) {
			zipFolder.mkdirs();
		}
		String[] names = zipFolder.list();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				int index = name.indexOf(mItem.id);
				LogUtil.i(tag, "setBtnVisible", "name = " + name + ", mId = " + mItem.id + ", index = " + index);
				if (index != -1) {
					setContinueVisible();
					return;
				}
			}
			setDownloadVisible();

		} else {
			setDownloadVisible();
		}
	}

	/**
	 * Each state method sets all five views, so exactly one state is visible at a time.
	 */
	private void setPreviewVisible() {
		notPreviewLayout.setVisibility(View.GONE);
		previewLayout.setVisibility(View.VISIBLE);
		downloadLayout1.setVisibility(View.GONE);
		pauseLayout.setVisibility(View.GONE);
		downloadBar.setVisibility(View.GONE);
	}

	private void setDownloadVisible() {
		notPreviewLayout.setVisibility(View.VISIBLE);
		previewLayout.setVisibility(View.GONE);
		downloadLayout1.setVisibility(View.VISIBLE);
		pauseLayout.setVisibility(View.GONE);
		downloadBar.setVisibility(View.GONE);
	}

	/**
	 * Downloading state. The button shows the pause image and goes back to this class's onClick,
	 * which handles the pause case.
	 */
	private void setPauseVisible() {
		notPreviewLayout.setVisibility(View.VISIBLE);
		previewLayout.setVisibility(View.GONE);
		downloadLayout1.setVisibility(View.GONE);
		pauseLayout.setVisibility(View.VISIBLE);
		downloadBar.setVisibility(View.VISIBLE);
		mStopPauseDownload.setBackgroundResource(R.drawable.pause_img_btn);
		mStopPauseDownload.setOnClickListener(this);
	}

	/**
	 * Paused state. The button shows the start image and gets its own resume handler in place of
	 * onClick.
	 */
	private void setContinueVisible() {
		notPreviewLayout.setVisibility(View.VISIBLE);
		previewLayout.setVisibility(View.GONE);
		downloadLayout1.setVisibility(View.GONE);
		pauseLayout.setVisibility(View.VISIBLE);
		downloadBar.setVisibility(View.VISIBLE);
		mStopPauseDownload.setBackgroundResource(R.drawable.start_img_btn);
		// The resume handler re-inserts the DB row even if the download began as a preview, logs
		// the continue event and queues the item again. It does not set mInsertedDB.
		mStopPauseDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DeviceUtil.isSDCardMounted()) {
					ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
					return;
				} else {
					isDownloadPause = false;
					// 记录插入到数据库中
					try {
						LwDbAdapter.getInstance().safeInsertLiveWallpaper(getContext(), mItem.id, mItem.name, mItem.imageURL,
								mItem.zipURL, mItem.diy);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
						return;
					}
					{
						String key = clickTag == CLICK_DOWNLOAD ? "lw_download_continue" : "lw_preview_download_continue";
						AnalysisUtil.event(key, mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
						DownloadCommonUtils.add(getContext(), mItem);
						setPauseVisible();
					}
				}
			}
		});
	}

	/**
	 * The bar switches to the preview layout at once, and the slide animation plays on it. The
	 * listener's onAnimationEnd is where downloadCompleted runs the pending actions.
	 */
	private void setPreviewVisibleWithAnim(Animation.AnimationListener listener) {
		notPreviewLayout.setVisibility(View.GONE);
		previewLayout.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.detail_bottom_translate);
		anim.setAnimationListener(listener);
		previewLayout.startAnimation(anim);
		downloadLayout1.setVisibility(View.GONE);
		pauseLayout.setVisibility(View.GONE);
		downloadBar.setVisibility(View.GONE);
	}

	@Override
	public void downloadProgressUpdate(String id, int meta, int progress, int totalSize) {
		LogUtil.i(tag, "downloadProgressUpdate");
		if (mItem.id.equals(id) && meta == 2 && !isDownloadPause) {
			downloadBar.setProgress(progress);
		}
	}

	@Override
	public void downloadCompleted(String id, int meta) {
		LogUtil.i(tag, "downloadCompleted mIsSet = " + mIsSet);
		if (mItem.id.equals(id) && meta == 2) {
			try {
				setPreviewVisibleWithAnim(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (mIsSetSl) {
							mIsSetSl = false;
							setScreenLocker();
						}
						if (mIsSet) {
							mIsSet = false;
							setLw();
						}
						if (mIsPreview) {
							mIsPreview = false;
							previewLw();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mFinishListener != null && mInsertedDB)
				mFinishListener.onFinish();
		}
	}

	@Override
	public void downloadPaused(String id, int meta) {
		LogUtil.i(tag, "downloadPaused");
		if (mItem.id.equals(id) && meta == 2) {
			File file = new File(Const.Dir.LOCAL_LW, id);
			if (!file.exists())
				setContinueVisible();
		}
	}

	@Override
	public void downloadContinued(String id, int meta) {
		LogUtil.i(tag, "downloadContinued");
		if (mItem.id.equals(id) && meta == 2) {
			File file = new File(Const.Dir.LOCAL_LW, id);
			if (!file.exists())
				setPauseVisible();
		}
	}

	@Override
	public void downloadStoped(String id, int meta) {
		LogUtil.i(tag, "downloadStoped");
	}

	@Override
	public void downloadError(String id, int meta) {
		if (mItem.id.equals(id) && meta == 2) {
			LogUtil.i(tag, "downloadError");
			final int MAX_PROGRESS = 10;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					downloadBar.setProgress(errorProgress);
					if (errorProgress == MAX_PROGRESS) {
						timer.cancel();
						errorProgress = 0;
					}
					errorProgress++;
				}
			}, 0, 20);
			Toast.makeText(getContext(), R.string.down_fail, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setUserVisibleHint(boolean userVisibleHint) {
		LogUtil.i(tag, "setUserVisibleHint userVisibleHint = " + userVisibleHint);
		if (!userVisibleHint) {
			mIsSetSl = false;
			mIsSet = false;
			mIsPreview = false;
		}
	}

	@Override
	public void onResume() {
		LogUtil.i(tag, "onResume");
		int downloadCount = PrefUtil.getInt(getContext(), "key_lw_download_count", 0);
		if (downloadCount > 0 && mFinishListener != null)
			mFinishListener.onFinish();
		PrefUtil.putInt(getContext(), "key_lw_download_count", 0);
		handleUseScore();
	}

	@Override
	public void onPause() {
		mIsSetSl = false;
		mIsSet = false;
		mIsPreview = false;
		LogUtil.i(tag, "onPause");
	}
	
	/**
	 * Consumes USESCORE at most once. It acts only when the item is not fully downloaded and the
	 * local total covers the score; when the total is short it does nothing. Example: score 20
	 * with total 25 shows the dialog, and OK leaves 5, saves it, runs clickDownload and hides the
	 * badge.
	 */
	private synchronized void handleUseScore() {
		if (USESCORE) {
			USESCORE = false;
			if(!hasLwFile() || !hasLwInDB()){
				if (mItem.score - SWScoreManager.getLocalScore().totalScore > 0) {
				} else {
					String msg = String.format(getResources().getString(R.string.sw_decrement_notice), SWScoreManager
							.getInstance().getLocalScore().totalScore, mItem.score);
					CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
					builder.setTitle(R.string.tip);
					builder.setMessage(msg);
					builder.setCancelable(true);
					builder.setPositiveButtonSelected(true);
					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						public void onClick(android.content.DialogInterface dialog, int which) {
							dialog.dismiss();
							SWScoreManager.getLocalScore().totalScore -= mItem.score;
							SWScoreManager.saveLocalScore();
							clickDownload();
							initScoreUI(true);
						}
					});
					builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		}
	}
	

}
