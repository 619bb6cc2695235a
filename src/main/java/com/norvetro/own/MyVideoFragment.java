/*
 * Shows the user's own videos in a paged grid with pull-to-refresh, load-more and batch delete.
 * loadData fetches one page on a worker thread and posts it as message 0. The main-thread handler
 * then replaces or appends to list, depending on isRefush, and enables load-more only when the
 * batch is a positive multiple of 20. EventBus events of type 1 and 2 switch edit mode and the
 * delete button. The delete button sends the checked ids as JSON on another thread, and handler
 * case 2 restores the view and posts a type 3 event. The receiver is registered in onCreateView
 * and EventBus in onViewCreated, and onDestroyView unregisters both.
 */
package com.norvetro.own;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetro.BaseActivity;
import com.norvetro.R;
import com.norvetro.adapter.MyVideoAdapter;
import com.norvetro.been.EventBusMode;
import com.norvetro.been.YpEntry;
import com.norvetro.utils.FlagHelper;
import com.norvetro.utils.Logg;
import com.norvetro.utils.NetDataHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ixbetro.lib.KViewHelper;
import ixbetro.lib.KViewHelperListener;
import ixbetro.lib.widget.MaterialRefreshLayout;
import ixbetro.lib.widget.MaterialRefreshListener;

public class MyVideoFragment extends Fragment {


    /**
     * Receives view states through setUI: 0 before a load, 1 after a batch arrives, and -1
     * together with the empty-list text.
     */
    private KViewHelper helper;
    private View v;
    private GridView kgv;
    private MaterialRefreshLayout mrl;
    /**
     * Holds the entries of every page loaded so far, and each batch goes to the adapter as this
     * same list; refresh clears it, and load-more appends to it.
     */
    private List<YpEntry> list;
    /**
     * Holds the most recent batch from message 0; setCanLoadMore judges load-more from its size
     * alone.
     */
    private List<YpEntry> subList;
    private MyVideoAdapter adapter;
    /**
     * Read in handler case 0: true replaces list with the batch and ends the refresh; false
     * appends it and ends load-more.
     */
    private boolean isRefush = false;//是否是刷新或首次加载
    LinearLayout linear_bottom_dele;
    Button bt_bottom_dele;
    private TextView tip_tv;
    private SharedPreferences mShared;
    private ProgressDialog dialog;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so the two calls stay paired
     * across view re-creation.
     */
    private DeleteReceiver rv;
    class DeleteReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // Sets isRefush so handler case 0 replaces the list instead of appending to it. page 0
            // makes loadData's pre-increment request page 1.
            if ("DELETE_NET_VIDEO_SUCESS".equals(action)) {
                isRefush = true;
                page = 0;
                loadData();
            }

        }

    }

    /**
     * Stores the given id in the arguments bundle under the key "id".
     */
    public static MyVideoFragment newInstance(String id) {
        MyVideoFragment f = new MyVideoFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rv = new DeleteReceiver();
        IntentFilter filter = new IntentFilter("DELETE_NET_VIDEO_SUCESS");
        // Registers on the hosting activity, so a deletion broadcast reloads page 1 while this
        // view exists.
        getActivity().registerReceiver(rv, filter);

        return inflater.inflate(R.layout.yp_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // addEvent relies on mrl and helper, which initUI creates, so it must run after initUI;
        // initView fills tip_tv and the delete bar before handler case 0 can run, because that
        // message is queued on the main thread behind this method.
        initUI(view);
        initView(view);
        addEvent();
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both unregistrations mirror the registrations, which keeps a later onCreateView from
        // registering twice.
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(rv);
    }

    @SuppressLint("InflateParams")
    private void initUI(View view) {
        helper = new KViewHelper(getActivity());
        list = new ArrayList<>();

        adapter = new MyVideoAdapter(getActivity());
        mrl = (MaterialRefreshLayout) view.findViewById(R.id.yp_scroll);
        kgv = (GridView) view.findViewById(R.id.yp_grid);
        kgv.setAdapter(adapter);
        v = view;
        // Puts the view in the loading state (0) before the first request.
        helper.setUI(v, 0,"");

        // Every call to NetDataHelper.getInstance, for listing and for deleting, receives this
        // same preferences object.
        mShared = helper.getModleSharedPreferences();

        //强刷数据
        loadData();
    }

    //接收EventBus传过来的数据
    @SuppressLint("NewApi")
	public void onEventMainThread(EventBusMode mod) {

        // Type 1 turns edit mode on or off and type 2 sets whether the delete button can be
        // pressed; any other type is ignored.
        switch (mod.getType()) {
            case 1://编辑状态
                // Entering edit mode shows the delete bar with a dimmed button that does nothing
                // until a type 2 event enables it.
                if (mod.getIstrue()) {
                    adapter.setEditStatus(1);
                    linear_bottom_dele.setVisibility(View.VISIBLE);
                    bt_bottom_dele.setTextColor(Color.parseColor("#3affffff"));
                    bt_bottom_dele.setClickable(false);
                } else {
                    // Leaving edit mode returns the adapter to status 0, calls its onCancel, and
                    // hides the bar.
                    adapter.setEditStatus(0);
                    adapter.onCancel();
                    linear_bottom_dele.setVisibility(View.GONE);

                }
                break;
            case 2://刷新底部删除按钮是否可点击状态
                if (mod.getIstrue()) {
                    bt_bottom_dele.setTextColor(Color.parseColor("#ffffffff"));
                    bt_bottom_dele.setClickable(true);
                } else {
                    bt_bottom_dele.setTextColor(Color.parseColor("#3affffff"));
                    bt_bottom_dele.setClickable(false);
                }
                break;

        }
    }

    private void initView(View view) {

        linear_bottom_dele = (LinearLayout) view.findViewById(R.id.linear_bottom_dele);
        bt_bottom_dele = (Button) view.findViewById(R.id.bt_bottom_dele);
        tip_tv = (TextView) view.findViewById(R.id.tip_tv);
        // The delete bar and tip_tv come from the same inflated layout as the grid.
        bt_bottom_dele.setOnClickListener(onclick);
    }

    private void addEvent() {
        mrl.setMaterialRefreshListener(refreshListener);
        helper.setHelperListener(helperListener);
    }


    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_bottom_dele:
                    List<Integer> checkedIds = new ArrayList<Integer>();
                    // Collects the ids of checked entries in adapter order; for example, checked
                    // ids 5 and 9 give [5, 9], which Gson turns into "[5,9]".
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        if (adapter.getList().get(i).getIschecked()) {
                            checkedIds.add(Integer.valueOf(adapter.getList().get(i).getId()));
                        }
                    }
                    final String idsJson = FlagHelper.gson.toJson(checkedIds);

                    dialog = new ProgressDialog(getContext());
                    dialog.setMessage("正在删除...");
                    // The dialog cannot be cancelled by the user; handler case 2 or -1 dismisses it.
                    dialog.setCancelable(false);
                    dialog.show();

                    // The delete request runs off the main thread; delContent gets the handler so
                    // it can report the result as case 2 or -1.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            NetDataHelper.getInstance(mShared).delContent(handler, idsJson);
                        }
                    }).start();


                    break;

                default:
                    break;
            }
        }
    };

    @Deprecated
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            startActivity(new Intent(getActivity(), MyVideoInfoActivity.class)
            .putExtra("yp",list.get(position))
            .putExtra("type",0));
        }
    };

    private MaterialRefreshListener refreshListener = new MaterialRefreshListener() {
        @Override
        public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
            // Hides any earlier error or empty text before reloading.
            tip_tv.setVisibility(View.GONE);

            // Waits 1000 ms, then resets page to 0, so loadData asks for page 1 and case 0
            // replaces the list.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRefush = true;
                    page = 0;
                    loadData();
                }
            }, 1000);

        }

        @Override
        public void onfinish() {

        }

        @Override
        public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
            // Leaves page as it is, so after page 2 the next loadData asks for page 3, and case 0
            // appends that batch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRefush = false;
                    loadData();
                }
            }, 1000);
        }
    };

    private KViewHelperListener helperListener = new KViewHelperListener() {
        @Override
        public void onLoadAgain(View mv) {
            // Returns the view to the loading state and starts again from page 1, in append mode.
            helper.setUI(v, 0,"");
            page = 0;
            isRefush = false;
            loadData();
        }
    };


    /**
     * Holds the last page number requested; it is only changed on the main thread, so loadData's
     * increment and the resets never run at the same time.
     */
    private int page = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs on the main thread with the batch that loadData's worker sent in msg.obj.
                case 0:
                    //加载数据结束
                    subList = (List<YpEntry>) msg.obj;
                    // A null batch is treated as empty, so the code after this check can always
                    // call size and addAll.
                    if (subList != null) {
                        // An empty first page shows the no-videos text in tip_tv.
                        if (subList.size() == 0 && page == 1) {
                            tip_tv.setVisibility(View.VISIBLE);
                            tip_tv.setText("您还没有视频哦,快去演一部大片吧！");
                        }
                    }else {
                        subList = new ArrayList<>();
                    }
                    Logg.e("subList", "subList=" + subList.size());
                    // Leaves the loading state (state 1) whether or not the batch had entries.
                    helper.setUI(v, 1,"");
                    if (isRefush) {
                        list.clear();
                        list.addAll(subList);
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                        mrl.finishRefresh();
                    } else {
						int subSize = 0;
                        if (subList != null) {
                            subSize = subList.size();
                        }
                        // After the pre-increment, page 1 means the first page. If it returned
                        // nothing, case 1 shows the empty message.
                        if (page == 1 && subSize == 0) {
                            handler.sendEmptyMessage(1);
                        }
                        list.addAll(subList);
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                        mrl.finishRefreshLoadMore();
                    }
                    // Runs after both paths, so load-more depends only on this batch; for example,
                    // 20 or 40 entries enable it, while 15 or 0 disable it.
                    setCanLoadMore();

                    break;
                case 1:
                    // Shows the no-videos text through the helper as state -1.
                    helper.setUI(v, -1, "您还没有视频哦,快去演一部大片吧！");
                    break;
                // Reached when a delete succeeds: shows msg.obj as a toast, leaves edit mode, and
                // starts a refresh, which reloads page 1 through onRefresh.
                case 2:
                    dialog.dismiss();
                    ((BaseActivity) getActivity()).showToast((String) msg.obj, Gravity.BOTTOM);
                    mrl.autoRefresh();
                    //删除之后的还原编辑按钮的状态
                    adapter.setEditStatus(0);
                    adapter.onCancel();
                    linear_bottom_dele.setVisibility(View.GONE);
                    mrl.autoRefresh();
                    EventBusMode ebm = new EventBusMode();
                    ebm.setType(3);
                    ebm.setIstrue(true);
                    // Posts type 3 with true so other EventBus subscribers can reset their edit
                    // state.
                    EventBus.getDefault().post(ebm);

                    break;
                case -1:
                    // A failed delete also arrives here: close its dialog and show the info.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        ((BaseActivity) getActivity()).showToast((String) msg.obj, Gravity.BOTTOM);
                        break;
                    }
                    // With no delete dialog open, the message is a load failure, so its text goes
                    // into tip_tv.
                    Logg.i("无网络的情况", "-1");
                    tip_tv.setText(msg.obj + "");
                    tip_tv.setVisibility(View.VISIBLE);
                    // Tapping the error text hides it and reloads from page 1 through onLoadAgain.
                    tip_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View mv) {
                            Log.i("click", "点击ptv");
                            tip_tv.setVisibility(View.GONE);
                            if (helperListener != null) {
                                helperListener.onLoadAgain(mv);
                            }
                        }
                    });
                    break;
            }
        }
    };

    private void setCanLoadMore() {
        int size;
        if (subList == null) {
            size = 0;
        } else {
            size = subList.size();
        }
        if (size > 0 && size % 20 == 0) {
            mrl.setLoadMore(true);
        } else {
            mrl.setLoadMore(false);
        }
    }

    /**
     * Runs the request on a new thread. ++page advances the counter on the main thread before the
     * thread starts, so page 0 requests page 1 and overlapping loads each ask for their own page.
     * The batch goes back in message 0, and handler case 0 puts it in subList on the main thread.
     */
    private void loadData() {
        final int p = ++page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logg.e("loadData", "page=" + p);
                // The list returned by getOwnYpList becomes msg.obj, and case 0 handles it even
                // when null; sendToTarget queues the message on the handler's looper.
                handler.obtainMessage(0, NetDataHelper.getInstance(mShared).getOwnYpList(handler, p)).sendToTarget();
            }
        }).start();
    }

}
