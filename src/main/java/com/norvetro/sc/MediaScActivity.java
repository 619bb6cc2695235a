/*
 * Hosts the video material screen: on creation it sets its layout and title bar, then adds one
 * ScFragment into the fragment_top container. Leaving through the title bar's left button or the
 * back key finishes the activity with an exit animation that slides toward the top.
 */
package com.norvetro.sc;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norvetro.BaseActivity;
import com.norvetro.R;

/**
 * 影片素材
 */
public class MediaScActivity extends BaseActivity {
	private TextView model_title_left_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_sc_layout);
		setLeftIcon(R.drawable.off_icon);
		setTitleBarStyle(true, "影片素材", false);
		addfragment();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
		// Passing 0 as the enter animation means the screen underneath appears without its own
		// animation.
		overridePendingTransition(0, R.anim.animation_out_top);
	}

	private void addfragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		ScFragment fragment = new ScFragment();
		fragmentTransaction.add(R.id.fragment_top, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.animation_out_top);
		}
		// Returns false for every key, so every key, back included, is reported as unhandled by
		// this method.
		return false;
	}
}
