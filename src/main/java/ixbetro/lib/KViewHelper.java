/*
 * Applies the same -1/0/1 progress panel rules as KModelFullActivity.setUI to the panel inside any
 * given view, for code that does not extend that activity. Taps on the failure message are
 * forwarded to an optional KViewHelperListener. The constructor opens the FrameFlag.SHARD_NAME
 * preferences file.
 */
package ixbetro.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixbetro.lib.utils.FrameFlag;

public class KViewHelper {


	private SharedPreferences shared;
	public KViewHelper(Context context){

		shared=context.getSharedPreferences(FrameFlag.SHARD_NAME, Context.MODE_PRIVATE);
	}
	
	
	public SharedPreferences getModleSharedPreferences(){
		return shared;
	}
	

	
	public void setUI(View v,int code,String mess){//code  -1.失败    0. 加载   1. 完成
		LinearLayout pLayout = (LinearLayout) v.findViewById(R.id.model_progress_layout);
		TextView ptv = (TextView) v.findViewById(R.id.model_progress_result);
		switch (code) {
		case -1:
			Log.i("msg", "" + mess);
			pLayout.setVisibility(View.VISIBLE);
			ptv.setText(mess);
			ptv.setVisibility(View.VISIBLE);
			
			// Each -1 call installs a new listener that replaces the previous one. It reads
			// helperListener at tap time, so a listener set after setUI still receives the tap.
			ptv.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View mv) {
					Log.i("click","点击ptv");
					if (helperListener!=null) {
						helperListener.onLoadAgain(mv);
					}
				}
			});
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

	/**
	 * While this is null, a tap on the message only logs.
	 */
	private KViewHelperListener helperListener;

	public KViewHelperListener getHelperListener() {
		return helperListener;
	}


	public void setHelperListener(KViewHelperListener helperListener) {
		this.helperListener = helperListener;
	}

	
}
