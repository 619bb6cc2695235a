/*
 * Wraps a SurfaceView player UI in a RelativeLayout and hands playback to a TZPlayer.
 * registerVideoView inflates the layout, builds that player over the surface, seek bar, play icon
 * and spinner, and listens for screen-off and ringing calls; the other public methods reach the
 * player, so registerVideoView must run first. Taps on the icon start or toggle playback, and taps
 * on the surface show or hide the control bar. Timers on background threads hide the bar through a
 * Handler, so the view change runs on the thread that made the view. unregisterVideoView removes
 * the listeners and stops the player and timers.
 */
package com.norvetro.widget.videoview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvetro.R;

import java.util.Timer;
import java.util.TimerTask;

public class TZVideoView extends RelativeLayout {
	public static final String TAG = "VideoView";
	/**
	 * Delay in milliseconds before the control bar hides after the first play tap; a surface tap
	 * that shows the bar again uses 5000 instead.
	 */
	public static final int DismissTime = 10000;
	private TZPlayer player;
	private SurfaceView tzvideo_surface;
	private ProgressBar tzvideo_progressBar;
	private ImageView tzplay_icon;
	private TextView tzvideo_curplace;
	private RelativeLayout tzvideo_play_control_layout;
	private SeekBar tzvideo_controlprogress;
	private Timer timer;
	/**
	 * True until the first icon tap starts loading; a failed load sets it back so the next tap
	 * loads again.
	 */
	private boolean isFirst = true;
	/**
	 * True while the control bar counts as shown; both the surface tap and the timer check it
	 * before hiding, so a timer that fires after the user has already hidden the bar does nothing.
	 */
	private boolean dismiss = true;
	/**
	 * Kept even when empty; a null or empty value makes the play icon ignore taps.
	 */
	private String url = null;
	TZvideoViewListener listener = null;

	public TZVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.lif = LayoutInflater.from(context);
	}

	public TZVideoView(Context context) {
		super(context);
		this.context = context;
		this.lif = LayoutInflater.from(context);
	}

	Context context;

	LayoutInflater lif;

	View rootview;

	Activity activity;

	PhoneStateListener phoneStateListener;

	public void registerVideoView(Activity activity, boolean visib) {
		init(activity, visib);
		initSet(activity);
	}

	public void unregisterVideoView() {
		onDestroyVideo();
	}

	/**
	 * Returns the player's result for a non-empty url and 0 otherwise, without touching the
	 * player.
	 */
	public int setUrl(String url, int time) {
		this.url = url;
		if (url != null && !TextUtils.isEmpty(url)) {
			return player.setUrl(url, time);
		}
		return 0;
	}

	/**
	 * Seeks the underlying MediaPlayer before resuming, so the player must already hold a loaded
	 * source.
	 */
	public void setSeekToPlay(int time, String url) {
		this.url = url;
		player.mediaPlayer.seekTo(time);
		setPlay();
	}

	public void setTVolume(float leftVolume, float rightVolume) {
		player.setTVolume(leftVolume, rightVolume);
	}

	public void setPause() {
		player.pause();
	}

	public void setPlay() {
		player.play();
	}

	public boolean isPlaying() {
		return player.isPlay();
	}

	/**
	 * Any exception yields 0, whether it comes from a MediaPlayer in a state that can't report
	 * duration or from a player not yet built.
	 */
	public int getDuration() {
		int duration = 0;
		try {
			duration = player.mediaPlayer.getDuration();
		} catch (Exception e) {
		}
		return duration;
	}

	public int getCurrentPosition() {
		int position = 0;
		try {
			position = player.mediaPlayer.getCurrentPosition();
		} catch (Exception e) {
		}
		return position;
	}

	public void setZOrderOnTop() {
		tzvideo_surface.setZOrderMediaOverlay(true);
		tzvideo_surface.setZOrderOnTop(true);
	}

	/**
	 * Only true attaches the surface listener; false leaves any listener already set in place.
	 */
	public void setVideoClick(boolean isclick) {
		if (isclick) {
			tzvideo_surface.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Each call inflates and adds a new copy of the layout and a new player, and the fields then
	 * refer to the latest copy. The surface format is set to transparent before the player gets
	 * the surface. INVISIBLE keeps the control bar's space in the layout, unlike the GONE used
	 * later when it hides.
	 */
	private void init(Context context, boolean isvisible) {
		if (this.context == null) {
			this.context = context;
		}
		if (lif == null) {
			this.lif = LayoutInflater.from(this.context);
		}
		rootview = lif.inflate(R.layout.tz_videoview, null);
		tzvideo_surface = (SurfaceView) rootview
				.findViewById(R.id.tzvideo_surface);
		tzvideo_surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
		tzvideo_progressBar = (ProgressBar) rootview
				.findViewById(R.id.tzvideo_progressBar);
		tzplay_icon = (ImageView) rootview.findViewById(R.id.tzplay_icon);
		tzvideo_curplace = (TextView) rootview
				.findViewById(R.id.tzvideo_curplace);
		tzvideo_play_control_layout = (RelativeLayout) rootview
				.findViewById(R.id.tzvideo_play_control_layout);

		tzvideo_controlprogress = (SeekBar) rootview
				.findViewById(R.id.tzvideo_controlprogress);

		tzplay_icon.setOnClickListener(onClickListener);
		tzvideo_controlprogress
				.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		player = new TZPlayer(tzvideo_surface, tzvideo_controlprogress,
				tzplay_icon, tzvideo_progressBar);
		// Forwards completion to whatever listener setOncompletListener holds at the moment
		// playback ends, if any.
		player.setOnTZplayerListener(new TZPlayer.TZplayerListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				if (listener != null) {
					listener.OncompletListener(player);
				}
			}
		});
		addView(rootview);
		if (isvisible) {
			tzvideo_play_control_layout.setVisibility(View.VISIBLE);
		} else {
			tzvideo_play_control_layout.setVisibility(View.INVISIBLE);
		}

	}

	public void setOncompletListener(TZvideoViewListener listener) {
		this.listener = listener;
	}

	/**
	 * One listener serves both the surface and the icon, told apart by view id; the icon does
	 * nothing until a non-empty url has been set.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tzvideo_surface:
				showControlView();
				break;
			case R.id.tzplay_icon:
				if (url != null && !TextUtils.isEmpty(url)) {
					playOrPauseVideo();
				}
				break;
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The icon switches to "play" so the next tap resumes.
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				player.isPaused = true;
				tzplay_icon
						.setImageResource(R.drawable.video_play_btn_selector);
				player.pause();
			}
		}
	};

	/**
	 * The first tap starts loading on a worker thread, since playUrl may block. Later taps toggle,
	 * and a tap on a paused player resumes it.
	 */
	private void playOrPauseVideo() {
		if (isFirst) {
			isFirst = false;
			player.isPaused = false;
			// Blocks repeat taps while the first load starts. The player makes the icon clickable
			// again once loaded, and a failed load does it here.
			tzplay_icon.setClickable(false);
			tzvideo_progressBar.setVisibility(View.VISIBLE);
			tzplay_icon
					.setImageResource(R.drawable.video_pause_btn_selector);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						player.playUrl(url);
					} catch (Exception e) {
						Thread.currentThread().interrupt();
						Log.e(TAG, "play video error : " + e);
						// The load failed: the controls go back to their first state, so the
						// next tap loads again.
						tzplay_icon.post(new Runnable() {
							@Override
							public void run() {
								isFirst = true;
								tzvideo_progressBar.setVisibility(View.GONE);
								tzplay_icon.setImageResource(R.drawable.video_play_btn_selector);
								tzplay_icon.setClickable(true);
							}
						});
					}
				}
			}).start();
			// The first hide is scheduled here, so the bar goes away 10 seconds after playback is
			// requested, even while the load is still running.
			timer = new Timer();
			timer.schedule(new TimerDismiss(), DismissTime);
		} else {
			if (player.isPaused) {
				player.isPaused = false;
				tzplay_icon
						.setImageResource(R.drawable.video_pause_btn_selector);
				player.play();
			} else {
				player.isPaused = true;
				tzplay_icon
						.setImageResource(R.drawable.video_play_btn_selector);
				player.pause();
			}
		}

	}

	/**
	 * Toggles the bar. Hiding cancels the pending hide, and showing schedules a new one 5000 ms
	 * later. Example: with the bar shown, a tap hides it; a second tap shows it, and it hides by
	 * itself 5 s later unless tapped first.
	 */
	private void showControlView() {
		if (dismiss) {
			dismiss = false;
			tzvideo_play_control_layout.setVisibility(View.GONE);
			if (timer != null) {
				timer.cancel();
			}
		} else {
			dismiss = true;
			tzvideo_play_control_layout.setVisibility(View.VISIBLE);
			timer = new Timer();
			timer.schedule(new TimerDismiss(), 5000);
		}
	}

	/**
	 * Runs on the Timer's thread, so it only posts a message and leaves the view change to the
	 * handler.
	 */
	class TimerDismiss extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dismiss) {
				dismiss = false;
				tzvideo_play_control_layout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * fromUser is not checked, so progress set by code also recomputes the target and refreshes
	 * the time text. That text shows the current position and the duration, not the dragged point.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Maps bar position to milliseconds: with max 100, progress 25 and a 200000 ms video,
			// the target is 25 * 200000 / 100 = 50000.
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
			tzvideo_curplace.setText(TimeUtils.changeToTimeStr(player.mediaPlayer
					.getCurrentPosition()) +"/"+ TimeUtils.changeToTimeStr(player.mediaPlayer
							.getDuration()));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only on release, to the last target computed while dragging.
			player.mediaPlayer.seekTo(progress);
		}
	}

	public interface TZvideoViewListener {
		public void OncompletListener(MediaPlayer player);
	}

	/**
	 * With a null activity neither listener is registered, and onDestroyVideo then skips all of
	 * its cleanup, including stopping the player.
	 */
	private void initSet(Activity activity) {
		this.activity = activity;
		if (activity != null) {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(Intent.ACTION_SCREEN_OFF);
			activity.registerReceiver(mReceiver, mFilter);
			TelephonyManager manager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			phoneStateListener = new MobilePhoneStateListener();
			manager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * Cancels and clears the player's timer, stops the player, then cancels the hide timer. A
	 * second call makes unregisterReceiver throw, because the receiver is no longer registered
	 * after the first.
	 */
	private void onDestroyVideo() {
		if (activity != null) {
			activity.unregisterReceiver(mReceiver);
			((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
					.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			if (player.mTimer != null) {
				player.mTimer.cancel();
				player.mTimer = null;
			}
			player.stop();

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * Only a ringing call pauses playback; other states are ignored. Since isPaused is left true,
	 * playback stays paused after the call until the icon is tapped.
	 */
	private class MobilePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				player.isPaused = true;
				tzplay_icon
						.setImageResource(R.drawable.video_play_btn_selector);
				player.pause();
				break;
			}
		}
	}
}
