package com.norvetro;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's recorder (camera and microphone): Robolectric's MediaRecorder keeps only
 * its state. On stop this one writes with ffmpeg a real file at the output path set on it, as long
 * as the time that ran between start and stop on the app's clock (SystemClock): a test pattern at
 * the video size set on it, with the orientation hint set on it as rotation, when a video source
 * was set; a tone when an audio source was set; in the output format set on it.
 */
@Implements(MediaRecorder.class)
public class MediaRecorderShadow extends ShadowMediaRecorder {
	private boolean video, audio;
	private int rotation;
	private long started;

	@Implementation
	protected void setVideoSource(int source) {
		super.setVideoSource(source);
		video = true;
	}

	@Implementation
	protected void setAudioSource(int source) {
		super.setAudioSource(source);
		audio = true;
	}

	@Implementation
	protected void setOrientationHint(int degrees) {
		rotation = degrees;
	}

	@Implementation
	protected void start() {
		super.start();
		started = SystemClock.uptimeMillis();
	}

	@Implementation
	protected void stop() {
		boolean recording = getState() == STATE_RECORDING;
		super.stop();
		long ms = SystemClock.uptimeMillis() - started;
		if (!recording || ms <= 0) {
			return;
		}
		String duration = ":duration=" + ms / 1000.0;
		List<String> args = new ArrayList<String>();
		if (video) {
			args.addAll(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=" + getVideoWidth() + "x" + getVideoHeight() + duration));
		}
		if (audio) {
			args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=1000" + duration));
		}
		args.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac"));
		try {
			File plain = File.createTempFile("recording", ".mp4");
			plain.deleteOnExit();
			args.add(plain.getPath());
			ffmpeg(args);
			// ffmpeg keeps a rotation only when it copies a stream.
			ffmpeg(Arrays.asList("-i", plain.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=" + rotation,
					"-f", getOutputFormat() == MediaRecorder.OutputFormat.THREE_GPP ? "3gp" : "mp4", getOutputPath()));
		} catch (IOException | InterruptedException e) {
			throw new RuntimeException("stop failed", e);
		}
	}

	private static void ffmpeg(List<String> args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y"));
		cmd.addAll(args);
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
			throw new IOException("ffmpeg failed: " + cmd);
		}
	}
}
