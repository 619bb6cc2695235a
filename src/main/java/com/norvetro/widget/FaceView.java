package com.norvetro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * 在预览上画人脸框: Camera.Face 的坐标 (-1000..1000) 转 90 度 (预览的显示方向) 后映射到
 * setSize 的区域, 前置摄像头左右镜像.
 */
public class FaceView extends View {
	private Camera.Face[] faces;
	private int cameraId;
	private int width, height;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public void setFaces(Camera.Face[] faces, int cameraId) {
		this.faces = faces;
		this.cameraId = cameraId;
		invalidate();
	}

	public void clearFaces() {
		faces = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (faces == null) {
			return;
		}
		Matrix m = new Matrix();
		m.setScale(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 : 1, 1);
		m.postRotate(90);
		m.postScale(width / 2000f, height / 2000f);
		m.postTranslate(width / 2f, height / 2f);
		RectF r = new RectF();
		for (Camera.Face face : faces) {
			r.set(face.rect);
			m.mapRect(r);
			canvas.drawRect(r, paint);
		}
	}
}
