package com.norvetro.widget.mtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.norvetro.widget.mtimepicker.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的滚轮: 各项竖排显示, 当前项不透明, 其余半透明. 上下拖动每过一项高度换一项, 点击选中被点的项;
 * 每次手势开始/结束时通知 OnWheelScrollListener.
 */
public class WheelView extends LinearLayout {
	private int currentItem = 0;
	private List<OnWheelScrollListener> listeners = new ArrayList<OnWheelScrollListener>();
	private float downY;
	private int downItem;
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			addView(adapter.getItem(i, null, this));
		}
		setCurrentItem(currentItem);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		currentItem = Math.max(0, Math.min(index, getChildCount() - 1));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setSelected(i == currentItem);
			child.setAlpha(i == currentItem ? 1f : 0.4f);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int itemHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downItem = currentItem;
			scrolling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int step = itemHeight > 0 ? Math.round((downY - ev.getY()) / itemHeight) : 0;
			if (step != 0 && !scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : listeners) {
					l.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				setCurrentItem(downItem + step);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!scrolling) {
				for (OnWheelScrollListener l : listeners) {
					l.onScrollingStarted(this);
				}
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
						setCurrentItem(i);
					}
				}
			}
			for (OnWheelScrollListener l : listeners) {
				l.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}
