package com.renrolin.javaengine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an EGL config for OpenGL ES 2 with at least the given depth and stencil sizes, preferring
 * one whose colour sizes match exactly.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	private static final int EGL_OPENGL_ES2_BIT = 4;

	protected int mRedSize;
	protected int mGreenSize;
	protected int mBlueSize;
	protected int mAlphaSize;
	protected int mDepthSize;
	protected int mStencilSize;

	public ConfigChooser(int r, int g, int b, int a, int depth, int stencil)
	{
		mRedSize = r;
		mGreenSize = g;
		mBlueSize = b;
		mAlphaSize = a;
		mDepthSize = depth;
		mStencilSize = stencil;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		int[] attribs = {
			EGL10.EGL_RED_SIZE, 4,
			EGL10.EGL_GREEN_SIZE, 4,
			EGL10.EGL_BLUE_SIZE, 4,
			EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
			EGL10.EGL_NONE
		};
		int[] count = new int[1];
		egl.eglChooseConfig(display, attribs, null, 0, count);
		if (count[0] <= 0)
			throw new IllegalArgumentException("No EGL configs match");
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, attribs, configs, count[0], count);

		EGLConfig fallback = null;
		for (EGLConfig config : configs)
		{
			if (value(egl, display, config, EGL10.EGL_DEPTH_SIZE) < mDepthSize
					|| value(egl, display, config, EGL10.EGL_STENCIL_SIZE) < mStencilSize)
				continue;
			if (value(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
					&& value(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
					&& value(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
					&& value(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize)
				return config;
			if (fallback == null)
				fallback = config;
		}
		return fallback != null ? fallback : configs[0];
	}

	private static int value(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
	{
		int[] v = new int[1];
		return egl.eglGetConfigAttrib(display, config, attribute, v) ? v[0] : 0;
	}
}
