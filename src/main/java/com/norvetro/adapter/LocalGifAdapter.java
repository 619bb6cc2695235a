/*
 * Binds a list of GIF entries to item views that show each file's image and its checked state, and
 * acts on taps according to an edit mode. In normal mode (EDIT_STATUS 0) a tap opens
 * GifInfoActivity with the entry's path. In any other mode a tap toggles the entry's checked flag
 * and posts an EventBus event saying whether any entry is still checked. The checked flags live on
 * the GifEntry objects themselves, so getList exposes the current selection to callers.
 */
package com.norvetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetro.R;
import com.norvetro.been.EventBusMode;
import com.norvetro.been.GifEntry;
import com.norvetro.own.GifInfoActivity;
import com.norvetro.utils.AyImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LocalGifAdapter extends BaseAdapter {
	private Context context;
	private List<GifEntry> list;
	private int EDIT_STATUS = 0;

	public LocalGifAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<GifEntry> list) {
		// Does not refresh the view, so callers must call notifyDataSetChanged after replacing the
		// list.
		this.list = list;
	}
	/**设置编辑or正常状态*/
	public void setEditStatus(int status) {
		EDIT_STATUS = status;
	}
	/**取消选中*/
	public void onCancel() {
		// A null or empty list is left alone and no refresh happens.
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setIschecked(false);
			}
			this.notifyDataSetChanged();
		}
	}
	public List<GifEntry> getList(){
		return list;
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

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View v, ViewGroup parent) {
		HoldView hv;
		if (v == null) {
			hv = new HoldView();
			v = LayoutInflater.from(context).inflate(R.layout.gif_item_layout, null);
			hv.icon = (ImageView) v.findViewById(R.id.yp_item_icon);
			hv.name = (TextView) v.findViewById(R.id.yp_item_name);
			hv.gif_item_image_alpha=(ImageView) v.findViewById(R.id.gif_item_image_alpha);
			hv.gif_item_image_check=(ImageView) v.findViewById(R.id.gif_item_image_check);
			v.setTag(hv);
		} else {
			hv = (HoldView) v.getTag();
		}
		AyImageLoader.getInstance(context).DisplayImage(hv.icon, list.get(position).getPath(), R.drawable.zg_bg, 1);
		hv.gif_item_image_alpha.setSelected(list.get(position).getIschecked());
		hv.gif_item_image_check.setSelected(list.get(position).getIschecked());
		// A new listener is bound on every call because a recycled row can show a different
		// position.
		hv.gif_item_image_alpha.setOnClickListener(new MyOnClick(position,hv.gif_item_image_alpha,hv.gif_item_image_check));
		return v;
	}
	class HoldView {
		protected ImageView icon,gif_item_image_alpha,gif_item_image_check;
		protected TextView name;
	}

	class MyOnClick implements OnClickListener{
		int position;
		ImageView iv_alpha;
		ImageView iv_check;
		public MyOnClick(int position,ImageView iv_alpha, ImageView iv_check){
			this.position=position;
			this.iv_alpha = iv_alpha;
			this.iv_check = iv_check;
		}
		@Override
		public void onClick(View v) {
			if (EDIT_STATUS == 0) {
				Intent intent = new Intent(context, GifInfoActivity.class);
				intent.putExtra("path", list.get(position).getPath());
				context.startActivity(intent);
			} else {
				if (list.get(position).getIschecked()) {
					list.get(position).setIschecked(false);
					iv_alpha.setSelected(false);
					iv_check.setSelected(false);
				} else {
					list.get(position).setIschecked(true);
					iv_alpha.setSelected(true);
					iv_check.setSelected(true);
				}
				// Scans the whole list, so the event reports true while at least one entry is
				// checked, even after this tap unchecks one; the event is posted with type 2.
				boolean dele = false;
				for (GifEntry entry : list) {
					if (entry.getIschecked()) {
						dele = true;
					}
				}
				EventBusMode ebm = new EventBusMode();
				ebm.setType(2);
				ebm.setIstrue(dele);
				EventBus.getDefault().post(ebm);
			}
		}
		
	}
}
