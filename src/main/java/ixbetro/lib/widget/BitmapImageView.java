/*
 * Keeps the decoded bitmap in a field so the next setImagePath call can recycle it.
 */
package ixbetro.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示图片文件的 ImageView; 换图时回收上一张.
 */
public class BitmapImageView extends ImageView {
	private Bitmap bitmap;

	public BitmapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImagePath(String path) {
		Bitmap old = bitmap;
		bitmap = BitmapFactory.decodeFile(path);
		setImageBitmap(bitmap);
		// Recycling comes after setImageBitmap, so the view never draws a recycled bitmap; if
		// decoding fails, the view is cleared.
		if (old != null) {
			old.recycle();
		}
	}
}
