/*
 * Shows the movies of one type in a Gallery and opens a screen for the one clicked. The type id
 * comes from the argument that newInstance stores; once the view exists the fragment registers for
 * EventBus events, reads that id, then fetches the list on a worker thread through NetDataHelper.
 * The worker leaves its result in subList and signals the handler, which copies it into list on
 * the handler's thread and attaches a fresh MovieAdapter. Later cache events flag matching entries
 * in place, and the registration lasts until onDestroyView.
 */
package com.norvetro.camerafrag;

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
import android.widget.Gallery;
import android.widget.Toast;

import com.norvetro.MainActivity;
import com.norvetro.R;
import com.norvetro.adapter.MovieAdapter;
import com.norvetro.been.EventBusMode;
import com.norvetro.been.MovieBeen;
import com.norvetro.sc.MediaScActivity;
import com.norvetro.sc.VideoDetailActivity;
import com.norvetro.utils.NetDataHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import ixbetro.lib.KViewHelper;

public class CameraItemFragment extends Fragment {

    String type_id = "";
    KViewHelper helper;
    Gallery camera_item_gy;
    /**
     * Backs the adapter and the click listener; it is changed only in the handler, while subList
     * is filled by the worker thread.
     */
    private List<MovieBeen> list;
    private List<MovieBeen> subList;
    private SharedPreferences mShared;
    MovieAdapter adapter;

    public static CameraItemFragment newInstance(String id) {
        CameraItemFragment f = new CameraItemFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Appending type_id gives each type its own analytics page name.
        MobclickAgent.onPageStart("CameraItemFragment" + type_id);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CameraItemFragment" + type_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_item_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        initUI(view);
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Type 7 arrives after a movie is cached. It applies only when its type_id equals this
     * fragment's and the list has loaded. Every entry with that movie id is marked, not just the
     * first.
     */
    public void onEventMainThread(EventBusMode mdata) {
        switch (mdata.getType()) {
            case 7:// 缓存成功后推送
                String movie_id = mdata.getUpload_id();
                // adapter stays null until the first message 0, so a cache event that comes before
                // the list loads changes nothing.
                if (type_id.equals(mdata.getType_id()) && adapter != null) {
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        if (adapter.getList().get(i).getMoview_id().equals(movie_id)) {
                            adapter.getList().get(i).setCache(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initUI(View view) {
        // Expects arguments set by newInstance; an absent id becomes the empty string.
        this.type_id = getArguments().getString("id", "");
        helper = new KViewHelper(getActivity());
        list = new ArrayList<MovieBeen>();
        mShared = helper.getModleSharedPreferences();
        camera_item_gy = (Gallery) view.findViewById(R.id.camera_item_gy);
        camera_item_gy.setOnItemClickListener(itemclick);
    }

    private void loadData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                subList = new ArrayList<MovieBeen>();
                // The cast requires the host activity to be MainActivity; the cache directory is
                // its dir path plus "/cache".
                subList = NetDataHelper.getInstance(mShared).getCIFList(handler, 0, type_id, ((MainActivity) getActivity()).getDirPath() + "/cache");
                // Message 0 follows the fetch whatever it returned. A failed fetch has already sent
                // -1, which shows the network-failure toast.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes list directly, which holds because the adapter is built on this
            // same list object.
            if (list.get(position).getMoview_id().equals("-1")) {
                startActivity(new Intent(getActivity(), MediaScActivity.class));
                getActivity().overridePendingTransition(R.anim.animation_in_bottom, R.anim.activity_stay);
            } else {
                startActivity(new Intent(getActivity(), VideoDetailActivity.class)
                        .putExtra("id", list.get(position).getMoview_id())
                        .putExtra("type_id", type_id));
            }
        }
    };


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * messages from the worker are handled there, where views can be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Clearing and refilling keeps the same list object that the click listener
                    // reads.
                    list.clear();
                    list.addAll(subList);
                    adapter = new MovieAdapter(getActivity(), list);
                    camera_item_gy.setAdapter(adapter);
                    // Five entries select index 2, the third item; two entries select index 0.
                    if ((list == null ? 0 : list.size()) >= 3) {
                        camera_item_gy.setSelection(2);
                    } else {
                        camera_item_gy.setSelection(0);
                    }
                    break;
                case -1:
                    Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };

}
