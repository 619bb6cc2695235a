/*
 * Stand-in for the encoder input surface of the LanSo box renderer (com.lansosdk.box; its compiled
 * GL part isn't served). What is drawn on it while it is current goes, at swapBuffers, to the
 * encoder behind the Surface it was made from.
 */
package com.lansosdk.box;

import android.view.Surface;

public class EncoderSurface {

	private final VideoEncoder encoder;
	private byte[] pixels;
	private String program;

	public EncoderSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
		encoder = ((VideoEncoder.InputSurface) surface).encoder;
	}

	public void makeCurrent() {
		EglCore.makeCurrent(this);
	}

	/** Draws an RGB frame of the surface's size with the given program's fragment shader. */
	void draw(byte[] frame, String fragmentShader) {
		pixels = frame;
		program = fragmentShader;
	}

	/** Frames are written at the rate the encoder was prepared with, which is how the pool stamps them. */
	public void setPresentationTime(long nsecs) {
	}

	/** Hands the drawn frame to the encoder; with nothing drawn, the cleared (black) frame. */
	public void swapBuffers() {
		if (pixels == null) {
			encoder.encodeFrame(null, "null");
		} else {
			encoder.encodeFrame(pixels, program);
		}
		pixels = null;
	}

	public void release() {
		if (EglCore.getCurrentSurface() == this) {
			EglCore.makeCurrent(null);
		}
	}
}
