package com.norvetro.make;

import android.os.Bundle;

import com.norvetro.R;
import com.norvetro.widget.st.Accelerometer;

import ixbetro.lib.KModelFullActivity;

public class VideoRecordingActivity_test extends KModelFullActivity {
	
	/**
	 * Public and static so other classes can reach the accelerometer once it is started here.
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

	private void init_view() {
		
	}
	

 }
