package com.norvetro.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.norvetro.Backend;
import com.norvetro.R;
import com.norvetro.Screens;
import com.norvetro.sc.VideoDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Filming a face-swap or dubbed clip: VideoDetailActivity's start button, FilmingActivity_test, composition. */
@RunWith(RobolectricTestRunner.class)
public class FilmingTest {

	@Test
	public void recordingToTheEndComposesTheClipWithTheFaceAndOpensThePreview() throws Exception {
		FilmingActivity_test f = openFilming();
		startRecording(f, frame(1));
		assertEquals(View.VISIBLE, f.findViewById(R.id.audio_lrc).getVisibility());
		for (int k = 1; k <= 22; k++) {
			feed(f, frame(k));
		}
		Thread.sleep(2500); // the screen is busy while the recorder's time runs out
		String path = waitForResult(f).getStringExtra("path");
		assertClip(path, 440);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		// every camera frame is kept as it was, one per clip frame, none beyond the clip
		File[] faces = new File(f.getDirPath() + "/facecache").listFiles();
		assertEquals(20, faces.length);
		for (int k = 1; k <= 20; k++) {
			int g = Color.green(pixel(f.getDirPath() + String.format("/facecache/%04d.jpeg", k), 240, 320));
			assertEquals("frame " + k, (30 + 8 * k - 16) * 1.164, g, 4);
		}
		// the face box of frame 5 (x 48, y 30, 40x40) shows the camera's face; the rest is the clip's
		File shot = File.createTempFile("frame5", ".png");
		shot.deleteOnExit();
		run("ffmpeg", "-v", "error", "-y", "-i", path, "-vf", "select=eq(n\\,4)", "-frames:v", "1", shot.getPath());
		String clipFrame = f.getDirPath() + "/fjcache/clip1/0005.jpeg";
		assertFalse(near(pixel(clipFrame, 68, 52), pixel(shot.getPath(), 68, 52)));
		assertTrue(near(pixel(clipFrame, 150, 110), pixel(shot.getPath(), 150, 110)));
	}

	@Test
	public void aCoveredLensShowsTheNoFaceHintAndRecordsNothing() throws Exception {
		FilmingActivity_test f = openFilming();
		View hint = f.findViewById(R.id.face_view);
		track(f, frame(0));
		assertTrue(hint.isShown());
		Screens.click(f, R.id.contrl_bt);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(f.findViewById(R.id.bt_pause).isShown());
		// a face when the button is pressed, the lens covered when the countdown ends
		track(f, frame(5));
		Screens.click(f, R.id.contrl_bt);
		for (int s = 0; s < 4; s++) {
			feed(f, frame(0));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertTrue(hint.isShown());
		assertFalse(f.mRecordUtils.isPlaying());
		assertFalse(f.mtzvideo_view.isPlaying());
		// the closed screen no longer listens for calls
		filmingScreen.pause().stop().destroy();
		filmingScreen = null;
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(f.getSystemService(TelephonyManager.class)).getEventFlags());
	}

	@Test
	public void aClipThatFailsToLoadOnTheFirstPlayTapCanBeTappedAgain() throws Exception {
		FilmingActivity_test f = openFilming();
		ShadowMediaPlayer.addException(DataSource.toDataSource(f.getDirPath() + "/cache/clip1.mp4"), new IOException("unreadable"));
		Screens.click(f, R.id.tzvideo_surface);
		Screens.click(f, R.id.tzvideo_surface); // the second tap shows the controls
		View play = f.findViewById(R.id.tzplay_icon);
		assertTrue(play.isShown());
		Screens.click(f, R.id.tzplay_icon);
		waitFor(play::isClickable);
		assertFalse(f.findViewById(R.id.tzvideo_progressBar).isShown());
	}

	@Test
	public void holdingTheDubButtonAndPausingMakesTheVoiceTheSoundTrack() throws Exception {
		FilmingActivity_test f = openFilming();
		startRecording(f, frame(1));
		View hold = f.findViewById(R.id.bt_hold_on);
		hold.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		for (int k = 1; k <= 4; k++) {
			feed(f, frame(k));
		}
		hold.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		Screens.click(f, R.id.bt_pause);
		assertFalse(f.mRecordUtils.isPlaying());
		assertFalse(f.mtzvideo_view.isPlaying());
		assertEquals("点击开始", ((TextView) f.findViewById(R.id.tv_pause)).getText().toString());
		Screens.click(f, R.id.bt_pause);
		countdown(f, frame(5));
		for (int k = 5; k <= 22; k++) {
			feed(f, frame(k));
		}
		assertEquals(20, f.Controlframe_Count); // every frame was captured: the dubbing alone picks the voice
		assertClip(waitForResult(f).getStringExtra("path"), 1000);
		// the voice is both recorded parts joined: the 0.4 s before the pause, then the rest
		String voice = f.getDirPath() + "/peoplevoicecache/peoplevoice";
		assertEquals(0.4, duration(voice + "1.mp4"), 0.05);
		assertEquals(duration(voice + "1.mp4") + duration(voice + "2.mp4"), duration(voice + ".mp4"), 0.1);
	}

	@Test
	public void leavingAMomentKeepsTheVoiceAndBackStopsTheRecorderAndTheSensor() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		FilmingActivity_test f = openFilming();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		startRecording(f, frame(1));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		Screens.click(f, R.id.bt_pause);
		filmingScreen.pause().stop().restart().resume(); // the user leaves the app a moment
		Screens.click(f, R.id.bt_pause);
		countdown(f, frame(1));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		f.onBackPressed();
		String voice = f.getDirPath() + "/peoplevoicecache/peoplevoice";
		assertTrue(new File(voice + "1.mp4").exists()); // recorded before leaving
		assertTrue(new File(voice + "2.mp4").exists()); // the recorder stopped
		filmingScreen.pause().stop().destroy();
		filmingScreen = null;
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void aCameraSlowerThanTheClipStillGivesEveryFrameWithTheVoice() throws Exception {
		FilmingActivity_test f = openFilming();
		startRecording(f, frame(1));
		for (int k = 1; k <= 8; k++) {
			feed(f, frame(k));
		}
		assertClip(waitForResult(f).getStringExtra("path"), 1000);
	}

	@Test
	public void theRearCameraPictureIsTurnedUprightTheWayItsSensorSays() throws Exception {
		FilmingActivity_test f = openFilming();
		Screens.click(f, R.id.model_title_right_tv);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		byte[] frame = frame(10);
		for (int y = 40; y < 480; y++) {
			Arrays.fill(frame, y * 640, y * 640 + 320, (byte) 20); // the sensor's left half dark
		}
		startRecording(f, frame);
		feed(f, frame);
		waitForResult(f);
		// turned 90 degrees clockwise, the sensor's left is the picture's top
		String face = f.getDirPath() + "/facecache/0001.jpeg";
		assertTrue(Color.green(pixel(face, 240, 160)) < 30);
		assertTrue(Color.green(pixel(face, 240, 480)) > 90);
	}

	// ---- the user's steps and the host's part --------------------------------------------------

	private ActivityController<VideoDetailActivity> detailScreen;
	private ActivityController<FilmingActivity_test> filmingScreen;

	/** The user leaves both screens. */
	@After
	public void leave() {
		for (ActivityController<?> c : Arrays.asList(filmingScreen, detailScreen)) {
			if (c != null) {
				c.pause().stop().destroy();
			}
		}
	}

	/** VideoDetailActivity prepares clip 1 (frames, sound, headwear); its start button opens the filming screen. */
	private FilmingActivity_test openFilming() throws Exception {
		Backend.get();
		Screens.giveCameras();
		detailScreen = Robolectric.buildActivity(VideoDetailActivity.class,
				new Intent().putExtra("id", "1").putExtra("type_id", "13")).setup();
		VideoDetailActivity detail = detailScreen.get();
		View start = detail.findViewById(R.id.contrl_bt);
		waitFor(start::isSelected);
		String clip = detail.getDirPath() + "/cache/clip1.mp4";
		// the clip's frames are ready; decoding one here first also sets up Robolectric's native graphics
		// runtime on one thread (its lazy set-up fails when several threads start it at once)
		assertEquals(160, BitmapFactory.decodeFile(detail.getDirPath() + "/fjcache/clip1/0001.jpeg").getWidth());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
		Screens.click(detail, R.id.contrl_bt);
		Intent filming = shadowOf(detail).getNextStartedActivity();
		assertEquals(FilmingActivity_test.class.getName(), filming.getComponent().getClassName());
		filmingScreen = Robolectric.buildActivity(FilmingActivity_test.class, filming).setup();
		FilmingActivity_test f = filmingScreen.get();
		// the system creates the preview surface
		SurfaceView sv = (SurfaceView) f.findViewById(R.id.surfaceview_camera);
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(sv).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
			cb.surfaceCreated(h);
			cb.surfaceChanged(h, PixelFormat.RGBA_8888, 480, 640);
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotNull(f.mCamera);
		return f;
	}

	private static void startRecording(FilmingActivity_test f, byte[] frame) throws Exception {
		track(f, frame(0));
		track(f, frame);
		Screens.click(f, R.id.contrl_bt);
		countdown(f, frame);
	}

	/** The 3-2-1 countdown, with the face in view; recording starts at its end. */
	private static void countdown(FilmingActivity_test f, byte[] frame) throws Exception {
		View time = f.findViewById(R.id.record_time_img);
		for (int s = 0; s < 3; s++) {
			feed(f, frame);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertTrue(time.isShown());
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(time.isShown());
		assertTrue(f.mRecordUtils.isPlaying());
		assertTrue(f.mtzvideo_view.isPlaying()); // the clip plays while the voice is recorded
	}

	/** Gives the frame until the screen has tracked it: the no-face hint shows for a flat frame, hides for a face. */
	private static void track(FilmingActivity_test f, byte[] frame) throws Exception {
		View hint = f.findViewById(R.id.face_view);
		boolean flat = frame[0] == frame[640 * 479];
		waitFor(() -> {
			feed(f, frame);
			return hint.isShown() == flat;
		});
	}

	/** One preview frame to the screen's preview callback; while recording, returns once it was counted, 100 ms later. */
	private static void feed(FilmingActivity_test f, byte[] frame) throws InterruptedException {
		int before = f.Controlframe_Count;
		boolean counted = f.mRecordUtils.isPlaying() && before < 20;
		shadowOf(f.mCamera).invokePreviewCallback(frame);
		for (int i = 0; i < (counted ? 1000 : 20) && f.Controlframe_Count == before; i++) {
			Thread.sleep(2);
		}
		ShadowLooper.idleMainLooper(counted ? 100 : 0, TimeUnit.MILLISECONDS);
	}

	private static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, 10, 0);
	}

	/** Waits for the composition; the preview opens on its result. */
	private static Intent waitForResult(FilmingActivity_test f) throws Exception {
		Intent[] out = new Intent[1];
		waitFor(() -> (out[0] = shadowOf(f).getNextStartedActivity()) != null);
		assertEquals(VideoYlActivity.class.getName(), out[0].getComponent().getClassName());
		assertEquals("ChangeFaceVideo", out[0].getStringExtra("video_type"));
		return out[0];
	}

	/** 20 frames in 2 s, as the clip, with a sound track of the given tone: the clip's own 440 Hz or the recorder's 1000 Hz. */
	private static void assertClip(String path, int tone) throws Exception {
		String p = run("ffprobe", "-v", "error", "-count_frames", "-show_entries",
				"stream=codec_type,nb_read_frames,sample_rate:format=duration", "-of", "default=nw=1", path);
		assertTrue(p, p.contains("codec_type=video\nnb_read_frames=20\n"));
		double d = Double.parseDouble(p.substring(p.indexOf("duration=") + 9).trim());
		assertEquals(2.0, d, 0.1);
		int rate = Integer.parseInt(p.replaceAll("(?s).*sample_rate=(\\d+).*", "$1"));
		String stats = run("ffmpeg", "-nostdin", "-i", path, "-af",
				"astats=measure_overall=none:measure_perchannel=Zero_crossings_rate", "-f", "null", "-");
		double crossings = Double.parseDouble(stats.replaceAll("(?s).*Zero crossings rate: ([0-9.]+).*", "$1"));
		assertEquals(tone, crossings * rate / 2, tone * 0.2); // short voices have the encoder's edges
	}

	private static double duration(String media) throws Exception {
		return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", media).trim());
	}

	/** A 640x480 NV21 frame: grey level 30+8k with a bright band at the top (something in view), or flat grey for 0. */
	private static byte[] frame(int k) {
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		if (k > 0) {
			Arrays.fill(nv21, 0, 640 * 480, (byte) (30 + 8 * k));
			Arrays.fill(nv21, 0, 640 * 40, (byte) 235);
		}
		return nv21;
	}

	private static int pixel(String image, int x, int y) {
		Bitmap b = BitmapFactory.decodeFile(image);
		assertNotNull(image, b);
		return b.getPixel(x, y);
	}

	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 60;
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	private static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		for (String l; (l = r.readLine()) != null;) {
			sb.append(l).append('\n');
		}
		assertEquals(sb.toString(), 0, p.waitFor());
		return sb.toString();
	}
}
