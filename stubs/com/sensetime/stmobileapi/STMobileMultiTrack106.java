// Stand-in for the SenseTime multi-face tracker (com.sensetime.stmobileapi, a native device
// library not to be had here). It reports one face, a box centred in the frame with 106 points on
// its outline, for a frame that shows something, and none for a frame of one flat colour (a
// covered lens).
package com.sensetime.stmobileapi;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

public class STMobileMultiTrack106 {
	public static final int ST_MOBILE_TRACKING_DEFAULT_CONFIG = 0;

	public STMobileMultiTrack106(Context context, int config) {
	}

	public void setMaxDetectableFaces(int max) {
	}

	/** nv21: w*h luma bytes, then the chroma. dir is the device orientation, not used here. */
	public STMobile106[] track(byte[] nv21, int dir, int w, int h) {
		int min = 255, max = 0;
		for (int i = 0; i < w * h; i++) {
			int y = nv21[i] & 0xff;
			min = Math.min(min, y);
			max = Math.max(max, y);
		}
		if (max - min < 16) {
			return new STMobile106[0];
		}
		int s = Math.min(w, h) / 2;
		Rect r = new Rect((w - s) / 2, (h - s) / 2, (w + s) / 2, (h + s) / 2);
		PointF[] points = new PointF[106];
		for (int i = 0; i < points.length; i++) {
			float d = 4f * s * i / points.length; // distance along the outline, clockwise from top-left
			int side = (int) (d / s);
			float t = d - side * s;
			if (side == 0) points[i] = new PointF(r.left + t, r.top);
			else if (side == 1) points[i] = new PointF(r.right, r.top + t);
			else if (side == 2) points[i] = new PointF(r.right - t, r.bottom);
			else points[i] = new PointF(r.left, r.bottom - t);
		}
		STMobile106 face = new STMobile106();
		face.rect = r;
		face.points = points;
		// Upright in the portrait picture the app turns the frame into (it adds 90).
		face.roll = -90;
		return new STMobile106[] { face };
	}
}
