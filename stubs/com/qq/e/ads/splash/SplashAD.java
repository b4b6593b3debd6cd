// Stand-in for the GDT ads SDK (com.qq.e.ads.splash), which no registry serves. Like the real SDK it
// starts loading when built; the ad service is not reachable, so it answers onNoAD (AdError.CODE_NO_AD)
// on the main thread and leaves the container empty.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
            final SplashADListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(AdError.CODE_NO_AD, "no ad"));
            }
        });
    }
}
