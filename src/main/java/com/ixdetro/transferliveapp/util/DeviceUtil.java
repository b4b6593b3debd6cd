/*
 * Reports the free bytes on the primary external storage volume.
 */
package com.ixdetro.transferliveapp.util;

import android.os.Environment;
import android.os.StatFs;

public class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();

    public static long getAvailableSpace() {
        long available = 0;
        String sdcard = Environment.getExternalStorageDirectory().toString();
        StatFs statFs;
        try {
            statFs = new StatFs(sdcard);
            // Both factors are cast to long before multiplying to avoid int overflow: 1,000,000
            // blocks of 4096 bytes is 4,096,000,000, past Integer.MAX_VALUE. On failure the result
            // stays 0.
            available = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return available;
    }
}
