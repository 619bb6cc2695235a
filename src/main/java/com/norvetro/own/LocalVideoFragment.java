/*
 * Lists the user's local videos in a grid, loading pages of 20 on a background thread from a
 * folder built from the activity's dir path, "/lzcache/" and the stored USER_PHONE. loadData fills
 * the shared subList and posts 0. The handler then replaces the list (refresh) or appends to it
 * (load more), and setCanLoadMore allows load-more only after a full page. Pull-to-refresh and the
 * DELETE_LOCAL_VIDEO_SUCESS broadcast reset page to 1 and reload in replace mode. A tapped item
 * opens MyVideoInfoActivity with that entry and type 1.
 */
package com.norvetro.own;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;

import com.norvetro.R;
import com.norvetro.adapter.LocalYpAdapter;
import com.norvetro.been.YpEntry;
import com.norvetro.db.LocalFiles;

import java.util.ArrayList;
import java.util.List;

import ixbetro.lib.KModelActivity;
import ixbetro.lib.KViewHelper;
import ixbetro.lib.KViewHelperListener;
import ixbetro.lib.widget.MaterialRefreshLayout;
import ixbetro.lib.widget.MaterialRefreshListener;

public class LocalVideoFragment extends Fragment {

	private LocalYpAdapter adapter;
	private GridView kgv;
	private List<YpEntry> list;
	/**
	 * Holds the next page to load; loadData passes it and then increments it, so it holds 2 after
	 * page 1 is requested.
	 */
	private int page = 1;
	KViewHelper helper;
	private SharedPreferences mShared;
	private TextView tip_tv;
	private List<YpEntry> subList;
	/**
	 * Selects replace (true) or append (false) in handler case 0.
	 */
	private boolean isRefush = false;
	private MaterialRefreshLayout mrl;
	private View v;
	private DeleteReceiver rv;

	

	public static LocalVideoFragment newInstance(String id) {
		LocalVideoFragment f = new LocalVideoFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so the receiver lives only as long as
		// the fragment's view.
		rv = new DeleteReceiver();
		IntentFilter filter = new IntentFilter("DELETE_LOCAL_VIDEO_SUCESS");
		getActivity().registerReceiver(rv, filter);
		return inflater.inflate(R.layout.yp_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		addEvent();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(rv);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
    @SuppressLint("InflateParams")
	private void initUI(View view) {
		helper = new KViewHelper(getActivity());
		list = new ArrayList<YpEntry>();
		adapter = new LocalYpAdapter(getActivity());

		mrl = (MaterialRefreshLayout) view.findViewById(R.id.yp_scroll);
		tip_tv = (TextView) view.findViewById(R.id.tip_tv);
		
	

		kgv = (GridView) view.findViewById(R.id.yp_grid);
		kgv.setAdapter(adapter);
		v = view;
		// The helper starts in state 0. The handler sets 1 after a load, or -1 with a "no local
		// works, tap the screen to refresh" message.
		helper.setUI(v, 0, "");
		mShared = helper.getModleSharedPreferences();
		loadData();
	}

	private void addEvent() {
		mrl.setMaterialRefreshListener(refreshListener);
		kgv.setOnItemClickListener(listener);
		helper.setHelperListener(helperListener);
	}

	private MaterialRefreshListener refreshListener = new MaterialRefreshListener() {
		@Override
		public void onfinish() {
		}

		@Override
		public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
			// Each refresh waits 1 s on the handler before reloading.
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
		public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefush = false;
					loadData();
				}
			}, 1000);

		}

	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes list, the same list the adapter was given.
			startActivity(new Intent(getActivity(), MyVideoInfoActivity.class)
					.putExtra("yp", list.get(position))
					.putExtra("type", 1));
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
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
					int size = subList == null ? 0 : subList.size();
					// page is 2 right after page 1 was loaded, so an empty first page shows the
					// empty message.
					if (page == 2 && size == 0) {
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
				helper.setUI(v, -1, "本地无作品\r\n\r\n点击屏幕刷新");
				break;
			}

		}
	};

	private KViewHelperListener helperListener = new KViewHelperListener() {
		@Override
		public void onLoadAgain(View mv) {
			helper.setUI(v, 0, "");
			page = 1;
			isRefush = false;
			loadData();
		}
	};

	/**
	 * The getActivity() cast assumes the host is a KModelActivity. page++ passes the current page
	 * and then advances it on the worker thread; the handler reads subList after message 0
	 * arrives.
	 */
	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				subList = new ArrayList<YpEntry>();

				subList = LocalFiles
						.getLocalVideo(
								((KModelActivity) getActivity()).getDirPath()
										+ "/lzcache/"
										+ mShared.getString(
												"USER_PHONE", ""),
								page++, 20);

				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void setCanLoadMore() {
		int size = subList == null ? 0 : subList.size();
		// A page of exactly 20 enables load-more (20 % 20 == 0), while 13 or 0 disables it. A last
		// page of exactly 20 therefore leads to one more load, which returns 0 and disables it.
		if (size > 0 && size % 20 == 0) {
			mrl.setLoadMore(true);
		} else {
			mrl.setLoadMore(false);
		}
	}

	/**
	 * 广播，接受删除消息
	 */
	class DeleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("DELETE_LOCAL_VIDEO_SUCESS".equals(action)) {
				isRefush = true;
				page = 1;
				loadData();
			}
		}
	}

}
