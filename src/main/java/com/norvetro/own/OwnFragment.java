/*
 * Hosts two pages, shared works and local works, in a pager that cannot be swiped, under a row of
 * text tabs built in code. Tapping a tab selects it and moves the pager. A page change listener
 * keeps currentIndex and the selected tab in step with the pager.
 */
package com.norvetro.own;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetro.R;
import com.norvetro.adapter.FragmentAdapter;
import com.norvetro.widget.CtrViewPager;

import java.util.ArrayList;
import java.util.List;

public class OwnFragment extends Fragment {

	private CtrViewPager mPageVp;
	private List<Fragment> mFragmentList;
	private FragmentAdapter mFragmentAdapter;
	private int currentIndex = 0;
	private LinearLayout title;
	/**
	 * Tab count; it must match the length of list and the number of fragments added below.
	 */
	private int size = 2;
	private TextView[] item;
	private String[] list;

	public static OwnFragment newInstance(String id) {
		OwnFragment f = new OwnFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.own_main_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list = new String[] { "分享作品", "本地作品" };
		mFragmentList = new ArrayList<Fragment>();
		mPageVp = (CtrViewPager) view.findViewById(R.id.id_page_vp);
		// A limit of 2 keeps both pages alive, so switching tabs does not recreate them.
		mPageVp.setOffscreenPageLimit(2);
		// Swiping is turned off, so pages change only through the tabs.
		mPageVp.setCanScroll(false);
		title = (LinearLayout) view.findViewById(R.id.sc_main_title);
		item = new TextView[size];
		LinearLayout.LayoutParams lp = null;
		for (int i = 0; i < size; i++) {
			item[i] = (TextView) View.inflate(getActivity(),
					R.layout.title_item_layout, null);
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, not density-scaled.
			lp.leftMargin = 20;
			lp.topMargin = 20;
			lp.bottomMargin = 15;
			lp.rightMargin = 20;
			item[i].setLayoutParams(lp);
			item[i].setText(list[i]);
			title.addView(item[i]);
			// Final copy of the loop index for the click listener to capture.
			final int k = i;
			item[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choiceTab(k);
					currentIndex = k;
					mPageVp.setCurrentItem(currentIndex);
				}
			});
		}
		// Order must match list: index 0 is the shared page, index 1 the local page.
		mFragmentList.add(MyVideoFragment.newInstance("1"));
		mFragmentList.add(LocalVideoFragment.newInstance("0"));
		mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(),
				mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(currentIndex);
		choiceTab(currentIndex);
		// Keeps the tab highlight and currentIndex in sync whenever the pager changes page,
		// including changes made by setCurrentItem.
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				choiceTab(position);
				currentIndex = position;
			}
		});
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			// Hides the whole root view while the fragment is not the visible one.
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Marks the tab at index as selected and every other tab as not selected; an index outside
	 * 0..size-1 leaves none selected.
	 */
	private void choiceTab(int index) {
		for (int i = 0; i < size; i++) {
			if (index == i) {
				item[i].setSelected(true);
			} else {
				item[i].setSelected(false);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
