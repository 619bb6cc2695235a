/*
 * Stand-in for the frame rate controller of the LanSo box renderer (com.lansosdk.box; its compiled
 * part isn't served). No caller sets a target rate, so every frame is encoded.
 */
package com.lansosdk.box;

public class FrameRateController {

	public FrameRateController(String tag) {
	}

	public boolean shouldEncode(long ptsUs) {
		return true;
	}
}
