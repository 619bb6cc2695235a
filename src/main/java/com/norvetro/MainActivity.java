/*
 * Hosts the main screen: the camera fragment fills the content area and a left drawer holds the
 * profile, my videos, my GIFs, settings, community and exit entries. The title bar's left icon
 * opens the drawer and its right icon switches the camera facing, which the fragment learns of
 * through an EventBusMode posted on EventBus. Each drawer entry goes through open(), which closes
 * the drawer before starting the target screen. Exit runs the server logout on a worker thread,
 * and the handler then ends the app. The name and signature shown in the drawer are read from the
 * shared preferences on every resume.
 */
package com.norvetro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norvetro.accout.LoginActivity;
import com.norvetro.been.EventBusMode;
import com.norvetro.camerafrag.CameraMainFragment;
import com.norvetro.own.MyGifActivity;
import com.norvetro.own.MyMediaActivity;
import com.norvetro.person.PersonActivity;
import com.norvetro.set.SettingActivity;
import com.norvetro.sq.sqActivity;
import com.norvetro.utils.NetDataHelper;

import de.greenrobot.event.EventBus;
import ixbetro.lib.App;

/**
 * The main screen: the material strip and camera of CameraMainFragment, with the drawer menu on
 * the left (profile, my videos, my GIFs, settings, community, exit).
 */
public class MainActivity extends BaseActivity {

	private DrawerLayout drawer;
	private TextView person_name, person_sign;
	private SharedPreferences shared;
	/**
	 * Starts as front to match the rear_camera_icon set in onCreate; the icon always shows the
	 * facing a tap will switch to, not the current one.
	 */
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread even though logout is started from a worker thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The message's what and obj are ignored, so any reply, success or failure, takes the same
		// path.
		public void handleMessage(Message msg) {
			// Logged out on the server or not, the app ends.
			((App) getApplication()).exit();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Must be assigned before the listeners or onResume run, because both read login state and
		// profile fields from it.
		shared = getModleSharedPreferences();
		setTitleBarStyle(true, getString(R.string.app_name), true);
		setLeftIcon(ixbetro.lib.R.drawable.model_menu_selector);
		setRightIcon(ixbetro.lib.R.drawable.rear_camera_icon, "");
		drawer = (DrawerLayout) findViewById(R.id.main_menu_drawer);
		person_name = (TextView) findViewById(R.id.person_name);
		person_sign = (TextView) findViewById(R.id.person_sign);
		findViewById(R.id.person_icon).setOnClickListener(l);
		findViewById(R.id.myvideo_bt).setOnClickListener(l);
		findViewById(R.id.mygif_bt).setOnClickListener(l);
		findViewById(R.id.setting_bt).setOnClickListener(l);
		findViewById(R.id.sq_bt).setOnClickListener(l);
		findViewById(R.id.exit_layout).setOnClickListener(l);
		// replace rather than add, so the content container never holds two camera fragments at
		// once.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, CameraMainFragment.newInstance("0")).commit();
		startService(new Intent(this, CheckService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume so that values another screen writes to the preferences show as
		// soon as the user returns; a missing key shows an empty string.
		person_name.setText(shared.getString("USER_NAME", ""));
		person_sign.setText(shared.getString("USER_SIGN", ""));
	}

	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.person_icon:
				// With no stored USER_ISLOGIN flag the default false applies, so a first launch
				// always goes to LoginActivity.
				if (shared.getBoolean("USER_ISLOGIN", false)) {
					open(PersonActivity.class);
				} else {
					open(LoginActivity.class);
				}
				break;
			case R.id.myvideo_bt:
				open(MyMediaActivity.class);
				break;
			case R.id.mygif_bt:
				open(MyGifActivity.class);
				break;
			case R.id.setting_bt:
				open(SettingActivity.class);
				break;
			case R.id.sq_bt:
				open(sqActivity.class);
				break;
			case R.id.exit_layout:
				// The logout network call cannot run on the main thread; the app is ended only
				// when the handler receives the reply, not here.
				new Thread(new Runnable() {
					@Override
					public void run() {
						NetDataHelper.getInstance(shared).logout(handler, shared.getString("USER_PHONE", ""));
					}
				}).start();
				break;
			}
		}
	};

	private void open(Class<?> screen) {
		// Closing the drawer first means it is already shut when the user comes back from the
		// opened screen.
		drawer.closeDrawers();
		startActivity(new Intent(this, screen));
		overridePendingTransition(R.anim.animation_in_bottom, R.anim.activity_stay);
	}

	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		drawer.openDrawer(Gravity.LEFT);
	}

	/** Switches between the front and the rear camera of CameraMainFragment. */
	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		// Trace: while facing is front, front is true, so cameraFacing becomes CAMERA_FACING_BACK
		// and the icon becomes front_camera_icon; a second tap reverses both.
		boolean front = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		cameraFacing = front ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		setRightIcon(front ? ixbetro.lib.R.drawable.front_camera_icon : ixbetro.lib.R.drawable.rear_camera_icon, "");
		// Type 6 is the camera-switch event; main_camera carries the new Camera.CameraInfo facing
		// constant to whichever subscriber handles it.
		EventBusMode mode = new EventBusMode();
		mode.setType(6);
		mode.setMain_camera(cameraFacing);
		EventBus.getDefault().post(mode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open drawer first; only with the drawer shut does it reach the library's
		// double-back handling. Returning true keeps the default finish from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (drawer.isDrawerOpen(Gravity.LEFT)) {
				drawer.closeDrawers();
			} else {
				onDoubleBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
