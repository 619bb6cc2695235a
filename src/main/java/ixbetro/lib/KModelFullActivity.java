/*
 * Base activity that makes the window full-screen, registers itself with the App application
 * object, and drives a shared title bar and a progress/result panel that subclasses place in their
 * own layouts. All view helpers look the views up by id on each call, so the subclass must set a
 * content view containing those ids before calling them. One click listener serves the title bar's
 * left and right views and the failure message, and dispatches by id to empty protected hooks that
 * subclasses override. It is attached only when setTitleBarStyle shows a side or setUI reports a
 * failure.
 */
package ixbetro.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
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

/**
 * 
 *          activity 模板一般只初始化了UI，具体控制，由具体activity做
 *
 */
public class KModelFullActivity extends FragmentActivity {
	
	private App app;
	private SharedPreferences shared;
	/**
	 * Views whose id matches none of the three cases are ignored, so attaching this listener
	 * elsewhere has no effect.
	 */
	private View.OnClickListener clickListener= new View.OnClickListener(){
		public void onClick(View v) {
			if (v.getId()== R.id.model_title_left_tv) {
				onLeftClick(v);
			}else if (v.getId()==R.id.model_title_right_tv) {
				onRightClick(v);
			}else if(v.getId()==R.id.model_progress_result){
				onLoadAgain(v);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// KViewHelper opens the same file under FrameFlag.SHARD_NAME.
		shared=getSharedPreferences(FrameFlag.SHARD_NAME, Context.MODE_PRIVATE);
		// The cast requires the manifest's application class to be App; addActivity then registers
		// this instance with it.
		app=(App)this.getApplication();
		app.addActivity(this);
	}
	public SharedPreferences getModleSharedPreferences(){
		return shared;
	}

	/**
	 * Reads app, which is set only in onCreate, so this must not be called before onCreate has
	 * run.
	 */
	public String getDirPath() {
		return app.getFilePath();
	}
	
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
	       Window win = getWindow();
	       WindowManager.LayoutParams winParams = win.getAttributes();
	       final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	       if (on) {
	           winParams.flags |= bits;
	       } else {
	           winParams.flags &= ~bits;
	       }
	       win.setAttributes(winParams);
	}
	/**
	 * Hidden sides use GONE, so they take no room in the bar. A null or empty title, as
	 * StringUtils.empty judges it, clears any earlier text instead of keeping it.
	 */
	public void setTitleBarStyle(boolean isLeftShow,String title,boolean isRightShow ){//根据需求，改变各title bar
		TextView titletv=(TextView)findViewById(R.id.model_title_center_tv);
		TextView lefttv=(TextView)findViewById(R.id.model_title_left_tv);
		TextView righttv=(TextView)findViewById(R.id.model_title_right_tv);
		if (isLeftShow) {     //记得监听
			lefttv.setVisibility(View.VISIBLE);
			lefttv.setOnClickListener(clickListener);
		}else {
			lefttv.setVisibility(View.GONE);
		}
		if (isRightShow) {
			righttv.setVisibility(View.VISIBLE);
			righttv.setOnClickListener(clickListener);
		}else {
			righttv.setVisibility(View.GONE);
		}
		if (StringUtils.empty(title)) {
			titletv.setText("");
		}else {
			titletv.setText(title);
		}
	}
	
	/**
	 * Sets the view's background, whereas setRightIcon sets a left compound drawable.
	 */
	public void setLeftIcon(int resid){
		TextView lefttv=(TextView)findViewById(R.id.model_title_left_tv);
		lefttv.setBackgroundResource(resid);
	}
	
	public void setRightIcon(int resid,String name){
		TextView righttv=(TextView)findViewById(R.id.model_title_right_tv);
		// A resid of 0 removes every drawable, so setRightIcon(0, "Save") leaves the text "Save"
		// with no icon.
		if (resid!=0) {
			righttv.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
		}else {
			righttv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (StringUtils.empty(name)) {
			righttv.setText("");
		}else {
			righttv.setText(name);
		}
	}
	
	/**
	 * -1 shows the panel with mess as a tappable message that calls onLoadAgain; 0 shows the panel
	 * with the message hidden; 1 hides the whole panel. Any other code changes nothing.
	 */
	public void setUI(int code,String mess){//code  -1.失败    0. 加载   1. 完成
		LinearLayout pLayout = (LinearLayout) findViewById(R.id.model_progress_layout);
		TextView ptv = (TextView) findViewById(R.id.model_progress_result);
		switch (code) {
		case -1:
			pLayout.setVisibility(View.VISIBLE);
			ptv.setText(mess);
			ptv.setVisibility(View.VISIBLE);
			ptv.setOnClickListener(clickListener);
			break;
		case 0:
			pLayout.setVisibility(View.VISIBLE);
			ptv.setVisibility(View.GONE);
			break;
		case 1:
			pLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	public TextView getLeftView(){
		return (TextView)findViewById(R.id.model_title_left_tv);
	}
	
	
	/**
	 * Empty defaults, so a tap on a view whose hook is not overridden does nothing.
	 */
	protected void onLeftClick(View v){
		
	}
	protected void onRightClick(View v){
		
	}
	protected void onLoadAgain(View v){
		
	}
	
	
	@SuppressLint("InflateParams")
	public void showToast(String message,int gravity){
		  Resources resources = getResources(); 
		  DisplayMetrics dm = resources.getDisplayMetrics();      
		  int width = dm.widthPixels; 
		  LayoutInflater inflater=getLayoutInflater();  
		  View view=inflater.inflate(R.layout.ts_layout,null);  
		  view.setLayoutParams(new ViewGroup.LayoutParams(width, (int) getResources().getDimension(R.dimen.title_bar_height)));
		  TextView mes=(TextView)view.findViewById(R.id.ts);  
		  mes.setText(message);
		  mes.setLayoutParams(new LinearLayout.LayoutParams(width, (int) getResources().getDimension(R.dimen.title_bar_height)));
		  Toast toast= new Toast(getApplicationContext());//实例化toast对象
		  if (gravity==Gravity.TOP) {
			  toast.setGravity(Gravity.TOP  , 0, (int) getResources().getDimension(R.dimen.title_bar_height));//设置顶部显示，x,y轴的偏移量
		  }else {
			  toast.setGravity(Gravity.TOP  , 0, (int) getResources().getDimension(R.dimen.title_bar_height));//设置顶部显示，x,y轴的偏移量
			  mes.setBackgroundResource(R.color.orange_light);
		  }
		  toast.setDuration(Toast.LENGTH_SHORT);//设置显示的时间
		  toast.setView(view);
		  toast.show();
	}
	@SuppressLint("InflateParams")
	public void showToast(String message,int gravity,Context context){
		  Resources resources = getResources(); 
		  DisplayMetrics dm = resources.getDisplayMetrics();      
		  int width = dm.widthPixels; 
		  LayoutInflater inflater=getLayoutInflater();  
		  View view=inflater.inflate(R.layout.ts_layout,null);  
		  view.setLayoutParams(new ViewGroup.LayoutParams(width, (int) getResources().getDimension(R.dimen.title_bar_height)));
		  TextView mes=(TextView)view.findViewById(R.id.ts);  
		  mes.setText(message);
		  mes.setLayoutParams(new LinearLayout.LayoutParams(width, (int) getResources().getDimension(R.dimen.title_bar_height)));
		  Toast toast= new Toast(context);//实例化toast对象
		  if (gravity==Gravity.TOP) {
			  toast.setGravity(Gravity.TOP  , 0, (int) getResources().getDimension(R.dimen.title_bar_height));//设置顶部显示，x,y轴的偏移量
		  }else {
			  toast.setGravity(Gravity.TOP  , 0, (int) getResources().getDimension(R.dimen.title_bar_height));//设置顶部显示，x,y轴的偏移量
			  mes.setBackgroundResource(R.color.orange_light);
		  }
		  toast.setDuration(Toast.LENGTH_SHORT);//设置显示的时间
		  toast.setView(view);
		  toast.show();
	}
	
	/** 得到设备的唯一标识 */
	public String getDeviceId_2() {
		// Asks TelephonyManager first, which needs the phone-state permission, and falls back to
		// Settings.Secure.ANDROID_ID when StringUtils.empty reports that result empty.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String deviceID = tm.getDeviceId();
		if (StringUtils.empty(deviceID)) {
			deviceID=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceID;

	}
}
