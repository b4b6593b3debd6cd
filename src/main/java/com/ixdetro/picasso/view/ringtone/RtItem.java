/*
 * A list row view for one ringtone that shows its title and description, a play button with a
 * progress bar, and two action buttons revealed when it plays. Pressing play runs the switch
 * listener built in initPlayListener. That listener deselects the previously playing row, selects
 * this one and records it in shared static fields. Selecting calls startPaly, which plays a
 * finished or partial download, or else fetches the ringtone over HTTP into the temp file and
 * plays it when the fetch succeeds. Progress is polled every 300 ms through a Handler.
 * initView(RtBean) must run before playback, since rtBean is read throughout.
 */
package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.io.File;

import org.apache.http.Header;

public class RtItem extends RelativeLayout {

	private static final String tag = RtItem.class.getSimpleName();
	/**
	 * Edge length in dp of the action icons, converted to pixels before use.
	 */
	private static final int ControlSize = 32;
	private RtBean rtBean;
	private TextView mTitle;
	private TextView mDesc;
	private PlayImageButton mPlayBt;
	private ProgressBar mPlayProgress;
	private LinearLayout mSetLayout;
	private TextView mfristTv;
	private TextView mSecondTv;
	private ImageView mLoadingImage;
	private String mId;
	private String mUrl;
	
	private PlaySuccessListener mPlaySuccessListener;
	private PlayImageButton.SwitchListner mPlayerListener;
	private PlayOpListener mPlayOpListener;
	
	private Runnable playRunnable;
	private Handler playHanlder;
	private Animation roundAnimation;

	private Drawable secondTextDrawable;
	private Drawable fristTextDrawable;
	private View mTopLine;
	private boolean mShowBottomLine = false;
	
	/**
	 * Row and bean of the last play request, shared by all rows. isCurrentPlayItem compares
	 * against the row, while equals compares against the bean's id.
	 */
	public static RtItem lastPalyRtItem;
	private static RtBean lastRtBean;

	public interface PlaySuccessListener {
		public void playSuccess(MediaPlayer mp);
	}
	
	public interface PlayOpListener {
		public void play();

		public void stop();

		public void pause();

		public void unPause();
	}

	public interface ItemOnClickListener {
		public void firstOnClick(View first);

		public void secondOnClick(View second);
	}

	/**
	 * Deselects the last playing row, which resets its view, then clears the shared row reference
	 * and the bean's playing flag. Either step is skipped when its field is already null.
	 */
	public static void resetLastPlayRtItem() {
		if (lastPalyRtItem != null) {
			lastPalyRtItem.setSelected(false, null, null, null);
		}
		lastPalyRtItem = null;
		if (lastRtBean != null) {
			lastRtBean.isPlaying = false;
		}
	}
    
    protected RtItem(Context context) {
        super(context);
    }

    public RtItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * Exceptions from startPaly are only printed, so isPlaying becomes true even when playback
	 * could not start. Deselecting needs no player, client or url.
	 */
	public void setSelected(boolean selected, MediaPlayer player, AsyncHttpClient httpClient, String url){
		if(selected){
			try {
				startPaly(player, httpClient, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			rtBean.isPlaying = true;
		}else{
			resetView();
			rtBean.isPlaying = false;
		}
		LogUtil.i(tag, "rtBean.isPlaying = " + rtBean.isPlaying);
		super.setSelected(selected);
	}
	
	public void isHome(boolean isHome){
	    mPlayBt.setHome(isHome);
	}
	
	private void initView(){
        mTitle = (TextView)findViewById(R.id.title);
        mDesc = (TextView)findViewById(R.id.desc);
        mPlayBt = (PlayImageButton)findViewById(R.id.play);
        mPlayProgress = (ProgressBar)findViewById(R.id.playprogress);
        mSetLayout = (LinearLayout)findViewById(R.id.set_lay);
        mfristTv = (TextView)findViewById(R.id.rfristtv);
        mSecondTv = (TextView)findViewById(R.id.rsecondtv);
        mLoadingImage = (ImageView)findViewById(R.id.loading);
        mTopLine = findViewById(R.id.rt_item_line);
    }


    /**
     * Builds "mm:ss  size  author" from a duration in ms. For example, 125000 ms gives 125 s,
     * which is 2 min and 5 s, shown as "02:05". A null or empty author leaves the last part empty.
     */
    public void setDesc(long size, long during, String author){
        String formatStr = "%1$s  %2$s  %3$s";
        String time = "";
        
        long during_sec = during / 1000;
        int min = (int)(during_sec / 60);
        int second = (int)during_sec % 60;
        String sizeStr = FileUtil.transfSize(size); 
        String description = TextUtils.isEmpty(author) ? "" : author;
        time = String.format("%02d:%02d", min, second);
        
        String desc = String.format(formatStr, time, sizeStr, description);
        mDesc.setText(desc);
    }
    
    
    /**
     * Binds a bean: its id backs getRtId and its fid is the download url. The view is reset and
     * the play listener reinstalled, so a recycled row does not keep the previous bean's state.
     */
    public void initView(RtBean rtBean){
		LogUtil.i(tag, "this == " + this.toString());
		this.rtBean = rtBean;
		mId = rtBean.id;
		mUrl = rtBean.fid;
		setTitle(rtBean.name);
		setDesc(rtBean.size, rtBean.duration, rtBean.author);
		resetView();
		
		initPlayListener();
	}
    
    public void setTitle(String titlestr){
        mTitle.setText(titlestr);
    }

	public String getRtId(){
		return mId;
	}
	
	public void setPlaySuccssListener(PlaySuccessListener playingListener){
	    mPlaySuccessListener = playingListener;
	}
    
	public void setPlayListener(final PlayImageButton.SwitchListner listener){
	    mPlayerListener = listener;
	    // Kept in the field as well, since startPaly calls its stop and play directly.
	    mPlayBt.setSwitchListner(listener);
	}

	public void setPlayOpListener(final PlayOpListener listener){
		mPlayOpListener = listener;
	}

	public void initPlayListener(){
		setPlayListener(new PlayImageButton.SwitchListner() {
			@Override
			public void play() {
				if(mPlayOpListener != null){
					mPlayOpListener.play();
				}
				AnalysisUtil.event("play", RtBean.getMetaInfo().module, rtBean.id);
				// Set on the shared player at each play, replacing any completion listener another
				// row installed.
				MPlayerManager.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// On completion the button shows stopped, and a visible progress bar jumps
						// to full.
						if(!mp.isPlaying()){
							mPlayBt.setPlaying(false);
						}
						
						if(mPlayProgress != null ){
							if(mPlayProgress.getVisibility() == View.VISIBLE){
								mPlayProgress.setMax(100);
								mPlayProgress.setProgress(100);
							}
						}
					}
				});
				
				// Hands playback over. A different previous row is deselected first so its view
				// resets, then this row is selected; when the same row plays again it is simply
				// reselected.
				if(lastPalyRtItem != null) {
					if(!RtItem.this.equals(lastPalyRtItem)) {
						lastPalyRtItem.setSelected(false, null, null, null);
						RtItem.this.setSelected(true, MPlayerManager.getPlayer(), HttpClientSingleton.getInstance(), mUrl);
					} else {
						lastPalyRtItem.setSelected(true, MPlayerManager.getPlayer(), HttpClientSingleton.getInstance(), mUrl);
					}
				} else {
					RtItem.this.setSelected(true, MPlayerManager.getPlayer(), HttpClientSingleton.getInstance(), mUrl);
				}
				// Recorded only after selection, so the asynchronous download callbacks and
				// progress polling see this row as current.
				lastRtBean = rtBean;
				lastPalyRtItem = RtItem.this;
				LogUtil.i(tag, "lastPalyRtItem = " + lastPalyRtItem.toString());
			}

			@Override
			public void stop() {
				if(mPlayOpListener != null){
					mPlayOpListener.stop();
				}
				MPlayerManager.stopPlayer();
			}

			@Override
			public void pause() {
				if(mPlayOpListener != null){
					mPlayOpListener.pause();
				}
				AnalysisUtil.event("pause", RtBean.getMetaInfo().module, rtBean.id);
				MPlayerManager.pausePlayer();
			}

			@Override
			public void unPause() {
				if(mPlayOpListener != null){
					mPlayOpListener.unPause();
				}
				// Resuming restarts progress polling, which stops itself while the player is
				// paused.
				MPlayerManager.unPausePlayer();
				startProgress(MPlayerManager.getPlayer());
			}
		});
	}
    
    public void setItemOnClickListener(final ItemOnClickListener listener){
        mfristTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.firstOnClick(v);
                
            }
        });
        mSecondTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.secondOnClick(v);
                
            }
        });
    }
    
    public void hideTopLine(){
        mTopLine.setVisibility(View.GONE);
    }
    
    public void showTopLie(){
        mTopLine.setVisibility(View.VISIBLE);
    }
    
    /**
     * Plays a local file synchronously on the given player, and files shorter than 5 bytes reset
     * the view and report failure. reset comes before setDataSource because the shared player may
     * still hold a previous source. Any exception returns false, and only success starts progress
     * polling.
     */
    private boolean play(MediaPlayer player, String path) {
		try {
			File file = new File(path);
			if (file.length() < 5) {
				LogUtil.e(this, "play", "file size<5B return");
				resetView();
				return false;
			}
			LogUtil.i(tag, "path ==== " + path);
			player.reset();
			player.setDataSource(path);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.i(tag, "Play exception path ==== " + path);
			return false;
		}
		startProgress(player);
		
		return true;
	}
   
	/**
	 * Notifies the success listener, then polls progress. The first call creates a Handler on the
	 * calling thread's Looper and a runnable that captures that call's player. Later calls only
	 * repost the same runnable, so they keep polling that first player.
	 */
	public void startProgress(final MediaPlayer player){
		if (mPlaySuccessListener != null) {
			mPlaySuccessListener.playSuccess(player);
		} 
	
			LogUtil.i("RtItem", "startProgress Runable = " + playRunnable + " handler = " + playHanlder);
			if(playHanlder != null){
				LogUtil.i("RtItem","postDelayed");
				playHanlder.postDelayed(playRunnable, 300);
			}else{
				LogUtil.i("RtItem", "startProgress new Runnable Handler");
				playHanlder = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
					}
				};
				// Polls the player every 300 ms while this item is the one playing
				playRunnable = new Runnable() {
					
					@Override
					public void run() {
						LogUtil.i("RtItem", "startProgress run runable");
						// Polling stops itself once the player is stopped or paused or another row
						// has become current; unPause restarts it.
						if (player != null && player.isPlaying() && RtItem.this.equals(lastPalyRtItem)) {
							try {
								// Progress is updated only while the position is within the
								// duration, but the next poll is scheduled either way.
								if(player.getDuration() >= player.getCurrentPosition()){
									mPlayProgress.setVisibility(View.VISIBLE);
									LogUtil.i("RtItem", "Play index equals");
									mPlayProgress.setMax(player.getDuration());
									mPlayProgress.setProgress(player.getCurrentPosition());
								}
								playHanlder.postDelayed(this, 300);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
					}
				};
				playHanlder.postDelayed(playRunnable, 300);
			}
	}
	
	/**
	 * For a row rebound while its ringtone is current, restores the button state and shows the
	 * action buttons without animation.
	 */
	public void restoreView(MediaPlayer mp){
		if(isCurrentPlayItem()){
			mPlayBt.setPlaying(mp.isPlaying());
			mfristTv.setCompoundDrawables(null, getFristTextDrawable(getContext()), null, null);
			mSecondTv.setCompoundDrawables(null, getSecondTextDrawable(getContext()), null, null);
			mfristTv.setVisibility(View.VISIBLE);
			mSecondTv.setVisibility(View.VISIBLE);
			mSetLayout.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Stops any current playback first, reveals the action buttons, then plays. With no SD card
     * mounted, playback goes through the switch listener. Otherwise the finished download is tried
     * first, then the temp file, and only if neither plays is the ringtone downloaded into the
     * temp file.
     */
    private void startPaly(
    		final MediaPlayer player, 
    		final AsyncHttpClient httpClient, 
    		final String url) throws Exception {
    	if(mPlayerListener != null){
    		mPlayerListener.stop();
    	}
    	
    	LogUtil.i(tag, "online url = " + url);
    	
    	addAnimation();
    	
    	if(!DeviceUtil.isSDCardMounted() && mPlayerListener != null){
    		mPlayerListener.play();
    		startProgress(player);
    		LogUtil.i(tag, " Play ---------------------------- no sd ");
    	}else{
    		LogUtil.i(tag, " Play ---------------------------- has sd ");
    		File file = rtBean.getDownLoadFile();
    		if(null != file && !file.exists()){
    			file = rtBean.getDownLoadTempFile(); 
    		}
    		LogUtil.i(tag, "Play file == " + file);
    		if(null != file && file.exists()){
				boolean result = play(player, file.getAbsolutePath());
				if (result) {
					LogUtil.i(tag, "Play File Successed ---------------------- ");
					mPlayBt.setPlaying(true);
					mPlayProgress.setVisibility(View.VISIBLE);
					return ;
				}else{
					LogUtil.i(tag, "Play File Failed ---------------------- ");
				}
			}else{
				LogUtil.i(tag, "File not exists " + file);
			}
    		
    		
    		// With no client or url there is nothing to fetch, so a row whose file did not play
    		// stays as it is.
    		if(httpClient == null || TextUtils.isEmpty(url)){
    		    return ;
    		}
    		httpClient.get(getContext(), url, new FileAsyncHttpResponseHandler(
					getContext(), rtBean.getDownLoadTempFile()) {

				@Override
				public void onStart() {
					super.onStart();
					LogUtil.i(tag,"start download "+rtBean.getDownLoadTempFile());
					// While downloading, the play button is replaced by a spinning loading image;
					// onFinish and onInterrupt swap them back.
					mPlayBt.setVisibility(View.GONE);
					if(!mLoadingImage.isShown()){
					  mLoadingImage.setVisibility(View.VISIBLE);
					}
					roundAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ringloading);
					mLoadingImage.startAnimation(roundAnimation);
				}
				@Override
				public void onFinish() {
					super.onFinish();
					LogUtil.i(tag,"donwload finish");
					mLoadingImage.setAnimation(null);
					mLoadingImage.setVisibility(View.GONE);
					mPlayBt.setVisibility(View.VISIBLE);
					
				}
				
				@Override
				public void onInterrupt() {
					LogUtil.i(tag,"donwload on interrupt");
					mLoadingImage.setAnimation(null);
					mLoadingImage.setVisibility(View.GONE);
					mPlayBt.setVisibility(View.VISIBLE);
					mPlayBt.setPlaying(false);
					super.onInterrupt();
				}
				
				@Override
				protected void sendProgressMessage(int bytesWritten, int bytesTotal) {
				    // Interrupts the thread carrying the download once another row has become
				    // current.
				    if(!isCurrentPlayItem()){
				        Thread.currentThread().interrupt();
				    }
				    super.sendProgressMessage(bytesWritten, bytesTotal);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					LogUtil.i(tag,"donwload on Success");
					if(isCurrentPlayItem()){
						mPlayBt.setPlaying(true);
						mPlayProgress.setVisibility(View.VISIBLE);
					}else{
						mPlayBt.setPlaying(false);
						mPlayProgress.setVisibility(View.VISIBLE);
					}
					
					// Starts playback only while a play request is still marked playing, and that
					// request may belong to another row.
					if (lastPalyRtItem != null && lastRtBean.isPlaying){
						play(player, file.getAbsolutePath());
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, File file) {
					LogUtil.i(tag,"donwload finish");
					throwable.printStackTrace();
					try {
						if(isCurrentPlayItem()){
							// Only the current row shows a failure toast. The partial file is
							// deleted so startPaly will not find it next time, and a null file is
							// caught.
							Toast.makeText(getContext(), R.string.play_ring_fail, 0).show();
						}
						mPlayBt.setPlaying(false);
						file.delete();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			});
    	}
		
	}
    
    /**
     * Goes through equals, so it compares bean ids against lastRtBean rather than checking
     * identity.
     */
    private boolean isCurrentPlayItem(){
        return this.equals(lastPalyRtItem);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Resets on detach so a loading animation or shown action buttons do not carry over when
        // the row is reattached.
        resetView();
        super.onDetachedFromWindow();
        LogUtil.i(tag, "on Detached From Window");
    }
    
    /**
     * Calls the one-argument View.setSelected, not the four-argument overload, so it does not loop
     * back into this method or touch isPlaying.
     */
    private void resetView() {
        setSelected(false);
        mPlayProgress.setVisibility(View.VISIBLE);
        mPlayProgress.setProgress(0);
        mSetLayout.setVisibility(View.INVISIBLE);
        mPlayBt.reset();
        mLoadingImage.setAnimation(null);
        mLoadingImage.setVisibility(View.GONE);
        mPlayBt.setVisibility(View.VISIBLE);
    }
	
	private void addAnimation() {
		// Animates the action buttons in only when they are not already shown. Icons are set at
		// animation start, and the buttons are made visible at its end.
		if (mSetLayout.isShown()) {
			return;
		} else {
			 Animation animation= AnimationUtils.loadAnimation(getContext(),
					 R.anim.push_left_out);
			 animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mfristTv.setCompoundDrawables(null, getFristTextDrawable(getContext()), null, null);
					mSecondTv.setCompoundDrawables(null, getSecondTextDrawable(getContext()), null, null);
				 
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mfristTv.setVisibility(View.VISIBLE);
					mSecondTv.setVisibility(View.VISIBLE);
				
				}
			});
			mSetLayout.setAnimation(animation);
			mSetLayout.setVisibility(View.VISIBLE);
		}
	}

    
    /**
     * Loaded once and cached, with bounds set to a ControlSize dp square, because
     * setCompoundDrawables uses the bounds already on the drawable.
     */
    private Drawable getFristTextDrawable(Context ctx){
        if(fristTextDrawable != null){
            return fristTextDrawable;
        }else{
            fristTextDrawable = ctx.getResources().getDrawable(R.drawable.rt_set);
            int size = DeviceUtil.dip2px(ctx, ControlSize);
            fristTextDrawable.setBounds(0, 0, size, size);
            return fristTextDrawable;
        }
    }
    
    private Drawable getSecondTextDrawable(Context ctx){
        if(secondTextDrawable != null){
            return secondTextDrawable;
        }else{
            secondTextDrawable = ctx.getResources().getDrawable(R.drawable.rt_download);
            int size = DeviceUtil.dip2px(ctx, ControlSize);
            secondTextDrawable.setBounds(0, 0, size, size);
            return secondTextDrawable;
        }
    }
    
    /**
     * Replaces the cached second icon, which appears at the next restoreView or addAnimation.
     */
    public Drawable setSecondTextDrawable(Context ctx, int resId){
        secondTextDrawable = ctx.getResources().getDrawable(resId);
        int size = DeviceUtil.dip2px(ctx, ControlSize);
        secondTextDrawable.setBounds(0, 0, size, size);
        return secondTextDrawable;
    }
    
    public void setSecondTextViewText(int resId){
    	String text = getContext().getResources().getString(resId);
    	setSecondTextViewText(text);
    }
    
    public void setSecondTextViewText(CharSequence text){
    	mSecondTv.setText(text);
    }
    
    @Override
    public boolean equals(Object o) {
    	boolean result = false;
    	if (o != null) {
    		if (o instanceof RtItem) {
    			RtItem item = (RtItem)o;
    			if (lastRtBean != null) {
    				result = lastRtBean.id.equalsIgnoreCase(rtBean.id); 
    			}
    		} else {
    			result = super.equals(o);
    		}
    	}
    	return result;
    }
    
    public PlayImageButton getPlayBtn(){
    	return mPlayBt;
    }
}
