package com.norvetro.widget.mtimepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字适配器: 每项由 itemResource 布局生成; itemTextResource 为其中的 TextView id,
 * 为 0 时布局本身若是 TextView 就用它, 否则由子类自己填文字.
 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		TextView text = null;
		if (itemTextResourceId != 0) {
			text = (TextView) view.findViewById(itemTextResourceId);
		} else if (view instanceof TextView) {
			text = (TextView) view;
		}
		if (text != null) {
			text.setText(getItemText(index));
		}
		return view;
	}
}
