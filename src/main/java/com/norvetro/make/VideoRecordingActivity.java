/*
 * Replaces a role's face in a stored video with faces captured live from the camera, one frame at
 * a time. Pressing the record button splits the source video into numbered JPEG frames, and a
 * countdown then starts startLz, which steps through the frames at the video's fps by re-posting
 * itself through the handler. For each frame flagged in the role's detection string, a one-shot
 * preview callback grabs a camera frame, and a pool task passes the processed face bitmap to
 * PicUtils.writePictrue with that frame's stored geometry. A frame with no detected face stops the
 * chain until the button is pressed again. After the last frame the pool is destroyed and the
 * frames plus an MP3 are merged into an MP4 that is passed to VideoYlActivity.
 */
package com.norvetro.make;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Face;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvetro.CloseReceiver;
import com.norvetro.R;
import com.norvetro.been.FrameFace;
import com.norvetro.been.YpEntry;
import com.norvetro.utils.EventUtil;
import com.norvetro.utils.GoogleFaceDetect;
import com.norvetro.utils.PicUtils;
import com.norvetro.utils.ThreadPool;
import com.norvetro.widget.FaceView;
import com.norvetro.widget.XProgressBar;
import com.yixia.camera.FFMpegUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ixbetro.lib.KModelFullActivity;
import ixbetro.lib.utils.TimerMeter;
import ixbetro.lib.utils.TimerMeter.OnTimeChangeListener;
import ixbetro.lib.widget.BitmapImageView;

//拍摄页面
@Deprecated
@SuppressLint("ResourceAsColor")
public class VideoRecordingActivity extends KModelFullActivity implements
		Callback {

	private Context context = VideoRecordingActivity.this;

	private Camera camera;
	private Display currDisplay;
	private SurfaceView surface;
	private SurfaceHolder holder;
	private int cameraPosition = 1;// 0代表前置摄像头，1代表后置摄像头
	private ImageView lzBt;
	private FaceView faceview;

	private YpEntry yp;
	private int roleIndex = 0;
	/**
	 * Maps a 1-based frame number to the face position, size and rotation that decodeToBitMap uses
	 * when writing a captured face into that frame.
	 */
	private Map<Integer, FrameFace> faceMap;
	/**
	 * One character per frame: character n-1 is '1' when frame n needs a captured face, so "0110"
	 * captures frames 2 and 3 only.
	 */
	private String isselect;
	private ThreadPool pool;
	/**
	 * Frames per second of the source video; startLz spaces frame steps 1000 / fps ms apart.
	 */
	private int fps = 0;
	/**
	 * Number of frames to step through; also the progress bar maximum and the last key of
	 * islzHave.
	 */
	private int lenth = 0;

	private BitmapImageView ylWin;
	private XProgressBar bar;
	private ProgressDialog dialog;
	private boolean isComple =false;
	private boolean ispause =false;
	private boolean isFaceOk = false;
	/**
	 * Set when startLz finds no face. While it is true, the record button restarts the countdown
	 * instead of starting a new recording, and camera switching is allowed.
	 */
	private boolean isPalyPause =false;
	/**
	 * True from the record press until startLz passes the last frame or the activity pauses; it
	 * blocks a second recording and camera switching.
	 */
	private boolean isplay = false;
	/**
	 * Current 1-based frame number, shared by the handler, startLz and the preview callback;
	 * startLz increments it before use, so it is 0 before the first frame.
	 */
	private int index = 0;
	private GoogleFaceDetect googleFaceDetect;
	private BroadcastReceiver closeReceiver;

	private ImageView timer;
	private TimerMeter meter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.video_record_layout);
		setTitleBarStyle(true, "拍摄", true);
		setRightIcon(R.drawable.camer, "");
		initUI();
		addEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	private void initUI() {
		// Paired with the unregisterReceiver call in onDestroy.
		closeReceiver = new CloseReceiver();
		IntentFilter filter = new IntentFilter("AY_CLOSE_RECEIVER_FLAG");
		registerReceiver(closeReceiver, filter);
		yp = (YpEntry) getIntent().getSerializableExtra("yp");
		fps = yp.getZs();
		lenth = yp.getLenth();
		roleIndex = getIntent().getIntExtra("role", 0);
		// The role index picks which YpEntry list entry supplies the face geometry and per-frame
		// flags.
		faceMap = yp.getList().get(roleIndex).getMap();
		isselect = yp.getList().get(roleIndex).getIs_detected();
		
		lzBt = (ImageView) findViewById(R.id.contrl_bt);
		ylWin = (BitmapImageView) findViewById(R.id.yl_layout);
		surface = (SurfaceView) findViewById(R.id.lx_layout);
		faceview = (FaceView) findViewById(R.id.ss_sbk);
		timer = (ImageView) findViewById(R.id.record_time_img);
		
		// The countdown: addEvent's listener shows 3, 2, 1 as second falls from 4 and calls
		// startLz when it ends.
		meter = new TimerMeter(4);

		currDisplay = getWindowManager().getDefaultDisplay();
		// Height is width * 640 / 480, a 3:4 portrait box matching the 640x480 preview turned 90
		// degrees; a 1080 px wide screen gets 1440 px. FaceView gets the same size so its
		// rectangles line up with the preview.
		surface.setLayoutParams(new FrameLayout.LayoutParams(currDisplay
				.getWidth(), currDisplay.getWidth() * 640 / 480));
		faceview.setSize(currDisplay.getWidth(),
				currDisplay.getWidth() * 640 / 480);
		holder = surface.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		bar = (XProgressBar) findViewById(R.id.progress);
		
		googleFaceDetect = new GoogleFaceDetect(getApplicationContext(), handler);
		bar.setMax(lenth);
		bar.setCurrunt(0);
		bar.setProgressColor(R.color.model_title_bg_color);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contrl_bt:
				
				if(!isplay && !isPalyPause){
					
					// The 11 passed here matches the handler case that runs hbsp.
					pool = ThreadPool.getThreadPool(3, handler, 11);
					ispause= false;
					// Every frame starts marked as not captured; previewCallback sets its entry to
					// true, and decodeToBitMap sets it back to false when no face bitmap comes
					// back.
					islzHave = new HashMap<Integer, Boolean>();
					for(int i=1;i<=lenth;i++){
						islzHave.put(i, false);
					}
					isComple =false;
					isplay = true;
					// Reset to 0 so the first startLz step lands on frame 1.
					index = 0;
					initVideo();
				}else{
					// After a missing face, the button restarts the countdown and resumes from the
					// same frame instead of starting over.
					if(isPalyPause){
						meter.start();
					}else{
						showToast("正在录制视频", Gravity.BOTTOM);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void addEvent(){
		lzBt.setOnClickListener(clickListener);
		meter.setOnTimeChangeListener(new OnTimeChangeListener() {
			
			@Override
			public void onTimerMeterStart() {
				
				isPalyPause= false;
				// Reset so the next three ticks show 3, 2 and 1.
				second=4;
			}
			
			@Override
			public void onTimerMeterEnd() {
				

				timer.setVisibility(View.GONE);
				startLz();
			}
			
			@Override
			public void onTimerMeterChange(int time) {
				
				timer.setVisibility(View.VISIBLE);
				second=second-1;
				if(second==3){
					timer.setBackgroundResource(R.drawable.time_3);
				}else if(second ==2){
					timer.setBackgroundResource(R.drawable.time_2);
				}else if(second ==1){
					timer.setBackgroundResource(R.drawable.time_1);
				}
			}
		});
	}

	private void hbsp() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on a worker thread; handler case 3 reads the path field again to pass the
				// result on. The millisecond suffix gives each merge its own file name.
				path = getDirPath() + "/hccache/" + yp.getUrl()
						+ "_" + System.currentTimeMillis()+ ".mp4";
				voice = getDirPath() + "/voicecache/"+ yp.getUrl() + ".mp3";
				// Merges the numbered JPEGs in fjcache with the MP3 at the source fps and reports
				// message 3 on success or 4 on failure.
				boolean isok = FFMpegUtils.hbPic2Video(getDirPath()
						+ "/fjcache/", path,voice, fps);
				if (isok) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		if(isplay && !isPalyPause){
			showToast("正在录制中,不能切换摄像头!", Gravity.BOTTOM);
		}else{
			changeCamera();
		}
	}

	@SuppressWarnings("deprecation")
	private void changeCamera() {
		// Switches to the opposite facing from cameraPosition: from back (1) to the first front
		// camera, or from front (0) to the first back camera. If no camera matches, the current
		// one stays open.
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraPosition == 1) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					// Clears the pending one-shot callback before release, so no frame is
					// delivered for a released camera.
					if(previewCallback!=null)camera.setOneShotPreviewCallback(null);
					// mCameraId 1 marks the front camera; decodeToBitMap rotates its frames by
					// -90, and FaceView receives it along with the face rectangles.
					mCameraId = 1;
					camera.stopFaceDetection();
					camera.stopPreview();
					camera.release();
					camera = null;
					camera = Camera.open(i);
					camera.setDisplayOrientation(90);
					try {
						camera.setPreviewDisplay(holder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Camera.Parameters parameters = camera.getParameters();
					parameters.setPictureSize(640, 480);

					// preSize is 640, so the preview is 640x480, the size decodeToBitMap assumes
					// for the NV21 buffer.
					parameters.setPreviewSize(preSize, 480);
					parameters.set("orientation", "portrait");
					parameters.setRotation(270);
					camera.setParameters(parameters);
					camera.startPreview();
					cameraPosition = 0;
					break;
				}
			} else {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					if(previewCallback!=null)camera.setOneShotPreviewCallback(null);
					mCameraId = 0;
					camera.stopFaceDetection();
					camera.stopPreview();
					camera.release();
					camera = null;
					camera = Camera.open(i);
					camera.setDisplayOrientation(90);
					try {
						camera.setPreviewDisplay(holder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Camera.Parameters parameters = camera.getParameters();
					parameters.setPictureSize(640, 480);

					parameters.setPreviewSize(preSize, 480);
					parameters.set("orientation", "portrait");
					parameters.setRotation(90);
					camera.setParameters(parameters);
					camera.startPreview();
					cameraPosition = 1;
					break;
				}
			}
		}
		// The new camera has no face detection running, so CAMERA_HAS_STARTED_PREVIEW starts it again.
		handler.sendEmptyMessageDelayed(EventUtil.CAMERA_HAS_STARTED_PREVIEW, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (camera == null&&isOpen) {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			try {
				camera.setPreviewDisplay(holder);
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPictureSize(640, 480);

				parameters.setPreviewSize(preSize, 480);
				camera.setParameters(parameters);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
			changeCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Makes startLz stop scheduling frames. It is cleared again only when a new recording
		// starts, which the record button may do once back.
		ispause =true;
		isplay = false;
		if (camera != null&&isOpen) {
			if(previewCallback!=null)camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			holder =null;
			surface= null;
		}
	}
	
	
	private boolean isOpen =false;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isOpen = false;
		if (camera == null) {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			try {
				camera.setPreviewDisplay(holder);
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPictureSize(640, 480);

				parameters.setPreviewSize(preSize, 480);
				camera.setParameters(parameters);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Because cameraPosition starts at 1, this switches the default camera to the front
			// one, so capture starts with mCameraId 1 and face detection started.
			changeCamera();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e("debug", width + "||" + height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Clears the one-shot callback first, so a pending capture does not fire on a released
			// camera.
			if(previewCallback!=null)camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			surface=null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Frames are split: shows 0001.jpg as the preview and starts the countdown that leads
			// to startLz.
			case 0:
				dialog.dismiss();
				String initpath = getDirPath() + "/fjcache/" + String.format("%04d.jpg", 1);
				ylWin.setImagePath(initpath);
				meter.start();
				break;
			// Splitting failed; clearing isplay lets the record button try again.
			case -1:
				isplay = false;
				dialog.dismiss();
				showToast("初始化失败,请重试", Gravity.BOTTOM);
				break;
			// One step: show the frame, advance the bar and start the next step. Frame pacing
			// comes from the delay that startLz puts on this message.
			case 1:
				if (index <= lenth) {
					String path = (String) msg.obj;
					ylWin.setImagePath(path);
					bar.setCurrunt(index);
					startLz();
				}
				break;

			// Merge done: isComple marks the finished state, and the output path goes to the
			// preview screen.
			case 3:
				isComple=true;
				Log.e("debug", "******合成完成*****");
				dialog.dismiss();
				startActivity(new Intent(context, VideoYlActivity.class)
						.putExtra("fps", fps).putExtra("length", lenth)
						.putExtra("yp", yp).putExtra("path", path));
				break;
			case 4:
				Log.e("debug", "******合成失败*****");
				dialog.dismiss();
				showToast("视频合成失败", Gravity.BOTTOM);
				break;
			// No face for this frame. Index goes back one, so the next startLz after the countdown
			// increments it to the same frame; a miss at frame 7 sets index to 6.
			case 5:
				isPalyPause = true;
				int mindex = (Integer) msg.obj;
				index = mindex - 1;
				showToast("未识别到脸部!", Gravity.BOTTOM);
				break;
			// Last frame passed; the capture pool is destroyed before the merge.
			case 10:
				Log.e("debug", "***********");
				videohcDialog();
				break;
			case 11:
				Log.e("debug", "----------");
				hbsp();
				break;
			// startLz reads isFaceOk to decide whether the next frame may proceed; any detected
			// face counts.
			case EventUtil.UPDATE_FACE_RECT:
				Face[] faces = (Face[]) msg.obj;
				if (faces != null && faces.length >= 1) {
					isFaceOk = true;
				} else {
					isFaceOk = false;
				}
				faceview.setFaces(faces,mCameraId);
				break;
			case EventUtil.CAMERA_HAS_STARTED_PREVIEW:
				startGoogleFaceDetect();
				break;
			default:
				break;
			}
		}
	};

	private void videohcDialog() {
		// Dismissed by case 3 or 4 once the merge reports back. The destroy call runs on a worker
		// thread, so the main thread keeps handling messages.
		dialog = new ProgressDialog(context);
		dialog.setMessage("视频处理中...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				pool.destroy(false);
			}
		}).start();
	}


	private void initVideo() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("视频初始化中...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Deletes files from an earlier run first, so no old frame remains beside the new
				// split.
				File file = new File(getDirPath() + "/fjcache");
				if (file.exists() && file != null && file.isDirectory()) {
					File childFile[] = file.listFiles();
					if (childFile != null && childFile.length != 0) {
						for (File f : childFile) {
							f.delete();
						}
					}
				}

				// Splits cache/<url>.mp4 into fjcache. Cases 0 and 1 and startLz read the frames
				// as %04d.jpg from 1, for example 0001.jpg.
				boolean isok = FFMpegUtils.hbVideo2Pit(getDirPath()
						+ "/cache/" + yp.getUrl() + ".mp4", getDirPath() + "/fjcache/");
				if (isok) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * Holds the values read when the preview frame arrived, so later changes to index or mCameraId
	 * do not affect this task.
	 */
	class SaveFace implements Runnable {
		int index;
		byte[] data;
		int cameraId;
		public SaveFace(int index,byte[] data,int cameraId) {
			this.index=index;
			this.data=data;
			this.cameraId=cameraId;
		}
		
		@Override
		public void run() {
			decodeToBitMap(data, index, cameraId);
		}
	}
	
	//捕获异常，防止崩溃
	public void decodeToBitMap(byte[] data,int mindex,int cameraId) {
		try {
			YuvImage image = new YuvImage(data, ImageFormat.NV21, 640, 480, null);
			if (image != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				image.compressToJpeg(new Rect(0, 0, 640, 480), 100, stream);
				Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
				//旋转图片
				try{
					Matrix matrix = new Matrix();
					// The front camera (id 1) turns -90 and the back camera 90, making the 640x480
					// landscape frame a 480x640 portrait bitmap.
					if(cameraId == 1){
						matrix.setRotate(-90);
					}else{
						matrix.setRotate(90);
					}
					
					Bitmap mbitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),bmp.getHeight(), matrix, true);
					
					// A null result marks the frame as not captured in islzHave and leaves its
					// JPEG unchanged.
					Bitmap bitmap = PicUtils.getPicAlpha(context,PicUtils.getFaceBitmap(context, mbitmap));
					if(bitmap!=null){
						String oldpath = getDirPath() + "/fjcache/" +String.format("%04d.jpg",mindex);
						// Writes back over the same file, using the face geometry stored for this
						// frame number.
						if(isselect.charAt(mindex - 1) == '1'){
							PicUtils.writePictrue(oldpath, oldpath, bitmap,
									faceMap.get(mindex).getX(),
									faceMap.get(mindex).getY(),
									faceMap.get(mindex).getWidth(),
									faceMap.get(mindex).getHeight(),
									faceMap.get(mindex).getRotation(),
									cameraId);
						}
						bitmap.recycle();
					}else{
						islzHave.put(mindex, false);
					}
					mbitmap.recycle();
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				bmp.recycle();
				stream.close();
			}
		} catch (Exception ex) {
			Log.e("Sys", "Error:" + ex.getMessage());
		}
	}
	private String path;
	private String voice;
	/**
	 * Runs one frame step on a new thread. The next step is started by handler case 1, so steps
	 * form a chain through the message queue rather than a loop.
	 */
	private void startLz() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				index = index + 1;
				handler.sendEmptyMessage(2);
				String pa = getDirPath() + "/fjcache/"+ String.format("%04d.jpg", index);
				Message msg = new Message();
				// Past the last frame, recording ends; a paused activity stops here instead of
				// asking for the merge.
				if (index > lenth) {
					isplay = false;
					if (ispause) {
						return;
					} else {
						handler.sendEmptyMessage(10);
					}
				} else {
					// Without a detected face the chain stops here, and case 5 rewinds index.
					if (!isFaceOk) {
						msg.what = 5;
						msg.obj = index;
						handler.sendMessage(msg);
					} else {
						// Only frames flagged '1' request a camera frame. The length check means
						// frames beyond the end of a short isselect are treated as unflagged.
						if (isselect.length()>=index&&isselect.charAt(index - 1) == '1') {
							if(ispause)return;
							camera.setOneShotPreviewCallback(previewCallback);
						}
						msg.what = 1;
						msg.obj = pa;
						// With an fps of 25, the next step runs 40 ms later.
						if(!ispause)handler.sendMessageDelayed(msg, 1000 / fps);
					}
				}
			}
		}).start();
	}
	
	private int second=4;
	
	/**
	 * Preview width; with the fixed height of 480 it gives 640x480.
	 */
	private int preSize = 640;
	private int mCameraId;
	private Map<Integer,Boolean> islzHave;
	/**
	 * Fires once for each request from startLz and hands the frame to the pool with the index
	 * current when the frame is delivered.
	 */
	PreviewCallback previewCallback = new PreviewCallback() {

		@Override
		public void onPreviewFrame(final byte[] data, Camera camera) {
			islzHave.put(index, true);
			pool.addTask(new SaveFace(index,data,mCameraId));
		}
	};
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void startGoogleFaceDetect() {
		// Runs after each camera open or switch. If the device reports no face support, no
		// detection starts, and isFaceOk keeps its last value.
		if (camera != null) {
			Parameters params = camera.getParameters();
			if (params.getMaxNumDetectedFaces() > 0) {
				if (faceview != null) {
					// Clears the old rectangles from the previous camera before the new listener
					// starts.
					faceview.clearFaces();
				}
				camera.setFaceDetectionListener(googleFaceDetect);
				camera.startFaceDetection();
			}
		}
	}
}
