/*
 * Stand-in for the Qiniu Android SDK's ResponseInfo (the real SDK uploads to Qiniu's own hosts,
 * which can't be had here; see storage/UploadManager). Only what the app calls: isOK().
 */
package com.qiniu.android.http;

public final class ResponseInfo {
	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}
}
