/*
 * Moves the content child by translation rather than by layout. A pull past the trigger distance
 * holds the content offset while a spinner shows and the listener runs, and the finish calls
 * animate it back. onInterceptTouchEvent decides when a drag belongs to the layout; onTouchEvent
 * then follows the finger and, on release, picks refresh, load-more or a return to 0. Both
 * gestures are ignored while either action runs.
 */
package ixbetro.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新 / 上拉加载更多. 布局里只放一个内容子 View (列表或网格): 内容到顶时下拉、
 * 到底时 (setLoadMore(true) 之后) 上拉, 拉过一定距离松手即开始, 显示转圈并回调监听;
 * finishRefresh / finishRefreshLoadMore 收起.
 */
public class MaterialRefreshLayout extends FrameLayout {
	private MaterialRefreshListener listener;
	private boolean loadMore;
	private boolean refreshing, loadingMore;
	private float downY;
	private int touchSlop, trigger;
	private ProgressBar header, footer;

	public MaterialRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 70 dp in pixels, for example 140 at density 2; the same distance starts an action and is
		// the offset held while it runs.
		trigger = (int) (70 * getResources().getDisplayMetrics().density);
		header = new ProgressBar(context);
		footer = new ProgressBar(context);
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after inflation so the inflated content stays at index 0, which is where content()
		// looks.
		addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	public void setMaterialRefreshListener(MaterialRefreshListener listener) {
		this.listener = listener;
	}

	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	/** 不用手势直接开始刷新 (已在刷新时不重复) */
	public void autoRefresh() {
		if (!refreshing) {
			startRefresh();
		}
	}

	public void finishRefresh() {
		refreshing = false;
		header.setVisibility(View.GONE);
		content().animate().translationY(0);
		if (listener != null) {
			listener.onfinish();
		}
	}

	public void finishRefreshLoadMore() {
		loadingMore = false;
		footer.setVisibility(View.GONE);
		content().animate().translationY(0);
		if (listener != null) {
			listener.onfinish();
		}
	}

	private View content() {
		return getChildAt(0);
	}

	private void startRefresh() {
		refreshing = true;
		header.setVisibility(View.VISIBLE);
		content().animate().translationY(trigger);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	private void startLoadMore() {
		loadingMore = true;
		footer.setVisibility(View.VISIBLE);
		content().animate().translationY(-trigger);
		if (listener != null) {
			listener.onRefreshLoadMore(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || loadingMore) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Saved here because onTouchEvent measures its drag from the same point.
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			// Takes the gesture only past the touch slop, and only when the content cannot scroll
			// further in that direction; upward pulls also need load-more turned on.
			return (dy > touchSlop && !content().canScrollVertically(-1))
					|| (dy < -touchSlop && loadMore && !content().canScrollVertically(1));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing || loadingMore) {
			return false;
		}
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (dy > 0) {
				// The content follows at half the finger's distance, capped at 1.5 triggers: with
				// trigger 140, a 200 px drag moves it 100, and a 500 px drag stops at 210.
				content().setTranslationY(Math.min(dy / 2, trigger * 1.5f));
			} else if (loadMore) {
				content().setTranslationY(Math.max(dy / 2, -trigger * 1.5f));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float t = content().getTranslationY();
			// A release at or beyond the trigger starts the action; anything shorter animates back
			// to 0.
			if (t >= trigger) {
				startRefresh();
			} else if (t <= -trigger) {
				startLoadMore();
			} else {
				content().animate().translationY(0);
			}
			break;
		}
		return true;
	}
}
