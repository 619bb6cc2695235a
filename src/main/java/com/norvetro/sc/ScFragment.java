/*
 * Builds a tabbed pager of video categories: it loads the category list on a worker thread, then
 * on the main thread creates one title TextView and one PhFragment for each category. Tabs and
 * pager stay in step both ways: tapping a tab moves the pager, swiping the pager moves the
 * highlight, and currentIndex records the selected position. KViewHelper shows the loading,
 * content and retry states over the view, and tapping retry calls loadData again.
 */
package com.norvetro.sc;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetro.R;
import com.norvetro.adapter.FragmentAdapter;
import com.norvetro.been.Type;
import com.norvetro.utils.NetDataHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import ixbetro.lib.KViewHelper;
import ixbetro.lib.KViewHelperListener;

public class ScFragment extends Fragment {
	private ViewPager mPageVp;
	private LinearLayout title;
	private int currentIndex = 0;
	private List<Fragment> mFragmentList;
	private FragmentAdapter mFragmentAdapter;
	/**
	 * Category list returned by getTypeList; the worker thread replaces it on each load.
	 */
	private ArrayList<Type> list;
	private SharedPreferences mShared;
	private KViewHelper helper;
	private View v;

	/**
	 * Parallel to list: choiceTab uses the same position to index both.
	 */
	private TextView[] item;

	public static ScFragment newInstance(String id) {
		ScFragment f = new ScFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sc_main_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list = new ArrayList<Type>();
		mFragmentList = new ArrayList<Fragment>();
		helper = new KViewHelper(getActivity());
		v = view;
		helper.setUI(v, 0, "");
		helper.setHelperListener(helperListener);
		mShared = helper.getModleSharedPreferences();
		mPageVp = (ViewPager) view.findViewById(R.id.id_page_vp);
		// Keeps two pages on each side of the current one alive, so nearby category grids are not
		// destroyed and reloaded while swiping.
		mPageVp.setOffscreenPageLimit(2);
		title = (LinearLayout) view.findViewById(R.id.sc_main_title);

		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ScFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ScFragment");
	}

	// 监听fragment是否显示了
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// getView is null before the view is created, so the visibility toggle is applied only
		// once a root view exists.
		if (this.getView() != null) {
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	private KViewHelperListener helperListener = new KViewHelperListener() {
		@Override
		public void onLoadAgain(View mv) {
			helper.setUI(v, 0, "");
			loadData();
		}
	};

	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				list = NetDataHelper.getInstance(mShared).getTypeList(handler);
				// Only a non-null result posts message 0; the handler is also passed into
				// getTypeList.
				if (list != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The screen may have been closed while the list was loading.
				if (!isAdded()) {
					break;
				}
				helper.setUI(v, 1, "");
				// A null list gives zero tabs and zero pages.
				int size = list == null ? 0 : list.size();
				item = new TextView[size];
				for (int i = 0; i < size; i++) {
					item[i] = (TextView) View.inflate(getActivity(),
							R.layout.title_item_layout, null);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// LayoutParams margins are in pixels, so their on-screen size varies with
					// screen density.
					lp.leftMargin = 20;
					lp.topMargin = 20;
					lp.bottomMargin = 15;
					lp.rightMargin = 20;
					item[i].setLayoutParams(lp);
					item[i].setText(list.get(i).getName());
					title.addView(item[i]);
					// A final copy of i is needed because an anonymous listener cannot capture the
					// changing loop variable, so each tab keeps its own index.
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
				// Fragments are created in list order, so pager position i, tab i and list entry i
				// all refer to the same category.
				for (int i = 0; i < size; i++) {
					mFragmentList.add(PhFragment.newInstance(list.get(i)
							.getId()));
				}
				mFragmentAdapter = new FragmentAdapter(
						getChildFragmentManager(), mFragmentList);
				mPageVp.setAdapter(mFragmentAdapter);
				// Starts on currentIndex, which is 0 unless a tab was selected earlier, and
				// highlights the matching tab.
				mPageVp.setCurrentItem(currentIndex);
				choiceTab(currentIndex);
				mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float offset, int offsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageSelected(int position) {
						choiceTab(position);
						// Keeps currentIndex in line with swipes as well as with tab taps.
						currentIndex = position;
					}
				});
				break;
			case -1:
				// Shows the retry message; tapping it reaches onLoadAgain, which reloads the
				// categories.
				helper.setUI(v, -1, "网络不给力,点击重试!");
				break;
			}
		}
	};

	/**
	 * 选择头部
	 * 
	 * @param index 选中的标签位置
	 */
	private void choiceTab(int index) {
		// Selects exactly one tab and clears all the others; an index outside 0..size-1 leaves
		// every tab unselected.
		int size = list == null ? 0 : list.size();
		for (int i = 0; i < size; i++) {
			if (index == i) {
				item[i].setSelected(true);
			} else {
				item[i].setSelected(false);
			}
		}
	}
}
