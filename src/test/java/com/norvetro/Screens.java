package com.norvetro;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Test helper: what a user sees and does on a screen. */
public class Screens {

	/** The host's part: a rear and a front camera with their recording profiles, as a phone has. */
	public static void giveCameras() {
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			info.orientation = facing == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(facing, info);
			ShadowCamcorderProfile.addProfile(facing, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(30,
					CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 192000,
					30, 176, 144, MediaRecorder.AudioEncoder.AAC, 64000, 16000, 1));
			ShadowCamcorderProfile.addProfile(facing, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
					CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 17000000,
					30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 1));
		}
	}

	/** The texts of the shown TextViews of an activity's window, in layout order. */
	public static List<String> visibleText(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Clicks a view and lets the main looper run what the click posted. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Starts, as the system would, the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return (T) Robolectric.buildActivity(expected, intent).setup().get();
	}
}
