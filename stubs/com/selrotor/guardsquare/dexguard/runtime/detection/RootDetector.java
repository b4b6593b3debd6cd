// Stand-in for the DexGuard runtime (com.guardsquare.dexguard.runtime.detection), a commercial library
// with no published artifact, in the renamed package the tree's SecurityStateProbe imports. Returns
// ~okValue when an su binary is present in the usual places, otherwise okValue.
package com.selrotor.guardsquare.dexguard.runtime.detection;

import java.io.File;

public class RootDetector {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
            "/vendor/bin/su", "/su/bin/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    private RootDetector() {
    }

    public static int isDeviceRooted(int okValue) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return ~okValue;
            }
        }
        return okValue;
    }
}
