/*
 * Stand-in for a listener of the LanSo box renderer (com.lansosdk.box; its compiled part isn't
 * served). MediaPool calls it on its handler's looper once the output file is written.
 */
package com.lansosdk.box;

public interface onMediaPoolCompletedListener {

	void onCompleted(MediaPool pool);
}
