/*
 * Drives the settings screen and the drawer's feedback and community screens through Robolectric,
 * asserting on the shown texts, toasts, dialogs and files. Each test starts from AccountsTest's
 * freshProcess, and settings() builds SettingActivity and waits until its cache size R.id.hc no
 * longer reads "0MB". The cache tests write 1 KB files under the App's file path, read the shown
 * size, confirm the clear dialog and check which folders are left empty. The screen-turning tests
 * use recreate() and require exactly one child under R.id.fragment_top.
 */
package com.norvetro;

import static com.norvetro.AccountsTest.text;
import static com.norvetro.AccountsTest.toast;
import static com.norvetro.AccountsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvetro.set.FkActivity;
import com.norvetro.set.SettingActivity;
import com.norvetro.sq.sqActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ixbetro.lib.App;

import java.io.File;
import java.nio.file.Files;

/** The drawer's settings, feedback and community screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Nine files of 1 KB each, one per cache folder, so the shown size is 9 x 1024 bytes =
	 * "9.0KB"; each path's first segment is the folder checked empty afterwards.
	 */
	private static final String[] CACHES = { "fjcache/clip1/0001.jpeg", "facecache/f.png", "hccache/h.mp4",
			"voicecache/v.aac", "cache/c.mp4", "headdresscache/hair.png", "gifrecycle/r.gif", "images/i",
			"normalvideo/n.mp4" };

	@Before
	public void freshProcess() throws Exception {
		new AccountsTest().freshProcess();
	}

	private static SettingActivity settings() throws Exception {
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Callers compare R.id.hc to exact sizes such as "9.0KB" or "0.0KB", so it must have left
		// "0MB" first.
		waitFor(() -> !text(set, R.id.hc).equals("0MB"));
		return set;
	}

	@Test
	public void clearingTheCacheEmptiesItsFoldersAndKeepsTheGifs() throws Exception {
		String dir = ((App) RuntimeEnvironment.getApplication()).getFilePath();
		byte[] kb = new byte[1024];
		for (String f : CACHES) {
			new File(dir, f).getParentFile().mkdirs();
			Files.write(new File(dir, f).toPath(), kb);
		}
		// This file lies outside CACHES and is not counted: ten files exist but the size reads
		// 9.0KB, and it must survive the clear.
		File gif = new File(dir, "gifcache/mine.gif");
		Files.write(gif.toPath(), kb);
		SettingActivity set = settings();
		assertEquals("V1.3.7-17", text(set, R.id.version_code_tv));
		assertEquals("9.0KB", text(set, R.id.hc));
		Screens.click(set, R.id.hc);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "缓存已清除!".equals(toast()));
		waitFor(() -> text(set, R.id.hc).equals("0.0KB"));
		for (String f : CACHES) {
			// For "fjcache/clip1/0001.jpeg" this gives "fjcache", so an empty listing also means
			// the clip1 subfolder is gone.
			String folder = f.substring(0, f.indexOf('/'));
			assertEquals(folder, 0, new File(dir, folder).list().length);
		}
		assertTrue(gif.exists());
	}

	@Test
	public void turningTheScreenWhileClearingKeepsOneSettingsPage() throws Exception {
		File video = new File(((App) RuntimeEnvironment.getApplication()).getFilePath(), "normalvideo/n.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[1024]);
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		waitFor(() -> text(c.get(), R.id.hc).equals("1.0KB"));
		Screens.click(c.get(), R.id.hc);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs main-looper tasks one at a time only until the progress dialog shows, so the
		// clearing has begun but the looper has not been idled past its end.
		while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Turned while the clearing ends.
		for (int i = 0; i < 400 && video.exists(); i++) {
			Thread.sleep(10);
		}
		// recreate() stands for turning the screen; the new page must still reach the cleared size
		// and hold one child under fragment_top.
		SettingActivity set = c.recreate().get();
		waitFor(() -> text(set, R.id.hc).equals("0.0KB"));
		assertEquals(1, ((ViewGroup) set.findViewById(R.id.fragment_top)).getChildCount());
	}

	@Test
	public void anEmptyCacheSaysThereIsNothingToClear() throws Exception {
		SettingActivity set = settings();
		assertEquals("0.0KB", text(set, R.id.hc));
		Screens.click(set, R.id.hc);
		assertEquals("无缓存可清理!", toast());
		// No confirmation dialog is built when the size is zero.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void feedbackFromTheDrawerReachesTheServer() throws Exception {
		Screens.giveCameras();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.click(main, R.id.setting_bt);
		SettingActivity set = Screens.next(main, SettingActivity.class);
		Screens.click(set, R.id.fk);
		FkActivity fk = Screens.next(set, FkActivity.class);
		Screens.click(fk, R.id.model_title_right_tv);
		assertEquals("请输入反馈内容!", toast());
		assertFalse(fk.isFinishing());
		((EditText) fk.findViewById(R.id.fk_et)).setText("  希望增加更多素材  ");
		Screens.click(fk, R.id.model_title_right_tv);
		waitFor(fk::isFinishing);
		assertEquals("感谢您的反馈", toast());
		assertTrue(Backend.get().feedback().contains("希望增加更多素材"));
	}

	@Test
	public void communityPageOpensFromTheDrawer() throws Exception {
		Screens.giveCameras();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.click(main, R.id.sq_bt);
		sqActivity first = Screens.next(main, sqActivity.class);
		// Turned, the page comes back once.
		sqActivity sq = Robolectric.buildActivity(sqActivity.class, first.getIntent()).setup().recreate().get();
		assertEquals(1, ((ViewGroup) sq.findViewById(R.id.fragment_top)).getChildCount());
		assertTrue(Screens.visibleText(sq).contains("社区建设"));
		assertTrue(Screens.visibleText(sq).contains("敬请期待"));
		// The page is fragment_top's only child, and its first child must be the ImageView drawn
		// from coming_soon_2x.
		ViewGroup page = (ViewGroup) ((ViewGroup) sq.findViewById(R.id.fragment_top)).getChildAt(0);
		ImageView art = (ImageView) page.getChildAt(0);
		assertEquals(R.drawable.coming_soon_2x, shadowOf(art.getDrawable()).getCreatedFromResId());
	}
}
