// Stand-in for the DexGuard runtime (com.guardsquare.dexguard.runtime.detection), a commercial library
// with no published artifact, in the renamed package the tree's SecurityStateProbe imports. Returns
// okValue when the build properties look like a real device and ~okValue when they name an emulator.
package com.selrotor.guardsquare.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;

public class EmulatorDetector {

    private EmulatorDetector() {
    }

    public static int isRunningInEmulator(Context context, int okValue) {
        return looksLikeEmulator() ? ~okValue : okValue;
    }

    private static boolean looksLikeEmulator() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        return fingerprint.startsWith("generic")
                || fingerprint.contains("emulator")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || product.startsWith("sdk")
                || product.contains("_sdk");
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(java.util.Locale.US);
    }
}
