/*
 * Stand-in for the decoder output surface of the LanSo box renderer (com.lansosdk.box; its compiled
 * GL part isn't served). Nothing here reads what is drawn on it.
 */
package com.lansosdk.box;

import android.view.Surface;

public class OutputSurface {

	public OutputSurface(Surface surface, EglCore eglCore) {
	}

	public void makeCurrent() {
		EglCore.makeCurrent(null);
	}

	public void swapBuffers() {
	}
}
