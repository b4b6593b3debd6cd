// Stand-in for WiEngine (com.wiyun.engine), a native game engine with no published artifact: the surface
// the engine draws on. The stand-in engine draws nothing, so no renderer is set and no GL thread starts;
// the view only links itself to the Director.
package com.wiyun.engine.opengl;

import android.content.Context;
import android.util.AttributeSet;

import com.wiyun.engine.nodes.Director;

public class WYGLSurfaceView extends GLSurfaceView {
    private boolean mSystemHandleBackKey;

    public WYGLSurfaceView(Context context) {
        super(context);
        attach(context);
    }

    public WYGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attach(context);
    }

    private void attach(Context context) {
        Director director = Director.getInstance();
        director.attachContext(context);
        director.setOpenGLView(this);
    }

    /** Leaves the back key to the system instead of the engine. */
    public void enableSystemHandleBackKey() {
        mSystemHandleBackKey = true;
    }

    public Director getDirector() {
        return Director.getInstance();
    }
}
