package com.selrotor;

import android.content.Context;
import android.util.Log;

/**
 * Entry point of the bundled SDK, as the app's SdkUtils.startSimilarWeb calls it.
 *
 * Stand-in: the SDK's own classes (ReceiverRegistry, UploadScheduler, ...) build their strings through the
 * obfuscator's cipher classes (com.cipher.*, com.codec.*, com.strings.cipher.*, com.stringcipher.core.*), which are
 * missing and may not be rewritten, so they are left out of the build (README, "Left out"). start() therefore only
 * records that the app asked for the SDK, once per process.
 */
public final class Drizzle {
    private static volatile boolean started;

    private Drizzle() {
    }

    public static void start(Context context) {
        if (context == null || started) {
            return;
        }
        started = true;
        Log.i("Drizzle", "SDK start requested by " + context.getPackageName() + "; SDK core is not built");
    }
}
