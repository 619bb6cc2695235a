package com.norvetro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条: 已完成部分按 setProgressColor 的颜色资源填充.
 */
public class XProgressBar extends View {
	private int max = 100;
	private int current;
	private Paint paint = new Paint();

	public XProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setCurrunt(int current) {
		this.current = current;
		invalidate();
	}

	/** colorRes: 颜色资源 id */
	public void setProgressColor(int colorRes) {
		paint.setColor(getResources().getColor(colorRes));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (max > 0) {
			canvas.drawRect(0, 0, getWidth() * Math.min(current, max) / (float) max, getHeight(), paint);
		}
	}
}
