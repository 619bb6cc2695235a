/*
 * Shows a list of video entries as rows with a thumbnail, a name and a second text line, whose
 * content depends on the open type passed to the constructor. With MY_VIDEO_SHARE, the second line
 * is the creation time and the thumbnail comes from the video url plus a fixed query suffix. With
 * SC_VIDEO_LIST, the line is the movie subtitle and the image is the movie image plus
 * IMAGE_CONFIG_500. Data arrives through setData and is only read here.
 */
package com.norvetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetro.R;
import com.norvetro.been.YpEntry;
import com.norvetro.utils.FlagHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class YpAdapter extends BaseAdapter {
	public static final int MY_VIDEO_SHARE = 1;
	public static final int SC_VIDEO_LIST = 2;
	private List<YpEntry> list;
	private Context context;
	/**
	 * The one-argument constructor leaves this at 0, which matches neither constant. In that case
	 * the time line is not set and the movie image path is used.
	 */
	private int open_type = 0;

	public YpAdapter(Context context) {
		this.context = context;
	}

	public YpAdapter(Context context, int type) {
		this.open_type = type;
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference, and any redraw after this is left to the caller.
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
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		HoldView hv = null;
		// Only a new row is inflated and has its views cached, while recycled rows reuse the
		// holder stored in their tag.
		if (v == null) {
			hv = new HoldView();
			v = LayoutInflater.from(context).inflate(R.layout.yp_item_layout,
					null);
			hv.icon = (ImageView) v.findViewById(R.id.yp_item_icon);
			hv.name = (TextView) v.findViewById(R.id.yp_item_name);
			hv.yp_item_time = (TextView) v.findViewById(R.id.yp_item_time);
			v.setTag(hv);
		} else {
			hv = (HoldView) v.getTag();
		}
		// For any other type, the time view keeps whatever text a recycled row last held.
		if (open_type == SC_VIDEO_LIST) {
			hv.yp_item_time.setText(list.get(position).getMovie_subtitle());
		} else if (open_type == MY_VIDEO_SHARE) {
			hv.yp_item_time.setText(list.get(position).getCreated_time());
		}
		hv.name.setText(list.get(position).getName());
		// Only MY_VIDEO_SHARE loads the video thumbnail, and both SC_VIDEO_LIST and the default
		// type take the movie image branch.
		if (open_type == MY_VIDEO_SHARE) {
			ImageLoader.getInstance().displayImage(
					FlagHelper.VIDEO_URL_HEAD + list.get(position).getUrl()
							+ "?vframe/png/offset/2.0/w/300/h/225/rotate/auto",
					hv.icon, options);
		} else {
			ImageLoader.getInstance().displayImage(
					FlagHelper.VIDEO_URL_HEAD
							+ list.get(position).getMovie_img()
							+ FlagHelper.IMAGE_CONFIG_500, hv.icon, options);
		}

		return v;
	}

	/**
	 * Created with each adapter, so the Handler binds to the looper of the constructing thread.
	 * The later resetViewBeforeLoading(true) replaces the earlier false.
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
