/*
 * The receiver handles two broadcast actions. One finishes the Activity passed in as the context.
 * The other stores the received intent and sends the preset message code to the handler given
 * through setReceiverHandler.
 */
package com.norvetro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

//本类描述:广播监听
public class CloseReceiver extends BroadcastReceiver {
	private Intent intent;
	private int what;
	private Handler handler;

	public void onReceive(Context context, Intent intent) {
		String flag = intent.getAction();
		if (flag.equals("AY_CLOSE_RECEIVER_FLAG")) {
			((Activity) context).finish();
		}else if(flag.equals("ZC_XG_SUCCESS")){
			setIntent(intent);
			// setReceiverHandler must be called before this action arrives. The stored intent
			// stays readable through getIntent.
			handler.sendEmptyMessage(what);
		}

	}
	//接收注册成功广播的监听
	public void setReceiverHandler(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}
	public Intent getIntent() {
		return intent;
	}
	public void setIntent(Intent intent) {
		this.intent = intent;
	}

}
