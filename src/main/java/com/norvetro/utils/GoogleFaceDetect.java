package com.norvetro.utils;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Face;
import android.os.Handler;
import android.os.Message;

/**
 * 人脸检测监听: 把检测到的 Face[] 发给 handler (what = EventUtil.UPDATE_FACE_RECT)
 */
public class GoogleFaceDetect implements Camera.FaceDetectionListener {

	private Context context;
	private Handler handler;

	public GoogleFaceDetect(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onFaceDetection(Face[] faces, Camera camera) {
		Message m = handler.obtainMessage();
		m.what = EventUtil.UPDATE_FACE_RECT;
		m.obj = faces;
		m.sendToTarget();
	}
}
