/*
 * Stand-in for com.lansosdk.videoeditor.VideoEditor of the LanSo video editor, a native ffmpeg build
 * that isn't served. Its jobs are run by Debian's ffmpeg as an external process; FFmpegRunTools
 * extends this class, so the progress listener receives it.
 */
package com.lansosdk.videoeditor;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoEditor {

	private onVideoEditorProgressListener progressListener;
	private Handler handler;
	private int lastPercent;

	public void setOnProgessListener(onVideoEditorProgressListener listener) {
		progressListener = listener;
	}

	/**
	 * Runs ffmpeg with args and waits for it. Returns its exit code (0 for success), -1 if it
	 * can't be started. Progress is the output time against durationSec, posted to the listener
	 * on the main thread.
	 */
	protected int executeVideoEditor(float durationSec, String... args) {
		List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error", "-nostats",
				"-progress", "pipe:1"));
		cmd.addAll(Arrays.asList(args));
		lastPercent = -1;
		try {
			Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
			String line;
			while ((line = r.readLine()) != null) {
				if (line.startsWith("out_time_us=") && durationSec > 0 && !line.endsWith("N/A")) {
					long us = Long.parseLong(line.substring(12));
					postProgress((int) Math.max(0, Math.min(100, us / (durationSec * 10000f))));
				} else if (line.equals("progress=end")) {
					postProgress(100);
				}
			}
			return p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private void postProgress(final int percent) {
		if (progressListener == null || percent == lastPercent) {
			return;
		}
		lastPercent = percent;
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		final onVideoEditorProgressListener listener = progressListener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onProgress(VideoEditor.this, percent);
			}
		});
	}
}
