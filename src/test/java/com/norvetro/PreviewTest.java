/*
 * Drives recording and preview end to end under Robolectric. Clicks on MainActivity's control
 * button start and stop the recorder, and the file the recorder writes reaches VideoYlActivity as
 * the "path" extra of the started intent. The tests check the filter's progress, saving to DCIM
 * and the backend, sharing through ShareSDK's recorded last share, the frame-grab screen, handling
 * of login, discarding and a file that does not decode, and the choice of camera. A recording's
 * length follows the app's SystemClock, so stopAfter2600ms moves that clock forward by idling the
 * main looper before the stopping click. setUp clears NetDataHelper's cached instance and the last
 * share params, so each test starts clean.
 */
package com.norvetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.lansosdk.videoeditor.MediaInfo;
import com.norvetro.accout.LoginActivity;
import com.norvetro.been.YpEntry;
import com.norvetro.make.ClipVideoActivity;
import com.norvetro.make.GifEditActivity;
import com.norvetro.make.VideoYlActivity;
import com.norvetro.utils.NetDataHelper;

import ixbetro.lib.App;
import ixbetro.lib.utils.FrameFlag;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Record a special-effects video, preview, filter, save, publish and share it; grab a frame. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	@Before
	public void setUp() {
		Backend.get();
		Screens.giveCameras();
		// NetDataHelper keeps the preferences of the first app it met; each test has a new app.
		ReflectionHelpers.setStaticField(NetDataHelper.class, "helper", null);
		// Cleared so that a test waiting for a share sees only its own.
		ShareSDK.lastShareParams = null;
	}

	@Test
	public void recordedClipIsFilteredSavedPublishedAndShared() throws Exception {
		String token = Backend.login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first click starts recording, and the next click below comes too early to stop it.
		Screens.click(main, R.id.cameraMain_contrl_bt);
		// A stop before 2 s is refused and the recording goes on.
		Screens.click(main, R.id.cameraMain_contrl_bt);
		assertEquals("最低录制2秒!", toast());
		assertNull(Shadows.shadowOf(main).peekNextStartedActivity());
		// A recording stopped by hand asks for the filter. One that stops itself at 10 s carries
		// no filter extra.
		Intent intent = stopAfter2600ms(main);
		assertEquals("SpecialEffectsVideo", intent.getStringExtra("video_type"));
		assertTrue(intent.getBooleanExtra("filter", false));
		VideoYlActivity yl = Robolectric.buildActivity(VideoYlActivity.class, intent).setup().get();
		final io.vov.vitamio.widget.VideoView player = (io.vov.vitamio.widget.VideoView) yl.findViewById(R.id.yl_surface_view);
		// Filtering runs ffmpeg with libx264 before playback can start, so this wait is the
		// longest.
		waitFor(120000, new Callable<Boolean>() {
			public Boolean call() {
				return player.isPlaying();
			}
		});
		// The preparing dialog showed the filter's progress.
		CharSequence shown = Shadows.shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage();
		// The message ends in a percentage, for example 正在准备视频...42%.
		assertTrue(shown.toString(), shown.toString().matches("正在准备视频\\.\\.\\.\\d+%"));
		// The filter leaves exactly one l2r_ file under normalvideo and one video_ output under
		// hccache.
		assertEquals(1, new File(app().getFilePath(), "normalvideo").list((d, n) -> n.startsWith("l2r_")).length);
		File[] made = new File(app().getFilePath(), "hccache").listFiles((d, n) -> n.startsWith("video_"));
		assertEquals(1, made.length);
		MediaInfo info = new MediaInfo(made[0].getPath());
		assertTrue(info.prepare());
		// The filtered video keeps the recording's upright size.
		MediaInfo recorded = new MediaInfo(intent.getStringExtra("path"));
		assertTrue(recorded.prepare());
		// Sizes are compared as WxH strings, so a failure shows both sizes.
		assertEquals(recorded.vWidth + "x" + recorded.vHeight, info.vWidth + "x" + info.vHeight);
		// A 2.6 s recording keeps more than 2 s of sound after filtering.
		assertTrue(info.aDuration > 2);

		Screens.click(yl, R.id.yl_video_fbfx_bt);
		final Button save = (Button) yl.findViewById(R.id.yl_video_fbfx_bt);
		waitFor(30000, new Callable<Boolean>() {
			public Boolean call() {
				return save.getText().toString().equals("已保存");
			}
		});
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/yjp/" + made[0].getName());
		// The copy under DCIM/Camera/yjp has the same byte length as the filtered video.
		assertEquals(made[0].length(), dcim.length());
		// Saving also publishes. The account's newest work is named 特效影片, and its qiniu_key
		// fetches the same number of bytes from the CDN host.
		JSONObject work = new JSONObject(Backend.read("http://www.app.example/api/mood/mood_list?p=1", token))
				.getJSONObject("data").getJSONArray("tag_list").getJSONObject(0);
		assertEquals("特效影片", work.getString("movie_name"));
		assertEquals(made[0].length(), Backend.fetch("http://cdn-host.example/" + work.getString("qiniu_key"), null).length);

		Screens.click(yl, R.id.share_wechat);
		assertEquals(Wechat.NAME, ShareSDK.lastPlatformName);
		// A published special-effects video shares an ownmood_wall_detail link with owntxmovie_id.
		// The face-swap test instead expects mood_wall_detail with mood_id.
		assertEquals("http://www.appserver.example/api/mood/ownmood_wall_detail?type=share&owntxmovie_id="
				+ work.getString("mood_id"), ShareSDK.lastShareParams.getUrl());
		Screens.click(yl, R.id.share_weibo);
		assertTrue(ShareSDK.lastShareParams.getText().endsWith("owntxmovie_id=" + work.getString("mood_id")));
		// Published: "完成" closes without asking, back to the main screen.
		Screens.click(yl, ixbetro.lib.R.id.model_title_right_tv);
		assertTrue(yl.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void leavingWhileTheClipIsFilteredStopsTheFilterFirst() throws Exception {
		// No login is needed here, since nothing is saved or published.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.click(main, R.id.cameraMain_contrl_bt);
		ActivityController<VideoYlActivity> yl = Robolectric.buildActivity(VideoYlActivity.class, stopAfter2600ms(main)).setup();
		waitFor(60000, new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString().matches("正在准备视频\\.\\.\\.\\d+%");
			}
		});
		// Destroying the screen while the preparing dialog shows must end the encoder. No child
		// process of the test may still have libx264 on its command line.
		yl.pause().stop().destroy();
		assertFalse(ProcessHandle.current().descendants().anyMatch(p -> p.info().commandLine().orElse("").contains("libx264")));
	}

	@Test
	public void recordingStopsItselfAfter10SecondsWithoutTheFilter() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.click(main, R.id.cameraMain_contrl_bt);
		// Nine seconds of idling, about 9 s on the app's clock, is too short for the automatic
		// stop, so no preview has started yet.
		waitFor(9000, null);
		assertNull(Shadows.shadowOf(main).peekNextStartedActivity());
		// Polls until the recording stops itself at 10 s on the app's clock and starts the
		// preview.
		waitFor(20000, new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals("SpecialEffectsVideo", intent.getStringExtra("video_type"));
		assertFalse(intent.hasExtra("filter"));
	}

	@Test
	public void aPhoneWithOnlyARearCameraRecordsWithItUprightAtItsSquarestSize() throws Exception {
		// Leaves a single camera, id 0, with facing 0. Its preview sizes are 640x360 (ratio 1.78)
		// and 320x240 (ratio 1.33), so the squarest is 320x240.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // facing 0: rear
		Camera rear = Camera.open(0);
		Shadows.shadowOf(rear.getParameters()).initSupportedPreviewSizes();
		Shadows.shadowOf(rear.getParameters()).addSupportedPreviewSize(640, 360);
		Shadows.shadowOf(rear.getParameters()).addSupportedPreviewSize(320, 240);
		// Released so the main screen can open the camera itself.
		rear.release();
		try {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			// No front camera: the button starts nothing until the switch opens the rear one.
			Screens.click(c.get(), R.id.cameraMain_contrl_bt);
			// With no front camera, the title's right button switches to the rear camera, and only
			// after that does the control button record.
			Screens.click(c.get(), R.id.model_title_right_tv);
			Screens.click(c.get(), R.id.cameraMain_contrl_bt);
			MediaInfo info = new MediaInfo(stopAfter2600ms(c.get()).getStringExtra("path"));
			assertTrue(info.prepare());
			// A 90° rotation keeps the 320x240 recording upright, so its size reads as 240 wide
			// and 320 high.
			assertEquals(90, info.vRotateAngle, 0);
			assertEquals(240, info.vWidth);
			assertEquals(320, info.vHeight);
			// Left while recording: the recording is dropped and the screen closes.
			Screens.click(c.get(), R.id.cameraMain_contrl_bt);
			c.pause().stop().destroy();
		} finally {
			// Restores the cameras every other test expects, even when an assertion above fails.
			ShadowCamera.clearCameraInfo();
			Screens.giveCameras();
		}
	}

	@Test
	public void publishNeedsALoginTheServerAccepts() throws Exception {
		VideoYlActivity yl = preview();
		// Without a login, saving, QQ sharing and the frame grab each lead to LoginActivity.
		for (int id : new int[] { R.id.yl_video_fbfx_bt, R.id.share_qq, R.id.share_clip }) {
			Screens.click(yl, id);
			Screens.next(yl, LoginActivity.class);
		}
		// A login the server no longer knows: the upload goes through, the publishing is refused.
		RuntimeEnvironment.getApplication().getSharedPreferences(FrameFlag.SHARD_NAME, 0).edit()
				.putBoolean("USER_ISLOGIN", true).putString("USER_TOKEN", "expired").commit();
		yl = preview();
		Screens.click(yl, R.id.yl_video_fbfx_bt);
		waitFor(30000, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("登录已失效,请重新登录", toast());
		// The refused publish leaves the save button on its save text.
		assertEquals("保存", ((Button) yl.findViewById(R.id.yl_video_fbfx_bt)).getText().toString());
	}

	@Test
	public void faceSwapVideoSharedBeforePublishingIsPublishedAsAMoodOfItsClipFirst() throws Exception {
		String token = Backend.login("13800000003");
		YpEntry clip = new YpEntry();
		// Clip 1 is published under the name 测试片段一.
		clip.setId("1");
		VideoYlActivity yl = preview("ChangeFaceVideo", clip);
		// Sharing before saving publishes first, so the share params are filled only once the
		// publish has come back.
		Screens.click(yl, R.id.share_qzone);
		waitFor(30000, new Callable<Boolean>() {
			public Boolean call() {
				return ShareSDK.lastShareParams != null;
			}
		});
		JSONObject work = new JSONObject(Backend.read("http://www.app.example/api/mood/mood_list?p=1", token))
				.getJSONObject("data").getJSONArray("tag_list").getJSONObject(0);
		assertEquals("测试片段一", work.getString("movie_name"));
		assertEquals(QZone.NAME, ShareSDK.lastPlatformName);
		assertEquals("我刚刚穿越到剧里和明星对戏好过瘾，猜猜我这次演的谁？~http://www.appserver.example/api/mood/"
				+ "mood_wall_detail?type=share&mood_id=" + work.getString("mood_id"), ShareSDK.lastShareParams.getText());
		// After the share-triggered publish, the save button shows saved.
		assertEquals("已保存", ((Button) yl.findViewById(R.id.yl_video_fbfx_bt)).getText().toString());
	}

	@Test
	public void frameGrabIsShownSavedAndShared() throws Exception {
		Backend.login("13800000002");
		final VideoYlActivity yl = preview();
		// Eight hundred ms of idling lets playback move the progress bar forward.
		waitFor(800, null);
		ProgressBar bar = (ProgressBar) yl.findViewById(R.id.yl_progress);
		assertTrue(bar.getProgress() > 0);
		Screens.click(yl, R.id.share_clip);
		waitFor(30000, new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(yl).peekNextStartedActivity() != null;
			}
		});
		ClipVideoActivity clip = Screens.next(yl, ClipVideoActivity.class);
		ImageView shown = (ImageView) clip.findViewById(R.id.clip_image);
		assertEquals(240, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// On fresh storage: the save makes the camera folder itself.
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// On fresh storage the camera folder does not exist yet.
		assertFalse(dcim.exists());
		Screens.click(clip, R.id.save_bt);
		File[] saved = dcim.listFiles((d, n) -> n.startsWith("clip_") && n.endsWith(".jpeg"));
		assertEquals(1, saved.length);
		// The saved JPEG is byte for byte the 123.jpeg the grab wrote into the app's files.
		assertArrayEquals(Files.readAllBytes(new File(app().getFilePath(), "123.jpeg").toPath()), Files.readAllBytes(saved[0].toPath()));
		Screens.click(clip, R.id.clip_bt);
		Screens.click(clip, R.id.share_qq);
		assertEquals(QQ.NAME, ShareSDK.lastPlatformName);
		assertEquals(app().getFilePath() + "/123.jpeg", ShareSDK.lastShareParams.getImagePath());
		// Back on the preview, the video paused for the grab stays paused, and so does its bar.
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(yl);
		int at = bar.getProgress();
		waitFor(300, null);
		assertEquals(at, bar.getProgress());
	}

	@Test
	public void aFileThatDoesNotDecodeClosesThePreparingDialog() throws Exception {
		File notVideo = new File(app().getFilePath(), "not-a-video.mp4");
		// A file named .mp4 that holds only text.
		Files.write(notVideo.toPath(), "not a video".getBytes());
		Robolectric.buildActivity(VideoYlActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoYlActivity.class)
				.putExtra("video_type", "SpecialEffectsVideo").putExtra("path", notVideo.getPath())).setup();
		final ProgressDialog preparing = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The preparing dialog must close when decoding fails, rather than staying up.
		waitFor(30000, () -> !preparing.isShowing());
	}

	@Test
	public void doneAsksBeforeDiscardingAndGifOpensTheGifEditor() throws Exception {
		VideoYlActivity yl = preview();
		Screens.click(yl, R.id.bt_creat_gif);
		Intent gif = Shadows.shadowOf(yl).getNextStartedActivity();
		assertEquals(GifEditActivity.class.getName(), gif.getComponent().getClassName());
		assertNotNull(gif.getStringExtra("path"));
		// The video is not published, so done asks whether to discard it, and the positive button
		// finishes the screen.
		yl.findViewById(ixbetro.lib.R.id.model_title_right_tv).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Shadows.shadowOf(ask).getMessage().toString().contains("是否放弃当前视频"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(yl.isFinishing());
	}

	/** The preview of a recording from the main screen, without the filter. */
	private VideoYlActivity preview() throws Exception {
		return preview("SpecialEffectsVideo", null);
	}

	private VideoYlActivity preview(String type, YpEntry yp) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.click(main, R.id.cameraMain_contrl_bt);
		// The recording's path is put into a fresh intent, so the caller can choose the video type
		// and the clip extra, which may be null.
		String video = stopAfter2600ms(main).getStringExtra("path");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoYlActivity.class)
				.putExtra("video_type", type).putExtra("yp", yp).putExtra("path", video);
		VideoYlActivity yl = Robolectric.buildActivity(VideoYlActivity.class, intent).setup().get();
		final io.vov.vitamio.widget.VideoView player = (io.vov.vitamio.widget.VideoView) yl.findViewById(R.id.yl_surface_view);
		waitFor(60000, new Callable<Boolean>() {
			public Boolean call() {
				return player.isPlaying();
			}
		});
		return yl;
	}

	/** Lets the recording run 2.6 s on the app's clock (no less in real time), stops it and gives the preview's intent. */
	private static Intent stopAfter2600ms(MainActivity main) throws Exception {
		// Each round of waitFor moves the app's clock 100 ms and sleeps 100 ms of real time, so
		// reaching 2600 ms takes 26 rounds. The recorder writes a file as long as the app-clock
		// time between start and stop.
		final long started = SystemClock.uptimeMillis();
		waitFor(30000, new Callable<Boolean>() {
			public Boolean call() {
				return SystemClock.uptimeMillis() - started >= 2600;
			}
		});
		Screens.click(main, R.id.cameraMain_contrl_bt);
		// Returns null if the stop started no activity.
		return Shadows.shadowOf(main).getNextStartedActivity();
	}

	private static String toast() {
		// The app's toasts use a custom view whose text sits in the library's ts view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(ixbetro.lib.R.id.ts)).getText().toString();
	}

	private static App app() {
		return (App) RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper every 100 ms until done (if given) or the time is up. */
	private static void waitFor(long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Each round moves the looper's clock 100 ms, and a null done just idles until the
			// time is up without failing.
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (done != null && done.call()) {
				return;
			}
			Thread.sleep(100);
		}
		if (done != null) {
			throw new AssertionError("timed out");
		}
	}
}
