/*
 * Hosts MyGifFragment under a title bar whose right-hand text toggles an edit mode, talking to
 * other components through EventBus. Each tap on the right text posts an EventBusMode of type 1,
 * with istrue true when entering edit mode and false when leaving it. A type 3 event puts the
 * label back to "编辑". The activity registers with EventBus in onCreate and unregisters in
 * onDestroy. The left icon and the back key both finish with the top-exit animation.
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

/**
 * 我的表情
 * */
public class MyGifActivity extends BaseActivity {

	private TextView righttv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_sc_layout);
		setTitleBarStyle(true, "我的表情", true);
		// The label text itself is the edit-mode state that onRightClick reads.
		setRightIcon(0, "编辑");
		setLeftIcon(R.drawable.off_icon);
		initView();
		if (savedInstanceState == null) {
			addfragment();
		}
		EventBus.getDefault().register(this);
	}

	private void initView() {
		righttv = (TextView) findViewById(R.id.model_title_right_tv);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/** Type 3: the checked GIFs were deleted and edit mode was left. */
	public void onEventMainThread(EventBusMode mod) {
		if (mod.getType() == 3) {
			righttv.setText("编辑");
		}
	}

	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
		overridePendingTransition(0,R.anim.animation_out_top);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by finishing here; every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0,R.anim.animation_out_top);
		}
		return false;
	}

	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		// "编辑" means edit mode is off: the tap switches the label to "取消" and posts istrue true,
		// and the other branch does the reverse.
		if (righttv.getText().toString().equals("编辑")) {
			righttv.setText("取消");
			EventBusMode ebm = new EventBusMode();
			ebm.setType(1);
			ebm.setIstrue(true);
			EventBus.getDefault().post(ebm);
		} else {
			righttv.setText("编辑");
			EventBusMode ebm = new EventBusMode();
			ebm.setType(1);
			ebm.setIstrue(false);
			EventBus.getDefault().post(ebm);
		}

	}

	private void addfragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Only on a first create: a recreated screen gets its fragment back from the saved state.
		MyGifFragment fragment = MyGifFragment.newInstance("");
		fragmentTransaction.add(R.id.fragment_top, fragment);
		fragmentTransaction.commit();
	}
}
