/*
 * Stand-in for the EGL context of the LanSo box renderer (com.lansosdk.box; its compiled GL part
 * isn't served, and a JVM has no EGL). As in EGL, the surface drawn on is the one made current on
 * the drawing thread.
 */
package com.lansosdk.box;

import android.opengl.EGLContext;

public class EglCore {

	private static final ThreadLocal<EncoderSurface> current = new ThreadLocal<EncoderSurface>();

	public EglCore(EGLContext sharedContext, int flags) {
	}

	public void release() {
		current.remove();
	}

	/** null: draws go to a surface nothing here reads. */
	static void makeCurrent(EncoderSurface surface) {
		current.set(surface);
	}

	static EncoderSurface getCurrentSurface() {
		return current.get();
	}
}
