/*
 * Shows the locally cached GIFs as a pull-to-refresh grid, loading them in pages of 20 on a worker
 * thread and handing each batch back through a main-thread Handler. The isRefush flag decides
 * whether a batch replaces the grid or is appended, and page holds the next page to ask for.
 * EventBus events of type 1 and 2 switch edit mode and the delete button. A delete, or a
 * "DELETE_LOCAL_GIF_SUCESS" broadcast, reloads from page 1, and a delete also posts type 3.
 */
package com.norvetro.own;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norvetro.R;
import com.norvetro.adapter.LocalGifAdapter;
import com.norvetro.been.EventBusMode;
import com.norvetro.been.GifEntry;
import com.norvetro.db.LocalFiles;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixbetro.lib.KModelActivity;
import ixbetro.lib.KViewHelper;
import ixbetro.lib.KViewHelperListener;
import ixbetro.lib.widget.MaterialRefreshLayout;
import ixbetro.lib.widget.MaterialRefreshListener;

public class MyGifFragment extends Fragment{

	private MaterialRefreshLayout mrl;
	private GridView kgv;
	KViewHelper helper;
	private LocalGifAdapter adapter;
	private List<GifEntry> list;
	/**
	 * The most recent batch only; setCanLoadMore reads its size to decide whether another page may
	 * exist.
	 */
	private List<GifEntry> subList;
	private View v;
	/**
	 * True means the next batch replaces list; false means it is appended to it.
	 */
	private boolean isRefush=false;
	private int page=1;
	LinearLayout linear_bottom_dele;
	Button bt_bottom_dele;
	private SharedPreferences mShared;
	private DeleteReceiver rv;
	
	public static MyGifFragment newInstance(String id){
		MyGifFragment f=new MyGifFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		f.setArguments(args);
		return f;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
		// as the view.
		rv = new DeleteReceiver();
		// 创建IntentFilter对象
		IntentFilter filter=new IntentFilter("DELETE_LOCAL_GIF_SUCESS");
		getActivity().registerReceiver(rv, filter);
		return inflater.inflate(R.layout.my_gif_fragment, container,false);
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		addEvent();
	}
	
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		getActivity().unregisterReceiver(rv);
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Hides the whole view when the fragment is not the visible page and shows it again when
		// it is.
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}
	
	@SuppressLint("InflateParams") 
	private void initUI(View view) {
		// Paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this);
		linear_bottom_dele=(LinearLayout)view.findViewById(R.id.linear_bottom_dele);
		bt_bottom_dele=(Button)view.findViewById(R.id.bt_bottom_dele);
		bt_bottom_dele.setOnClickListener(onclick);
		helper = new KViewHelper(getActivity());
		list = new ArrayList<GifEntry>();
		adapter = new LocalGifAdapter(getActivity());
		mrl = (MaterialRefreshLayout) view.findViewById(R.id.yp_scroll);
		kgv = (GridView) view.findViewById(R.id.yp_grid);
		kgv.setAdapter(adapter);
		v = view;
		helper.setUI(v, 0, "");
		mShared=helper.getModleSharedPreferences();
		loadData();
	}
	

	@SuppressLint("NewApi") 
	public void onEventMainThread(EventBusMode mod){
		// Type 1 enters or leaves edit mode; leaving also clears the checks via onCancel. Type 2
		// enables the delete button in opaque white, or disables it in semi-transparent white.
		switch(mod.getType()){
			case 1:
				if(mod.getIstrue()){
					adapter.setEditStatus(1);
					linear_bottom_dele.setVisibility(View.VISIBLE);
				}else{
					adapter.setEditStatus(0);
					adapter.onCancel();
					linear_bottom_dele.setVisibility(View.GONE);

				}
				break;
			case 2:
				if(mod.getIstrue()){
					bt_bottom_dele.setTextColor(Color.parseColor("#ffffffff"));
					bt_bottom_dele.setClickable(true);
				}else{
					bt_bottom_dele.setTextColor(Color.parseColor("#3affffff"));
					bt_bottom_dele.setClickable(false);
				}
		}
	}
	
	View.OnClickListener onclick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.bt_bottom_dele:
					// Deletes the file of each checked entry, skipping paths that no longer exist.
					for(int i=0;i<adapter.getList().size();i++){
						if(adapter.getList().get(i).getIschecked()){
							File file=new File(list.get(i).getPath());
							if (file.exists() && file != null) {
								file.delete();
							}
						}
					}
					adapter.setEditStatus(0);
					adapter.onCancel();
					linear_bottom_dele.setVisibility(View.GONE);
					// Triggers onRefresh, which reloads from page 1 so deleted files drop out of
					// the grid. The type 3 event then lets the host activity reset its edit
					// button.
					mrl.autoRefresh();
					EventBusMode ebm=new EventBusMode();
					ebm.setType(3);
					ebm.setIstrue(true);
					EventBus.getDefault().post(ebm);
					break;
			}
		}
		
	};

	private void addEvent() {
		mrl.setMaterialRefreshListener(refreshListener);
		helper.setHelperListener(helperListener);
	}

//	 下拉刷新
	private MaterialRefreshListener refreshListener = new MaterialRefreshListener() {
		@Override
		public void onfinish() {

		}

		@Override
		public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
			// The 1000 ms delay lets the refresh animation show before loading. Setting page to 1
			// and isRefush to true makes the result replace the grid.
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
			// Keeps page as loadData last left it, so the next page is fetched and appended.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isRefush = false;
					loadData();
				}
			}, 1000);
		}
	};

	//	 gridview被点击
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent=new Intent(getActivity(), GifInfoActivity.class);
			intent.putExtra("path",list.get(position).getPath());
			startActivity(intent);
		}
	};

//	 LOADING页被点击
	private KViewHelperListener helperListener = new KViewHelperListener() {

		@Override
		public void onLoadAgain(View mv) {
			helper.setUI(v, 0, "");
			page = 1;
			isRefush = false;
			loadData();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Log.i("msg.what", "0");
					// Message 0 carries a batch from loadData; message 1 shows the empty-state
					// text.
					subList = (List<GifEntry>) msg.obj;
					helper.setUI(v, 1, "");
					if (isRefush) {
						list.clear();
						list.addAll(subList);
						adapter.setData(list);
						adapter.notifyDataSetChanged();
						mrl.finishRefresh();
					} else {
						int subnum = subList == null ? 0 : subList.size();
						// page is 2 only after the first page was requested, so an empty first
						// batch in append mode means there is nothing stored locally. An empty
						// pull-to-refresh result just shows an empty grid.
						if (page==2 && subnum == 0) {
							this.sendEmptyMessage(1);
						}
						list.addAll(subList);
						adapter.setData(list);
						adapter.notifyDataSetChanged();
						mrl.finishRefreshLoadMore();
					}
					// Runs after both paths so load-more follows the latest batch size.
					setCanLoadMore();
					break;
				case 1:
					Log.i("msg.what", "1");
					helper.setUI(v, -1, "本地无作品\r\n\r\n点击屏幕刷新");
					break;
			}
		}
	};

	private void loadData() {
		final int p = page++;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// page++ runs on the main thread before the worker starts, so once page 1 is asked
				// for, page holds 2. Files are read from the user's folder under gifcache, keyed by
				// the stored USER_PHONE. The batch goes back in message 0.
				handler.obtainMessage(0, LocalFiles.getLocalGif(((KModelActivity)getActivity()).getDirPath()+"/gifcache/" + mShared.getString("USER_PHONE", ""), p, 20)).sendToTarget();
			}

		}).start();
	}


	private void setCanLoadMore() {
		// Only a non-empty batch whose size is a multiple of 20 allows load-more. For example, a
		// full batch of 20 enables it, while 13 or 0 disables it.
		int size = subList == null ? 0 : subList.size();
		if (size > 0 && size % 20 == 0)
			mrl.setLoadMore(true);
		else
			mrl.setLoadMore(false);
	}

	class DeleteReceiver extends BroadcastReceiver {
		// 复写onReceive方法  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			String action=intent.getAction();  
			// Resets to page 1 in replace mode so the grid matches the files left on disk.
			if("DELETE_LOCAL_GIF_SUCESS".equals(action)){  
				isRefush = true;
				page = 1;
				loadData();
			}  
		}
	}
}
