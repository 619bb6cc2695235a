// Stand-in for the SenseTime face tracker's result type (com.sensetime.stmobileapi, a native
// device library not to be had here): one face with its box, 106 landmark points and roll, as
// FilmingActivity_test and RecodeBeen use it.
package com.sensetime.stmobileapi;

import android.graphics.PointF;
import android.graphics.Rect;

public class STMobile106 {
	public float roll;
	Rect rect;
	PointF[] points;

	public Rect getRect() {
		return rect;
	}

	public PointF[] getPointsArray() {
		return points;
	}
}
