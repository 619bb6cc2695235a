/*
 * Base activity for screens whose layouts share a title bar (left, centre and right text views)
 * and a loading panel with a result text, all found by fixed ids. Its helpers therefore need
 * setContentView to have run with a layout that holds those views. onCreate opens the module
 * preferences and registers the activity with App, whose getFilePath backs getDirPath. Taps on the
 * title buttons and the result text go through one listener to the empty hooks onLeftClick,
 * onRightClick and onLoadAgain, which subclasses override. It also offers a custom toast, a device
 * id lookup and a double-back-to-leave helper.
 */
package ixbetro.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixbetro.lib.utils.FrameFlag;
import ixbetro.lib.utils.StringUtils;
import ixbetro.lib.utils.TimerMeter;

/**
 * 模块父类(Activity)
 */
public class KModelActivity extends FragmentActivity {

	/**
	 * Only setTitleBarStyle and setUI with code -1 attach this listener, so a view that never went
	 * through those produces no hook calls.
	 */
	private View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.model_title_left_tv) {
				onLeftClick(v);
			} else if (v.getId() == R.id.model_title_right_tv) {
				onRightClick(v);
			} else if (v.getId() == R.id.model_progress_result) {
				onLoadAgain(v);
			}
		}
	};
	private SharedPreferences shared;
	private App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shared = getSharedPreferences(FrameFlag.SHARD_NAME, Context.MODE_PRIVATE);
		// The cast requires App to be the application class; otherwise it throws
		// ClassCastException. Registering here lets App.exit finish this activity.
		app = (App) getApplication();
		app.addActivity(this);
	}

	/**
	 * 功能描述:获取模块SharedPreferences
	 * 
	 * @param @return
	 * @return SharedPreferences
	 */
	public SharedPreferences getModleSharedPreferences() {
		return shared;
	}

	/**
	 * 获取文件存储根目录的路径
	 * 
	 * @param @return
	 * @return String
	 */
	public String getDirPath() {
		return app.getFilePath();
	}

	/**
	 * 功能描述:设置模块标题栏样式
	 * 
	 * @param isLeftShow
	 *            左控件是否显示
	 * @param title
	 *            标题
	 * @param isRightShow
	 *            右控件是否显示
	 */
	public void setTitleBarStyle(boolean isLeftShow, String title, boolean isRightShow) {

		TextView titletv = (TextView) findViewById(R.id.model_title_center_tv);
		TextView lefttv = (TextView) findViewById(R.id.model_title_left_tv);
		TextView righttv = (TextView) findViewById(R.id.model_title_right_tv);

		// A hidden button keeps any listener set earlier; only its visibility changes.
		if (isLeftShow) {
			lefttv.setVisibility(View.VISIBLE);
			lefttv.setOnClickListener(l);
		} else {
			lefttv.setVisibility(View.GONE);
		}
		if (isRightShow) {
			righttv.setVisibility(View.VISIBLE);
			righttv.setOnClickListener(l);
		} else {
			righttv.setVisibility(View.GONE);
		}

		if (StringUtils.empty(title)) {
			titletv.setText("");
		} else {
			titletv.setText(title);
		}
	}

	/**
	 * 功能描述:设置标题
	 * 
	 * @param @param title
	 * @return void
	 */
	public void setTitle(String title) {
		// A String argument resolves to this overload rather than Activity.setTitle(CharSequence),
		// so it sets the title bar's centre text and not the window title.
		TextView titletv = (TextView) findViewById(R.id.model_title_center_tv);
		if (StringUtils.empty(title)) {
			titletv.setText("");
		} else {
			titletv.setText(title);
		}
	}

	/**
	 * 功能描述:设置左图标
	 * 
	 * @param @param resid
	 * @return void
	 */
	public void setLeftIcon(int resid) {
		TextView lefttv = (TextView) findViewById(R.id.model_title_left_tv);
		// Sets the view's background, unlike setRightIcon, which places a drawable to the left of
		// the text.
		lefttv.setBackgroundResource(resid);
	}

	/**
	 * 功能描述:设置右图标
	 * 
	 * @param resid
	 *            图标的id是否为空
	 * @param name
	 *            文本的文字
	 */
	public void setRightIcon(int resid, String name) {
		Log.i("进入设置右图标的函数", String.valueOf(name));
		TextView righttv = (TextView) findViewById(R.id.model_title_right_tv);
		// A resid of 0 clears all four compound drawables; any other id goes on the left side
		// only.
		if (resid != 0) {
			righttv.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
		} else {
			righttv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		if (StringUtils.empty(name)) {
			righttv.setText("");
		} else {
			righttv.setText(name);
		}
	}

	/**
	 * 功能描述:设置模块页面UI
	 * 
	 * @param @param code
	 *            0:正在加载数据  1:加载成功  -1:空页面(服务器返回消息)
	 * @param @param mess
	 * @return void
	 */
	public void setUI(int code, String mess) {
		LinearLayout pLayout = (LinearLayout) findViewById(R.id.model_progress_layout);

		TextView ptv = (TextView) findViewById(R.id.model_progress_result);
		// Codes other than 0, 1 and -1 change nothing. Example: setUI(-1, msg) shows the panel
		// with msg and makes a tap on it call onLoadAgain. setUI(0, null) then shows the panel but
		// hides the text. setUI(1, null) hides the whole panel and leaves the text as it was.
		switch (code) {
		case 0:
			pLayout.setVisibility(View.VISIBLE);
			ptv.setVisibility(View.GONE);
			break;
		case 1:
			pLayout.setVisibility(View.GONE);
			break;
		case -1:
			pLayout.setVisibility(View.VISIBLE);
			ptv.setText(mess);
			ptv.setVisibility(View.VISIBLE);
			ptv.setOnClickListener(l);
			break;
		}
	}

	/**
	 * 功能描述:获取左按钮控件
	 * 
	 * @param @return
	 * @return TextView
	 */
	public TextView getLeftView() {
		TextView lefttv = (TextView) findViewById(R.id.model_title_left_tv);
		return lefttv;
	}

	/**
	 * 功能描述:标题左边视图点击回调
	 * 
	 * @param v
	 */
	protected void onLeftClick(View v) {
	}

	/**
	 * 功能描述:标题右边视图点击回调
	 * 
	 * @param v
	 */
	protected void onRightClick(View v) {
	}

	/**
	 * 功能描述:加载失败进行重新加载
	 * 
	 * @param v
	 *            视图
	 */
	protected void onLoadAgain(View v) {
	}

	@TargetApi(19)
	@SuppressWarnings("unused")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Turning on ORs the flag into the window flags; turning off clears just that bit with AND
		// NOT, and other flags stay unchanged.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 功能描述:Toast信息
	 * 
	 * @param @param message某个文本
	 * @param @param gravity位置
	 * @return void
	 */
	@SuppressLint("InflateParams")
	public void showToast(String message, int gravity) {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int width = dm.widthPixels;

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.ts_layout, null);
		// The toast view spans the full screen width, with the login_tip_height dimension as its
		// height.
		view.setLayoutParams(new ViewGroup.LayoutParams(width,
				(int) getResources().getDimension(R.dimen.login_tip_height)));
		TextView mes = (TextView) view.findViewById(R.id.ts);
		mes.setText(message);
		mes.setLayoutParams(new LinearLayout.LayoutParams(width,
				(int) getResources().getDimension(R.dimen.login_tip_height)));

		Toast toast = new Toast(getApplicationContext());
		// Both branches place the toast at the top, offset by the title bar height. gravity only
		// decides the background: any value but Gravity.TOP gives the text the orange background.
		if (gravity == Gravity.TOP) {
			toast.setGravity(
					Gravity.TOP,
					0,
					(int) getResources().getDimension(R.dimen.title_bar_height));
		} else {
			toast.setGravity(
					Gravity.TOP,
					0,
					(int) getResources().getDimension(R.dimen.title_bar_height));
			mes.setBackgroundResource(R.color.orange_light);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * 获取手机imei号
	 * 
	 * @param @return
	 * @return String
	 */
	public String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// Falls back to the ANDROID_ID setting when the telephony id is reported empty.
		if (StringUtils.empty(imei)) {
			imei = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
	/**
	 * 双击返回按钮退出Activity
	 * @param
	 * @return void
	 */
	private boolean isonclick=false;
	TimerMeter meter;
	/**
	 * The first call shows the toast, sets isonclick and starts a TimerMeter of 2, whose end
	 * callback clears the flag. A call while the flag is set finishes only this activity and does
	 * not call App.exit.
	 */
	public void onDoubleBack(){
		if (!isonclick) {
			showToast("2秒内再按一次退出应用", Gravity.BOTTOM);
            isonclick=true;
            meter = new TimerMeter(2);
            meter.start();
            meter.setOnTimeChangeListener(new TimerMeter.OnTimeChangeListener() {
			@Override
			public void onTimerMeterStart() {
			}
			@Override
			public void onTimerMeterEnd() {
			isonclick=false;
			}
			@Override
			public void onTimerMeterChange(int time) {
			}
            });
		} else {
			finish();
		}
	}
}
