/*
 * Stand-in for a listener of the LanSo box renderer (com.lansosdk.box; its compiled part isn't
 * served). MediaPool calls it on its handler's looper with the presentation time in microseconds.
 */
package com.lansosdk.box;

public interface onMediaPoolProgressListener {

	void onProgress(MediaPool pool, long currentTimeUs);
}
