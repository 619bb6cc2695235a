/*
 * Hosts OwnFragment under a title bar whose right button toggles between "编辑" and "取消". Each
 * toggle posts EventBusMode type 1, with true for entering edit mode and false for leaving it. A
 * type 3 event resets the label without posting anything.
 */
package com.norvetro.own;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norvetro.BaseActivity;
import com.norvetro.R;
import com.norvetro.been.EventBusMode;

import de.greenrobot.event.EventBus;

public class MyMediaActivity extends BaseActivity {

	private TextView righttv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_sc_layout);
		setTitleBarStyle(true,"我的影片", true);
		setLeftIcon(R.drawable.off_icon);
		setRightIcon(0,"编辑");
		initView();
		addfragment();
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	// Type 3: MyVideoFragment has deleted and left edit mode, so the button reads "编辑" again.
	public void onEventMainThread(EventBusMode mod) {
		if (mod.getType() == 3) {
			righttv.setText("编辑");
		}
	}

	private void initView() {
		righttv=(TextView)findViewById(R.id.model_title_right_tv);
	}

	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		// The label itself holds the edit state, so the text must stay in step with what the
		// fragments were last told.
		if(righttv.getText().toString().equals("编辑")){
			righttv.setText("取消");
			EventBusMode ebm=new EventBusMode();
			ebm.setType(1);
			ebm.setIstrue(true);
			EventBus.getDefault().post(ebm);
		}else{
			righttv.setText("编辑");
			EventBusMode ebm=new EventBusMode();
			ebm.setType(1);
			ebm.setIstrue(false);
			EventBus.getDefault().post(ebm);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
		// Closes with the slide-out animation and no enter animation for the activity underneath.
		overridePendingTransition(0, R.anim.animation_out_top);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the same way as the left button; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.animation_out_top);
		}
		return false;
	}

	private void addfragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		OwnFragment fragment = OwnFragment.newInstance("");
		fragmentTransaction.add(R.id.fragment_top, fragment);
		fragmentTransaction.commit();
	}
}
