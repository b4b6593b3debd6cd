// Stand-in for WiEngine (com.wiyun.engine), a native game engine with no published artifact. The stand-in
// Director keeps its settings and tells its lifecycle listeners about pause, resume and end, but renders
// nothing: there is no GL thread, so runOnGLThread runs the task on the caller's thread, and
// makeScreenshot captures nothing (no onDirectorScreenCaptured follows). Surface callbacks never come.
package com.wiyun.engine.nodes;

import android.content.Context;

import com.wiyun.engine.opengl.WYGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class Director {

    public interface IDirectorLifecycleListener {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onSurfaceDestroyed();

        void onDirectorPaused();

        void onDirectorResumed();

        void onDirectorEnded();

        void onDirectorScreenCaptured(String path);
    }

    private static Director sInstance;

    private final List<IDirectorLifecycleListener> mListeners = new ArrayList<IDirectorLifecycleListener>();
    private Context mContext;
    private WYGLSurfaceView mGLView;
    private int mScaleMode;
    private int mBaseWidth;
    private int mBaseHeight;
    private boolean mDisplayFPS;
    private boolean mDisplayVersion;
    private boolean mNeedCheckTexture;
    private boolean mPaused;

    private Director() {
    }

    public static synchronized Director getInstance() {
        if (sInstance == null) {
            sInstance = new Director();
        }
        return sInstance;
    }

    public static synchronized Director getInstanceNoCreate() {
        return sInstance;
    }

    public void attachContext(Context context) {
        mContext = context;
    }

    /** Called by WYGLSurfaceView when it is created. */
    public void setOpenGLView(WYGLSurfaceView view) {
        mGLView = view;
    }

    public WYGLSurfaceView getOpenGLView() {
        return mGLView;
    }

    public void setScaleMode(int mode) {
        mScaleMode = mode;
    }

    public void setBaseSize(int width, int height) {
        mBaseWidth = width;
        mBaseHeight = height;
    }

    public void setDisplayFPS(boolean display) {
        mDisplayFPS = display;
    }

    public void setDisplayVersion(boolean display) {
        mDisplayVersion = display;
    }

    public void setNeedCheckTexture(boolean need) {
        mNeedCheckTexture = need;
    }

    public void addLifecycleListener(IDirectorLifecycleListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void runOnGLThread(Runnable task) {
        if (task != null) {
            task.run();
        }
    }

    public void makeScreenshot(String path) {
    }

    public void pause() {
        if (mPaused) {
            return;
        }
        mPaused = true;
        for (IDirectorLifecycleListener l : new ArrayList<IDirectorLifecycleListener>(mListeners)) {
            l.onDirectorPaused();
        }
    }

    public void resume() {
        if (!mPaused) {
            return;
        }
        mPaused = false;
        for (IDirectorLifecycleListener l : new ArrayList<IDirectorLifecycleListener>(mListeners)) {
            l.onDirectorResumed();
        }
    }

    /** Ends the engine: listeners hear onDirectorEnded and the next getInstance builds a new Director. */
    public void end() {
        List<IDirectorLifecycleListener> listeners = new ArrayList<IDirectorLifecycleListener>(mListeners);
        mListeners.clear();
        mGLView = null;
        mContext = null;
        synchronized (Director.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        for (IDirectorLifecycleListener l : listeners) {
            l.onDirectorEnded();
        }
    }
}
