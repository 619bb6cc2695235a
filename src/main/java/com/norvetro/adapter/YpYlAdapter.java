/*
 * Shows a list of entries by name, where at most one row at a time is expanded to show a layout
 * holding a button in place of the name. The isSelect map keeps a flag for each position; the
 * constructor fills it with false and setSelect rewrites it. Tapping the button in a row sends a
 * message, carrying that row's position, to the handler given at construction.
 */
package com.norvetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetro.R;
import com.norvetro.been.YpEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YpYlAdapter extends BaseAdapter {
	private List<YpEntry> list;
	private Context context;
	private Handler handler;
	/**
	 * Keyed by positions 0 to size-1, using the list size at the time init or setSelect last ran.
	 */
	private Map<Integer, Boolean> isSelect;

	public YpYlAdapter(Context context, List<YpEntry> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		init();
	}

	/**
	 * Sizes the map from the list passed to the constructor, and a null list leaves the map empty.
	 */
	void init() {
		isSelect = new HashMap<Integer, Boolean>();
		int len = 0;
		if (list == null) {
			len = 0;
		} else {
			len = list.size();
		}
		for (int i = 0; i < len; i++) {
			isSelect.put(i, false);
		}
	}

	/**
	 * Marks only position i as selected. For example, with four entries, setSelect(2) gives false,
	 * false, true, false, while an i outside that range clears every flag.
	 */
	public void setSelect(int i) {
		int len = 0;
		if (list == null) {
			len = 0;
		} else {
			len = list.size();
		}
		for (int j = 0; j < len; j++) {
			if (i == j) {
				isSelect.put(j, true);
			} else {
				isSelect.put(j, false);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class HoldView {
		public ImageView icon;
		public TextView name;
		public TextView ylBt;
		public LinearLayout ylLayout;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		HoldView hv = null;
		if (v == null) {
			hv = new HoldView();
			v = LayoutInflater.from(context).inflate(R.layout.ypyl_item_layout,
					null);
			hv.ylBt = (TextView) v.findViewById(R.id.yl_bt);
			hv.ylLayout = (LinearLayout) v.findViewById(R.id.yl_layout);
			hv.icon = (ImageView) v.findViewById(R.id.yl_item_icon);
			hv.name = (TextView) v.findViewById(R.id.yl_item_name);
			v.setTag(hv);
		} else {
			hv = (HoldView) v.getTag();
		}

		// A selected row shows the layout and hides the name, and every other row does the
		// reverse.
		if (isSelect.get(position)) {
			hv.ylLayout.setVisibility(View.VISIBLE);
			hv.name.setVisibility(View.GONE);
		} else {
			hv.name.setVisibility(View.VISIBLE);
			hv.ylLayout.setVisibility(View.GONE);
		}
		hv.name.setText(list.get(position).getName());
		hv.ylBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a message with what set to 10 and arg1 set to the row position, which the
				// listener can capture because the position parameter is final.
				Message msg = new Message();
				msg.what = 10;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return v;
	}
}
