package ixbetro.lib.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts whole seconds on the main thread: start, one change per second with the seconds gone,
 * then end after count seconds. The listener may be set after start.
 */
public class TimerMeter {

	public static interface OnTimeChangeListener {
		void onTimerMeterStart();

		void onTimerMeterEnd();

		void onTimerMeterChange(int time);
	}

	private final int count;
	private int time;
	private boolean run;
	private OnTimeChangeListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			time++;
			if (listener != null) {
				listener.onTimerMeterChange(time);
			}
			if (time >= count) {
				run = false;
				if (listener != null) {
					listener.onTimerMeterEnd();
				}
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimerMeter(int count) {
		this.count = count;
	}

	public void setOnTimeChangeListener(OnTimeChangeListener listener) {
		this.listener = listener;
	}

	public void start() {
		handler.removeCallbacks(tick);
		time = 0;
		run = true;
		if (listener != null) {
			listener.onTimerMeterStart();
		}
		handler.postDelayed(tick, 1000);
	}

	public void stop() {
		handler.removeCallbacks(tick);
		run = false;
	}

	public boolean isRun() {
		return run;
	}
}
