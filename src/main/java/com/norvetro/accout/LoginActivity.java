/*
 * Shows a sign-in form and runs the login call on a worker thread while a non-cancelable progress
 * dialog is up. Results come back through one Handler. Code 0 after a User is returned stores the
 * user's fields in shared preferences and closes the screen. Code -1 shows a message. Code 1 fires
 * when the receiver registered in initUI catches a ZC_XG_SUCCESS broadcast, and it fills both
 * fields from that broadcast's extras. ZcActivity is opened from here with ZC_XG_FLAG set to true
 * or false.
 */
package com.norvetro.accout;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetro.BaseActivity;
import com.norvetro.CloseReceiver;
import com.norvetro.R;
import com.norvetro.been.User;
import com.norvetro.commonutils.EditTextUtils;
import com.norvetro.utils.DeviceUtils;
import com.norvetro.utils.NetDataHelper;

import ixbetro.lib.utils.PackageUtils;
import ixbetro.lib.utils.StringUtils;

public class LoginActivity extends BaseActivity {
	private Context context = this;
	private Button login;
	private SharedPreferences shared;
	private TextView zc;
	private EditText zh, psw;
	private String userZh, userPsw;
	/**
	 * One listener serves the two clear icons, the login button and the zc view, and branches on
	 * view id; login starts only when checkIsOk passes.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_zh_clear:
				zh.setText("");
				break;
			case R.id.iv_pwd_clear:
				psw.setText("");
				break;
			case R.id.login:
				if (checkIsOk()) {
					tjDialog();
				}
				break;
			case R.id.zc:
				startActivity(new Intent(context, ZcActivity.class).putExtra(
						"ZC_XG_FLAG", true));
				break;
			}
		}
	};
	private ImageView iv_pwd_clear, iv_zh_clear;
	private CloseReceiver br;
	/**
	 * Built on the main thread, so the worker in tjDialog and the receiver hand their results to
	 * it instead of touching views or the dialog themselves.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 注册或修改密码收到指令，直接填写账号和密码
				Intent it = br.getIntent();
				boolean isSuccess = it.getBooleanExtra("isSuccess", false);
				if (isSuccess) {
					String phone = it.getStringExtra("phone");
					String pswStr = it.getStringExtra("psw");
					zh.setText(phone);
					psw.setText(pswStr);
				}
				break;
			// Needs dialog to be set, which only tjDialog does, and expects msg.obj to be a
			// String.
			case -1:
				dialog.dismiss();
				showToast((String) msg.obj, Gravity.TOP);
				break;
			case 0:
				dialog.dismiss();
				// Stores the login result under fixed keys, including USER_ISLOGIN as true, and
				// uses commit, which writes synchronously before finish closes the screen.
				Editor ed = shared.edit();
				ed.putString("USER_PHONE", userZh);
				ed.putInt("USER_SEX", user.getSex());
				ed.putBoolean("USER_ISLOGIN", true);
				ed.putString("USER_ID", user.getUserid());
				ed.putString("USER_NAME", user.getNickname());
				ed.putString("USER_SIGN", user.getSignature());
				ed.putString("USER_TOKEN", user.getToken());
				String img = user.getImg();
				// When the image value is a full address, only the part after the last slash is
				// kept, so a value ending in /a/b.png is stored as b.png; other values are stored
				// unchanged.
				if (img.contains("http")) {
					img = img.substring(img.lastIndexOf("/") + 1);
				}
				ed.putString("USER_IMG", img);
				ed.commit();
				finish();
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		setLeftIcon(R.drawable.back_icon);
		setTitleBarStyle(true, "登录", true);
		setLeftIcon(R.drawable.back_icon);
		setRightIcon(0, "忘记密码");
		initUI();
		addEvent();
	}

	/**
	 * Pairs with registerReceiver in initUI; without this the receiver would stay registered after
	 * the activity is gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(br);
	}

	@SuppressLint("ResourceAsColor")
	private void initUI() {
		// The receiver is bound to this handler with code 1, which matches the first case of the
		// handler, and it must exist before onDestroy unregisters it.
		br = new CloseReceiver();
		br.setReceiverHandler(handler, 1);
		IntentFilter filter = new IntentFilter("ZC_XG_SUCCESS");
		registerReceiver(br, filter);
		shared = getModleSharedPreferences();
		login = (Button) findViewById(R.id.login);
		zc = (TextView) findViewById(R.id.zc);
		zh = (EditText) findViewById(R.id.user_zh);
		psw = (EditText) findViewById(R.id.user_psw);
		iv_pwd_clear = (ImageView) findViewById(R.id.iv_pwd_clear);
		iv_zh_clear = (ImageView) findViewById(R.id.iv_zh_clear);
	}

	private void addEvent() {
		login.setOnClickListener(clickListener);
		zc.setOnClickListener(clickListener);
		iv_pwd_clear.setOnClickListener(clickListener);
		iv_zh_clear.setOnClickListener(clickListener);
		// The keyboard's done action runs the same check and login as the button and reports the
		// event as handled; any other action returns false.
		psw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isEnter = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					isEnter = true;
					if (checkIsOk()) {
						tjDialog();
					}
				}
				return isEnter;
			}
		});
		// Leaves only the left drawable showing on each field, while the full original arrays are
		// passed to EditTextUtils together with each clear icon.
		Drawable[] drawables_zh = zh.getCompoundDrawables();
		Drawable[] drawables_psw = psw.getCompoundDrawables();
		zh.setCompoundDrawables(drawables_zh[0], null, null, null);
		psw.setCompoundDrawables(drawables_psw[0], null, null, null);
		EditTextUtils.setTextChange(iv_zh_clear, zh, drawables_zh);
		EditTextUtils.setTextChange(iv_pwd_clear, psw, drawables_psw);
	}

	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	/**
	 * The right title button opens ZcActivity with the flag false, while the zc view passes true.
	 */
	protected void onRightClick(View v) {
		super.onRightClick(v);
		startActivity(new Intent(context, ZcActivity.class).putExtra(
				"ZC_XG_FLAG", false));
	}

	/**
	 * Reads both fields, trimmed, into userZh and userPsw, which the login thread then uses. An
	 * empty account is reported before an empty password, so at most one toast appears.
	 */
	private boolean checkIsOk() {
		boolean flag = false;
		userZh = zh.getText().toString().trim();
		userPsw = psw.getText().toString().trim();
		if (StringUtils.empty(userZh)) {
			showToast("请输入用户名!", Gravity.TOP);
		} else if (StringUtils.empty(userPsw)) {
			showToast("请输入密码!", Gravity.TOP);
		} else {
			flag = true;
		}
		return flag;
	}

	private ProgressDialog dialog;
	private User user;

	/**
	 * Shows the dialog, then on a new thread builds a device string from manufacturer and model.
	 * It calls login with the handler, the inputs, a device id and the app version code. user is
	 * written on that thread and read later on the main thread in case 0; only a non-null result
	 * posts 0 from here.
	 */
	private void tjDialog() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在验证,请稍等...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String phoneinfo = DeviceUtils.getManufacturer()
						+ DeviceUtils.getDeviceModel();
				Log.e("debug",
						"设备:" + DeviceUtils.getManufacturer()
								+ DeviceUtils.getDeviceModel() + "Imei:"
								+ getDeviceId_2() + "包名:"
								+ PackageUtils.getPackagename(context));
				user = NetDataHelper.getInstance(shared).login(handler, userZh,
						userPsw, getDeviceId_2(), phoneinfo,
						PackageUtils.getLocalVerCode(context));
				if (user != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
}
