// Stand-in for WiEngine (com.wiyun.engine), a native game engine with no published artifact. WiEngine has
// its own GLSurfaceView; the tree's WYConfigChooser names it (GLSurfaceView.EGLConfigChooser, no import),
// so this one extends Android's, and the nested EGLConfigChooser resolves through inheritance.
package com.wiyun.engine.opengl;

import android.content.Context;
import android.util.AttributeSet;

public class GLSurfaceView extends android.opengl.GLSurfaceView {

    public GLSurfaceView(Context context) {
        super(context);
    }

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
