/*
 * Feeds a gallery of movie items, each showing a name, a circular icon and a download marker that
 * appears only for items not yet cached. Universal Image Loader supplies the images, with a
 * default avatar for the loading, empty and failed states. Items whose id is "-1" use a bundled
 * icon instead. The constructor builds a map of selection flags keyed by position, with item 0
 * selected, and setChoice rewrites it.
 */
package com.norvetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetro.R;
import com.norvetro.been.MovieBeen;
import com.norvetro.utils.FlagHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixbetro.lib.widget.CircleImageView;

public class MovieAdapter extends BaseAdapter {

	private List<MovieBeen> list;
	private Context context;
	private Map<Integer,Boolean> isSelect;
	private DisplayImageOptions options;

	public MovieAdapter(Context context, List<MovieBeen> list) {
		// RGB_565 and EXACTLY_STRETCHED keep decoded bitmaps small and scaled to the view, and
		// memory and disk caching avoid reloading icons while scrolling.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
		this.context = context;
		this.list = list;
		init();
	}

	public List<MovieBeen> getList(){
		return list;
	}
	@SuppressLint("UseSparseArrays")
	void init(){  
       // Holds one flag per position for the list size at construction time, with item 0 starting
       // as selected.
       isSelect = new HashMap<Integer,Boolean>();  
       int len = list == null ? 0 : list.size();
       for (int i = 0; i < len; i++) {
   		if (i==0) {
   			isSelect.put(i, true);
   		}else{
   			isSelect.put(i, false);
   		}
   	}
    }  
	/**焦点变化*/
	public void setChoice(int position) {
		// At most one position ends up true, and a position outside the list leaves all flags
		// false. Example: setChoice(2) on 4 items gives false, false, true, false.
		int len = list == null ? 0 : list.size();
		for (int i = 0; i < len; i++) {
			if (i==position) {
				isSelect.put(i, true);
			}else{
				isSelect.put(i, false);
			}
		}
		this.notifyDataSetChanged();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		HoldView hv;
		if (v == null) {
			hv = new HoldView();
			v = LayoutInflater.from(context).inflate(R.layout.movie_gallery_item, null);
			hv.cv = (CircleImageView) v.findViewById(R.id.role_img);
			hv.down_image = (ImageView)v.findViewById(R.id.down_image);
			hv.name = (TextView) v.findViewById(R.id.role_name);
			v.setTag(hv);
		} else {
			hv = (HoldView) v.getTag();
		}
		MovieBeen item = list.get(position);
		hv.name.setText(item.getMoview_name());
		if(isSelect.get(position)){
		}
		if (item.isCache()) {
			hv.down_image.setVisibility(View.GONE);
		} else {
			hv.down_image.setVisibility(View.VISIBLE);
		}
		// Id "-1" shows the bundled library icon. Any other icon is fetched from
		// FlagHelper.VIDEO_URL_HEAD followed by the item's icon path.
		if(item.getMoview_id().equals("-1")){
			hv.cv.setImageResource(R.drawable.movielibrary_icon);
		}else{
			ImageLoader.getInstance().displayImage(FlagHelper.VIDEO_URL_HEAD+item.getMoview_icon(), hv.cv, options);
		}
		return v;
	}

	class HoldView {
		public CircleImageView cv;
		public TextView name;
		ImageView down_image;
	}
}
