// Stand-in for the GDT ads SDK (com.qq.e.ads.banner), which no registry serves. The ad service is not
// reachable, so the view stays empty and each loadAD answers onNoAD (AdError.CODE_NO_AD) on the main
// thread, letting the app's no-ad path run.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
    private BannerADListener mListener;
    private int mRefreshSeconds;
    private boolean mDestroyed;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
        mRefreshSeconds = seconds;
    }

    public void setADListener(BannerADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerADListener listener = mListener;
                if (listener != null && !mDestroyed) {
                    listener.onNoAD(new AdError(AdError.CODE_NO_AD, "no ad"));
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
