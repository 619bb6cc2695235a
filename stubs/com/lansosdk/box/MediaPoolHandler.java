/*
 * Stand-in for the handler of the LanSo box renderer (com.lansosdk.box; its compiled part isn't
 * served): it delivers MediaPool's progress (303, the long split into arg1/arg2) and completion
 * (304) messages on the given looper.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MediaPoolHandler extends Handler {

	private final MediaPool pool;

	/** MediaPool passes itself twice; the second is the one told. */
	public MediaPoolHandler(MediaPool owner, MediaPool pool, Looper looper) {
		super(looper);
		this.pool = pool;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 303) {
			pool.doOnProgressListener(((long) msg.arg1 << 32) | (msg.arg2 & 0xffffffffL));
		} else if (msg.what == 304) {
			pool.doOnCompletedListener();
		}
	}
}
