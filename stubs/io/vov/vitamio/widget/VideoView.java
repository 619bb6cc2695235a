/*
 * Stand-in for io.vov.vitamio.widget.VideoView of the Vitamio player (native, not served). A player
 * is a device: this one shows no picture. It probes the file's real duration (MediaInfo stand-in,
 * Debian's ffprobe), reports prepared after setVideoPath and starts playing, keeps the position on
 * the uptime clock, and reports completion at the end; the callbacks run on the main looper.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.lansosdk.videoeditor.MediaInfo;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

	private final MediaPlayer player = new MediaPlayer();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private long duration;
	/** Position in ms when playing last started or paused. */
	private long position;
	private long startedAt;
	private boolean playing;

	private final Runnable prepared = new Runnable() {
		@Override
		public void run() {
			start();
			if (preparedListener != null) {
				preparedListener.onPrepared(player);
			}
		}
	};

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			synchronized (VideoView.this) {
				position = duration;
				playing = false;
			}
			if (completionListener != null) {
				completionListener.onCompletion(player);
			}
		}
	};

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Opens the file from the start; a file that can't be read is never prepared. */
	public void setVideoPath(String path) {
		handler.removeCallbacks(prepared);
		handler.removeCallbacks(completion);
		MediaInfo info = new MediaInfo(path);
		boolean ok = info.prepare();
		synchronized (this) {
			playing = false;
			position = 0;
			duration = ok ? (long) (Math.max(info.vDuration, info.aDuration) * 1000) : 0;
		}
		if (ok) {
			handler.post(prepared);
		}
	}

	public synchronized void start() {
		if (!playing) {
			playing = true;
			startedAt = SystemClock.uptimeMillis();
			handler.removeCallbacks(completion);
			handler.postDelayed(completion, duration - position);
		}
	}

	public synchronized void pause() {
		if (playing) {
			position = getCurrentPosition();
			playing = false;
			handler.removeCallbacks(completion);
		}
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	/** In ms. */
	public synchronized long getDuration() {
		return duration;
	}

	/** In ms. */
	public synchronized long getCurrentPosition() {
		if (!playing) {
			return position;
		}
		return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
	}

	/** The picture isn't shown, so the quality changes nothing. */
	public void setVideoQuality(int quality) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}
}
