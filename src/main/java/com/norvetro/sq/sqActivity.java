/*
 * Shows a page with a title bar and a left icon, and hosts one SqFragment in R.id.fragment_top.
 * The left icon and the hardware Back key both finish the activity with a slide-out-to-top exit
 * animation. The fragment is added only when there is no saved state, so a recreated activity
 * keeps the fragment the system restores instead of stacking a second one.
 */
package com.norvetro.sq;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norvetro.BaseActivity;
import com.norvetro.R;

public class sqActivity extends BaseActivity {
	private TextView righttv;
	private	TextView model_title_left_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_sc_layout);
		setTitleBarStyle(true, "社区建设", true);
		setLeftIcon(R.drawable.off_icon);
		// 添加fragment
		if (savedInstanceState == null) {
			addfragment();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		this.finish();
		// The first argument 0 means no enter animation for the activity underneath. The call must
		// come right after finish() to replace the default exit transition.
		this.overridePendingTransition(0, R.anim.animation_out_top);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the same way as the left icon. The method returns false for every key,
		// Back included, and super is not called, so no key is reported as consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(0, R.anim.animation_out_top);
		}
		return false;
	}

	private void addfragment() {

		FragmentManager fragmentManager = getSupportFragmentManager(); // V4
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		SqFragment fragment = SqFragment.newInstance("");
		// A new fragment, built with an empty argument, is added on the first onCreate; a recreated
		// activity gets it back from the saved state.
		fragmentTransaction.add(R.id.fragment_top, fragment);
		fragmentTransaction.commit();
	}

}
