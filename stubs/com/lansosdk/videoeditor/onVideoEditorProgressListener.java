/*
 * Stand-in for the progress listener of the LanSo video editor (native, not served); the app
 * implements it and registers it through FFmpegRunTools.setOnProgessListener.
 */
package com.lansosdk.videoeditor;

public interface onVideoEditorProgressListener {

	/** Called on the main thread with 0 to 100. */
	void onProgress(VideoEditor editor, int percent);
}
