package com.norvetro.widget.videoview;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TZVideoView 的播放器: android.media.MediaPlayer 画在 SurfaceView 上, 播放时每 0.5 秒更新进度条.
 * isPaused (暂停) 由 TZVideoView 维护.
 */
public class TZPlayer {
	public MediaPlayer mediaPlayer;
	public boolean isPaused;
	public Timer mTimer;
	private SeekBar seekBar;
	private ImageView playIcon;
	private ProgressBar loading;
	private TZplayerListener listener;

	public interface TZplayerListener {
		void onCompletion(MediaPlayer player);
	}

	public TZPlayer(SurfaceView surface, SeekBar seekBar, ImageView playIcon, ProgressBar loading) {
		this.seekBar = seekBar;
		this.playIcon = playIcon;
		this.loading = loading;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (listener != null) {
					listener.onCompletion(mp);
				}
			}
		});
		surface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	public void setOnTZplayerListener(TZplayerListener listener) {
		this.listener = listener;
	}

	/** 准备 url 并停在 time 毫秒处; 返回总时长 (毫秒), 失败时 0 */
	public int setUrl(String url, int time) {
		try {
			prepare(url);
			mediaPlayer.seekTo(time);
			return mediaPlayer.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 准备并从头播放 (TZVideoView 在子线程里调用) */
	public void playUrl(String url) throws IOException {
		prepare(url);
		loading.post(new Runnable() {
			@Override
			public void run() {
				loading.setVisibility(View.GONE);
				playIcon.setClickable(true);
			}
		});
		play();
	}

	private void prepare(String url) throws IOException {
		mediaPlayer.reset();
		mediaPlayer.setDataSource(url);
		mediaPlayer.prepare();
	}

	public void play() {
		mediaPlayer.start();
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					seekBar.post(new Runnable() {
						@Override
						public void run() {
							int duration = mTimer == null ? 0 : mediaPlayer.getDuration();
							if (duration > 0) {
								seekBar.setProgress((int) ((long) mediaPlayer.getCurrentPosition() * seekBar.getMax() / duration));
							}
						}
					});
				}
			}, 0, 500);
		}
	}

	public void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public boolean isPlay() {
		return mediaPlayer.isPlaying();
	}

	public void setTVolume(float leftVolume, float rightVolume) {
		mediaPlayer.setVolume(leftVolume, rightVolume);
	}

	/** 停止并释放播放器 */
	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mediaPlayer.release();
	}
}
