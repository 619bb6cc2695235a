/*
 * Every five seconds after the service starts, a timer thread reads the stored login flag, user id
 * and token from the shared preferences. If the user is logged in, it asks NetDataHelper to check
 * the token. A result of 0 posts message 0 to the handler, which clears the stored user fields and
 * opens LoginActivity. onStart must run before the first tick because it assigns shared, and
 * onDestroy stops the polling.
 */
package com.norvetro;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.norvetro.accout.LoginActivity;
import com.norvetro.utils.NetDataHelper;

import java.util.Timer;
import java.util.TimerTask;

import ixbetro.lib.utils.FrameFlag;

/* 本类描述： 检测服务
 *实现原理： 每5秒去检测一次网络是否处理登录状态*/
public class CheckService extends Service {
	private SharedPreferences shared;
	private Timer mTimer;
	private Context context=this;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SharedPreferences.Editor editor=shared.edit();
				editor.putBoolean("USER_ISLOGIN", false);
				editor.putString("USER_ID","");
				editor.putString("USER_NAME","");
				editor.putString("USER_PHONE","");
				editor.putString("USER_SIGN","");
				editor.putString("USER_TOKEN","");
				// USER_SEX is reset to 2 rather than removed, so later reads get 2 and not their
				// own default.
				editor.putInt("USER_SEX",2);
				editor.commit();
				// A Service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed
				// to start the login screen from here.
				startActivity(new Intent(context,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;

			default:
				break;
			}
		};
	};
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		shared=getSharedPreferences(FrameFlag.SHARD_NAME, Context.MODE_PRIVATE);
		// The old timer is cancelled first so that repeated starts do not leave several polling
		// timers running at once.
		if(mTimer!=null){
			mTimer.cancel();
		}
		mTimer = new Timer();  
		mTimer.schedule(new TimerTask() {  
			  
						  @Override  
						  public void run() {
							  boolean islogin= shared.getBoolean("USER_ISLOGIN", false);
							  String userid=shared.getString("USER_ID", "");
							  String token=shared.getString("USER_TOKEN", "");
							  if(islogin){
								// This runs on the timer thread. The handler is used so that the
								// preference edits and the activity start happen on the handler's
								// thread.
								int state=  NetDataHelper.getInstance(shared).checkTtoken(userid, token);
								if(state==0){
									mHandler.sendEmptyMessage(0);
								}
							  }
						  }  
			  
					  }, 5000, 5000);
	}
	public void onDestroy() {
		if(mTimer!=null){
			mTimer.cancel();
		}
		super.onDestroy();
	}
}
