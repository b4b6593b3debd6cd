/*
 * Shows the detail header for one lock-screen item: a cover image, a preview video, author,
 * description, like and favourite controls, and a shop link. setItem/initData fill the views and
 * start a silent download of the preview MP4 into a cache file named by the item id. When the page
 * becomes visible, updateData downloads the file if needed, or plays it in a VideoView created on
 * demand and inserted behind the cover. The visibility and lifecycle callbacks (setUserVisible,
 * setUserVisibleHint, onResume, onPause) drive play, stop and removal of that view, and the flags
 * mNeedPlay, startDownloadMp4File and mIsOnPause coordinate them with the shared download handler.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.view.common.DetailHeaderOpView;
import com.ixdetro.picasso.view.common.DetailHeaderView;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.io.File;

import org.apache.http.Header;

public class SlDetailHeader extends DetailHeaderView implements View.OnClickListener, DetailPage.LifeCycleListener {
    private final String tag = SlDetailHeader.class.getSimpleName();
    private SlBean mSlBean;

    private FrameLayout videoFrameLayout;
    private ImageView videoImg;
    private View mVideoProgress;
    private ImageView videoPauseImg;
    public VideoView videoView;

    // 弹出一次toast
    private boolean isToast = false;

    private boolean mUserVisibleHint;
    /**
     * Gate checked by play(); it starts false and is set true only in setUserVisible, so nothing
     * plays until that method has run at least once.
     */
    private boolean mNeedPlay = false;

    public SlDetailHeader(Context context) {
        super(context);
    }

    public SlDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlDetailHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Assigning the bean before initData matters, because every step of initData reads mSlBean.
     */
    public void setItem(SlBean item) {
        this.mSlBean = item;
        initData();
    }

    @Override
    protected ItemBean getItemBean() {
        return mSlBean;
    }

    /**
     * Registers for the page's resume and pause callbacks before binding, so onResume and onPause
     * can later stop or restart the video.
     */
    public void init(SlBean item, DetailPage<SlBean> detailPage) {
        detailPage.addLifeCycleListener(this);
        setItem(item);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        videoFrameLayout = (FrameLayout) findViewById(R.id.videoFrameLayout);
        videoFrameLayout.setOnClickListener(this);
        videoImg = (ImageView) findViewById(R.id.videoImg);
        mVideoProgress = findViewById(R.id.sl_progress);
        videoPauseImg = (ImageView) findViewById(R.id.videoPauseImg);
        // Any Exception or Error from loading the pause drawable is caught and printed, so
        // inflation still finishes and the pause image just keeps its default background.
        try {
            videoPauseImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.sl_video_pause));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void increaseHot() {
        // The local cache of liked ids allows one like per item per device; a repeat only shows
        // the "liked" toast. Otherwise the id is recorded first, the shown count is bumped locally
        // and the server request is sent.
        if (KVManager.isUpLocalCache(getContext(), mSlBean.id)) {
            ToastUtil.showToast(getContext(), R.string.liked);
        } else {
            KVManager.putUpComment(getContext(), mSlBean.id);
            mSlBean.rank++;
            requestSourceUp(Const.Type.SCREENLOCK, mSlBean.id);
        }
    }

    @Override
    protected void favContent() {
        AnalysisUtil.eventLike(mSlBean.isFav, mSlBean.metaInfo().module,
                AnalysisKey.URL_DETAIL, mSlBean.id);
        // The callback writes the server's final favourite state back into the bean, so later
        // favContent calls log the right state.
        mMenuV.updateFav(mSlBean.id, mSlBean.metaInfo().module, mSlBean.metaInfo().module,
                new DetailHeaderOpView.OnFavFinishListener() {
                    @Override
                    public void onFavFinish(boolean isFav) {
                        mSlBean.isFav = isFav;
                    }
                });
    }

    /**
     * The video frame defines the height of the header's main content.
     */
    @Override
    protected int masterContentHeight() {
        return videoFrameLayout.getHeight();
    }

    @Override
    public void updateFav(boolean isFav) {
        mSlBean.isFav = isFav;
        mMenuV.updateFavSate(isFav);
    }

    /**
     * Unlike setUserVisibleHint, this arms mNeedPlay and only stops on hide; it leaves the
     * VideoView attached to the frame.
     */
    public void setUserVisible(boolean userVisible) {
        LogUtil.e(this, "setUserVisible", "userVisible" + userVisible);
        mUserVisibleHint = userVisible;
        mNeedPlay = true;
        if (userVisible) {
            updateData();
        } else {
            stop();
        }
    }

    @Override
    public void initData() {
        LogUtil.i(this, "initData");

        updateAuthor(mSlBean.user, mSlBean.atime + "");
        GlideUtil.loadImage(getContext(), mSlBean.thumbURL, videoImg, R.drawable.loading_lw);

        // 详情页预览只下载，不自动播放
        DownMp4(false);

        mDescTitleRl.updata(mSlBean.name, mSlBean.size != 0, String.format("%s", FileUtil.transfSize(mSlBean.size)));
        mMenuV.updateLikes(mSlBean.rank, KVManager.isUpLocalCache(getContext(), mSlBean.id));

        mDescFlows.setData(mSlBean.metaInfo().type, mSlBean.desc, mSlBean.tags, mSlBean.links);

        // An item with an ad uses the ad's name, icon and URL for the "more" button; otherwise
        // shopUrl falls back to a fixed URL that carries the device's unique id.
        if (mSlBean.adBean != null && mSlBean.adBean.hasAd) {
            mMenuV.updateMore(mSlBean.adBean.adName, mSlBean.adBean.adIconUrl);
            shopUrl = mSlBean.adBean.adURL;
        } else {
            shopUrl = "http://redirect.simba.taobao.com/mbrd?w=lark&f=http://re.m.taobao.com/tssearch?refpid=YOUR_PID&k=YOUR_KEY&p=YOUR_PID&d=os=android&imei=" + DeviceUtil.getUniqueID(mContext);
        }
    }

    /**
     * Re-shows the cover and prepares its fade timer before playing, so the cover stays up until
     * the video has started.
     */
    public void updateData() {
        LogUtil.i(this, "updateData");
        initAnimation();
        PlayMp4();
    }

    /**
     * The progress view shows while the cached MP4 is missing and hides once the file exists; the
     * download handler calls it at start and finish.
     */
    private void showProgress() {
        if (mVideoProgress != null) {
            File file = getMp4File();
            if (file != null && file.exists()) {
                LogUtil.e(this, "mp4 file exit");
                mVideoProgress.setVisibility(View.GONE);
            } else {
                LogUtil.e(this, "mp4 file not exit");
                mVideoProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    private AlphaAnimation mAlphaAnimation;

    /**
     * AlphaAnimation(1, 1) changes nothing on screen; with a 10 ms duration it works as a short
     * timer. play() starts it, and its end hides the cover just after video start. It is built
     * once and reused.
     */
    private void initAnimation() {
        videoImg.setVisibility(View.VISIBLE);
        if (mAlphaAnimation == null) {
            mAlphaAnimation = new AlphaAnimation(1, 1);
            mAlphaAnimation.setDuration(10);
            mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posting the hide, rather than doing it inside onAnimationEnd, runs it after
                    // the animation pass finishes on the same thread.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            videoImg.setVisibility(View.GONE);
                        }

                    });
                }
            });
        }
    }

    /**
     * 获取预览视频缓存文件
     */
    private File getMp4File() {
        // Creates the preview directory on demand; the cache file is named only by the item id, so
        // each item maps to one fixed path.
        File dir = new File(Const.Dir.PREVIEW_SL);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, mSlBean.id);
        return file;
    }

    /**
     * Download callback for the preview. Its own mNeedPlay shadows the outer field: onSuccess
     * checks this inner flag, and the outer play() then checks the outer flag too, so both must be
     * true for playback.
     */
    class FileAsyncHttpResponseHandler extends com.ixdetro.http.FileAsyncHttpResponseHandler {
        public FileAsyncHttpResponseHandler(Context context, File file, boolean needPlay) {
            super(context, file);
            // Inside these constructors mNeedPlay is the inner field, not SlDetailHeader's.
            mNeedPlay = needPlay;
        }

        public FileAsyncHttpResponseHandler(Context context, String serial, boolean needPlay) {
            super(context, serial);
            mNeedPlay = needPlay;
        }

        public FileAsyncHttpResponseHandler(File file, boolean needPlay) {
            super(file);
            mNeedPlay = needPlay;
        }

        public boolean isNeedPlay() {
            return mNeedPlay;
        }

        public void setNeedPlay(boolean needPlay) {
            this.mNeedPlay = needPlay;
        }

        private boolean mNeedPlay = false;

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            LogUtil.i(SlDetailHeader.this, "downloadMp4", " failed");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            LogUtil.i(SlDetailHeader.this, "downloadMp4", " onSuccess mNeedPlay = " + mNeedPlay);
            if (mNeedPlay) {
                play();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgress();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            showProgress();
        }
    }

    /**
     * Cleared by the handler's onFinish override, so it is true only while a request is in flight;
     * failed downloads can be retried.
     */
    private boolean startDownloadMp4File = false;	// 避免同一个View重复下载视频

    /**
     * Created once and reused for later downloads; only its needPlay flag is updated per call.
     */
    private FileAsyncHttpResponseHandler mFileHandler;

    /**
     * Three cases: file cached (hide progress, play if asked); download already running (only
     * update the pending play flag); otherwise mark in flight and start the HTTP GET into the
     * cache file.
     */
    private void DownMp4(boolean needPlay) {
        File file = getMp4File();
        if (!file.exists()) {
            LogUtil.i(SlDetailHeader.this, "downloadMp4", "needplay = " + needPlay + " url=" + mSlBean.preview);
            if (startDownloadMp4File) {
                if (mFileHandler != null) {
                    mFileHandler.setNeedPlay(needPlay);
                }
                return;
            }
            startDownloadMp4File = true;
            if (mFileHandler == null) {
                // Anonymous subclass so onFinish, which runs on success or failure, also releases
                // the in-flight flag after the progress update.
                mFileHandler = new FileAsyncHttpResponseHandler(file, needPlay) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        startDownloadMp4File = false;
                    }
                };
            }
            mFileHandler.setNeedPlay(needPlay);
            HttpClientSingleton.getInstance().get(mContext, mSlBean.preview, mFileHandler);
        } else {
            showProgress();
            if (needPlay) {
                play();
            }
        }
    }

    /**
     * 播放mp4视频
     */
    private void PlayMp4() {
        // Called when the page becomes visible; a missing file is fetched with needPlay=true so it
        // plays once downloaded.
        File file = getMp4File();
        if (!file.exists()) {
            LogUtil.i(SlDetailHeader.this, "downloadMp4", "url=" + mSlBean.preview);
            DownMp4(true);
        } else {
            play();
        }
    }

    class MyOnErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtil.e(this, "MyOnErrorListener", "what=" + what + ", extra=" + extra);
            // Returning true marks the error as handled, so VideoView shows no default error
            // dialog and does not call the completion listener.
            if (SlDetailHeader.this.videoView != null) {
                if (!isToast) {
                    isToast = true;
                    ToastUtil.showToast(SlDetailHeader.this.mContext, R.string.video_not_play);
                    if (mp != null) {
                        mp.stop();// 获取出错弹提示,停止mp
                    }
                    videoImg.setVisibility(View.VISIBLE);
                }
            }
            return true;
        }
    }


    class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // On the first natural end the player restarts and switches to looping, so later plays
            // repeat without this callback.
            if (mp != null) {
                mp.start();
                mp.setLooping(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoFrameLayout:
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        videoPauseImg.setVisibility(View.VISIBLE);
                    } else {
                        videoView.start();
                        videoPauseImg.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hiding both stops playback and detaches the VideoView; the visibility flag is stored after
     * the branch, so updateData or stop run first.
     */
    @Override
    public void setUserVisibleHint(boolean userVisibleHint) {
        LogUtil.e(this, "setUserVisibleHint", "userVisibleHint" + userVisibleHint);
        if (userVisibleHint) {
            updateData();
        } else {
            stop();
            removeVideoView();
        }
        mUserVisibleHint = userVisibleHint;
    }

    private boolean mIsOnPause;

    @Override
    public void onResume() {
        LogUtil.i(this, "onResume mUserVisibleHint = " + mUserVisibleHint + " this = " + this);

        // Replays only when the page is visible and a matching onPause has happened, so the first
        // resume after creation does not start playback.
        if (mUserVisibleHint && mIsOnPause) {
            updateData();
        }
        mIsOnPause = false;
    }

    @Override
    public void onPause() {
        mIsOnPause = true;
        LogUtil.i(this, "onPause mUserVisibleHint = " + mUserVisibleHint);
        stop();
        removeVideoView();
    }

    /**
     * Creates the VideoView lazily with the error and looping listeners and full-frame layout; any
     * exception during setup or start is printed and ignored.
     */
    private void play() {
        if (mNeedPlay) {
            LogUtil.i(this, "slDetailHeader play videoview = "
                    + videoView);
            try {
                if (videoView == null) {
                    videoView = new VideoView(getContext());
                    videoView.setOnErrorListener(new MyOnErrorListener());
                    videoView
                            .setOnCompletionListener(new MyOnCompletionListener());
                    videoView.setBackgroundResource(android.R.color.transparent);
                    videoView.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                }

                // Keeps the video at child index 0, behind the cover, progress and pause views; a
                // detached view is re-added, and one at another index is moved.
                if (videoFrameLayout.getChildAt(0) != videoView) {
                    videoFrameLayout.removeView(videoView);
                    videoFrameLayout.addView(videoView, 0);
                }
                videoView.setVisibility(VideoView.VISIBLE);
                File file = getMp4File();
                // Starting only when not already playing avoids restarting the video on repeated
                // visibility calls; the cover fade begins together with playback.
                if (file.exists() && !videoView.isPlaying()) {
                    videoImg.startAnimation(mAlphaAnimation);
                    videoView.setVideoPath(file.getAbsolutePath());
                    videoView.requestFocus();
                    videoView.start();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Detaching frees the frame but keeps the VideoView object, so play() can reattach it later.
     */
    public void removeVideoView() {
        if (videoView != null && videoFrameLayout != null) {
            videoView.setVisibility(VideoView.GONE);
            videoFrameLayout.removeView(videoView);
        }
    }

    public void stop() {
        LogUtil.i(this, "stop");
        if (videoView != null) {
            videoImg.setVisibility(View.VISIBLE);

            // 把封面和进度条移到视频之上
            videoFrameLayout.bringChildToFront(videoImg);
            videoFrameLayout.bringChildToFront(mVideoProgress);

            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            videoPauseImg.setVisibility(View.GONE);
            if (mAlphaAnimation != null) {
                // Animation.cancel() exists only from API level 8, so older systems just clear the
                // animation from the cover.
                if (VerUtil.sdkSupport(8)) {
                    mAlphaAnimation.cancel();
                }
                LogUtil.i(this, "stop", "clearAnimation");
                videoImg.clearAnimation();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        // On regaining window focus a non-playing VideoView is started, without checking mNeedPlay
        // or page visibility.
        if (hasWindowFocus && videoView != null) {
            if (!videoView.isPlaying()) {
                videoView.start();
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

}
