/*
 * Loads the app's set of native libraries and declares the JNI entry points for encoding,
 * decoding, running and ending live wallpapers. loadLibraries must succeed before any native
 * method is called. It loads the libraries one by one in a fixed order. Any exception or error is
 * logged and reported as false.
 */
package com.ixdetro.picasso;

import com.ixdetro.util.CrashlyticsUtil;

public class Native {

    public static boolean loadLibraries() {
        try {
            // Loading stops at the first failure, so every library later in the list stays
            // unloaded.
            System.loadLibrary("ezbase");
            System.loadLibrary("wiskia");
            System.loadLibrary("wiengine");
            System.loadLibrary("wisound");
            System.loadLibrary("ezinterpolator");
            System.loadLibrary("ezpathiterator");
            System.loadLibrary("ezaction");
            System.loadLibrary("ezparticle");
            System.loadLibrary("eztransition");
            System.loadLibrary("ezrt");
            System.loadLibrary("box2d");
            System.loadLibrary("ezphysics");
            System.loadLibrary("ezlwp");
            System.loadLibrary("picasso");
            return true;
        } catch (Exception e) {
        CrashlyticsUtil.logException(e);
        } catch (Error e) {
        CrashlyticsUtil.logException(e);
        }
        return false;
    }

    public static native void encodeLwp(byte[] buffer, int width, int height);

    public static native void decodeLwp(byte[] buffer, int width, int height);

    public static native void runLwp(String path, String workingDirectory, boolean touchEffect);

    public static native void forceRunLwp(String path, String workingDirectory, boolean touchEffect);

    public static native void runDefaultLwp();

    public static native void endLwp();

}
