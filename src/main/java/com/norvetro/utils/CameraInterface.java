/*
 * Wraps one process-wide android.hardware.Camera behind a synchronized singleton. It opens a
 * camera by id, starts a portrait preview on a SurfaceTexture with sizes picked by CamParaUtil,
 * switches between ids 0 and 1, runs face detection and stops the camera. doOpenCamera must come
 * before doStartPreview. startGoogleFaceDetect needs an open camera and a non-null handler. The
 * surface given to doStartPreview is kept so that doSwitchCamera can restart the preview on it.
 */
package com.norvetro.utils;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvetro.widget.FaceView;

import java.io.IOException;

public class CameraInterface {
	private Camera mCamera;
	private Camera.Parameters mParams;
	private static CameraInterface mCameraInterface;
	private Camera.Size picSize;
	private Camera.Size preSize;
	/**
	 * The id stays -1 until a camera is opened. It is set only after Camera.open returns, so a
	 * failed open keeps the old id.
	 */
	private int mCameraId = -1;
	SurfaceTexture surface;
	FaceView faceview;
	private Handler mHander;
	
	private CameraInterface() {
	}
	
	public static synchronized CameraInterface getInstance()
	{
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}

	public void doOpenCamera(int cameraId){
		this.mCamera = Camera.open(cameraId);
		mCameraId = cameraId;
	}
	
	public void doStartPreview(SurfaceTexture surface, float previewRate){
		this.surface = surface;
		if (mCamera != null) {

			mParams = mCamera.getParameters();

			// Both sizes are chosen from the device's supported lists using the same previewRate
			// and the same third argument.
			Camera.Size picsize = CamParaUtil.getInstance().getPropPictureSize(
					mParams.getSupportedPictureSizes(), previewRate, 600);
			Camera.Size presize = CamParaUtil.getInstance().getPropPreviewSize(
					mParams.getSupportedPreviewSizes(), previewRate, 600);

			setPropPictureSize(picsize);
			setPropPreviewSize(presize);
			mCamera.setDisplayOrientation(90);
			mParams.setPreviewFormat(ImageFormat.NV21);
			mParams.setPictureFormat(PixelFormat.JPEG);
			mParams.setPictureSize(picsize.width, picsize.height);
			mParams.setPreviewSize(presize.width, presize.height);
			//判断是不是前置摄像头
			if(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				mParams.set("orientation", "portrait");
				mParams.setRotation(270);
			}else{
				mParams.set("orientation", "portrait");
				mParams.setRotation(90);
			}
			// The preview texture must be set before startPreview. An IOException here is only
			// logged and the method goes on.
			try {
				mCamera.setPreviewTexture(surface);
				mCamera.setParameters(mParams);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The parameters are read back so that mParams holds the values the driver actually
			// accepted.
			mParams = mCamera.getParameters();
		}
	}

	public void doStopCamera(){
		if(null != mCamera)
		{
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	//切换摄像头
	public int doSwitchCamera(float previewRate){
		// With no open camera nothing changes, and the current id is returned.
		if(null != mCamera)
		{
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			// Id 1 becomes 0 and any other id becomes 1, so the switch only toggles between the
			// first two cameras.
			if(mCameraId == 1){
				mCameraId = 0;
			}else{
				mCameraId = 1;
			}
			doOpenCamera(mCameraId);
			doStartPreview(surface,previewRate);
		}
		return mCameraId;
	}
	
	public Camera.Size getPropPictureSize(){
		return picSize;
	}
	
	public Camera.Size getPropPreviewSize(){
		return preSize;
	}

	public void setPropPictureSize(Camera.Size picSize){
		this.picSize = picSize;
		Log.e("debug", "width:"+picSize.width+" height:"+picSize.height);
	}
	
	public void setPropPreviewSize(Camera.Size preSize){
		this.preSize = preSize;
	}
	
	private boolean isFaceOk;
	/**
	 *
	 * 启动人脸检测 提供googleface
	 * @param faceview
	 * @param hander
	 */
	public  void startGoogleFaceDetect(FaceView faceview,Handler hander){
		this.faceview = faceview;
		this.mHander = hander;
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			// A listener is installed only when the hardware can detect at least one face.
			// Otherwise the call does nothing.
			if (params.getMaxNumDetectedFaces() > 0) {
				if (faceview != null) {
					faceview.clearFaces();
				}
				mCamera.setFaceDetectionListener(googleFaceDetect);
				mCamera.startFaceDetection();
			}

		}
	}
	/**
	 *
	 * 人脸检测监听器
	 */
	private Camera.FaceDetectionListener googleFaceDetect = new Camera.FaceDetectionListener() {


		@Override
		public void onFaceDetection(Camera.Face[] faces, Camera camera) {
			if (faceview != null) {
				faceview.setFaces(faces,mCameraId);
			}
			// A null or empty array sends false and any detected face sends true, boxed in obj.
			// The message goes to the handler set by startGoogleFaceDetect.
			if(faces==null ||faces.length < 1){
				isFaceOk = false;
			}else{
				isFaceOk = true;
			}
			Message m = mHander.obtainMessage();
			m.what = EventUtil.UPDATE_FACE_RECT;
			m.obj = isFaceOk;
			m.sendToTarget();
		}
	};
	/**
	 * The parameters are fetched fresh on each call, and mParams is overwritten.
	 */
	public Camera.Parameters getCameraParams(){
		if(mCamera != null){
			mParams = mCamera.getParameters();
			return mParams;
		} else {
			return null;
		}
	}

	public Camera getCameraDevice() {
		return mCamera;
	}
	
	public int getCameraId() {
		return mCameraId;
	}
}
