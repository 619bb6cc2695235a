/*
 * Fills a role gallery: each item shows a circular avatar loaded with Universal Image Loader from
 * FlagHelper.VIDEO_URL_HEAD plus the role's icon, with the role name below it. The index in choice
 * marks the highlighted item, which is drawn fully opaque and selected, while every other item is
 * drawn at half alpha. setChoice moves the highlight and redraws all the items.
 */
package com.norvetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvetro.R;
import com.norvetro.been.Role;
import com.norvetro.utils.FlagHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import ixbetro.lib.widget.CircleImageView;

/**
 * 角色画廊: 角色头像和名字, 选中的一项不透明, 其余半透明.
 */
public class RoleAdapter extends BaseAdapter {
	private Context context;
	private List<Role> list;
	/**
	 * Index of the highlighted item; it starts at 0, so the first role is highlighted before any
	 * setChoice call.
	 */
	private int choice = 0;
	/**
	 * default_avatar is shown while loading, for an empty URI and on failure. Images are cached in
	 * memory and on disk, and RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	public RoleAdapter(Context context, List<Role> list) {
		this.context = context;
		this.list = list;
	}

	/** 焦点变化 */
	public void setChoice(int position) {
		choice = position;
		// A whole redraw is needed because both the old and the new highlighted items change
		// alpha.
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

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View v, ViewGroup parent) {
		HoldView hv;
		if (v == null) {
			hv = new HoldView();
			v = LayoutInflater.from(context).inflate(R.layout.role_item_layout, null);
			hv.cv = (CircleImageView) v.findViewById(R.id.role_img);
			hv.name = (TextView) v.findViewById(R.id.role_name);
			v.setTag(hv);
		} else {
			hv = (HoldView) v.getTag();
		}
		Role role = list.get(position);
		hv.name.setText(role.getName());
		// The icon is a relative path joined to the URL head; a null icon becomes the text "null"
		// in the URL.
		ImageLoader.getInstance().displayImage(FlagHelper.VIDEO_URL_HEAD + role.getIcon(), hv.cv, options);
		// Both are set on every bind, because a recycled view may still carry the state of the
		// item it showed before.
		v.setSelected(position == choice);
		v.setAlpha(position == choice ? 1f : 0.5f);
		return v;
	}

	class HoldView {
		CircleImageView cv;
		TextView name;
	}
}
