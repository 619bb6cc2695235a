/*
 * Clips the image to the largest centered circle and strokes a border ring inside it, with the
 * width and color read once from XML attributes.
 */
package ixbetro.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import ixbetro.lib.R;

/**
 * 圆形头像: 图片裁成内切圆, 可带边框 (border_width, border_color).
 */
public class CircleImageView extends ImageView {
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path clip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderPaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0));
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		// STROKE style draws only the outline; a width of 0 means onDraw skips the border.
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side, so a 100 by 80 view gets 40.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		// save and restore limit the clip to the image drawn by super.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		float w = borderPaint.getStrokeWidth();
		if (w > 0) {
			// The circle is inset by half the stroke, which is centered on the path: width 4 on
			// radius 40 fills from 36 to 40.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - w / 2, borderPaint);
		}
	}
}
