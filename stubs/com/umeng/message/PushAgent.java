// Stand-in for the Umeng push SDK (com.umeng.message). The published push artifact lacks the no-argument
// enable()/disable() and setDebugMode this app calls. No push service is contacted, so no message ever
// reaches the handler set here.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent sInstance;

    private boolean mDebugMode;
    private boolean mEnabled;
    private UmengMessageHandler mMessageHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void enable() {
        mEnabled = true;
    }

    public void disable() {
        mEnabled = false;
    }
}
