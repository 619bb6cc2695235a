/*
 * Draws a rectangular button that doubles as a progress bar. Until progress reaches max, a
 * rectangle in the progress colour grows from the left edge in proportion to progress/max, with
 * progressText centred over it. Once the button is enabled, the whole view is filled and
 * buttonText is centred instead. The isCanClick flag picks the drawing branch and decides whether
 * touches are consumed: setProgress sets it from progress, and setButtonState sets it directly.
 */
package ixbetro.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ixbetro.lib.R;
import ixbetro.lib.utils.StringUtils;

public class ProgressButton extends View {

	// 控件属性
	private String buttonText;
	private String progressText;
	private float textsize;
	private int width;
	private int height;
	private int probgColor;
	private int textColor;
	private Paint proPaint;
	private Paint textPaint;
	/**
	 * Starts false, so the bar is drawn and touches are ignored until progress reaches max or
	 * setButtonState(true) is called.
	 */
	private boolean isCanClick = false;
	private OnProgressButtonClickListener listener;
	private Rect r;
	private int max = 100;
	private double progress = 0;
	private FontMetrics fm;

	/**
	 * Reads the text, progress colour, text colour and text size from the styled attributes.
	 */
	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressButton);
		String btext = a.getString(R.styleable.ProgressButton_pb_text);
		setButtonText(btext);
		float textsize = a.getDimension(R.styleable.ProgressButton_pb_textsize,
				getResources().getDimension(R.dimen.text_middle_size));
		setTextSize(textsize);
		int probgColor = a.getColor(R.styleable.ProgressButton_progress_bgcolor,
				getResources().getColor(R.color.model_title_bg_color));
		setProgressBackgroundColor(probgColor);
		int textColor = a.getColor(R.styleable.ProgressButton_pb_textcolor,
				getResources().getColor(R.color.model_title_text_color));
		setTextColor(textColor);
		a.recycle();
		init();
	}

	/**
	 * Rebuilds both paints from the current colour and size fields, so each setter that calls it
	 * overrides earlier values without needing a redraw request.
	 */
	void init() {
		proPaint = new Paint();
		proPaint.setColor(probgColor);
		proPaint.setTextSize(textsize);
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textsize);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		width = canvas.getWidth();
		height = canvas.getHeight();

		if (isCanClick) {
			r = new Rect(0, 0, width, height);
			canvas.drawRect(r, proPaint);
			if (StringUtils.notEmpty(buttonText)) {
				fm = textPaint.getFontMetrics();
				// Puts the baseline where the text's ascent-to-descent box is centred; with height
				// 100, ascent -30 and descent 10 the baseline is 50 - 10 + 20 = 60, spanning 30 to
				// 70.
				float textCenterVerticalBaselineY = getHeight() / 2
						- fm.descent + (fm.descent - fm.ascent) / 2;
				canvas.drawText(buttonText, (getMeasuredWidth() - textPaint
						.measureText(buttonText)) / 2,
						textCenterVerticalBaselineY, textPaint);
			}
		} else {
			// The filled width scales with progress; for example progress 40, max 100 and width
			// 300 fill 120 pixels.
			r = new Rect(0, 0, (int) (progress * width / max), height);
			canvas.drawRect(r, proPaint);
			if (StringUtils.notEmpty(progressText)) {
				fm = textPaint.getFontMetrics();
				float textCenterVerticalBaselineY = getHeight() / 2
						- fm.descent + (fm.descent - fm.ascent) / 2;
				canvas.drawText(progressText, (getMeasuredWidth() - textPaint
						.measureText(progressText)) / 2,
						textCenterVerticalBaselineY, textPaint);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;
		// Returning true for every event while enabled keeps the gesture coming through to
		// ACTION_UP; when disabled, false lets the touch go elsewhere.
		if (isCanClick) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (null != listener) {
					listener.onClickListener(this);
				}
				break;
			}
			res = true;
		}
		return res;
	}

	public interface OnProgressButtonClickListener {
		void onClickListener(View v);
	}

	public void setProgressText(String text) {
		this.progressText = text;
	}

	public void setButtonText(String text) {
		this.buttonText = text;
	}

	public void setButtonState(boolean canClick) {
		this.isCanClick = canClick;
		invalidate();
	}

	public boolean getButtonState() {
		return isCanClick;
	}

	public void setProgressBackgroundColor(int color) {
		this.probgColor = color;
		init();
	}

	public void setTextColor(int color) {
		this.textColor = color;
		init();
	}

	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * Reaching max switches the view to its clickable state; with max 100, progress 100 enables it
	 * and 99.5 does not.
	 */
	public void setProgress(double progress) {
		this.progress = progress;
		if (progress < max) {
			isCanClick = false;
		} else {
			isCanClick = true;
		}
		invalidate();
	}

	public void setTextSize(float textsize) {
		this.textsize = textsize;
		init();
	}

	public OnProgressButtonClickListener getProgressButtonClickListener() {
		return listener;
	}

	public void setOnProgressButtonClickListener(
			OnProgressButtonClickListener listener) {
		this.listener = listener;
	}
}
