// Stand-in for the GDT ads SDK (com.qq.e.ads.nativ), which no registry serves. The ad service is not
// reachable, so every loadAD answers onNoAD (AdError.CODE_NO_AD) on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    private final NativeExpressADListener mListener;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId,
            NativeExpressADListener listener) {
        mListener = listener;
    }

    /**
     * loadAD ignores count and, when a listener is set, always answers onNoAD on the main thread,
     * where the GDT SDK requests ads and can deliver them through onADLoaded.
     */
    public void loadAD(int count) {
        if (mListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onNoAD(new AdError(AdError.CODE_NO_AD, "no ad"));
            }
        });
    }
}
