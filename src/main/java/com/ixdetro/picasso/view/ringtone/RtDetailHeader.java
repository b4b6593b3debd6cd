/*
 * Header view of a ringtone detail page. It fills the title, author, duration, size, description
 * and like and favourite state from an RtBean, and it drives playback through the shared
 * MPlayerManager. initView runs from onFinishInflate and binds the child views, so setItem, which
 * calls initData, must come after inflation. Taps on the RtDetailPlayImageButton arrive through a
 * SwitchListner. A play request plays a saved or temporary local file if one exists; otherwise it
 * downloads the file to the temporary path and plays it on success. While the player runs, a task
 * repeating every 300 ms maps the player position onto the ProgressWheel.
 */
package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.view.ProgressWheel;
import com.ixdetro.picasso.view.common.DetailHeaderOpView;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

import org.apache.http.Header;

/**
 * 详情页的头布局
 */
public class RtDetailHeader extends DetailHeaderView implements View.OnClickListener, DetailPage.LifeCycleListener {

    private static final String TAG = RtDetailHeader.class.getSimpleName();

    /**
     * Item being shown, assigned by setItem; most methods read it, so they must not run before
     * setItem.
     */
    private RtBean mRtBean;
    private TextView mTitle;
    private AsyncHttpClient mClient;
    private TextView mAuthor;
    private RtDetailPlayImageButton mPlayImageButton;
    private ProgressWheel mWheel;
    /**
     * Each updateProgressBar call replaces this field and playHanlder, and every removeCallbacks
     * call acts on the current pair.
     */
    private Runnable playRunnable;
    private Handler playHanlder;
    /**
     * Written by setUserVisibleHint; the progress task only moves the wheel while this is true.
     */
    private boolean mUserVisibleHint = true;

    public RtDetailHeader(Context context) {
        super(context);
    }

    public RtDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RtDetailHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registers this header for the page's lifecycle callbacks, then fills the already-bound views
     * from the new bean.
     */
    public void setItem(RtBean item, DetailPage<RtBean> page) {
    	page.addLifeCycleListener(this);
        mRtBean = item;
        initData();
    }

    @Override
    protected ItemBean getItemBean() {
        return mRtBean;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        try {
            // Both Exception and Error are caught, so any failure while loading the large
            // background drawable falls back to a gray background.
            findViewById(R.id.big_image_layout).setBackgroundDrawable(getResources().getDrawable(R.drawable.rt_detail_img));
        } catch (Exception e) {
            e.printStackTrace();
            findViewById(R.id.big_image_layout).setBackgroundColor(getResources().getColor(R.color.gray));
        } catch (Error e) {
            e.printStackTrace();
            findViewById(R.id.big_image_layout).setBackgroundColor(getResources().getColor(R.color.gray));
        }
        mWheel = (ProgressWheel) findViewById(R.id.progressBarTwo);
        mTitle = (TextView) findViewById(R.id.rt_dname);
        mAuthor = (TextView) findViewById(R.id.rt_author);
        mPlayImageButton = (RtDetailPlayImageButton) findViewById(R.id.rtDetailPlayImageButton1);
        mDescTitleRl.setNameTextColor(getResources().getColor(R.color.text_desc));
        mDescTitleRl.setNameTextSize(12);
        // Sets a bottom margin of 7 dp, converted to pixels for this device.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDescTitleRl.getLayoutParams();
        params.setMargins(0, 0, 0, DeviceUtil.dip2px(getContext(), 7));
        mDescTitleRl.setLayoutParams(params);
        initListener();
    }

    @Override
    protected void increaseHot() {
        // A like is recorded once per id in KVManager; later taps only show the "liked" toast.
        // Otherwise the local rank is raised before the request is sent.
        if (KVManager.isUpLocalCache(getContext(), mRtBean.id)) {//已经点过赞了
            ToastUtil.showToast(getContext(), R.string.liked);
        } else {
            KVManager.putUpComment(getContext(), mRtBean.id);
            mRtBean.rank += 1;
            requestSourceUp(Const.Type.RING, mRtBean.id);
        }
    }
    
    @Override
    protected void favContent() {
    	// Logs the favourite state from before the toggle; the callback then writes the new state
    	// back into the bean.
    	AnalysisUtil.eventLike(mRtBean.isFav, mRtBean.metaInfo().module, AnalysisKey.URL_DETAIL, mRtBean.id);
    	mMenuV.updateFav(mRtBean.id, mRtBean.metaInfo().module, mRtBean.metaInfo().module, new DetailHeaderOpView.OnFavFinishListener() {
			@Override
			public void onFavFinish(boolean fav) {
				mRtBean.isFav = fav;
			}
		});
    }
    
    @Override
    protected int masterContentHeight() {
    	return findViewById(R.id.big_image_layout).getHeight();
    }
    
    @Override
    public void updateFav(boolean fav) {
    	mRtBean.isFav = fav;
    	mMenuV.updateFavSate(fav);
    }

    private void initListener() {
        // Each branch logs an analytics event with the module and id, then acts on the shared
        // player.
        mPlayImageButton.setSwitchListner(new RtDetailPlayImageButton.SwitchListner() {

            @Override
            public void unPause() {
                AnalysisUtil.event("play", RtBean.getMetaInfo().module, mRtBean.id);
                MPlayerManager.unPausePlayer();
            }

            @Override
            public void stop() {
                AnalysisUtil.event("stop", RtBean.getMetaInfo().module, mRtBean.id);
                MPlayerManager.stopPlayer();
            }

            @Override
            public void play() {
                AnalysisUtil.event("play", RtBean.getMetaInfo().module, mRtBean.id);
                try {
                    // Exceptions from startPaly are only printed, so the button keeps the image
                    // that the click already set.
                    startPaly();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void pause() {
                AnalysisUtil.event("pause", RtBean.getMetaInfo().module, mRtBean.id);
                MPlayerManager.pausePlayer();
            }
        });
    }

    /**
     * 开始播放,先判断文件是否存在,
     *
     * @throws Exception
     */
    private void startPaly() throws Exception {
        // Stops any current playback first; without a mounted SD card nothing else happens.
        MPlayerManager.stopPlayer();
        if (DeviceUtil.isSDCardMounted()) {
            // Both paths are built from the displayed title. The saved copy is tried first and the
            // temporary copy second.
            final String tempsavePath = getSavePath(mTitle.getText().toString(), true);
            final String savePath = getSavePath(mTitle.getText().toString(), false);
            File file = new File(savePath);
            if (!file.exists()) {
                file = new File(tempsavePath);
            }
            if (file.exists()) {
                // Starts the progress task before playback begins.
                updateProgressBar();
                boolean result = MPlayerManager.play(file);
                if (result) {
                    mPlayImageButton.setPlaying(true);
                    return;
                } else {
                    LogUtil.i(TAG, "Play File Failed ---------------------- ");
                }
            } else {
                LogUtil.i(TAG, "File not exists " + file);
            }

            // Reached when no local file exists or playing it failed. The download is written to
            // the temporary path, so the next play finds it there.
            getHttpClient().get(getContext(), mRtBean.fid, new FileAsyncHttpResponseHandler(getContext(), tempsavePath) {

                @Override
                public void onInterrupt() {
                    LogUtil.i(TAG, "donwload on interrupt");
                    mPlayImageButton.setPlaying(false);
                    super.onInterrupt();
                }

                // Logs the percentage, e.g. 512 of 2048 bytes logs 25.0. If the window has lost
                // focus, it interrupts the thread reporting progress.
                protected void sendProgressMessage(int bytesWritten, int bytesTotal) {
                    LogUtil.i(TAG, "donwload progress -- " + (((float) bytesWritten / (float) bytesTotal) * 100));
                    if (!hasWindowFocus()) {
                        Thread.currentThread().interrupt();
                    }
                    super.sendProgressMessage(bytesWritten, bytesTotal);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    LogUtil.i(TAG, "donwload on Success");
                    // Plays only if the window still has focus; otherwise it cancels the progress
                    // task and shows the play image again.
                    if (hasWindowFocus()) {
                        mPlayImageButton.setPlaying(true);
                        MPlayerManager.play(file);
                        updateProgressBar();
                    } else {
                        if (playHanlder != null) {
                            playHanlder.removeCallbacks(playRunnable);
                        }
                        mPlayImageButton.setPlaying(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      final Throwable throwable, File file) {
                    LogUtil.i(TAG, "donwload finish");
                    throwable.printStackTrace();
                    // A NullPointerException from the view or file is printed and ignored. The
                    // generic buffering-error toast below is shown on every failure, whatever the
                    // focus.
                    try {
                        if (hasWindowFocus()) {
                            Toast.makeText(RtDetailHeader.this.mContext, R.string.play_ring_fail, Toast.LENGTH_SHORT).show();
                        }
                        mPlayImageButton.setPlaying(false);
                        file.delete();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(RtDetailHeader.this.mContext, "缓冲出现异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Example: name "Bell" with isTemp false gives the LOCAL_RT directory plus "Bell.ring". The
     * LOCAL_RT directory is created even for temporary paths, and the result is null when makeDir
     * returns null.
     */
    public String getSavePath(String name, boolean isTemp) {
        File dir = FileUtil.makeDir(Const.Dir.LOCAL_RT);
        if (isTemp) {
            dir = FileUtil.makeDir(Const.Dir.TEMP_RT);
        }
        return dir == null ? null : new File(dir, String.format("%s.ring", name)).getAbsolutePath();
    }

    /**
     * Caches the shared client on first use.
     */
    private AsyncHttpClient getHttpClient() {
        if (mClient == null) {
            mClient = HttpClientSingleton.getInstance();
        }
        return mClient;
    }

    private MediaPlayer getMediaPlayer() {
        return MPlayerManager.getPlayer();
    }

    @Override
    protected void initData() {
        // atime is turned into a string by concatenation.
        updateAuthor(mRtBean.user, "" + mRtBean.atime);
        mMenuV.updateLikes(mRtBean.rank, KVManager.isUpLocalCache(getContext(), mRtBean.id));
        mTitle.setText(mRtBean.name);
        mAuthor.setText(mRtBean.author);

        // Duration is in milliseconds and divided as an integer, e.g. 65432 shows "时长:65s"; the
        // size is formatted by FileUtil.transfSize.
        mDescTitleRl.updata(String.format("时长:%ss", (mRtBean.duration / 1000)),
                true, String.format("%s", String.format("大小：%s", FileUtil.transfSize(mRtBean.size))));
        mDescFlows.setData(mRtBean.metaInfo().type, mRtBean.desc, mRtBean.tags, mRtBean.links);

        // With an ad, the menu shows its name and icon and shopUrl points to the ad; otherwise
        // shopUrl is a fixed search redirect with the device's unique ID appended.
        if (mRtBean.adBean != null && mRtBean.adBean.hasAd) {
            mMenuV.updateMore(mRtBean.adBean.adName, mRtBean.adBean.adIconUrl);
            shopUrl = mRtBean.adBean.adURL;
        } else {
            shopUrl = "http://redirect.simba.taobao.com/mbrd?w=lark&f=http://re.m.taobao.com/tssearch?refpid=YOUR_PID&k=YOUR_KEY&p=YOUR_PID&d=os=android&imei=" + DeviceUtil.getUniqueID(mContext);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the progress task and stops the shared player, so playback does not outlive the
        // view.
        if (playHanlder != null) {
            playHanlder.removeCallbacks(playRunnable);
        }
        MPlayerManager.stopPlayer();
    }

    private void updateProgressBar() {
        // The handler is created on the calling thread and is only used to post the progress task.
        playHanlder = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        playRunnable = new Runnable() {

            @Override
            public void run() {
                // Moves the wheel only while the view is visible and focused and the player is
                // running, but it reposts itself every 300 ms until it is removed.
                if (mUserVisibleHint && hasWindowFocus() && getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
                    int max = getMediaPlayer().getDuration();
                    int currenct = getMediaPlayer().getCurrentPosition();
                    // Skips the update when the position equals the duration.
                    if (max != currenct) {
                        mWheel.setProgress(cacluetProgress(max, currenct));
                    }
                }
                playHanlder.postDelayed(this, 300);
            }
        };
        playHanlder.postDelayed(playRunnable, 300);
    }

    private int cacluetProgress(int max, int currenct) {
        // Maps the position onto 0–360 degrees, e.g. max 30000 and current 7500 give 90; a zero
        // duration returns 1.
        return max == 0 ? 1 : currenct * 360 / max;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onResume() {
    	
    }

    @Override
    public void onPause() {
    	
    }
    
    @Override
    public void setUserVisibleHint(boolean userVisibleHint) {
    	LogUtil.e(this, "setUserVisibleHint", "userVisible=" + userVisibleHint);
    	// When the view is hidden, cancels the progress task, resets the button (whose stop
    	// callback stops the player) and clears the wheel; this runs only if a task was ever
    	// created.
    	if (!userVisibleHint) {
			if (playHanlder != null) {
				playHanlder.removeCallbacks(playRunnable);
	            mPlayImageButton.reset();
	            mWheel.setProgress(0);
			}
		}
    	mUserVisibleHint = userVisibleHint;
    }

}
