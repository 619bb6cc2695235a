package com.norvetro;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.norvetro.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): launches the launcher screen against the backend stand-in,
 * pages through the welcome screens to the main screen, opens its drawer and prints what each
 * screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Backend.get();
		Screens.giveCameras();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int page = 1; page <= 3; page++) {
			print("WelcomeActivity, page " + page, welcome);
			Screens.click(welcome, R.id.textview_next);
		}
		MainActivity main = Screens.next(welcome, MainActivity.class);
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		print("MainActivity", main);
		((DrawerLayout) main.findViewById(R.id.main_menu_drawer)).openDrawer(Gravity.LEFT, false);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		print("MainActivity, drawer open", main);
	}

	private static void print(String title, Activity activity) {
		System.out.println("=== " + title);
		for (String text : Screens.visibleText(activity)) {
			System.out.println("  " + text);
		}
	}
}
