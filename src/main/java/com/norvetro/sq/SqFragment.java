/*
 * Community page fragment that only inflates sq_main_layout.
 */
package com.norvetro.sq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetro.R;

/**
 * 社区建设页: 显示 sq_main_layout.
 */
public class SqFragment extends Fragment {

	/**
	 * The id goes into the arguments Bundle, which the framework restores when it recreates the
	 * fragment; onCreateView does not read it.
	 */
	public static SqFragment newInstance(String id) {
		SqFragment f = new SqFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sq_main_layout, container, false);
	}
}
