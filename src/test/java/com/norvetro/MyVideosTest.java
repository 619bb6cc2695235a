/*
 * Drives the my-videos screens end to end under Robolectric. Each test logs in its own account,
 * publishes works through NetDataHelper and UploadManager or saves one locally from the preview
 * screen, then opens MainActivity and follows each started intent into MyMediaActivity and
 * MyVideoInfoActivity to check the grid, dialogs, toasts, clipboard and shares. Every activity it
 * builds goes to the front of `opened`, which tearDown closes newest first. Background work is
 * awaited by polling. waitFor idles the main looper and moves its clock forward, while waitForIdle
 * idles it without moving the clock, so a playing video keeps playing. Test videos and frames are
 * made by running ffmpeg as a child process, so ffmpeg must be on the path.
 */
package com.norvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansosdk.videoeditor.MediaInfo;
import com.norvetro.been.YpEntry;
import com.norvetro.make.ClipVideoActivity;
import com.norvetro.make.GifEditActivity;
import com.norvetro.make.VideoYlActivity;
import com.norvetro.own.MyMediaActivity;
import com.norvetro.own.MyVideoInfoActivity;
import com.norvetro.utils.NetDataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import ixbetro.lib.App;
import ixbetro.lib.utils.EncryptUtils;
import ixbetro.lib.utils.FrameFlag;

/** My videos: shared works (mood_list) and local works (lzcache), with their detail screen. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {
	/**
	 * The text an empty list shows. One test waits for it to appear, and another checks that it
	 * does not appear when a later page comes back empty.
	 */
	private static final String NO_VIDEOS = "您还没有视频哦,快去演一部大片吧！";
	/**
	 * Controllers of the activities built in the current test. Each is added at index 0, so the
	 * list runs newest first and tearDown closes them in reverse order of creation.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		Backend.get();
		// NetDataHelper keeps the preferences of the first app it met; each test has a new app.
		ReflectionHelpers.setStaticField(NetDataHelper.class, "helper", null);
		// Sets up the cameras the main screen opens. PreviewTest restores them the same way after
		// it clears the camera info.
		Screens.giveCameras();
	}

	@After
	public void tearDown() {
		// Closing newest first takes each detail screen down before the list and the main screen
		// that opened it.
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		// ImageLoader is a process-wide singleton. Destroying it keeps this test's loader from
		// carrying over into the next test's app.
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void publishedWorkIsListedOpenedPlayedAndDeleted() throws Exception {
		// Each test logs in a different number, so the works one test publishes never show up in
		// another test's list.
		Backend.login("13900000001");
		// Clip 2 is published before clip 1, yet clip 1's name is expected first, so the list is
		// ordered newest first.
		publish(1, "2");
		publish(1, "1");
		MyMediaActivity media = myVideos();
		final GridView grid = grid(media, 0);
		// Waits until both works are in the adapter and item 0 is laid out, then returns item 0's
		// name.
		assertEquals("测试片段一", waitForItem(grid, 0, 2));
		assertEquals("测试片段二", name(grid, 1));
		waitForThumbnail(grid, 1);
		MyVideoInfoActivity info = openWork(media, grid);
		// The title's right button opens the more dialog, and its delete entry removes the work on
		// the server.
		info.findViewById(R.id.model_title_right_tv).performClick();
		dialogClick(R.id.dialog_more_delete);
		// The detail screen finishes only after the delete has come back; by then its dialog must
		// be closed and the success toast shown.
		waitForFinish(info);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("删除成功", toast());
		// the list reloads from its first page: the other work stays
		assertEquals("测试片段二", waitForItem(grid, 0, 1));
	}

	@Test
	public void detailSharesAndCopiesTheLink() throws Exception {
		Backend.login("13900000002");
		// publish returns the upload key, and the link the copy entry puts on the clipboard is the
		// CDN host followed by that key.
		String key = publish(1, "1");
		MyMediaActivity media = myVideos();
		GridView grid = grid(media, 0);
		waitForItem(grid, 0, 1);
		// The id of the adapter's YpEntry is the mood_id that the shared link ends with.
		String id = ((YpEntry) grid.getAdapter().getItem(0)).getId();
		MyVideoInfoActivity info = openWork(media, grid);
		Screens.click(info, R.id.share_wechat);
		// ShareSDK's lastPlatformName and lastShareParams hold the latest share the app made.
		assertEquals(Wechat.NAME, ShareSDK.lastPlatformName);
		assertEquals("http://www.videoshare.example/api/mood/mood_wall_detail?type=share&mood_id=" + id,
				ShareSDK.lastShareParams.getUrl());
		// sharing pauses the video through its play/pause button, so the button shows it paused
		assertFalse(info.findViewById(R.id.video_pause).isSelected());
		info.findViewById(R.id.model_title_right_tv).performClick();
		// The copy entry puts the work's video link on the clipboard, as opposed to the share page
		// link.
		dialogClick(R.id.dialog_more_copy);
		ClipboardManager clip = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://cdn-host.example/" + key, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void detailMakesAGifAndGrabsAFrame() throws Exception {
		Backend.login("13900000003");
		String key = publish(1, "1");
		MyMediaActivity media = myVideos();
		GridView grid = grid(media, 0);
		waitForItem(grid, 0, 1);
		final MyVideoInfoActivity info = openWork(media, grid);
		// The GIF editor gets the path of the copy cached under the app's files and named by the
		// upload key.
		String cached = app().getFilePath() + "/cache/" + key + ".mp4";
		info.findViewById(R.id.model_title_right_tv).performClick();
		dialogClick(R.id.dialog_more_gifmake);
		Intent gif = Shadows.shadowOf(info).getNextStartedActivity();
		assertEquals(GifEditActivity.class.getName(), gif.getComponent().getClassName());
		assertEquals(cached, gif.getStringExtra("path"));
		// The frame grab is not started at once, so the test polls for the ClipVideoActivity
		// intent instead of reading it right away.
		Screens.click(info, R.id.share_clip);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(info).peekNextStartedActivity() != null;
			}
		});
		Intent frame = Shadows.shadowOf(info).getNextStartedActivity();
		assertEquals(ClipVideoActivity.class.getName(), frame.getComponent().getClassName());
		Bitmap grabbed = BitmapFactory.decodeFile(frame.getStringExtra("path"));
		// The grabbed frame keeps the 160 px width of the clip that video() makes.
		assertEquals(160, grabbed.getWidth());
	}

	@Test
	public void editModeDeletesTheCheckedWorkAndTheTitleReturnsToEdit() throws Exception {
		Backend.login("13900000004");
		// Publishing the same upload twice as clip 1 gives two works with the same name.
		publish(2, "1");
		MyMediaActivity media = myVideos();
		GridView grid = grid(media, 0);
		waitForItem(grid, 0, 2);
		TextView edit = (TextView) media.findViewById(R.id.model_title_right_tv);
		// The delete bar belongs to the first page's fragment, while the edit button sits in the
		// activity's title.
		View deleteBar = fragment(media, 0).getView().findViewById(R.id.linear_bottom_dele);
		View delete = deleteBar.findViewById(R.id.bt_bottom_dele);
		edit.performClick();
		assertEquals("取消", edit.getText().toString());
		assertEquals(View.VISIBLE, deleteBar.getVisibility());
		// While nothing is checked the delete button is not clickable. Checking the first item
		// through its overlay enables it.
		assertFalse(delete.isClickable());
		grid.getChildAt(0).findViewById(R.id.gif_item_image_alpha).performClick();
		assertTrue(delete.isClickable());
		delete.performClick();
		// A dialog is shown while the delete runs, and it must be closed by the time the list has
		// reloaded to one item.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitForItem(grid, 0, 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("删除成功", toast());
		// After the delete, edit mode ends on its own: the bar hides and the title button goes
		// back from cancel to edit.
		assertEquals(View.GONE, deleteBar.getVisibility());
		assertEquals("编辑", edit.getText().toString());
	}

	@Test
	public void aDeleteTheServerRefusesShowsItsInfoAndClosesTheDialog() throws Exception {
		String token = Backend.login("13900000005");
		publish(1, "1");
		MyMediaActivity media = myVideos();
		GridView grid = grid(media, 0);
		waitForItem(grid, 0, 1);
		// the work is deleted from another device meanwhile
		String id = ((YpEntry) grid.getAdapter().getItem(0)).getId();
		// Deletes the work directly through the backend with the account's token, as another
		// device would, and checks for status 1. The app's later delete of the same id is then
		// refused.
		assertTrue(Backend.read("http://www.app.example/api/mood/del_content?mood_id=[" + id + "]", token).contains("\"status\":1"));
		media.findViewById(R.id.model_title_right_tv).performClick();
		grid.getChildAt(0).findViewById(R.id.gif_item_image_alpha).performClick();
		fragment(media, 0).getView().findViewById(R.id.bt_bottom_dele).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// The server's refusal text appears only as a toast; it must not stay anywhere on the
		// screen.
		assertEquals("作品不存在或不属于您", toast());
		assertFalse(Screens.visibleText(media).contains("作品不存在或不属于您"));
	}

	@Test
	public void anEmptyListShowsItsText() throws Exception {
		Backend.login("13900000006");
		final MyMediaActivity media = myVideos();
		// The empty text appears only after the first page has come back with no works, so the
		// test polls for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.visibleText(media).contains(NO_VIDEOS);
			}
		});
		assertEquals(0, grid(media, 0).getAdapter().getCount());
	}

	@Test
	public void anEmptySecondPageShowsNoEmptyText() throws Exception {
		Backend.login("13900000007");
		// Twenty works fill the first page. The pull below asks for a second page, which comes
		// back with nothing.
		publish(20, "1");
		MyMediaActivity media = myVideos();
		final GridView grid = grid(media, 0);
		waitForItem(grid, 0, 20);
		// Jumps to the last item and lets layout settle for 300 ms, so the grid cannot scroll
		// further down and the drag reaches the refresh layout around it.
		grid.setSelection(19);
		waitFor(null, 300);
		assertFalse(grid.canScrollVertically(1));
		// A dy of -400 moves the finger up by 400 px on the grid's parent, which is a pull for the
		// next page.
		drag((View) grid.getParent(), -400);
		// With no condition, waitFor simply idles for 2 s and never fails.
		waitFor(null, 2000);
		// The empty second page must leave the 20 loaded works in place and must not show the
		// empty text.
		assertEquals(20, grid.getAdapter().getCount());
		assertFalse(Screens.visibleText(media).contains(NO_VIDEOS));
	}

	@Test
	public void aWorkSavedLocallyIsListedUnderLocalWorksPlaysAndDeletes() throws Exception {
		Backend.login("13900000008");
		// Puts a 2 s clip in the normalvideo folder, and the preview below opens it by path.
		File rec = new File(app().getFilePath() + "/normalvideo/rec.mp4");
		video(rec);
		ActivityController<VideoYlActivity> yl = Robolectric.buildActivity(VideoYlActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoYlActivity.class)
						.putExtra("video_type", "SpecialEffectsVideo").putExtra("path", rec.getPath())).setup();
		opened.add(0, yl);
		final io.vov.vitamio.widget.VideoView sv = (io.vov.vitamio.widget.VideoView) yl.get()
				.findViewById(R.id.yl_surface_view);
		// waitForIdle keeps the app's clock still, so the wait does not run the video to its end.
		waitForIdle(new Callable<Boolean>() {
			public Boolean call() {
				return sv.isPlaying();
			}
		});
		// Pressing save turns the button's text to saved, and the copy is expected in a folder
		// under lzcache named after the logged-in number.
		Screens.click(yl.get(), R.id.yl_video_fbfx_bt);
		final File dir = new File(app().getFilePath() + "/lzcache/13900000008");
		final TextView saved = (TextView) yl.get().findViewById(R.id.yl_video_fbfx_bt);
		waitForIdle(new Callable<Boolean>() {
			public Boolean call() {
				return "已保存".equals(saved.getText().toString());
			}
		});
		File[] kept = dir.listFiles();
		assertEquals(1, kept.length);
		// The copy has the same byte length as the recording, so it is the file copied as is.
		assertEquals(rec.length(), kept[0].length());
		// Registers the saved file's size, length and middle frame with
		// ShadowMediaMetadataRetriever, so the local list has a thumbnail to show.
		giveFrame(kept[0]);

		MyMediaActivity media = myVideos();
		ViewGroup tabs = (ViewGroup) media.findViewById(R.id.sc_main_title);
		assertEquals("本地作品", ((TextView) tabs.getChildAt(1)).getText().toString());
		// The second tab is local works, and its list is page 1 of the fragment's children.
		tabs.getChildAt(1).performClick();
		final GridView grid = grid(media, 1);
		waitForItem(grid, 0, 1);
		waitForThumbnail(grid, 0);
		// Local items are opened with the grid's own item click.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		MyVideoInfoActivity info = open(media, MyVideoInfoActivity.class);
		waitForPlaying(info);
		// A local work has no share row, and its more dialog hides the copy entry.
		assertEquals(View.GONE, info.findViewById(R.id.share_layout).getVisibility());
		info.findViewById(R.id.model_title_right_tv).performClick();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_more_copy).getVisibility());
		dialogClick(R.id.dialog_more_delete);
		// Once dialogClick has idled the looper, the delete has already finished the screen and
		// removed the file, with no wait on a server.
		assertTrue(info.isFinishing());
		assertFalse(kept[0].exists());
		assertEquals("已删除", toast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 0;
			}
		});
	}

	// ---- the user's steps -------------------------------------------------------------------

	private MyMediaActivity myVideos() {
		// Starts the main screen, clicks its my-videos button and builds the activity that click
		// started.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		opened.add(0, main);
		Screens.click(main.get(), R.id.myvideo_bt);
		return open(main.get(), MyMediaActivity.class);
	}

	private <T extends Activity> T open(Activity from, Class<T> cls) {
		// Takes the next intent that `from` started and checks that it targets cls before building
		// the activity from it. If the click started nothing, getNextStartedActivity returns null
		// and the getComponent call fails.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(0, c);
		return c.get();
	}

	private MyVideoInfoActivity openWork(MyMediaActivity media, GridView grid) throws Exception {
		// Opens the first visible work through its overlay image, then waits until the detail
		// screen's video plays.
		grid.getChildAt(0).findViewById(R.id.gif_item_image_alpha).performClick();
		MyVideoInfoActivity info = open(media, MyVideoInfoActivity.class);
		waitForPlaying(info);
		return info;
	}

	private static void waitForPlaying(Activity info) throws Exception {
		final io.vov.vitamio.widget.VideoView v = (io.vov.vitamio.widget.VideoView) info
				.findViewById(R.id.info_surface_view);
		// Polls without moving the clock, so playback is neither skipped forward nor ended while
		// waiting.
		waitForIdle(new Callable<Boolean>() {
			public Boolean call() {
				return v.isPlaying();
			}
		});
	}

	private static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idling after the click runs the tasks the dialog posted before the caller checks
		// anything.
		ShadowLooper.idleMainLooper();
	}

	private static Fragment fragment(MyMediaActivity media, int page) {
		// The pages are child fragments of the fragment in fragment_top. Page 0 holds shared works
		// and page 1 holds local ones, as the tab test shows.
		return media.getSupportFragmentManager().findFragmentById(R.id.fragment_top).getChildFragmentManager()
				.getFragments().get(page);
	}

	private static GridView grid(MyMediaActivity media, int page) {
		return (GridView) fragment(media, page).getView().findViewById(R.id.yp_grid);
	}

	/** Waits until the grid holds count items and shows item i; returns that item's name. */
	private static String waitForItem(final GridView grid, final int i, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count must match and item i must lie between the first and last visible
				// positions, so its child view exists for name().
				return grid.getAdapter().getCount() == count && grid.getLastVisiblePosition() >= i
						&& grid.getFirstVisiblePosition() <= i;
			}
		});
		return name(grid, i);
	}

	private static String name(GridView grid, int i) {
		// Children are indexed from the first visible position. For example, with position 3 first
		// visible, item 5 is child 2.
		View item = grid.getChildAt(i - grid.getFirstVisiblePosition());
		return ((TextView) item.findViewById(R.id.yp_item_name)).getText().toString();
	}

	/** A video frame (4:3) replaces the square placeholder. */
	private static void waitForThumbnail(final GridView grid, final int i) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A bitmap passes only at 4:3. A 160x120 frame gives 160*3 = 480 = 120*4, while a
				// square placeholder fails the check.
				Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.yp_item_icon)).getDrawable();
				return d instanceof BitmapDrawable
						&& ((BitmapDrawable) d).getBitmap().getWidth() * 3 == ((BitmapDrawable) d).getBitmap().getHeight() * 4;
			}
		});
	}

	private static void waitForFinish(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ts)).getText().toString();
	}

	/** A pull on the refresh layout: down, two moves and up, dy pixels in all. */
	private static void drag(View v, float dy) {
		// All four events share the down time t and are 20 ms apart. With dy = -400 the moves land
		// at y-200 and y-400, and the up stays at y-400.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { y, y + dy / 2, y + dy, y + dy };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
			v.dispatchTouchEvent(e);
			// The event is recycled only after it has been dispatched, returning it to
			// MotionEvent's pool.
			e.recycle();
		}
	}

	// ---- the host's part: accounts, publishing, media ---------------------------------------

	/** Uploads a made video through the Qiniu stand-in and publishes it n times as clip movieId. */
	private String publish(int n, String movieId) throws Exception {
		// setUp cleared NetDataHelper's cached instance, so this builds one on this test's
		// preferences.
		NetDataHelper net = NetDataHelper.getInstance(prefs());
		Handler h = new Handler(Looper.getMainLooper());
		String upToken = net.getQiniuKey(h);
		// The storage key is computed from the upload token, so each publish call stores its
		// upload under its own key.
		String key = EncryptUtils.MD5Encoder(upToken);
		File f = File.createTempFile("work", ".mp4");
		video(f);
		// A one-element array lets the anonymous handler pass the upload result back to the
		// polling loop.
		final ResponseInfo[] done = new ResponseInfo[1];
		new UploadManager(new Configuration.Builder().build()).put(f.getPath(), key, upToken, new UpCompletionHandler() {
			public void complete(String k, ResponseInfo info, JSONObject response) {
				done[0] = info;
			}
		}, null);
		// The upload completes asynchronously, so the loop idles until the handler has stored its
		// result.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0] != null;
			}
		});
		assertTrue(done[0].isOK());
		// Every releaseMood publishes the same key again as clip movieId, so n works share a
		// single video.
		for (int i = 0; i < n; i++) {
			net.releaseMood(h, movieId, key);
		}
		return key;
	}

	/** A 2 s 160x120 clip with sound. */
	private static void video(File f) throws Exception {
		// Creates folders such as normalvideo on fresh storage so ffmpeg can write there. The -y
		// flag lets ffmpeg overwrite a temp file that already exists.
		f.getParentFile().mkdirs();
		// Ten frames a second for 2 s gives 20 frames at 4:3, the ratio waitForThumbnail looks
		// for.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
				"testsrc=size=160x120:rate=10:duration=2", "-f", "lavfi", "-i", "sine=duration=2", "-c:v", "libx264",
				"-pix_fmt", "yuv420p", "-c:a", "aac", "-f", "mp4", f.getPath()).inheritIO().start().waitFor());
	}

	/** The host's video decoder: its size, length and middle frame (made by ffmpeg) for the file. */
	private static void giveFrame(File video) throws Exception {
		MediaInfo mi = new MediaInfo(video.getPath());
		assertTrue(mi.prepare());
		// vDuration is in seconds, so a 2 s clip gives 2000 ms.
		long ms = (long) (mi.vDuration * 1000);
		File png = File.createTempFile("frame", ".png");
		// -ss takes seconds, and ms / 2000.0 is half the length. For example, 2000 ms seeks to 1.0
		// s.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", "" + ms / 2000.0, "-i",
				video.getPath(), "-frames:v", "1", png.getPath()).inheritIO().start().waitFor());
		String p = video.getPath();
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + mi.vWidth);
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + mi.vHeight);
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
		// addFrame takes microseconds, so ms * 1000 / 2 is the middle. For example, 2000 ms gives
		// 1,000,000.
		ShadowMediaMetadataRetriever.addFrame(p, ms * 1000 / 2, BitmapFactory.decodeFile(png.getPath()));
	}

	private static SharedPreferences prefs() {
		// These are the same preferences publish hands to NetDataHelper.
		return RuntimeEnvironment.getApplication().getSharedPreferences(FrameFlag.SHARD_NAME, 0);
	}

	private static App app() {
		return (App) RuntimeEnvironment.getApplication();
	}

	/** Lets background work finish: idles the main looper, advancing its clock 100 ms a step. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Sixty seconds of real time is the default limit.
		waitFor(done, 60000);
	}

	/**
	 * If done is null, this just idles for ms of real time and returns quietly. Otherwise it
	 * returns once done is true and throws AssertionError on timeout. Each round moves the app's
	 * clock 100 ms and sleeps 50 ms of real time.
	 */
	private static void waitFor(Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (done != null && done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		if (done != null) {
			throw new AssertionError("timed out");
		}
	}

	/** As waitFor, but the clock stands still, so a playing video plays on. */
	private static void waitForIdle(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// The condition is checked before any idling, so a condition that already holds returns at
		// once.
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the tasks that are due without moving the looper's clock.
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}
}
