/*
 * Shows a list of video entries as rows with a thumbnail, name and creation time, and drives a
 * select mode for them. setData supplies the list, which the adapter keeps by reference and
 * changes in place through each entry's checked flag. setEditStatus decides what a tap on a row's
 * overlay image does. With status 0 the tap opens MyVideoInfoActivity for that entry. With any
 * other status the tap toggles the entry's checked flag and posts an EventBus event saying whether
 * any entry is still checked. onCancel clears every checked flag and redraws the list.
 */
package com.norvetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetro.R;
import com.norvetro.been.EventBusMode;
import com.norvetro.been.YpEntry;
import com.norvetro.own.MyVideoInfoActivity;
import com.norvetro.utils.FlagHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyVideoAdapter extends BaseAdapter {
	private List<YpEntry> list;
	private Context context;
	/**
	 * A value of 0 makes taps open the detail screen, and any other value puts taps into select
	 * mode.
	 */
	private int EDIT_STATUS = 0;

	public MyVideoAdapter(Context context) {
		this.context = context;
	}

	public void setEditStatus(int status) {
		this.EDIT_STATUS = status;
	}

	/**
	 * Clears all checked flags, for example when select mode ends. It returns early on a null or
	 * empty list, so no redraw is requested in that case.
	 */
	public void onCancel() {
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setIschecked(false);
		}
		notifyDataSetChanged();
	}

	public List<YpEntry> getList() {
		return list;
	}

	/**
	 * Stores the caller's list itself rather than a copy, and no redraw is requested here.
	 */
	public void setData(List<YpEntry> list) {
		this.list = list;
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
		public TextView yp_item_time;
		protected ImageView gif_item_image_alpha;
		protected ImageView gif_item_image_check;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		HoldView hv = null;
		// A recycled row reuses the holder kept in its tag, so only a fresh row is inflated and
		// has its views looked up.
		if (v == null) {
			hv = new HoldView();
			v = LayoutInflater.from(context).inflate(
					R.layout.myvideo_item_layout, null);
			hv.icon = (ImageView) v.findViewById(R.id.yp_item_icon);
			hv.name = (TextView) v.findViewById(R.id.yp_item_name);
			hv.yp_item_time = (TextView) v.findViewById(R.id.yp_item_time);
			hv.gif_item_image_alpha = (ImageView) v
					.findViewById(R.id.gif_item_image_alpha);
			hv.gif_item_image_check = (ImageView) v
					.findViewById(R.id.gif_item_image_check);
			v.setTag(hv);
		} else {
			hv = (HoldView) v.getTag();
		}
		// Both overlay images take their selected state from the entry's checked flag, so a
		// recycled row shows the state of its current entry and not the previous one.
		hv.gif_item_image_alpha.setSelected(list.get(position).getIschecked());
		hv.gif_item_image_check.setSelected(list.get(position).getIschecked());
		hv.yp_item_time.setText(list.get(position).getCreated_time());
		hv.name.setText(list.get(position).getName());
		// The thumbnail URL joins the shared head, the entry's url and the fixed query suffix
		// shown.
		ImageLoader.getInstance().displayImage(
				FlagHelper.VIDEO_URL_HEAD + list.get(position).getUrl()
						+ "?vframe/png/offset/2.0/w/300/h/225/rotate/auto",
				hv.icon, options);
		// A new listener is bound on each call so that the captured position matches the entry now
		// shown in this row.
		hv.gif_item_image_alpha.setOnClickListener(new MyOnClick(position,
				hv.gif_item_image_alpha, hv.gif_item_image_check));
		return v;
	}

	class MyOnClick implements View.OnClickListener {

		int position;
		ImageView iv_alpha, iv_check;

		public MyOnClick(int position, ImageView iv_alpha, ImageView iv_check) {
			this.position = position;
			this.iv_alpha = iv_alpha;
			this.iv_check = iv_check;
		}

		@Override
		public void onClick(View view) {
			// The item is passed as a Serializable extra, so YpEntry must be serializable.
			if (EDIT_STATUS == 0) {
				Intent intent = new Intent(context, MyVideoInfoActivity.class);
				intent.putExtra("yp", list.get(position))
						.putExtra("type", 0);
				context.startActivity(intent);
			} else {
				// Flips the flag and updates both overlay views directly, without redrawing the
				// whole list.
				if (list.get(position).getIschecked()) {
					list.get(position).setIschecked(false);
					iv_alpha.setSelected(false);
					iv_check.setSelected(false);
				} else {
					list.get(position).setIschecked(true);
					iv_alpha.setSelected(true);
					iv_check.setSelected(true);
				}
				boolean dele = false;

				// Scans every entry. For example, with three entries where only the tapped one was
				// checked, unchecking it leaves none checked, so the posted flag is false.
				for (YpEntry entry : list) {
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

	/**
	 * Built with each adapter instance, before the constructor body runs, so new Handler() binds
	 * to the looper of the constructing thread. The later resetViewBeforeLoading(true) replaces
	 * the earlier false.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.point_black)
			.showImageForEmptyUri(R.drawable.point_black)
			.showImageOnFail(R.drawable.point_black)
			.resetViewBeforeLoading(false).delayBeforeLoading(100)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.displayer(new FadeInBitmapDisplayer(100)).handler(new Handler())
			.build();
}
