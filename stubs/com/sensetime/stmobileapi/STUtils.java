// Stand-in for the helpers shipped with the SenseTime tracker (com.sensetime.stmobileapi, not to
// be had here). These are pure conversions and do their real work: NV21 to an ARGB bitmap and
// quarter-turn rotations of points and bitmaps.
package com.sensetime.stmobileapi;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

public class STUtils {

	/** The point of a width x height picture turned 90 degrees clockwise. */
	public static PointF RotateDeg90(PointF p, int width, int height) {
		return new PointF(height - p.y, p.x);
	}

	/** The point of a width x height picture turned 270 degrees clockwise (90 anticlockwise). */
	public static PointF RotateDeg270(PointF p, int width, int height) {
		return new PointF(p.y, width - p.x);
	}

	public static Bitmap NV21ToRGBABitmap(byte[] nv21, int w, int h) {
		int[] argb = new int[w * h];
		for (int j = 0; j < h; j++) {
			int uv = w * h + (j >> 1) * w;
			for (int i = 0; i < w; i++) {
				int y = Math.max((nv21[j * w + i] & 0xff) - 16, 0);
				int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
				int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
				int y1 = 1192 * y;
				int r = clamp(y1 + 1634 * v);
				int g = clamp(y1 - 833 * v - 400 * u);
				int b = clamp(y1 + 2066 * u);
				argb[j * w + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int c) {
		return Math.min(Math.max(c >> 10, 0), 255);
	}

	public static Bitmap getRotateBitmap(Bitmap bitmap, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}
}
