/*
 * Play/pause toggle whose state is the last image resource set on it. A click first requires the
 * user protocol to be accepted, and acceptance replays the click. With the play image, the click
 * switches to the stop image and calls play the first time and unPause after that. With the stop
 * image, it switches back and calls pause. reset restores the first-play state and calls stop.
 */
package com.ixdetro.picasso.view.ringtone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class RtDetailPlayImageButton extends ImageButton implements View.OnClickListener {

  /**
   * Mirrors the resource last passed to setImageResource and selects the click branch.
   */
  private int  drawableID = -1;
  private SwitchListner listner;
  private static final String tag = RtDetailPlayImageButton.class.getSimpleName();
  /**
   * Set after the first play click so that later play clicks resume instead of restarting; only
   * reset clears it, and setPlaying leaves it alone.
   */
  private boolean mPlaying = false;
  
  public RtDetailPlayImageButton(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    // Only the field is set here; the shown image is not changed by this line.
    this.drawableID = R.drawable.rt_detail_play;
    setOnClickListener(this);
  }

  public void setSwitchListner(SwitchListner listner) {
    this.listner = listner;
  }

  public SwitchListner getSwitchListner() {
    return listner;
  }

  /**
   * Overridden so every image change, including those from setPlaying and reset, keeps drawableID
   * in step.
   */
  @Override
  public void setImageResource(int resId) {
    this.drawableID = resId;
    super.setImageResource(resId);
  }
  
  public void reset() {
	  mPlaying = false;
	  setImageResource(R.drawable.rt_detail_play);
	  if (listner != null) {
        listner.stop();
    }
  }
  
  public void setPlaying(boolean playing) {
	  if (playing) {
		setImageResource(R.drawable.rt_detail_stop);
	} else {
		setImageResource(R.drawable.rt_detail_play);
	}
  }

  public RtDetailPlayImageButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RtDetailPlayImageButton(Context context) {
    this(context, null);
  }

  @Override
  public void onClick(View v) {
      if(AcceptUserProtocol.needShowUserProtocol(getContext())){
          AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
              @Override
              public void accept(){
                  LogUtil.i(tag,"accepted");
                  // Runs the same click again once the protocol is accepted.
                  onClick(v);
              }

              @Override
              public void reject(){
                  LogUtil.i(tag,"rejected");
              }
          });
      }else{
          switch (drawableID) {
          case R.drawable.rt_detail_play:// 播放
              // Without a mounted SD card, the state stays unchanged and a toast is shown.
              if (DeviceUtil.isSDCardMounted()) {
                  setPlaying(true);
                  if(listner != null){
                      if (mPlaying) {
                          listner.unPause();
                      } else {
                          listner.play();
                      }
                  }
                  mPlaying = true;
              } else {
                  ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
              }
              break;
          case R.drawable.rt_detail_stop:// 已经播放了
              setPlaying(false);
              if (listner != null) {
                  listner.pause();
              }
              break;
          default:
              break;
          }
      }
  }

  public static interface SwitchListner {
    public void play();

    public void pause();

    public void unPause();

    public void stop();
  }

}
