/*
 * Collects a phone number and a password of at least six characters, then asks NetDataHelper on a
 * worker thread to send a code. It uses sendCode when ZC_XG_FLAG is true (the default) and
 * sendCodePwd when it is false. The same flag picks the title, the password hint, the button text,
 * and whether the privacy link that opens WebViewActivity is shown. A Handler turns results into
 * UI work: 2 opens ZcOkActivity with the flag and the entered values, -1 shows an error, 3 hides
 * the top tip, and 1 closes this screen after a successful ZC_XG_SUCCESS broadcast.
 */
package com.norvetro.accout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.norvetro.commonutils.EditTextUtils;
import com.norvetro.utils.NetDataHelper;
import com.norvetro.webview.WebViewActivity;

import ixbetro.lib.utils.StringUtils;

public class ZcActivity extends BaseActivity {
	private Context context = this;
	private EditText phone, psw;
	private Button yzm;
	private SharedPreferences shared;
	private String phoneStr, pswStr;
	/**
	 * Defaults to true; onCreate overwrites it from the intent before initUI reads it.
	 */
	private boolean isZcOrXg = true;
	private CloseReceiver br;
	private ProgressDialog dialog;
	private TextView tv_top_tip;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Closes this screen when a ZC_XG_SUCCESS broadcast reports success; LoginActivity
			// listens for the same action, so both screens react to one broadcast.
			case 1:
				Intent it = br.getIntent();
				boolean isSuccess = it.getBooleanExtra("isSuccess", false);
				if (isSuccess) {
					((Activity) context).finish();
				}
				break;
			// Needs dialog from sendYzm and passes phoneStr and pswStr as isCheckOk last read
			// them.
			case 2:
				dialog.dismiss();
				startActivity(new Intent(context, ZcOkActivity.class)
						.putExtra("ZC_XG_FLAG", isZcOrXg)
						.putExtra("phone", phoneStr).putExtra("psw", pswStr));
				break;
			case -1:
				dialog.dismiss();
				showToast((String) msg.obj, Gravity.TOP);
				break;
			case 3:
				tv_top_tip.setVisibility(View.INVISIBLE);
				break;
			}
		};
	};
	private ImageView iv_pwd_clear, iv_zh_clear;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zc_layout);
		setLeftIcon(R.drawable.off_icon);
		// Read before initUI so that the hint and button text set there match the mode.
		isZcOrXg = getIntent().getBooleanExtra("ZC_XG_FLAG", true);
		if (isZcOrXg) {
			setTitleBarStyle(true, "注册", false);
			// privacy_text is only looked up and shown in this branch; in the other branch it
			// stays null and keeps the layout's own visibility.
			privacy_text = (TextView) findViewById(R.id.privacy_text);
			privacy_text.setVisibility(View.VISIBLE);
			privacy_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ZcActivity.this, WebViewActivity.class));
				}
			});
		} else {
			setTitleBarStyle(true, "忘记密码", false);
		}
		setLeftIcon(R.drawable.back_icon);
		initUI();
		addEvent();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initUI so the receiver does not outlive the activity.
		unregisterReceiver(br);
	}
	private TextView privacy_text;

	private void initUI() {
		tv_top_tip = (TextView) findViewById(R.id.tv_top_tip);
		br = new CloseReceiver();
		br.setReceiverHandler(handler, 1);
		IntentFilter filter = new IntentFilter("ZC_XG_SUCCESS");
		registerReceiver(br, filter);
		shared = getModleSharedPreferences();
		phone = (EditText) findViewById(R.id.user_zh);
		psw = (EditText) findViewById(R.id.user_psw);
		yzm = (Button) findViewById(R.id.yzm);
		psw.setHint(isZcOrXg ? "设置密码" : "新密码");
		yzm.setText(isZcOrXg ? "注册" : "确定");
		iv_pwd_clear = (ImageView) findViewById(R.id.iv_pwd_clear);
		iv_zh_clear = (ImageView) findViewById(R.id.iv_zh_clear);
	}

	private void addEvent() {
		yzm.setOnClickListener(clickListener);
		iv_pwd_clear.setOnClickListener(clickListener);
		iv_zh_clear.setOnClickListener(clickListener);
		psw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isEnter = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					isEnter = true;
					if (isCheckOk()) {
						sendYzm();
					}
				}
				return isEnter;
			}
		});
		Drawable[] drawables_phone = phone.getCompoundDrawables();
		Drawable[] drawables_psw = psw.getCompoundDrawables();
		phone.setCompoundDrawables(drawables_phone[0], null, null, null);
		psw.setCompoundDrawables(drawables_psw[0], null, null, null);
		EditTextUtils.setTextChange(iv_zh_clear, phone, drawables_phone);
		EditTextUtils.setTextChange(iv_pwd_clear, psw, drawables_psw);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_zh_clear:
				phone.setText("");
				break;
			case R.id.iv_pwd_clear:
				psw.setText("");
				break;
			case R.id.yzm:
				if (isCheckOk()) {
					sendYzm();
				}
				break;
			}
		}
	};

	/**
	 * Checks in order for an empty phone, an empty password, and a password shorter than 6
	 * characters after trimming; for example, "12345 " trims to 5 characters and is rejected. The
	 * trimmed values are kept for sendYzm and for handler case 2.
	 */
	private boolean isCheckOk() {
		boolean flag = false;
		phoneStr = phone.getText().toString().trim();
		pswStr = psw.getText().toString().trim();
		if (StringUtils.empty(phoneStr)) {
			showToast("请输入手机号码!", Gravity.TOP);
		} else if (StringUtils.empty(pswStr)) {
			showToast("请输入密码!", Gravity.TOP);
		} else if (pswStr.length() < 6) {
			showToast("密码不能小于6位数!", Gravity.TOP);
		} else {
			flag = true;
		}
		return flag;
	}

	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	/**
	 * The network call runs off the main thread and reads isZcOrXg and phoneStr as the main thread
	 * set them. The dialog cannot be cancelled, so it closes only when handler case 2 or -1
	 * dismisses it.
	 */
	private void sendYzm() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在获取验证码...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isZcOrXg) {
					NetDataHelper.getInstance(shared).sendCode(handler,
							phoneStr);
				} else {
					NetDataHelper.getInstance(shared).sendCodePwd(handler,
							phoneStr);
				}
			}
		}).start();
	}
}
