package com.norvetro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词: init 解析 LRC 文本 ([mm:ss.xx]歌词, 一行可有多个时间标签; 无标签的行沿用上一行的时间),
 * updateIndex(毫秒) 高亮当时的一行并把它放在中间.
 */
public class LyricView extends View {
	private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
	private List<Integer> times = new ArrayList<Integer>();
	private List<String> lines = new ArrayList<String>();
	private int index = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
	}

	public void init(String lrc) {
		times.clear();
		lines.clear();
		int last = 0;
		for (String line : (lrc == null ? "" : lrc).split("\\r?\\n")) {
			Matcher m = TAG.matcher(line);
			List<Integer> tags = new ArrayList<Integer>();
			int end = 0;
			while (m.find() && m.start() == end) {
				String frac = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
				tags.add(Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000 + Integer.parseInt(frac));
				end = m.end();
			}
			String text = line.substring(end).trim();
			if (tags.isEmpty()) {
				if (text.length() == 0) continue;
				tags.add(last);
			}
			for (int t : tags) {
				int i = 0;
				while (i < times.size() && times.get(i) <= t) i++;
				times.add(i, t);
				lines.add(i, text);
				last = t;
			}
		}
		index = 0;
		invalidate();
	}

	/** 回到第一行 */
	public void smoothScrollBy_init() {
		index = 0;
		invalidate();
	}

	public void updateIndex(int timeMs) {
		int i = 0;
		while (i + 1 < times.size() && times.get(i + 1) <= timeMs) i++;
		if (i != index) {
			index = i;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float lineHeight = paint.getTextSize() * 1.6f;
		float y = getHeight() / 2f - index * lineHeight;
		for (int i = 0; i < lines.size(); i++, y += lineHeight) {
			if (y < -lineHeight || y > getHeight() + lineHeight) continue;
			paint.setColor(i == index ? Color.YELLOW : Color.WHITE);
			canvas.drawText(lines.get(i), getWidth() / 2f, y, paint);
		}
	}
}
