package com.norvetro.make;

import android.hardware.SensorManager;
import android.os.Bundle;

import com.norvetro.R;
import com.norvetro.widget.st.Accelerometer;

import ixbetro.lib.KModelFullActivity;

public class VideoRecordingActivity_test extends KModelFullActivity {
	
	/**
	 * Public and static so other classes can reach the accelerometer once it is started here,
	 * until the screen is destroyed.
	 */
	public static Accelerometer acc;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_recording_test);
		acc= new Accelerometer(VideoRecordingActivity_test.this);
		acc.start();
		init_view();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(acc);
		acc = null;
	}

	private void init_view() {
		
	}
	

 }
