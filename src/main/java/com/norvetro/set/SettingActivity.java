/*
 * Hosts SettingFragment under a title bar whose left icon, like the Back key, closes the screen
 * with the animation_out_top exit animation.
 */
package com.norvetro.set;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norvetro.BaseActivity;
import com.norvetro.R;

public class SettingActivity extends BaseActivity
{
	private TextView model_title_left_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_sc_layout);

		setLeftIcon(R.drawable.off_icon);
		setTitleBarStyle(true, "设置", false);
		if (savedInstanceState == null)
		{
			addfragment();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onLeftClick(View v)
	{
		super.onLeftClick(v);
		finish();
		// Must follow finish, so the close uses no enter animation and animation_out_top as the
		// exit.
		overridePendingTransition(0, R.anim.animation_out_top);
	}

	/**
	 * Back finishes the same way as the left icon; super is never called and false is returned for
	 * every key, so no other key is handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, R.anim.animation_out_top);
			break;
		}
		return false;
	}

	private void addfragment()
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Added into R.id.fragment_top on the first onCreate; a recreated activity gets it back from
		// the saved state.
		SettingFragment settingFragment = SettingFragment.newInstance("0");
		ft.add(R.id.fragment_top, settingFragment);
		ft.commit();
	}

}
