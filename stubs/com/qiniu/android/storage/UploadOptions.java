/*
 * Stand-in for the Qiniu Android SDK's UploadOptions (see UploadManager for why). The app calls
 * only the five-argument constructor, as new UploadOptions(null, null, false, progress, null); the
 * stand-in uses just the progress handler. The last argument is the SDK's cancellation signal,
 * always null here.
 */
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
	final UpProgressHandler progressHandler;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, Object cancellationSignal) {
		this.progressHandler = progressHandler;
	}
}
