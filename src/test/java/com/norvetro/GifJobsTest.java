package com.norvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetro.make.GifEditActivity;
import com.norvetro.own.GifInfoActivity;
import com.norvetro.own.MyGifActivity;
import com.norvetro.share.GifShareActivity;
import com.norvetro.utils.AnimatedGifEncoder;
import com.norvetro.utils.GifHelper;
import com.norvetro.widget.ClipView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import ixbetro.lib.App;
import ixbetro.lib.utils.FrameFlag;
import ixbetro.lib.utils.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class GifJobsTest {
	private static final String PHONE = "13800001111";
	private String dir;

	@Before
	public void user() {
		RuntimeEnvironment.getApplication().getSharedPreferences(FrameFlag.SHARD_NAME, 0).edit()
				.putString("USER_PHONE", PHONE).putString("USER_NAME", "小明").commit();
		dir = ((App) RuntimeEnvironment.getApplication()).getFilePath();
	}

	@Test
	public void videoBecomesAGifOfTheChosenRangeWithItsCaption() throws Exception {
		GifEditActivity edit = openEditor(video(3));
		ClipView clip = (ClipView) edit.findViewById(R.id.gif_show_fps_control);
		TextView at = (TextView) edit.findViewById(R.id.time_bettewn);
		assertEquals("00:03", ((TextView) edit.findViewById(R.id.time_end)).getText().toString());
		// A finger on each handle where it shows: the right one to the right, the left one after.
		drag(clip.findViewById(2), 150);
		drag(clip.findViewById(1), 40);
		int start = (int) clip.getStart(), end = (int) clip.getEnd();
		assertTrue(start > 1 && end < 30 && end - start >= 10);
		// The preview and the time follow the handle moved last.
		assertTrue(shown(edit.findViewById(R.id.detail_video_show)).sameAs(frame(start)));
		assertEquals(StringUtils.time2String(start * 100), at.getText().toString());
		ImageView play = (ImageView) edit.findViewById(R.id.detail_video_bt);
		Screens.click(edit, R.id.detail_video_bt);
		assertEquals(View.GONE, play.getVisibility());
		waitFor(() -> play.getVisibility() == View.VISIBLE);
		// Playing stops on the range's last frame.
		assertTrue(shown(edit.findViewById(R.id.detail_video_show)).sameAs(frame(end)));
		assertEquals(StringUtils.time2String(end * 100), at.getText().toString());
		// The right handle dragged past the strip stops at the video's end.
		drag(clip.findViewById(2), 1000);
		assertEquals(30, clip.getEnd());
		assertEquals("00:03", at.getText().toString());

		String path = pressContinue(edit, "我的表情").getIntent().getStringExtra("path");
		assertTrue(path.startsWith(dir + "/gifcache/" + PHONE + "/"));
		GifHelper gif = decode(path);
		// Every fifth frame of the chosen range, from its start to the video's end.
		assertEquals((30 - start) / 5 + 1, gif.getFrames().length);
		for (int k = 0; k < gif.getFrames().length; k++) {
			assertEquals(start + 5 * k, nearestFrame(gif.getFrames()[k].image));
		}
		assertEquals(480, gif.getFrames()[0].image.getWidth());
		assertEquals(320, gif.getFrames()[0].image.getHeight());
		assertEquals(100, gif.getFrames()[0].delay);
		assertEquals("我的表情", gif.getComment());
		String bytes = new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1");
		assertTrue(bytes.contains("NETSCAPE2.0\u0003\u0001\u0000\u0000"));
	}

	@Test
	public void theGifPlaysSharesAndDoneClosesTheMakingScreens() throws Exception {
		GifEditActivity edit = openEditor(video(3));
		ClipView clip = (ClipView) edit.findViewById(R.id.gif_show_fps_control);
		// Untouched handles choose the first second.
		int frames = (int) ((clip.getEnd() - clip.getStart()) / 5 + 1);
		GifShareActivity share = pressContinue(edit, "");
		String path = share.getIntent().getStringExtra("path");
		GifHelper.GifFrame[] expected = decode(path).getFrames();
		assertEquals(frames, expected.length);
		assertTrue(expected.length >= 2);
		View gif = share.findViewById(R.id.detail_video_show);
		waitFor(() -> ((ImageView) gif).getDrawable() != null);
		for (int k = 0; k <= expected.length; k++) {
			assertTrue("frame " + k, shown(gif).sameAs(expected[k % expected.length].image));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		}
		int[] ids = { R.id.share_qq, R.id.share_weibo, R.id.share_wechat };
		String[] names = { QQ.NAME, SinaWeibo.NAME, Wechat.NAME };
		for (int i = 0; i < 3; i++) {
			Screens.click(share, ids[i]);
			assertEquals(names[i], ShareSDK.lastPlatformName);
			assertEquals(path, ShareSDK.lastShareParams.getImagePath());
			assertEquals(2, ShareSDK.lastShareParams.getShareType());
			assertEquals("分享成功", toast());
		}
		Screens.click(share, R.id.model_title_right_tv);
		assertTrue(share.isFinishing());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void closingThePreviewBetweenATickAndItsFrameIsQuiet() throws Exception {
		ActivityController<GifShareActivity> c = Robolectric.buildActivity(GifShareActivity.class,
				new Intent().putExtra("path", writeGif("1.gif", Color.RED).getPath())).setup();
		waitFor(() -> ((ImageView) c.get().findViewById(R.id.detail_video_show)).getDrawable() != null);
		// Left, the screen is destroyed just after a tick has queued its frame.
		c.pause().stop();
		do {
			shadowOf(Looper.getMainLooper()).runOneTask();
		} while (shadowOf(Looper.getMainLooper()).isIdle());
		c.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myGifsDeletesCheckedInEditModeAndTheTitleReturnsToEdit() throws Exception {
		File a = writeGif("1.gif", Color.RED), b = writeGif("2.gif", Color.BLUE);
		MyGifActivity my = openMyGifs();
		GridView grid = (GridView) my.findViewById(R.id.yp_grid);
		waitFor(() -> grid.getChildCount() == 2);
		TextView title = (TextView) my.findViewById(R.id.model_title_right_tv);
		Screens.click(my, R.id.model_title_right_tv);
		assertEquals("取消", title.getText().toString());
		assertEquals(View.VISIBLE, my.findViewById(R.id.linear_bottom_dele).getVisibility());
		View check = grid.getChildAt(0).findViewById(R.id.gif_item_image_alpha);
		String checked = ((com.norvetro.been.GifEntry) grid.getAdapter().getItem(0)).getPath();
		check.performClick();
		assertTrue(check.isSelected());
		Screens.click(my, R.id.bt_bottom_dele);
		assertFalse(new File(checked).exists());
		assertTrue(new File(checked.equals(a.getPath()) ? b.getPath() : a.getPath()).exists());
		assertEquals("编辑", title.getText().toString());
		assertEquals(View.GONE, my.findViewById(R.id.linear_bottom_dele).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
		// The kept GIF's item is not shown as checked.
		assertFalse(grid.getChildAt(0).findViewById(R.id.gif_item_image_alpha).isSelected());
	}

	@Test
	public void aTappedGifPlaysSharesAndIsDeletedFromTheGrid() throws Exception {
		writeGif("1.gif", Color.RED);
		File green = writeGif("2.gif", Color.GREEN);
		MyGifActivity my = openMyGifs();
		GridView grid = (GridView) my.findViewById(R.id.yp_grid);
		waitFor(() -> grid.getChildCount() == 2);
		int at = ((com.norvetro.been.GifEntry) grid.getAdapter().getItem(0)).getPath().equals(green.getPath()) ? 0 : 1;
		grid.getChildAt(at).findViewById(R.id.gif_item_image_alpha).performClick();
		GifInfoActivity info = Screens.next(my, GifInfoActivity.class);
		assertTrue(Screens.visibleText(info).contains("小明"));
		View gif = info.findViewById(R.id.detail_video_show);
		waitFor(() -> ((ImageView) gif).getDrawable() != null);
		assertTrue(shown(gif).sameAs(decode(green.getPath()).getFrames()[0].image));
		Screens.click(info, R.id.share_wechat);
		assertEquals(Wechat.NAME, ShareSDK.lastPlatformName);
		assertEquals(green.getPath(), ShareSDK.lastShareParams.getImagePath());
		Screens.click(info, R.id.model_title_right_tv);
		Dialog more = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.dialog_more_delete).performClick();
		assertFalse(green.exists());
		assertTrue(info.isFinishing());
		waitFor(() -> grid.getAdapter().getCount() == 1);
	}

	@Test
	public void anEmptyFolderShowsTheEmptyText() throws Exception {
		MyGifActivity my = openMyGifs();
		TextView empty = (TextView) my.findViewById(R.id.model_progress_result);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("本地无作品\r\n\r\n点击屏幕刷新", empty.getText().toString());
	}

	@Test
	public void aRecreatedMyGifsShowsOneGrid() throws Exception {
		writeGif("1.gif", Color.RED);
		ActivityController<MyGifActivity> my = Robolectric.buildActivity(MyGifActivity.class).setup();
		waitFor(() -> ((GridView) my.get().findViewById(R.id.yp_grid)).getChildCount() == 1);
		my.recreate();
		ViewGroup top = (ViewGroup) my.get().findViewById(R.id.fragment_top);
		waitFor(() -> ((GridView) top.getChildAt(0).findViewById(R.id.yp_grid)).getChildCount() == 1);
		assertEquals(1, top.getChildCount());
	}

	@Test
	public void filesThatDoNotDecodeCloseTheScreensWithInitFailed() throws Exception {
		File notVideo = new File(dir, "not-a-video.mp4");
		Files.write(notVideo.toPath(), "not a video".getBytes());
		Activity edit = Robolectric.buildActivity(GifEditActivity.class,
				new Intent().putExtra("path", notVideo.getPath())).setup().get();
		waitFor(edit::isFinishing);
		assertEquals("初始化失败!", toast());
		File notGif = new File(dir, "broken.gif");
		Files.write(notGif.toPath(), "GIF89a broken".getBytes());
		Activity share = Robolectric.buildActivity(GifShareActivity.class,
				new Intent().putExtra("path", notGif.getPath())).setup().get();
		waitFor(share::isFinishing);
		assertEquals("初始化失败", toast());
		Activity noPath = Robolectric.buildActivity(GifShareActivity.class, new Intent()).setup().get();
		waitFor(noPath::isFinishing);
	}

	// --- helpers ---

	/** A real short video of 10 frames a second, made with ffmpeg. */
	private File video(int seconds) throws Exception {
		File f = File.createTempFile("clip", ".mp4");
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
				"testsrc=size=320x240:rate=10", "-t", String.valueOf(seconds), "-c:v", "mpeg4", "-y",
				f.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		return f;
	}

	/** GifEditActivity opened with a video path, as VideoYlActivity and MyVideoInfoActivity open it. */
	private GifEditActivity openEditor(File video) throws Exception {
		GifEditActivity edit = Robolectric.buildActivity(GifEditActivity.class,
				new Intent().putExtra("path", video.getPath())).setup().get();
		ClipView clip = (ClipView) edit.findViewById(R.id.gif_show_fps_control);
		// The handles and five thumbnails are in the strip once the frames are split.
		waitFor(() -> clip.getChildCount() == 8 && clip.getEnd() > 1);
		assertEquals(30, new File(dir, "gifrecycle").list().length);
		assertTrue(shown(edit.findViewById(R.id.detail_video_show)).sameAs(frame(1)));
		return edit;
	}

	private GifShareActivity pressContinue(GifEditActivity edit, String caption) throws Exception {
		((EditText) edit.findViewById(R.id.gif_title_flag)).setText(caption);
		Screens.click(edit, R.id.model_title_right_tv);
		waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
		return Screens.next(edit, GifShareActivity.class);
	}

	private MyGifActivity openMyGifs() {
		Backend.get();
		Screens.giveCameras();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.click(main, R.id.mygif_bt);
		return Screens.next(main, MyGifActivity.class);
	}

	/** A two-frame GIF of one colour in the user's GIF folder, written by the app's encoder. */
	private File writeGif(String name, int color) throws Exception {
		File f = new File(dir + "/gifcache/" + PHONE, name);
		f.getParentFile().mkdirs();
		AnimatedGifEncoder encoder = new AnimatedGifEncoder(RuntimeEnvironment.getApplication());
		FileOutputStream out = new FileOutputStream(f);
		encoder.start(out);
		encoder.setSize(48, 32);
		for (int i = 0; i < 2; i++) {
			Bitmap bm = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
			new Canvas(bm).drawColor(color);
			encoder.addFrame(bm);
		}
		encoder.finish();
		out.close();
		return f;
	}

	/** A finger put on a handle where it is drawn on screen, moved by dx pixels and lifted. */
	private static void drag(View handle, float dx) {
		int[] at = new int[2];
		handle.getLocationInWindow(at);
		float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
		View window = handle.getRootView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The number of the split video frame that looks most like the given GIF frame. */
	private int nearestFrame(Bitmap gifFrame) {
		int best = 0;
		long bestDiff = Long.MAX_VALUE;
		for (int i = 1; i <= 30; i++) {
			Bitmap f = Bitmap.createScaledBitmap(frame(i), gifFrame.getWidth(), gifFrame.getHeight(), true);
			long diff = 0;
			for (int y = 0; y < f.getHeight(); y += 4) {
				for (int x = 0; x < f.getWidth(); x += 4) {
					int a = f.getPixel(x, y), b = gifFrame.getPixel(x, y);
					diff += Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
							+ Math.abs(Color.blue(a) - Color.blue(b));
				}
			}
			if (diff < bestDiff) {
				best = i;
				bestDiff = diff;
			}
		}
		return best;
	}

	private Bitmap frame(int i) {
		return BitmapFactory.decodeFile(dir + "/gifrecycle/" + String.format("%04d.jpeg", i));
	}

	private static GifHelper decode(String path) throws Exception {
		GifHelper gif = new GifHelper();
		assertEquals(0, gif.read(new FileInputStream(path)));
		return gif;
	}

	private static Bitmap shown(View image) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) image).getDrawable();
		assertNotNull(d);
		return d.getBitmap();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ts)).getText().toString();
	}

	/** Lets the main looper run (and its clock go on) until the condition holds; 60 s at most. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long until = System.currentTimeMillis() + 60000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < until);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
