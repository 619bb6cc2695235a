/*
 * Fills a grid with local videos: each cell shows a thumbnail loaded from the entry's url and the
 * entry's name as its caption. The list arrives through setData and may be null, which shows as an
 * empty grid. Cells are recycled through a HoldView stored as the view's tag, so findViewById runs
 * only when a cell is first inflated.
 */
package com.norvetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetro.R;
import com.norvetro.been.YpEntry;
import com.norvetro.utils.AyImageLoader;

import java.util.List;

/**
 * 本地作品网格: 视频缩略图和修改时间 (YpEntry 的 name). 点击由 LocalVideoFragment 处理.
 */
public class LocalYpAdapter extends BaseAdapter {
	private Context context;
	private List<YpEntry> list;

	public LocalYpAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<YpEntry> list) {
		// Does not refresh the grid; the caller calls notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list, meaning setData has not been called yet, counts as zero cells, so getView
		// is never asked for a row in that state.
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

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View v, ViewGroup parent) {
		HoldView hv;
		if (v == null) {
			hv = new HoldView();
			// Inflated with a null parent, so the root layout params of yp_item_layout are not
			// applied from the grid.
			v = LayoutInflater.from(context).inflate(R.layout.yp_item_layout, null);
			hv.icon = (ImageView) v.findViewById(R.id.yp_item_icon);
			hv.name = (TextView) v.findViewById(R.id.yp_item_name);
			v.setTag(hv);
		} else {
			hv = (HoldView) v.getTag();
		}
		hv.name.setText(list.get(position).getName());
		// Type 2: a frame of the local video file.
		AyImageLoader.getInstance(context).DisplayImage(hv.icon, list.get(position).getUrl(), R.drawable.zg_bg, 2);
		return v;
	}

	/**
	 * Caches the two child views of one cell; it is attached as the tag and read back whenever the
	 * cell is recycled.
	 */
	class HoldView {
		protected ImageView icon;
		protected TextView name;
	}
}
