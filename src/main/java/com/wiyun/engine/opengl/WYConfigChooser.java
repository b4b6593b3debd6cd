/*
 * Picks an EGL framebuffer configuration for a GL surface: RGB565 with no alpha by default, or
 * RGBA8888 when transparency is requested, in both cases asking for at least 16-bit depth, 8-bit
 * stencil, window surfaces and the ES2 renderable bit. It first asks EGL how many configs match,
 * then fetches them and returns the first whose colour sizes exactly equal the requested ones.
 */
package com.wiyun.engine.opengl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class WYConfigChooser implements GLSurfaceView.EGLConfigChooser {

	private boolean mTransparent;

	/**
	 * Creates a new WYConfigChooser object that uses the specified
	 * configuration.
	 * 
	 * 
	 * @param transparent
	 *            Does the screen need to be transparent
	 */
	WYConfigChooser(boolean transparent) {
		mTransparent = transparent;
	}

	/**
	 * Choose an egl configuration
	 * 
	 * @param egl
	 *            The egl driver
	 * @param display
	 *            The display
	 * @return The egl configuration
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// eglChooseConfig treats these sizes as minimums, so the exact-match loop below is what
		// enforces them.
		int r = 5, g = 6, b = 5, a = 0;
		if (mTransparent) {
			r = 8;
			g = 8;
			b = 8;
			a = 8;
		}

		int[] configAttribs = { EGL10.EGL_RED_SIZE, r, EGL10.EGL_GREEN_SIZE, g, EGL10.EGL_BLUE_SIZE, b,
				EGL10.EGL_ALPHA_SIZE, a, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_NONE };

		int[] num_config = new int[1];
		// Passing a null config array with size 0 only reports the match count into num_config[0].
		egl.eglChooseConfig(display, configAttribs, null, 0, num_config);
		if (num_config[0] <= 0) {
			throw new IllegalArgumentException("Failed to find a suitable config");
		}

		EGLConfig[] configs = new EGLConfig[num_config[0]];
		egl.eglChooseConfig(display, configAttribs, configs, num_config[0], num_config);
		int[] value = new int[1];

		for (int i = 0; i < num_config[0]; i++) {
			if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, value)) {
				if (value[0] == r) {
					if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_GREEN_SIZE, value)) {
						if (value[0] == g) {
							if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_BLUE_SIZE, value)) {
								if (value[0] == b) {
									if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_ALPHA_SIZE, value)) {
										if (value[0] == a) {
											return configs[i];
										}
									}
								}

							}
						}
					}

				}
			}
		}

		// Reached when every matching config has larger colour channels, for example only 8-8-8
		// configs for a 5-6-5 request.
		return null;
	}
}
