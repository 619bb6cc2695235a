/*
 * Robolectric tests drive MainActivity, MediaScActivity and VideoDetailActivity against the local
 * Backend, checking category tabs, clip strips, library paging and refresh, choosing a role,
 * playback and the retry texts shown on network failure. Every screen opened through open is
 * recorded, so tearDown can pause, stop and destroy them in reverse order. Tests that call reroute
 * replace the process-wide default ProxySelector, which tearDown puts back from the value saved in
 * setUp. reroute sends requests by URL substring to a chosen port, and can hold them on a latch,
 * so a test can delay a response or make it fail by pointing at a closed port.
 */
package com.norvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.norvetro.been.MovieBeen;
import com.norvetro.been.Role;
import com.norvetro.been.YpEntry;
import com.norvetro.make.FilmingActivity_test;
import com.norvetro.sc.MediaScActivity;
import com.norvetro.sc.VideoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The home strip, the material library and choosing a role, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTest {
	/**
	 * Screens in the order they were opened; tearDown reverses it, so a detail screen opened from
	 * MainActivity is destroyed before MainActivity.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private ProxySelector proxies;

	@Before
	public void setUp() {
		// Backend.get() is called before any screen opens, so its port is available before the
		// first request.
		Backend.get();
		Screens.giveCameras();
		// Saved so tearDown, and tests that clear a reroute partway (as the failure tests do), can
		// put the JVM-wide default back.
		proxies = ProxySelector.getDefault();
	}

	@After
	public void tearDown() {
		// The default proxy is restored before the screens are destroyed, so no rerouted selector
		// outlives the test.
		ProxySelector.setDefault(proxies);
		Collections.reverse(opened);
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	/**
	 * setup() takes the screen through create, start and resume; recording the controller lets
	 * tearDown end its lifecycle.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		opened.add(c);
		return c.get();
	}

	/**
	 * getNextStartedActivity consumes the queued intent. The class check fails if another screen
	 * was started. The new screen is built from that same intent, so its extras reach it.
	 */
	private <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	/**
	 * Up to 600 rounds of a 50 ms sleep and a main-looper idle, about 30 s. The sleep gives
	 * network threads time to work, and the idle runs the callbacks they post. A last call of done
	 * decides the assertion.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.call());
	}

	/**
	 * Port 0 binds a free ephemeral port. try-with-resources closes the socket before returning,
	 * so a later connection to that port normally finds no listener.
	 */
	static int deadPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Requests whose URL holds part wait for gate (if any) and go to port; the rest go to the stand-in. */
	static void reroute(final String part, final int port, final CountDownLatch gate) {
		// The live port is read once, when reroute is called, not on each request.
		final int live = Backend.get().port();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Plain substring match on the whole URI. For example, "/api/video/" hits every
				// API call that contains it, while "/api/video/lt" hits only those calls.
				boolean hit = uri.toString().contains(part);
				try {
					// The wait blocks the thread that opens the connection, for at most 30 s.
					// After a timeout or an interrupt the request goes on regardless.
					if (hit && gate != null) {
						gate.await(30, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
				}
				// Every request is sent through an HTTP proxy on localhost. A miss goes to
				// Backend's port. A hit aimed at that same port, as in the role test, is only
				// delayed, not failed.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", hit ? port : live)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	/** The stand-in's list of catalogue clips, where a test puts its own for paging. */
	@SuppressWarnings("unchecked")
	static List<Object> catalogue() throws Exception {
		// Reflection reaches Backend's private "cat" field and then its "clips" list. The live
		// list is returned, so changes alter what Backend serves until they are removed.
		Field cat = Backend.get().getClass().getDeclaredField("cat");
		cat.setAccessible(true);
		Object catalogue = cat.get(Backend.get());
		Field clips = catalogue.getClass().getDeclaredField("clips");
		clips.setAccessible(true);
		return (List<Object>) clips.get(catalogue);
	}

	/** n list-only clips of one category (no media) put into the catalogue; returns them. */
	static List<Object> addClips(String type, int n) throws Exception {
		List<Object> added = new ArrayList<Object>();
		// Backend's nested Clip type, loaded by its binary name with "$".
		Class<?> clip = Class.forName(Backend.get().getClass().getName() + "$Clip");
		for (int i = 1; i <= n; i++) {
			// Gson's fromJson reads this relaxed JSON with single quotes and unquoted keys. For n
			// = 3 the ids are p1, p2 and p3, each with the given single type.
			added.add(new Gson().fromJson("{id:'p" + i + "',name:'翻页素材" + i + "',subtitle:'',types:['" + type + "']}", clip));
		}
		// Appended after the stock clips, so they follow them in catalogue order.
		catalogue().addAll(added);
		return added;
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Reads the text of a toast built on a custom view holding R.id.ts. If the toast has no
		// such view, it falls back to the plain toast text.
		View ts = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.ts);
		return ts != null ? ((TextView) ts).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static List<String> texts(LinearLayout tabs) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Every child of the tab row is cast to TextView.
			out.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		return out;
	}

	/** The names shown by a Gallery or grid of clips or roles. */
	static List<String> names(AdapterView<?> v) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < v.getCount(); i++) {
			Object o = v.getItemAtPosition(i);
			// An item that is neither a MovieBeen nor a YpEntry is cast to Role; any other type
			// throws ClassCastException.
			out.add(o instanceof MovieBeen ? ((MovieBeen) o).getMoview_name()
					: o instanceof YpEntry ? ((YpEntry) o).getName() : ((Role) o).getName());
		}
		return out;
	}

	/** The root view of page i of a pager of fragments. */
	static View page(Activity a, int pager, int i) throws Exception {
		final ViewPager vp = (ViewPager) a.findViewById(pager);
		// The pager's adapter is set only after its data arrives, so the wait comes first.
		waitFor(() -> vp.getAdapter() != null);
		// The fragment's view is returned as is and is null if that page has no view yet.
		return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView();
	}

	static Gallery strip(MainActivity main, int i) throws Exception {
		final Gallery g = (Gallery) page(main, R.id.cameraMain_vp, i).findViewById(R.id.camera_item_gy);
		waitFor(() -> g.getCount() > 0);
		return g;
	}

	/** The visibility of the "download" badge on the strip's clip at position. */
	static int badge(Gallery strip, int position) {
		// getChildAt counts only attached children, so the index is shifted by the first visible
		// position; for example, position 3 with position 1 first on screen is child 2.
		return strip.getChildAt(position - strip.getFirstVisiblePosition()).findViewById(R.id.down_image).getVisibility();
	}

	static void tap(AdapterView<?> v, int position) {
		// The id passed equals the position. Idling afterwards runs anything the click handler
		// posted.
		v.performItemClick(v.getChildAt(position - v.getFirstVisiblePosition()), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** A finger dragged over the view from one height to another. */
	static void drag(View v, float from, float to) {
		// from and to are fractions of the view's height. On a 1000 px view, 0.8 to 0.1 gives a
		// down at 800, moves at 625, 450, 275 and 100, and an up at 100.
		float x = v.getWidth() / 2f, y0 = v.getHeight() * from, y1 = v.getHeight() * to;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y1, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void stripListsTheCategoriesAndTheirClipsAndOpensAClip() throws Exception {
		// A null intent opens the home screen with no extras.
		MainActivity main = open(MainActivity.class, null);
		final LinearLayout tabs = (LinearLayout) main.findViewById(R.id.camera_frag_liner);
		waitFor(() -> tabs.getChildCount() == 3);
		assertEquals(Arrays.asList("热门", "电影", "动画"), texts(tabs));
		// Page 0 is the hot tab; these are its three stock clips.
		assertEquals(Arrays.asList("影片素材", "测试片段一", "测试动画"), names(strip(main, 0)));
		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.cameraMain_vp)).getCurrentItem());
		Gallery films = strip(main, 1);
		assertEquals(Arrays.asList("影片素材", "测试片段一", "测试片段二"), names(films));
		tap(films, 2);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Position 2 on the film strip is clip id "2" of category "1".
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("type_id"));
	}

	@Test
	public void rightTitleIconSwitchesBetweenFrontAndRearCamera() {
		MainActivity main = open(MainActivity.class, null);
		// The front camera, id 1, opens first; each tap on the right title icon switches between 0
		// and 1.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Screens.click(main, R.id.model_title_right_tv);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		Screens.click(main, R.id.model_title_right_tv);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void aStripPageWhoseViewWasDroppedComesBack() throws Exception {
		// A fourth category is added to Backend's type list through reflection and removed in
		// finally, so other tests see three tabs.
		List<Map<String, String>> types = ReflectionHelpers.getField(ReflectionHelpers.getField(Backend.get(), "cat"), "types");
		Map<String, String> fourth = new HashMap<String, String>();
		fourth.put("lid", "4");
		fourth.put("lname", "纪录");
		types.add(fourth);
		try {
			MainActivity main = open(MainActivity.class, null);
			final LinearLayout tabs = (LinearLayout) main.findViewById(R.id.camera_frag_liner);
			waitFor(() -> tabs.getChildCount() == 4);
			strip(main, 0);
			// Tab by tab to the fourth page, which keeps two on each side: the first one's view goes.
			for (int i = 1; i <= 3; i++) {
				tabs.getChildAt(i).performClick();
			}
			// Back on the first tab, its page has to be built again and must list the same clips.
			tabs.getChildAt(0).performClick();
			assertEquals(Arrays.asList("影片素材", "测试片段一", "测试动画"), names(strip(main, 0)));
		} finally {
			types.remove(fourth);
		}
	}

	@Test
	public void libraryShowsTwentyClipsAPageLoadsMoreAndRefreshes() throws Exception {
		// With the stock type-2 clip, the category holds 21 clips: 20 on page one, then 翻页素材20
		// alone at index 20 once the next page loads.
		List<Object> added = addClips("2", 20);
		try {
			MainActivity main = open(MainActivity.class, null);
			tap(strip(main, 0), 0);
			MediaScActivity library = next(main, MediaScActivity.class);
			final LinearLayout tabs = (LinearLayout) library.findViewById(R.id.sc_main_title);
			waitFor(() -> tabs.getChildCount() == 3);
			tabs.getChildAt(2).performClick();
			View page = page(library, R.id.id_page_vp, 2);
			final GridView grid = (GridView) page.findViewById(R.id.yp_grid);
			waitFor(() -> grid.getCount() == 20);
			assertEquals("测试动画", names(grid).get(0));
			// With the last item selected, an upward drag on the scroll view asks for the next
			// page.
			grid.setSelection(19);
			ShadowLooper.idleMainLooper();
			drag(page.findViewById(R.id.yp_scroll), 0.8f, 0.1f);
			waitFor(() -> grid.getCount() == 21);
			assertEquals("翻页素材20", names(grid).get(20));
			grid.setSelection(0);
			ShadowLooper.idleMainLooper();
			// A downward drag at the top refreshes. The extra second lets delayed work run, and
			// the count falls back to one page of 20.
			drag(page.findViewById(R.id.yp_scroll), 0.1f, 0.8f);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			waitFor(() -> grid.getCount() == 20);
			tap(grid, 1);
			Intent detail = shadowOf(library).getNextStartedActivity();
			// Grid position 1 is the first added clip, p1, of category "2".
			assertEquals("p1", detail.getStringExtra("id"));
			assertEquals("2", detail.getStringExtra("type_id"));
		} finally {
			catalogue().removeAll(added);
		}
	}

	@Test
	public void choosingARoleSplitsTheClipAndOpensFilming() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		final Gallery hot = strip(main, 0);
		// A visible badge means the clip has not been downloaded yet.
		assertEquals(View.VISIBLE, badge(hot, 1));
		CountDownLatch download = new CountDownLatch(1);
		reroute("cdn-host.example/clip1", Backend.get().port(), download);
		tap(hot, 1);
		final VideoDetailActivity detail = next(main, VideoDetailActivity.class);
		final TextView name = (TextView) detail.findViewById(R.id.tv_video_name);
		waitFor(() -> name.getText().toString().equals("测试片段一"));
		// Back is refused while the clip is processed: the screen stays and a toast explains why.
		detail.onBackPressed();
		assertFalse(detail.isFinishing());
		assertEquals("正在处理视频，请稍后", toast());
		download.countDown();
		assertEquals("http://cdn-host.example/clip1", shadowOf((VideoView) detail.findViewById(R.id.detail_video)).getVideoPath());
		waitFor(() -> detail.findViewById(R.id.contrl_bt).isSelected());
		// The stream's first frame starts it and the bar follows without a buffering-end event.
		MediaPlayer stream = prepared("http://cdn-host.example/clip1");
		VideoView streaming = (VideoView) detail.findViewById(R.id.detail_video);
		shadowOf(streaming).setDuration(2000);
		// VideoView keeps its info listener in a private field, so reflection delivers the
		// rendering-start event by hand.
		Field info = VideoView.class.getDeclaredField("mOnInfoListener");
		info.setAccessible(true);
		((MediaPlayer.OnInfoListener) info.get(streaming)).onInfo(stream, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		assertTrue(stream.isPlaying());
		waitFor(() -> ((ProgressBar) detail.findViewById(R.id.yl_progress)).getProgress() > 0);
		File dir = new File(detail.getDirPath());
		assertTrue(new File(dir, "voicecache/clip1.aac").length() > 0);
		// The badge on the home strip hides once the download ends.
		waitFor(() -> badge(hot, 1) == View.GONE);

		Gallery roles = (Gallery) detail.findViewById(R.id.detail_role_gy);
		assertEquals(Arrays.asList("甲", "乙"), names(roles));
		tap(roles, 1);
		Screens.click(detail, R.id.contrl_bt);
		Intent filming = shadowOf(detail).getNextStartedActivity();
		assertEquals(FilmingActivity_test.class.getName(), filming.getComponent().getClassName());
		YpEntry yp = (YpEntry) filming.getSerializableExtra("yp");
		// One split frame file per unit of the clip's length.
		assertEquals(yp.getLenth(), new File(filming.getStringExtra("image_path")).list().length);
		// Gallery position 1 is role 乙, passed as index 1.
		assertEquals(1, filming.getIntExtra("role", -1));
		assertEquals("乙", ((Role) filming.getSerializableExtra("role_data")).getName());
		assertEquals(new File(dir, "headdresscache/hair1_2.png").getAbsolutePath(), filming.getStringExtra("hair_path"));
		assertTrue(new File(filming.getStringExtra("hair_path")).length() > 0);
		assertTrue(new File(filming.getStringExtra("new_image_path")).isDirectory());
		File first = new File(filming.getStringExtra("image_path"), "0001.jpeg");
		// The timestamp is kept to prove, further on, that opening the clip again does not split
		// the frames anew.
		long split = first.lastModified();

		// Opened again, the cached file plays (the host prepares it) and the frames are reused.
		final VideoDetailActivity again = open(VideoDetailActivity.class, detail.getIntent());
		waitFor(() -> again.findViewById(R.id.contrl_bt).isSelected());
		VideoView video = (VideoView) again.findViewById(R.id.detail_video);
		// The second time, the downloaded copy plays instead of the remote URL.
		String cached = new File(dir, "cache/clip1.mp4").getAbsolutePath();
		assertEquals(cached, shadowOf(video).getVideoPath());
		assertEquals(split, first.lastModified());
		MediaPlayer player = prepared(cached);
		shadowOf(video).setDuration(2000);
		// The prepared callback is called by hand with a player that is already prepared.
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		assertTrue(player.isPlaying());
		assertTrue(again.findViewById(R.id.video_pause).isSelected());
	}

	/** A player the host has prepared on a two-second source. */
	static MediaPlayer prepared(String source) throws IOException {
		// MediaInfo(2000, 0) gives a 2000 ms duration and no preparation delay, so prepare()
		// completes at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(source);
		player.prepare();
		return player;
	}

	@Test
	public void closingTheLibraryWhileItsCategoriesLoadIsQuiet() throws Exception {
		CountDownLatch types = new CountDownLatch(1);
		// The category request is held until the screen is gone.
		reroute("/api/video/type_list", Backend.get().port(), types);
		ActivityController<MediaScActivity> c = Robolectric.buildActivity(MediaScActivity.class).setup();
		// A back key sent with a null event.
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		c.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		// The categories arrive once the screen is gone.
		types.countDown();
		// Waits up to 30 s for the released response to post work to the main looper; the
		// assertion below proves something was queued.
		for (int i = 0; i < 600 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		// The late result runs against the destroyed screen; the test passes if nothing throws.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void stripFailuresShowRetryTextAndToastAndTappingReloads() throws Exception {
		// Every API call goes to a closed port.
		reroute("/api/video/", deadPort(), null);
		MainActivity main = open(MainActivity.class, null);
		final TextView retry = (TextView) main.findViewById(R.id.tv_progress);
		waitFor(() -> retry.getText().toString().equals("网络不给力，请重新点击加载"));
		assertEquals("网络连接失败", toast());

		// Only the clip-list calls keep failing; the categories load on retry, while the lists
		// still fail and toast.
		reroute("/api/video/lt", deadPort(), null);
		ShadowToast.reset();
		retry.performClick();
		final LinearLayout tabs = (LinearLayout) main.findViewById(R.id.camera_frag_liner);
		waitFor(() -> tabs.getChildCount() == 3);
		assertEquals(View.GONE, retry.getVisibility());
		waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void libraryAndDetailFailuresShowRetryTextAndTappingReloads() throws Exception {
		reroute("/api/video/", deadPort(), null);
		MediaScActivity library = open(MediaScActivity.class, null);
		final TextView retry = (TextView) library.getSupportFragmentManager().findFragmentById(R.id.fragment_top)
				.getView().findViewById(R.id.model_progress_result);
		waitFor(() -> retry.isShown() && retry.getText().toString().equals("网络不给力,点击重试!"));
		// The categories load this time and the list fails, so page 0 shows its empty text
		// instead.
		reroute("/api/video/lt", deadPort(), null);
		retry.performClick();
		final View page = page(library, R.id.id_page_vp, 0);
		final TextView empty = (TextView) page.findViewById(R.id.model_progress_result);
		waitFor(() -> empty.isShown() && empty.getText().toString().equals("暂无新素材,点击刷新"));
		// The default proxy is restored so the refresh reaches Backend and lists both clips.
		ProxySelector.setDefault(proxies);
		empty.performClick();
		final GridView grid = (GridView) page.findViewById(R.id.yp_grid);
		waitFor(() -> grid.getCount() == 2);
		assertFalse(empty.isShown());

		reroute("/api/video/detail", deadPort(), null);
		final VideoDetailActivity detail = open(VideoDetailActivity.class,
				new Intent(library, VideoDetailActivity.class).putExtra("id", "2").putExtra("type_id", "1"));
		final TextView again = (TextView) detail.findViewById(R.id.model_progress_result);
		waitFor(() -> again.isShown() && again.getText().toString().equals("网络异常,请重试!"));
		// With no roles loaded, pressing the button only toasts and starts no screen.
		Screens.click(detail, R.id.contrl_bt);
		assertEquals("请选择扮演角色", toast());
		assertNull(shadowOf(detail).getNextStartedActivity());
		ProxySelector.setDefault(proxies);
		// The retry text reloads the detail screen, now for clip id "2".
		Screens.click(detail, R.id.model_progress_result);
		waitFor(() -> detail.findViewById(R.id.contrl_bt).isSelected());
		assertEquals("测试片段二", ((TextView) detail.findViewById(R.id.tv_video_name)).getText().toString());
	}
}
