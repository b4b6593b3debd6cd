/*
 * Gates the startup of optional third-party SDKs on switches read from an online config map, and
 * starts the SDKs whose switch is on. Every is…Enable method goes through check. check treats a
 * missing map, a missing key, or any value other than the exact string "true" as off.
 * startSimilarWeb starts its SDK at once and logs any throwable. startIpipService instead posts a
 * runnable to the main thread after a delay, and that runnable holds the context only weakly.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetro.http.config.ConfigMapLoader;
import com.ixdetro.third.IpipService;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;
import com.selrotor.Drizzle;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SdkUtils {
    /**
     * Value used when the config map or the key is absent, so every switch defaults to off.
     */
    private static final boolean defaultEnable = false;

    private static final String KEY_ENABLE_TRANSFER = "transfer_enable";    //启动数据传送
    private static final String KEY_ENABLE_IPIP = "ipip_service_enable"; //启动Ipip分析 ipip
    private static final String KEY_ENABLE_SIMILAR = "similarweb_enable";   //启动similarweb分析 similarweb

    //拉货sdk
    private static final String KEY_ENABLE_LAHUO = "lahuo_sdk_enable";
    private static final String KEY_ENABLE_LZY = "lzy_sdk_enable";

    /**
     * @param key      online config key
     */
    private static boolean check(@NonNull Context context, String key) {
        boolean enable = defaultEnable;
        Map<String, String> configMap = ConfigMapLoader.getResponseMap(context);
        if (configMap != null && configMap.containsKey(key)) {
            String value = configMap.get(key);
            // The comparison is case-sensitive and null-safe, so "True", "1" or a null value all
            // give false.
            enable = TextUtils.equals(value, "true");
        }
        return enable;
    }

    public static boolean isTransferEnable(@NonNull Context context) {
        return check(context, KEY_ENABLE_TRANSFER);
    }

    public static boolean isIpipEnable(@NonNull Context context) {
        return check(context, KEY_ENABLE_IPIP);
    }

    public static boolean isSimilarWebEnable(@NonNull Context context) {
        return check(context, KEY_ENABLE_SIMILAR);
    }

    public static boolean isLaHuoEnable(@NonNull Context context) {
        return check(context, KEY_ENABLE_LAHUO);
    }

    public static boolean isLSYEnable(@NonNull Context context) {
        return check(context, KEY_ENABLE_LZY);
    }

    /**
     * The instance is created when the JVM first loads this holder class on getInstance, which
     * gives lazy, thread-safe setup without locking.
     */
    private static class Holder {
        private static SdkUtils instance = new SdkUtils();
    }

    public static SdkUtils getInstance() {
        return Holder.instance;
    }

    public static void startSimilarWeb(@Nullable Context context) {
        if (context != null) {
            if (isSimilarWebEnable(context)) {
                LogUtil.i("logger", "similar sdk start");
                try {
                    // Both Exception and Error are caught, so a failing or missing SDK class is
                    // only logged and reported instead of ending the caller's thread.
                    Drizzle.start(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                } catch (Error e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                }
            } else {
                LogUtil.i("logger", "similar sdk disable");
            }
        }
    }

    /**
     * Checks the two switches independently and logs the state of each.
     */
    public void startLaHuo(@Nullable Context context) {
        if (context != null) {
            if (isLaHuoEnable(context)) {
                LogUtil.i("logger", "lahuo sdk init");
            } else {
                LogUtil.i("logger", "lahuo sdk disable");
            }

            if (isLSYEnable(context)) {
                LogUtil.i("logger", "lsy sdk init");
            } else {
                LogUtil.i("logger", "lsy sdk disable");
            }
        }
    }


    /**
     * 启动ipip
     *
     * @param delayMillions 延时启动
     */
    public void startIpipService(@Nullable Context context, long delayMillions) {
        if (context != null) {
            if (isIpipEnable(context)) {
                LogUtil.i("logger", "准备启动ipip");
                // The handler uses the context's main looper, so the runnable runs on the main
                // thread after delayMillions milliseconds; even a delay of 0 runs it on a later
                // loop pass, not inline.
                Handler h = new Handler(context.getMainLooper());
                IpipRunnable r = new IpipRunnable(context);
                h.postDelayed(r, delayMillions);
            } else {
                LogUtil.i("logger", "ipip disable");
            }
        }
    }

    /**
     * Holds the context through a weak reference so a pending delayed post does not keep it alive;
     * if it has been collected by run time, the start is skipped.
     */
    private static class IpipRunnable implements Runnable {

        private final WeakReference<Context> contextRef;

        IpipRunnable(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            try {
                Context context = contextRef.get();
                if (context != null) {
                    LogUtil.i("logger", "ipip start");
                    // The completion value is only logged.
                    IpipService.start(context, new IpipService.OnCompleteListener() {
                        @Override
                        public void onComplete(String v) {
                            LogUtil.i("logger", "ipip complete");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
