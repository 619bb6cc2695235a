/*
 * Collects a feedback text and submits it off the main thread, showing progress until a reply
 * arrives. The Done key and the title bar's right icon run the same check: the trimmed text must
 * be non-empty, otherwise a prompt toast appears. fkDialog shows a blocking progress dialog and
 * starts a thread that hands the text and the handler to NetDataHelper. Replies come back as
 * messages with what -1 or 0 and a String obj to show, and only what 0 closes the screen.
 */
package com.norvetro.set;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvetro.BaseActivity;
import com.norvetro.R;
import com.norvetro.utils.NetDataHelper;

import ixbetro.lib.utils.StringUtils;

public class FkActivity extends BaseActivity
{

	private Context context = this;
	private EditText feedbackEdit;
	/**
	 * Holds the progress dialog of the latest submission; fkDialog replaces it, and the handler
	 * and onDestroy dismiss it.
	 */
	private ProgressDialog dialog;

	/**
	 * Created during construction on the main thread, so replies posted from the worker thread run
	 * there and may touch the dialog and the window.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case -1:
				dialog.dismiss();
				showToast((String) msg.obj, Gravity.BOTTOM);
				break;
			case 0:
				dialog.dismiss();
				showToast((String) msg.obj, Gravity.BOTTOM);
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fk_layout);

		setTitleBarStyle(true, "反馈", true);
		setRightIcon(0, "提交");

		feedbackEdit = (EditText) findViewById(R.id.fk_et);

		feedbackEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean flag = false;
				// Only Done is consumed; other IME actions return false and keep their default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					String fkStr = feedbackEdit.getText().toString().trim();
					if (StringUtils.notEmpty(fkStr))
					{
						fkDialog(fkStr);
					} else
					{
						showToast("请输入反馈内容!", Gravity.BOTTOM);
					}
					flag = true;
				}
				return flag;
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A submission still running reports to this handler later; its dismiss must then find
		// the dialog already gone with this window.
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

	@Override
	protected void onLeftClick(View v)
	{
		super.onLeftClick(v);
		finish();
	}

	@Override
	protected void onRightClick(View v)
	{
		super.onRightClick(v);
		String fkStr = feedbackEdit.getText().toString().trim();
		if (StringUtils.notEmpty(fkStr))
		{
			fkDialog(fkStr);
		} else
		{
			showToast("请输入反馈内容!", Gravity.BOTTOM);
		}
	}

	private void fkDialog(final String message)
	{
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				NetDataHelper.getInstance(getModleSharedPreferences()).feedBack(handler, message);
			}
		}).start();
	}
}
