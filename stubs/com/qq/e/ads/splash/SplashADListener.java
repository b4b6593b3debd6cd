// Stand-in for the GDT ads SDK (com.qq.e.ads.splash): the splash ad's event callback.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onNoAD(AdError error);

    void onADDismissed();
}
