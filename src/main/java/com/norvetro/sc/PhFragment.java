/*
 * Shows one category's videos in a grid, loading pages of entries on a worker thread and merging
 * them on the main thread through a Handler. loadData fetches the current page into subList,
 * advances page and posts message 0. The handler then replaces the list after a pull-to-refresh or
 * appends to it on the first load and on load-more. The fields list, subList, page and isRefush
 * are shared by the worker thread, the refresh callbacks and the handler. Tapping an item opens
 * VideoDetailActivity with that item's id and this fragment's category id.
 */
package com.norvetro.sc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvetro.R;
import com.norvetro.adapter.YpAdapter;
import com.norvetro.been.YpEntry;
import com.norvetro.utils.NetDataHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import ixbetro.lib.KViewHelper;
import ixbetro.lib.KViewHelperListener;
import ixbetro.lib.widget.MaterialRefreshLayout;
import ixbetro.lib.widget.MaterialRefreshListener;

public class PhFragment extends Fragment {
	private static final String PARAMS_ID = "id";
	private YpAdapter adapter;
	private GridView kgv;
	private MaterialRefreshLayout mrl;
	private SharedPreferences mShared;
	/**
	 * list holds every entry shown in the grid; subList holds only the last fetched page, which
	 * setCanLoadMore checks.
	 */
	private List<YpEntry> list, subList;
	private View v;
	private String id;
	KViewHelper helper;
	String type_id = "";
	/**
	 * Chooses between replacing and appending in the handler, so each caller sets it before
	 * calling loadData.
	 */
	private boolean isRefush = false;
	/**
	 * Next page number to request: loadData passes the current value and then increments it, so it
	 * is 2 after the first page loads.
	 */
	private int page = 1;
	private MaterialRefreshListener refreshListener = new MaterialRefreshListener() {
		@Override
		public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
			isRefush = false;
			loadData();
		}

		@Override
		public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
			// The refresh waits 1000 ms, then restarts from page 1 in replace mode.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefush = true;
					page = 1;
					loadData();
				}
			}, 1000);
		}

		@Override
		public void onfinish() {
		}
	};
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			startActivity(new Intent(getActivity(), VideoDetailActivity.class).putExtra("id", list.get(position).getId()).putExtra("type_id", type_id));
		}
	};
	private KViewHelperListener helperListener = new KViewHelperListener() {
		@Override
		public void onLoadAgain(View mv) {
			// setUI states used in this class: 0 before a load, 1 once data has arrived, -1 with a
			// message for the empty state.
			helper.setUI(v, 0, "");
			page = 1;
			isRefush = false;
			loadData();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				helper.setUI(v, 1, "");
				if (isRefush) {
					list.clear();
					list.addAll(subList);
					adapter.setData(list);
					adapter.notifyDataSetChanged();
					mrl.finishRefresh();
				} else {
					int subSize = subList == null ? 0 : subList.size();
					// page is 2 here only when the page just fetched was page 1, so an empty first
					// page queues message 1, which runs after this case and shows the empty-state
					// text.
					if (page == 2 && subSize == 0) {
						handler.sendEmptyMessage(1);
					}
					list.addAll(subList);
					adapter.setData(list);
					adapter.notifyDataSetChanged();
					mrl.finishRefreshLoadMore();
				}
				setCanLoadMore();
				break;
			case 1:
				helper.setUI(v, -1, "暂无新素材,点击刷新");
				break;
			}
		}
	};

	public static PhFragment newInstance(String id) {
		PhFragment f = new PhFragment();
		Bundle args = new Bundle();
		args.putString(PARAMS_ID, id);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The category id is appended so that each tab is tracked as its own page.
		MobclickAgent.onPageStart("PhFragment" + type_id);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PhFragment" + type_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.yp_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		addEvent();
	}

	@SuppressLint("InflateParams")
	private void initUI(View view) {
		// Falls back to an empty id when the argument is missing.
		id = getArguments().getString(PARAMS_ID, "");
		type_id = id;
		helper = new KViewHelper(getActivity());
		list = new ArrayList<YpEntry>();
		adapter = new YpAdapter(getActivity(), YpAdapter.SC_VIDEO_LIST);
		mrl = (MaterialRefreshLayout) view.findViewById(R.id.yp_scroll);
		kgv = (GridView) view.findViewById(R.id.yp_grid);
		kgv.setAdapter(adapter);
		v = view;
		helper.setUI(v, 0, "");
		mShared = helper.getModleSharedPreferences();
		loadData();
	}

	private void addEvent() {
		kgv.setOnItemClickListener(listener);
		helper.setHelperListener(helperListener);
		mrl.setMaterialRefreshListener(refreshListener);
	}

	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				subList = new ArrayList<YpEntry>();
				subList = NetDataHelper.getInstance(mShared).getYpList(handler,
						page++, id);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 是否需要加载更多
	 */
	private void setCanLoadMore() {
		int subSize = subList == null ? 0 : subList.size();
		// Load-more stays enabled only when the last page holds a nonzero multiple of 20 entries:
		// 20 turns it on, while 13 or 0 turns it off.
		if (subSize > 0 && subSize % 20 == 0) {
			mrl.setLoadMore(true);
		} else {
			mrl.setLoadMore(false);
		}
	}
}
