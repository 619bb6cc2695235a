/*
 * Runs the four-box verification-code screen that either completes a registration or resets a
 * password, chosen by the ZC_XG_FLAG extra. The phone and password arrive in the intent. isCheckOk
 * joins the four digits into yzmStr, and a background thread then calls NetDataHelper with the
 * shared handler. The handler's messages drive the progress dialog, the success broadcast and the
 * resend countdown. A 60-step TimerMeter starts in onCreate and gates the resend button through
 * isCanSend. Each request method reassigns the dialog field, and the handler dismisses it.
 */
package com.norvetro.accout;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;

import com.norvetro.BaseActivity;
import com.norvetro.R;
import com.norvetro.been.User;
import com.norvetro.utils.DeviceUtils;
import com.norvetro.utils.EditerWatcher_Listener;
import com.norvetro.utils.InputTools;
import com.norvetro.utils.NetDataHelper;

import ixbetro.lib.utils.PackageUtils;
import ixbetro.lib.utils.StringUtils;
import ixbetro.lib.utils.TimerMeter;
import ixbetro.lib.utils.TimerMeter.OnTimeChangeListener;

/**
 * Description: 注册确定
 * 
 */
public class ZcOkActivity extends BaseActivity {

	private Context context = this;
	private ProgressDialog dialog;
	private EditText edit_tv01, edit_tv02, edit_tv03, edit_tv04;
	private SharedPreferences shared;
	private Button yzmBt;
	/**
	 * Set false when the countdown starts and true when it ends; taps on the resend button do
	 * nothing while it is false.
	 */
	private boolean isCanSend = false;
	/**
	 * initUI fills the four slots, and all later code reaches the boxes through this array by
	 * index 0 to 3.
	 */
	private EditText[] array_edit = { edit_tv01, edit_tv02, edit_tv03, edit_tv04 };
	/**
	 * Assembled by isCheckOk on the main thread before each background request reads it.
	 */
	private String yzmStr;
	private TimerMeter meter;
	private User user;
	/**
	 * True, which is also the default when the extra is absent, selects the registration title and
	 * calls; false selects password reset.
	 */
	private boolean isZcOrXg;
	private String phone;
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zcok_layout);
		setLeftIcon(R.drawable.back_icon);
		isZcOrXg = getIntent().getBooleanExtra("ZC_XG_FLAG", true);
		phone = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("psw");
		if (isZcOrXg) {
			setTitleBarStyle(true, "注册", false);
		}else{
			setTitleBarStyle(true,"忘记密码",false);
		}
		initUI();
		addEvent();
		// The countdown starts at once, so resending stays locked for the first round of the
		// meter.
		meter.start();
	}

	private void initUI() {
		shared = getModleSharedPreferences();
		meter = new TimerMeter(60);
		yzmBt = (Button) findViewById(R.id.getyzm);
		array_edit[0] = (EditText) findViewById(R.id.edit_tv01);
		array_edit[1] = (EditText) findViewById(R.id.edit_tv02);
		array_edit[2] = (EditText) findViewById(R.id.edit_tv03);
		array_edit[3] = (EditText) findViewById(R.id.edit_tv04);

	}

	private void addEvent() {
		meter.setOnTimeChangeListener(onTimeChangeListener);
		yzmBt.setOnClickListener(clickListener);
		// Only box 0 starts focusable, and the keyboard opens on it so typing begins at the first
		// digit.
		array_edit[0].setFocusableInTouchMode(true);
		array_edit[0].setFocusable(true);
		array_edit[0].requestFocus();
		array_edit[0].findFocus();
		InputTools.KeyBoard(array_edit[0], "open");
		for (int i = 0; i < array_edit.length; i++) {
			array_edit[i].setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent e) {
					boolean isClear = false;
					// Delete on any box wipes every box and returns focus to box 0; returning true
					// consumes the key, so no single character is removed separately.
					if (keyCode == KeyEvent.KEYCODE_DEL && e.getAction() == KeyEvent.ACTION_DOWN) {
						setClearALL();
						isClear = true;
					}
					return isClear;
				}
			});
		}
		for (int i = 0; i < array_edit.length; i++) {
			final int boxIndex = i;
			array_edit[i].addTextChangedListener(new EditerWatcher_Listener() {
				@Override
				public void ishaveString(boolean ishave) {
				}

				@Override
				public void changesSize(int num) {
					// A positive num marks the box selected, and boxes 0 to 2 then pass focus to
					// the next box. Box 3 instead validates the whole code and submits it through
					// checkYzm or resetPwd, according to isZcOrXg; otherwise the box is
					// deselected.
					if (num > 0) {
						if (boxIndex < 3) {
							array_edit[boxIndex].setSelected(true);
							setFocusOther(array_edit[boxIndex + 1]);
						} else {
							array_edit[3].setSelected(true);
							if (isCheckOk()) {
								if (isZcOrXg) {
									checkYzm();
								}else{
									resetPwd();
								}

							}
						}
					} else {
						array_edit[boxIndex].setSelected(false);
					}
				}
			});
		}
	}

	private void setFocusOther(EditText v) {
		// Turning focus off for every box first leaves the target as the only box that can take
		// focus or touch, so digits go in strictly in order.
		for (int i = 0; i < array_edit.length; i++) {
			array_edit[i].setFocusableInTouchMode(false);
			array_edit[i].setFocusable(false);
		}
		v.setFocusableInTouchMode(true);
		v.setFocusable(true);
		v.requestFocus();
		v.findFocus();
	}

	private void setClearALL() {
		for (int i = 0; i < array_edit.length; i++) {
			// Only boxes holding text are reset, so their text watchers fire only where something
			// changes; afterwards only box 0 is focusable.
			if (!TextUtils.isEmpty(array_edit[i].getText().toString())) {
				array_edit[i].setText("");
			}
			array_edit[i].setFocusableInTouchMode(false);
			array_edit[i].setFocusable(false);
		}

		array_edit[0].setFocusableInTouchMode(true);
		array_edit[0].setFocusable(true);
		array_edit[0].requestFocus();
		array_edit[0].findFocus();
	}

	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.getyzm:
				if (isCanSend) {
					getYzmAgain();
				}
				break;
			}
		}
	};

	private OnTimeChangeListener onTimeChangeListener = new OnTimeChangeListener() {
		@Override
		public void onTimerMeterStart() {
			isCanSend = false;
		}

		@Override
		public void onTimerMeterEnd() {
			yzmBt.setText("再次发送");
			isCanSend = true;
			yzmBt.setTextColor(getResources().getColor(R.color.white));
		}

		@Override
		public void onTimerMeterChange(int time) {
			// The meter reports elapsed steps, so the label shows the remainder: at time 15 it
			// reads 45.
			yzmBt.setText((60 - time) + "s后再次发送");
			yzmBt.setTextColor(getResources().getColor(R.color.white20));
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// -1 carries an error text in msg.obj, and the boxes are cleared so the code can be
			// typed again.
			case -1:
				dialog.dismiss();
				showToast((String) msg.obj, Gravity.TOP);
				setClearALL();
				break;
			case 0:
				// Code 0 moves from verification into registration and keeps on screen the dialog
				// that checkYzm opened.
				dialog.setMessage("验证通过,正在审核注册...");
				register();
				break;
			case 1:
				dialog.dismiss();
				if (isZcOrXg) {
					showToast("注册成功!", Gravity.BOTTOM);
				}else{
					showToast("重置密码成功!", Gravity.BOTTOM);
				}
				//发送广播跳转
				Intent intent = new Intent("ZC_XG_SUCCESS");
				intent.setPackage(getPackageName());
				intent.putExtra("isSuccess", true);
				intent.putExtra("phone", phone);
				intent.putExtra("psw", password);
				sendBroadcast(intent);
				finish();
				break;
			case 2:
				dialog.dismiss();
				// Code 2 restarts the countdown, which locks the resend button again.
				meter.start();
				break;
			}
		}
	};

	/** 表单检测是否完整 */
	private boolean isCheckOk() {
		boolean isOk = false;
		// Example: boxes 1, 2, 3 and 4 give 1234 and pass; a box holding two characters makes the
		// length 5, which is rejected.
		yzmStr = array_edit[0].getText().toString().trim() + array_edit[1].getText().toString().trim() + array_edit[2].getText().toString().trim() + array_edit[3].getText().toString().trim();
		if (StringUtils.empty(yzmStr)) {
			showToast("请输入验证码", Gravity.TOP);
		} else if (yzmStr.length() != 4) {
			showToast("请输入4位验证码", Gravity.TOP);
		} else {
			isOk = true;
		}
		return isOk;
	}

	/** 验证验证码是否输入正确 */
	private void checkYzm() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在审核验证...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetDataHelper.getInstance(shared).checkSendCode(handler, phone, yzmStr);
			}
		}).start();
	}

	/** 验证码验证通过后注册 */
	private void register() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only a non-null user posts code 1 from here, which dismisses the dialog,
				// broadcasts success and closes the screen.
				user = NetDataHelper.getInstance(shared).register(handler, phone, password, yzmStr, getDeviceId_2(), DeviceUtils.getManufacturer() + DeviceUtils.getDeviceModel(), PackageUtils.getLocalVerCode(context), "", "", "2");
				if (user != null) {
					handler.sendEmptyMessage(1);
				}
			}

		}).start();

	}

	/** 重置密码 */
	private void resetPwd() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在审核修改密码...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The same password is passed in both password positions.
				user = NetDataHelper.getInstance(shared).resetPwd(handler, phone, password, password, yzmStr);
				if (user != null) {
					handler.sendEmptyMessage(1);
				}
			}

		}).start();

	}

	/** 获取验证码 */
	private void getYzmAgain() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在获取验证码...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag picks the registration request or the password-reset request for the
				// same phone.
				if (isZcOrXg) {
					NetDataHelper.getInstance(shared).sendCode(handler, phone);
				}else{
					NetDataHelper.getInstance(shared).sendCodePwd(handler, phone);
				}
				
			}
		}).start();

	}

}
