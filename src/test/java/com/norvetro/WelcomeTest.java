/*
 * Checks the welcome pager: the next button goes through three pages and the skip button ends at
 * once, and both finish WelcomeActivity and start MainActivity, which Screens.next then builds.
 */
package com.norvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norvetro.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Before
	public void setUp() {
		// Each test gets Backend and the two cameras before MainActivity is built.
		Backend.get();
		Screens.giveCameras();
	}

	@Test
	public void nextThroughThreePagesOpensTheMainScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		TextView next = (TextView) welcome.findViewById(R.id.textview_next);
		assertEquals("下一步", next.getText().toString());
		Screens.click(welcome, R.id.textview_next);
		Screens.click(welcome, R.id.textview_next);
		// Two clicks from page 0 reach index 2, the last page, where the button reads 完成 instead
		// of 下一步.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("完成", next.getText().toString());
		Screens.click(welcome, R.id.textview_next);
		assertTrue(welcome.isFinishing());
		MainActivity main = Screens.next(welcome, MainActivity.class);
		// The main screen counts as shown when its visible texts include the app name.
		assertTrue(Screens.visibleText(main).contains(main.getString(R.string.app_name)));
	}

	@Test
	public void skipOpensTheMainScreenAtOnce() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Screens.click(welcome, R.id.splash_tv_start);
		assertTrue(welcome.isFinishing());
		Screens.next(welcome, MainActivity.class);
	}
}
