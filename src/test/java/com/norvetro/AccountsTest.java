/*
 * Runs each account flow through the app's real screens under Robolectric, with requests going to
 * the server that Backend.get starts and points the HTTP proxy at. Each test uses its own phone
 * number, so accounts do not clash on the shared server. Requests finish on other threads, so
 * waitFor keeps running the main looper until the expected state appears. Some users are made by
 * posting straight to the server, so a test can start from an existing account.
 */
package com.norvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetro.accout.LoginActivity;
import com.norvetro.accout.ZcActivity;
import com.norvetro.accout.ZcOkActivity;
import com.norvetro.person.PersonActivity;
import com.norvetro.person.XgpersonActivity;
import com.norvetro.utils.HttpUtils;
import com.norvetro.utils.NetDataHelper;
import com.norvetro.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The account jobs through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * The four one-character boxes of ZcOkActivity that hold the SMS code, in the order typeCode
	 * fills them.
	 */
	private static final int[] BOXES = { R.id.edit_tv01, R.id.edit_tv02, R.id.edit_tv03, R.id.edit_tv04 };

	@Before
	public void freshProcess() throws Exception {
		// Called before every test so the proxy properties are set again even when the server is
		// already running.
		Backend.get();
		// A new app process: NetDataHelper keeps its first caller's preferences for the process's life.
		java.lang.reflect.Field f = NetDataHelper.class.getDeclaredField("helper");
		f.setAccessible(true);
		// Nulling the static field makes the next use build a new instance, so no test inherits
		// one created in an earlier test.
		f.set(null, null);
	}

	// ---- helpers -----------------------------------------------------------------------------

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds of 50 ms, about 20 seconds; each round runs queued main-looper tasks,
		// which is where results posted back from request threads are handled.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// One last idle handles anything the final round posted before the result is asserted.
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The text of the app's own toast view, or null. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Expects the latest toast to have a custom view containing an R.id.ts text view.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.ts)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Map<String, String> form(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		// Alternating keys and values: form("a", "1", "b", "2") gives {a=1, b=2}, and form() gives
		// an empty map.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** A user registered on the server, as from another phone. */
	static void account(String phone, String psw) {
		HttpUtils.submitPostData("http://www.app.example/api/user/send_code", form("mobile", phone), "utf-8");
		// Registers with the code the server just recorded for that phone; sex "2" is what the
		// login test expects back and what the profile shows as "其它".
		HttpUtils.submitPostData("http://www.app.example/api/user/register", form("username", phone, "password", psw,
				"code", Backend.get().lastCode(phone), "nickname", "", "userimg", "", "sex", "2"), "utf-8");
	}

	static LoginActivity logIn(String phone, String psw) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_zh, phone);
		type(login, R.id.user_psw, psw);
		Screens.click(login, R.id.login);
		// A successful login finishes the activity, so its finishing state signals that the
		// request came back.
		waitFor(login::isFinishing);
		return login;
	}

	static boolean tokenAccepted(SharedPreferences p) {
		// Matches the JSON text directly: only a status of 1 counts as accepted.
		return HttpUtils.submitPostData("http://www.app.example/api/user/check_token", form("user_id",
				p.getString("USER_ID", ""), "token", p.getString("USER_TOKEN", "")), "utf-8").contains("\"status\":1");
	}

	/** From ZcActivity with phone and password typed: asks for the code, opens ZcOkActivity. */
	static ZcOkActivity askCode(ZcActivity zc) throws Exception {
		Screens.click(zc, R.id.yzm);
		// The code request runs off the main thread, so the test waits until the next activity has
		// been started before building it.
		waitFor(() -> shadowOf(zc).peekNextStartedActivity() != null);
		return Screens.next(zc, ZcOkActivity.class);
	}

	static void typeCode(ZcOkActivity ok, String code) {
		for (int i = 0; i < 4; i++) {
			// The code needs at least four characters; a shorter one makes substring throw.
			type(ok, BOXES[i], code.substring(i, i + 1));
		}
	}

	// ---- jobs --------------------------------------------------------------------------------

	@Test
	public void logInRefusesEmptyFieldsShowsServerInfoAndStoresTheUser() throws Exception {
		account("13800000010", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.click(login, R.id.login);
		// Empty fields are refused with a toast, and the username is checked before the password.
		assertEquals("请输入用户名!", toast());
		type(login, R.id.user_zh, "13800000010");
		Screens.click(login, R.id.login);
		assertEquals("请输入密码!", toast());
		type(login, R.id.user_psw, "wrong11");
		Screens.click(login, R.id.login);
		waitFor(() -> "用户名或密码错误".equals(toast()));
		// A wrong password shows the server's message and keeps the screen open.
		assertFalse(login.isFinishing());
		// The password is typed and then submitted with the IME Done action, which sends the form
		// just as the login button does.
		type(login, R.id.user_psw, "secret1");
		((EditText) login.findViewById(R.id.user_psw)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(login::isFinishing);
		SharedPreferences p = login.getModleSharedPreferences();
		assertTrue(p.getBoolean("USER_ISLOGIN", false));
		assertEquals("13800000010", p.getString("USER_PHONE", ""));
		assertEquals("13800000010", p.getString("USER_NAME", ""));
		assertEquals(2, p.getInt("USER_SEX", -1));
		// The token stored at login must also be valid on the server.
		assertTrue(tokenAccepted(p));
	}

	@Test
	public void registerWithSmsCodeFillsInTheLoginScreen() throws Exception {
		String phone = "13800000011";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.click(login, R.id.zc);
		ZcActivity zc = Screens.next(login, ZcActivity.class);
		assertTrue(Screens.visibleText(zc).contains("隐私政策"));
		Screens.click(zc, R.id.privacy_text);
		WebViewActivity web = Screens.next(zc, WebViewActivity.class);
		assertEquals("隐私政策", text(web, R.id.model_title_center_tv));
		String page = shadowOf((WebView) web.findViewById(R.id.mwebview)).getLastLoadedUrl();
		// The privacy page's address is fetched over HTTP, and its text is checked there.
		assertTrue(HttpUtils.submitGetData(page).contains("用户协议"));

		type(zc, R.id.user_zh, phone);
		type(zc, R.id.user_psw, "12345");
		Screens.click(zc, R.id.yzm);
		// A five-character password is refused when the code is requested.
		assertEquals("密码不能小于6位数!", toast());
		type(zc, R.id.user_psw, "secret1");
		ZcOkActivity ok = askCode(zc);
		String code = Backend.get().lastCode(phone);
		// Chooses a code that surely differs from the real one: "1111" when the real code is
		// "0000", otherwise "0000".
		typeCode(ok, code.equals("0000") ? "1111" : "0000");
		waitFor(() -> "验证码错误".equals(toast()));
		// A wrong code leaves the last box empty.
		assertEquals("", text(ok, R.id.edit_tv04));
		typeCode(ok, code);
		waitFor(ok::isFinishing);
		assertEquals("注册成功!", toast());
		assertTrue(zc.isFinishing());
		// Success closes both registration screens and copies the phone and password into the
		// login form without logging in.
		assertEquals(phone, text(login, R.id.user_zh));
		assertEquals("secret1", text(login, R.id.user_psw));
		assertFalse(login.getModleSharedPreferences().getBoolean("USER_ISLOGIN", false));
		Screens.click(login, R.id.login);
		waitFor(login::isFinishing);
	}

	@Test
	public void resetForgottenPasswordWithSmsCode() throws Exception {
		String phone = "13800000012";
		account(phone, "oldpass");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The title's right button opens the same ZcActivity in password-reset mode, with its own
		// title and button label.
		Screens.click(login, R.id.model_title_right_tv);
		ZcActivity zc = Screens.next(login, ZcActivity.class);
		assertEquals("忘记密码", text(zc, R.id.model_title_center_tv));
		assertEquals("确定", text(zc, R.id.yzm));
		type(zc, R.id.user_zh, phone);
		type(zc, R.id.user_psw, "newpass");
		ZcOkActivity ok = askCode(zc);
		// The code can be sent again once the 60 s countdown is over.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("再次发送", text(ok, R.id.getyzm));
		Screens.click(ok, R.id.getyzm);
		Dialog sending = ShadowDialog.getLatestDialog();
		// The resend shows a dialog while its request runs; once the dialog closes, the absence of
		// a toast means no error was reported.
		waitFor(() -> !sending.isShowing());
		assertNull(toast());
		// lastCode now returns the code from the latest send.
		typeCode(ok, Backend.get().lastCode(phone));
		waitFor(ok::isFinishing);
		assertEquals("重置密码成功!", toast());
		assertTrue(zc.isFinishing());
		assertEquals("newpass", text(login, R.id.user_psw));
		Screens.click(login, R.id.login);
		waitFor(login::isFinishing);
		// Logging in with the new password shows that the server stored it.
		assertTrue(login.getModleSharedPreferences().getBoolean("USER_ISLOGIN", false));
	}

	/** Opens XgpersonActivity from a PersonActivity row, submits text, hands the result back. */
	private static void edit(PersonActivity person, int row, String value, boolean imeDone) throws Exception {
		// The row click only records an intent for result, so the test builds XgpersonActivity
		// from it and, once that activity finishes, hands its result code and data back to the
		// profile screen.
		Screens.click(person, row);
		ShadowActivity.IntentForResult started = shadowOf(person).getNextStartedActivityForResult();
		XgpersonActivity xg = Robolectric.buildActivity(XgpersonActivity.class, started.intent).setup().get();
		type(xg, R.id.xg_et, value);
		if (imeDone) {
			((EditText) xg.findViewById(R.id.xg_et)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		} else {
			Screens.click(xg, R.id.xg_bt);
		}
		waitFor(xg::isFinishing);
		shadowOf(person).receiveResult(started.intent, shadowOf(xg).getResultCode(), shadowOf(xg).getResultIntent());
	}

	@Test
	public void editProfileNicknameSignatureSexAndAvatar() throws Exception {
		account("13800000013", "secret1");
		logIn("13800000013", "secret1");
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals("其它", text(person, R.id.xg_sex));
		// The nickname is submitted with the button, and the signature below with the IME Done
		// action.
		edit(person, R.id.xg_nc, "小明", false);
		assertEquals("昵称修改成功", toast());
		assertEquals("小明", text(person, R.id.xg_nc));
		edit(person, R.id.xg_sign, "今天很开心", true);
		assertEquals("今天很开心", text(person, R.id.xg_sign));

		Screens.click(person, R.id.xg_sex);
		Dialog sheet = ShadowDialog.getLatestDialog();
		View wheel = sheet.findViewById(R.id.mWheelView);
		View woman = ((android.view.ViewGroup) wheel).getChildAt(1);
		// Taps the vertical middle of the wheel's second row with a down and an up at the same
		// point; that row is "女", which the server stores as 0, as the check after the next login
		// shows.
		float y = (woman.getTop() + woman.getBottom()) / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		sheet.findViewById(R.id.popview_compelet).performClick();
		waitFor(() -> !sheet.isShowing());
		assertEquals("女", text(person, R.id.xg_sex));

		Screens.click(person, R.id.photo_tv);
		// The album button starts the picker with request code 1; returning an image Uri starts
		// the crop with request code 3, whose "data" extra carries the cropped bitmap.
		ShadowDialog.getLatestDialog().findViewById(R.id.crop_xc_bt).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(person).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		shadowOf(person).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(person).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		Bitmap face = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		face.eraseColor(0xff3366cc);
		shadowOf(person).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
		SharedPreferences p = person.getModleSharedPreferences();
		// USER_IMG is filled once the upload finishes, and its key names both the cached file and
		// the image on the host.
		waitFor(() -> !p.getString("USER_IMG", "").isEmpty());
		String key = p.getString("USER_IMG", "");
		assertEquals("头像修改成功", toast());
		waitFor(() -> new File(person.getDirPath() + "/cache/" + key).length() > 0);
		assertFalse(HttpUtils.submitGetData("http://cdn-host.example/" + key).isEmpty());

		// What the server kept comes back on the next login.
		p.edit().clear().commit();
		// The preferences were cleared just above, so every value checked after this login comes
		// from the server.
		logIn("13800000013", "secret1");
		assertEquals("小明", p.getString("USER_NAME", ""));
		assertEquals("今天很开心", p.getString("USER_SIGN", ""));
		assertEquals(0, p.getInt("USER_SEX", -1));
		assertEquals(key, p.getString("USER_IMG", ""));
	}

	@Test
	public void drawerHeaderOpensLoginOrProfileAndShowsTheUser() throws Exception {
		Screens.giveCameras();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No one is logged in yet, so the header icon opens the login screen.
		Screens.click(main, R.id.person_icon);
		Screens.next(main, LoginActivity.class);
		account("13800000014", "secret1");
		logIn("13800000014", "secret1");
		main.getModleSharedPreferences().edit().putString("USER_SIGN", "你好").commit();
		// A new MainActivity is built so the header reads the login and the signature written just
		// above.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("13800000014", text(main, R.id.person_name));
		assertEquals("你好", text(main, R.id.person_sign));
		Screens.click(main, R.id.person_icon);
		// Once logged in, the same icon opens the profile.
		Screens.next(main, PersonActivity.class);
	}

	@Test
	public void checkServiceLogsOutWhenTheServerDropsTheToken() throws Exception {
		account("13800000015", "secret1");
		logIn("13800000015", "secret1");
		Screens.giveCameras();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Building MainActivity starts CheckService; the test takes that intent and runs the
		// service itself.
		Intent service = shadowOf(c.get()).getNextStartedService();
		assertEquals(CheckService.class.getName(), service.getComponent().getClassName());
		// Started twice, as each new main screen starts it again.
		ServiceController<CheckService> sc = Robolectric.buildService(CheckService.class, service).create()
				.startCommand(0, 1).startCommand(0, 2);
		SharedPreferences p = c.get().getModleSharedPreferences();
		// The session ends on the server (as a logout from elsewhere would end it).
		Map<String, String> auth = form("Warmauthorization", p.getString("USER_TOKEN", ""));
		HttpUtils.submitPostData("http://www.app.example/api/user/logout", form(), auth, "utf-8");
		// The service finds the token rejected and logs out locally, storing "" in the token and
		// name fields rather than removing them, since the "x" defaults are not returned.
		waitFor(() -> !p.getBoolean("USER_ISLOGIN", true));
		assertEquals("", p.getString("USER_TOKEN", "x"));
		assertEquals("", p.getString("USER_NAME", "x"));
		// The login screen is started from the application.
		Intent next = shadowOf(c.get().getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Pausing and resuming the main screen refreshes its header to the logged-out state.
		c.pause().resume();
		assertEquals("", text(c.get(), R.id.person_name));
		// Once the service is gone nothing checks any more: a new login outlives a dropped token.
		sc.destroy();
		logIn("13800000015", "secret1");
		HttpUtils.submitPostData("http://www.app.example/api/user/logout", form(),
				form("Warmauthorization", p.getString("USER_TOKEN", "")), "utf-8");
		// Six seconds plus an idle leave time for any check that might still run, and the login
		// flag must still be true afterwards.
		Thread.sleep(6000);
		ShadowLooper.idleMainLooper();
		assertTrue(p.getBoolean("USER_ISLOGIN", false));
	}

	@Test
	public void exitLogsOutOnTheServerAndEndsTheApp() throws Exception {
		account("13800000016", "secret1");
		logIn("13800000016", "secret1");
		Screens.giveCameras();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SharedPreferences p = main.getModleSharedPreferences();
		assertTrue(tokenAccepted(p));
		final boolean[] exitCalled = { false };
		// App.exit ends with System.exit, which would end the test JVM: refused here.
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission lets everything else the test does go through; only
			// checkExit refuses, recording the call and throwing.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitCalled[0] = true;
				throw new SecurityException("exit refused in test");
			}
		});
		try {
			main.findViewById(R.id.exit_layout).performClick();
			for (int i = 0; i < 400 && !exitCalled[0]; i++) {
				try {
					// The refusal surfaces from the looper task that called System.exit, so it is
					// caught here, and the loop ends on the flag.
					ShadowLooper.idleMainLooper();
				} catch (SecurityException refused) {
					// System.exit reached
				}
				Thread.sleep(50);
			}
		} finally {
			// Removed in finally so later tests run without it, even when the click or the loop
			// throws.
			System.setSecurityManager(null);
		}
		assertTrue(exitCalled[0]);
		assertTrue(main.isFinishing());
		// The token is no longer accepted, so exit logged out on the server before it reached
		// System.exit.
		assertFalse(tokenAccepted(p));
	}
}
