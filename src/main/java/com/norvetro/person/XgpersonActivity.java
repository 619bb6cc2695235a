/*
 * One screen edits a single profile field, chosen by the "type" extra: 1 nickname, 3 signature
 * (both in a text box), or 2 sex through two tappable labels. The button, the keyboard Done action
 * and the title-bar right click all run the same check: for text types, the trimmed text must be
 * non-empty before update() calls NetDataHelper on a worker thread. The handler stores the new
 * value in shared preferences, puts it under "content" in the result, and finishes with RESULT_OK
 * for PersonActivity to read.
 */
package com.norvetro.person;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetro.BaseActivity;
import com.norvetro.R;
import com.norvetro.commonutils.EditTextUtils;
import com.norvetro.utils.NetDataHelper;

import ixbetro.lib.utils.StringUtils;

/**
 * 个人设置
 */
public class XgpersonActivity extends BaseActivity {
	private Context context = this;
	private ProgressDialog mDialog;
	private EditText et;
	private ImageView iv_nc_clear;
	private RelativeLayout linear_edit;
	private LinearLayout rg;
	/**
	 * 1 when the extra is missing.
	 */
	private int type;
	private Button xgBt;
	/**
	 * sexid holds "1" for man and "0" for woman.
	 */
	private String title, content, sexid;
	private TextView woman, man;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xg_layout);
		setLeftIcon(R.drawable.back_icon);
		type = getIntent().getIntExtra("type", 1);
		if (type == 1) {
			title = "更改昵称";
		} else if (type == 2) {
			title = "更改性别";
			// finish() does not stop onCreate, so the rest of the setup still runs for type 2.
			finish();
		} else if(type == 3){
			title = "更改个性签名";
		}
		setTitleBarStyle(true, title, false);
		initUI();
		addEvent();
		initdata();
	}

	private void initUI() {
		xgBt = (Button) findViewById(R.id.xg_bt);
		et = (EditText) findViewById(R.id.xg_et);
		iv_nc_clear = (ImageView) findViewById(R.id.iv_nc_clear);
		linear_edit = (RelativeLayout) findViewById(R.id.linear_edit);
		rg = (LinearLayout) findViewById(R.id.xg_rg);
		man = (TextView) findViewById(R.id.man);
		woman = (TextView) findViewById(R.id.weman);
	}

	private void initdata() {
		// Only one input is made visible: the text box for types 1 and 3, the sex row for type 2.
		if (type == 1) {
			et.setText(getModleSharedPreferences().getString("USER_NAME", ""));
			linear_edit.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			rg.setVisibility(View.VISIBLE);
			// Any stored value other than 1 selects woman; for example, 2 shows woman marked.
			if (getModleSharedPreferences().getInt("USER_SEX", 1) == 1) {
				sexid = "1";
			}else {
				sexid = "0";
			}
			setSex(sexid);
		} else if(type == 3){
			et.setText(getModleSharedPreferences().getString("USER_SIGN", ""));
			linear_edit.setVisibility(View.VISIBLE);
		}
	}

	private void addEvent() {
		xgBt.setOnClickListener(clickListener);
		man.setOnClickListener(clickListener);
		woman.setOnClickListener(clickListener);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done submits just like the button and consumes the event; other actions fall
				// through.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (type == 2) {
						update(type, sexid);
					} else {
						content = et.getText().toString().trim();
						if (StringUtils.notEmpty(content)) {
							update(type, content);
						} else {
							showToast("请输入要修改的内容", Gravity.BOTTOM);
						}
					}
					return true;
				}
				return false;
			}
		});
		iv_nc_clear.setOnClickListener(clickListener);
		// Only the left drawable is kept on the text box. The original set goes to
		// EditTextUtils.setTextChange with the clear icon.
		Drawable[] drawables_et = et.getCompoundDrawables();
		et.setCompoundDrawables(drawables_et[0], null, null, null);
		EditTextUtils.setTextChange(iv_nc_clear, et, drawables_et);
	}

	private void setSex(String sexid) {
		// "1" puts the choose icon on man; anything else puts it on woman.
		if ("1".equals(sexid)) {
			man.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.choose, 0);
			woman.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			man.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			woman.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.choose, 0);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.man:
				sexid = "1";
				setSex(sexid);
				break;
			case R.id.weman:
				sexid = "0";
				setSex(sexid);
				break;
			case R.id.xg_bt:
				if (type == 2) {
					update(type, sexid);
				} else {
					content = et.getText().toString().trim();
					if (StringUtils.notEmpty(content)) {
						update(type, content);
					} else {
						showToast("请输入要修改的内容", Gravity.BOTTOM);
					}
				}
				break;
			case R.id.iv_nc_clear:
				et.setText("");
				break;
			default:
				break;
			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mDialog.dismiss();
				showToast((String) msg.obj, Gravity.BOTTOM);
				SharedPreferences.Editor nc = getModleSharedPreferences().edit();
				// Stores the content field, which the submit path set before calling update.
				nc.putString("USER_NAME", content);
				nc.commit();
				// Reuses the launching intent as the result carrier, so the "content" extra
				// reaches PersonActivity.onActivityResult.
				Intent intent = getIntent();
				intent.putExtra("content", content);
				XgpersonActivity.this.setResult(RESULT_OK, intent);
				finish();
				break;
			case -1:
				mDialog.dismiss();
				showToast((String) msg.obj, Gravity.BOTTOM);
				break;
			case 2:
				mDialog.dismiss();
				showToast((String) msg.obj, Gravity.BOTTOM);
				SharedPreferences.Editor xgsex = getModleSharedPreferences().edit();
				// Only "1" is stored as 1; everything else is stored as 0.
				if (sexid.equals("1")) {
					xgsex.putInt("USER_SEX", 1);
				} else {
					xgsex.putInt("USER_SEX", 0);
				}
				xgsex.commit();
				Intent data = getIntent();
				data.putExtra("content", sexid);
				XgpersonActivity.this.setResult(RESULT_OK, data);
				finish();
				break;
			case 3:
				mDialog.dismiss();
				showToast((String) msg.obj, Gravity.BOTTOM);
				SharedPreferences.Editor sign = getModleSharedPreferences().edit();
				sign.putString("USER_SIGN", content);
				sign.commit();
				Intent signdata = getIntent();
				signdata.putExtra("content", content);
				XgpersonActivity.this.setResult(RESULT_OK, signdata);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	@Override
	protected void onRightClick(View v) {
		// The title-bar right action submits exactly like the button.
		super.onRightClick(v);
		if (type == 2) {
			update(type, sexid);
		} else {
			content = et.getText().toString().trim();
			if (StringUtils.notEmpty(content)) {
				update(type, content);
			} else {
				showToast("请输入要修改的内容", Gravity.BOTTOM);
			}
		}
	}

	/**
	 * Parameters shadow the fields; type selects which NetDataHelper call runs, and the handler
	 * gets the reply.
	 */
	private void update(final int type, final String content) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("正在提交修改...");
		mDialog.setCancelable(false);
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (type == 1) {
					NetDataHelper.getInstance(getModleSharedPreferences())
							.uptNickname(handler, content);
				} else if (type == 2) {
					NetDataHelper.getInstance(getModleSharedPreferences())
							.uptSex(handler, content);
				} else if (type == 3) {
					NetDataHelper.getInstance(getModleSharedPreferences())
							.uptSignature(handler, content);
				}
			}
		}).start();
	}

}
