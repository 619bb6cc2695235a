/*
 * Records a face-swapped clip: it splits a template video into numbered JPEG frames, plays the
 * video with scrolling lyrics while a camera preview runs, and for each frame listed in the role's
 * face map grabs one preview frame and paints the face into that frame file. After frame
 * extraction, a countdown meter starts the frame loop. In that loop, startLz on a worker thread
 * and handler message 1 on the UI thread call each other once per frame, advancing index and
 * waiting time milliseconds between steps. Losing the face pauses the loop at the current frame
 * until the button is pressed again, which reruns the countdown and seeks the video back to that
 * frame. After the last frame a progress dialog appears, the save pool is shut down, and message
 * 11 (the code given to the pool) encodes the frames plus audio into an MP4 handed to
 * VideoYlActivity. The camera, frame counter, face flag and pause flags are fields shared by the
 * UI thread, the loop threads and the pool workers.
 */
package com.norvetro.make;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.norvetro.CloseReceiver;
import com.norvetro.R;
import com.norvetro.been.FrameFace;
import com.norvetro.been.YpEntry;
import com.norvetro.utils.CameraInterface;
import com.norvetro.utils.EventUtil;
import com.norvetro.utils.PicUtils;
import com.norvetro.utils.ThreadPool;
import com.norvetro.widget.CircleProgressView;
import com.norvetro.widget.FaceView;
import com.norvetro.widget.LyricView;
import com.yixia.camera.FFMpegUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import ixbetro.lib.KModelFullActivity;
import ixbetro.lib.utils.TimerMeter;
import ixbetro.lib.utils.TimerMeter.OnTimeChangeListener;

/**
 * 拍摄
 */
public class FilmingActivity extends KModelFullActivity {

	private Context context;
	private ImageView timer, startBt;
	private TextureView yltv;
	private CloseReceiver br;
	private ThreadPool pool;
	private CameraInterface camerainfo;
	private Camera camera;
	/**
	 * Countdown start value; onTimerMeterChange decrements it before choosing an image, so the
	 * ticks show 3, 2, 1, and onTimerMeterStart resets it to 4 for each run.
	 */
	private int second = 4;
	private Display currDisplay;
	private TimerMeter meter;
	/**
	 * Template from the "yp" intent extra; it supplies the frame rate, frame count, per-role
	 * lyrics and face maps, and the base name of the cached video and audio files.
	 */
	private YpEntry yp;
	//是否找到人脸
	private boolean isFaceOk = false;
	private LyricView audio_lrc;
	private String lrc;
	private FaceView fv;
	private boolean isPlaying = false;
	/**
	 * True from a start press until index passes lenth or frame extraction fails; while true, a
	 * press only resumes or shows a toast.
	 */
	private boolean isplay = false;
	/**
	 * Set only in onDestroy; once true, the loop schedules no further steps, snapshots or
	 * encoding.
	 */
	private boolean ispause = false;

	private int roleIndex = 0;

	/**
	 * Keyed by 1-based frame number; only frames with an entry get a camera snapshot, and its size
	 * also shortens the per-frame delay computed in onPrepared.
	 */
	private Map<Integer, FrameFace> faceMap;
	private int fps = 0;
	/**
	 * Frame count of the template: the loop's upper bound, the progress maximum and the divisor
	 * when converting a frame number to a video position, so it must be nonzero.
	 */
	private int lenth = 0;
	private ProgressDialog dialog;
	private TimerMeter hcmeter;
	private String path;
	private VideoView vv;
	private String videopath;
	/**
	 * Current frame number; startLz increments it before use, so the first frame handled is 1.
	 */
	private int index = 0;
	//拍照对应的帧
	private int shotIndex = 0;
	/**
	 * Video duration in milliseconds, known only once the VideoView is prepared; before that,
	 * frame-to-position conversions give 0.
	 */
	private int msec = 0;
	private long dis = 0l;
	private int cameraId;
	/**
	 * Preview aspect ratio handed to the camera helper, set to 4/3 in initUI to match the 3:4
	 * TextureView box.
	 */
	private float rate =-1;
	private String voice;
	//匹配的唇序总时长
	private long total = 0l;
	//是否暂停播放
	private boolean isPalyPause = false;
	private boolean isComple = false;

	CircleProgressView circle_progress;
	private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
		
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
		
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}
		
		// Returning true lets the TextureView release the SurfaceTexture itself; the camera is
		// stopped first so it no longer draws into it.
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			camera = camerainfo.getCameraDevice();
			if (camera != null) {
				camerainfo.doStopCamera();
			}
			
			return true;
		}
		
		// Opens the camera and starts preview plus face detection when the surface appears, unless
		// a camera is already open; detector results reach handler.
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			camera = camerainfo.getCameraDevice();
			if (camera == null) {
				camerainfo.doOpenCamera(cameraId);
				camerainfo.doStartPreview(surface,rate);
				camerainfo.startGoogleFaceDetect(fv,handler);
			}
		
		}
	};
	/**每帧平均时长*/
	 long time = 20L;
	
	private OnPreparedListener onPrepared = new OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Example: duration 10000 ms, 100 face frames and lenth 400 give total 10000 - 2000 =
			// 8000 and time 8000 / 400 = 20 ms per loop step.
			msec = vv.getDuration();
			//记录总时常
			total = msec - faceMap.size()*20; //20 系统预估时间
			time = total/lenth;
		}
	};
	private OnCompletionListener onComplet = new OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filming_layout);
		setTitleBarStyle(true, "拍摄", true);
		initUI();
		addEvent();
	}


	
	/**
	 * The close receiver registered here is always unregistered in onDestroy, so registration must
	 * happen before any exit path.
	 */
	private void initUI() {
		context = this;
		br = new CloseReceiver();
		IntentFilter filter = new IntentFilter("AY_CLOSE_RECEIVER_FLAG");
		registerReceiver(br, filter);
		yp = (YpEntry) getIntent().getSerializableExtra("yp");
		fps = yp.getZs();
		lenth = yp.getLenth();
		roleIndex = getIntent().getIntExtra("role", 0);
		lrc = yp.getList().get(roleIndex).getLyric();
		faceMap = yp.getList().get(roleIndex).getMap();
		videopath = getDirPath()+"/cache/"+yp.getUrl()+".mp4";
		camerainfo = CameraInterface.getInstance();
		cameraId = CameraInfo.CAMERA_FACING_FRONT;
		yltv = (TextureView) findViewById(R.id.lx_layout);
		audio_lrc = (LyricView) findViewById(R.id.audio_lrc);
		setLeftIcon(R.drawable.close_small);
		vv = (VideoView) findViewById(R.id.sp_yl_vv);
		startBt = (ImageView) findViewById(R.id.contrl_bt);
		timer = (ImageView) findViewById(R.id.record_time_img);
		fv = (FaceView) findViewById(R.id.ss_sbk);
		circle_progress = (CircleProgressView) findViewById(R.id.circle_progress);
		circle_progress.setMaxProgress(lenth);
		circle_progress.setProgress(0);
		currDisplay = getWindowManager().getDefaultDisplay();
		yltv.setCameraDistance(20);
		// On a 1920-pixel-high screen the box is 1920/4*3 = 1440 wide; on a 1080-wide screen the
		// left margin is -(360/2) = -180, centring the wider preview and cropping both sides.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				currDisplay.getHeight()/4*3, currDisplay.getHeight());
		lp.leftMargin = -(Math.abs((currDisplay.getHeight()/4*3-currDisplay.getWidth()))/2);
		yltv.setLayoutParams(lp);
		fv.setSize(currDisplay.getWidth(), currDisplay.getHeight());
		vv.setVideoPath(videopath);
		meter = new TimerMeter(second);
		rate = 4.0f / 3.0f;
		Log.e("rate"+rate, "Math.abs((currDisplay.getHeight()/4*3-currDisplay.getWidth()))="+Math.abs((currDisplay.getHeight()/4*3-currDisplay.getWidth()))+";currDisplay.getWidth()"+currDisplay.getWidth());
	}

	private void addEvent() {
		startBt.setOnClickListener(clickListener);
		yltv.setSurfaceTextureListener(listener);
		vv.setOnPreparedListener(onPrepared);
		vv.setOnCompletionListener(onComplet);
		meter.setOnTimeChangeListener(new TimeChange());

	}
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.contrl_bt:
				if (isplay || isPalyPause) {
					if (isPalyPause) {
						isPalyPause = false;
						startBt.setImageResource(R.drawable.ad_record_icon_red);
						//开始录制
						meter.start();
					}else {
						showToast("正在录制视频", Gravity.BOTTOM);
					}
					return;
				}
				pool = ThreadPool.getThreadPool(3, handler, 11);
				ispause = false;
				isComple = false;
				isplay = true;
				index = 0;
				audio_lrc.setVisibility(View.VISIBLE);
				audio_lrc.init(lrc);
				audio_lrc.smoothScrollBy_init();
				// Extraction runs in the background while the camera opens here; the countdown
				// starts only when message 0 reports success.
				initVideo();
				//摄像头
				camera = camerainfo.getCameraDevice();
				if (camera == null) {
					camerainfo.doOpenCamera(cameraId);
					camerainfo.doStartPreview(yltv.getSurfaceTexture(),rate);
					camerainfo.startGoogleFaceDetect(fv,handler);
				}
				startBt.setImageResource(R.drawable.ad_record_icon_red);
				
				break;
			default:
				break;
			}
		}
	}; 

	// 消息处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//视频解析完成后
			case 0:
				// Frames are extracted, so the countdown can begin.
				dialog.dismiss();
				meter.start();
				break;
			
			case 11:
				Log.e("debug", "----------");
				hbsp();
				break;
			case 4:
				Log.e("debug", "******合成失败*****");
				// Messages 3 and 4 come from hbsp; both stop the time-based progress meter before
				// closing the dialog.
				hcmeter.stop();
				dialog.dismiss();
				showToast("视频合成失败", Gravity.BOTTOM);
				break;
			case 3:
				isComple=true;
				Log.e("debug", "******合成完成*****");
				hcmeter.stop();
				dialog.dismiss();
				// Whatever VideoYlActivity returns, onActivityResult finishes this activity.
				startActivityForResult(new Intent(context,
						VideoYlActivity.class).putExtra("fps", fps)
						.putExtra("length", lenth).putExtra("yp", yp).putExtra("path", path), 0);
				
				break;
			case 10:
				
				videohcDialog();
				break;
			case -1:
				isplay = false;
				dialog.dismiss();
				showToast("初始化失败,请重试", Gravity.BOTTOM);
				break;
			//发现人脸
			case EventUtil.UPDATE_FACE_RECT:
				isFaceOk = (Boolean) msg.obj;
				break;
				//未识别到人脸
			case 5:
				isPalyPause = true;
				// The loop sent the frame it could not shoot; storing one less makes the next
				// startLz after the countdown increment back to that same frame.
				int mindex = (Integer) msg.obj;
				index=mindex-1;
				if (vv.isPlaying()) {
					vv.pause();
				}
				showToast("未识别到脸部!", Gravity.BOTTOM);
				startBt.setImageResource(R.drawable.recoder_blue_selector);
				break;
				//更新进度
			case 1:
				// Example: index 50, msec 10000, lenth 400 puts the lyrics at 1250 ms; values
				// below 100 are raised to 100. Calling startLz here continues the loop.
				if (index <= lenth) {
					circle_progress.setProgress(index);
					int time = index*msec/lenth;
					if (time<100) {
						time =100;
					}
					audio_lrc.updateIndex(time);
					startLz();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void startLz() {
		
		//第多少帧
		new Thread(new Runnable() {
			// Past the last frame it ends recording and opens the encoding dialog. With no face it
			// reports the frame via message 5 and stops the loop. Otherwise it requests a snapshot
			// for frames in faceMap and schedules message 1 after time ms.
			public void run() {
				index++;
				if (index>lenth) {
					isplay = false;
					if (!ispause) {
						handler.sendEmptyMessage(10);
					}
				}else {
					if (!isFaceOk) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = index;
						handler.sendMessage(msg);
					}else {
						if (faceMap.get(index) != null) {
							if (!ispause && camerainfo!=null) {
								shotIndex = index;
								// setOneShotPreviewCallback delivers only the next preview frame,
								// so each face frame gets one snapshot.
								camerainfo.getCameraDevice().setOneShotPreviewCallback(callback);
							}
						}
						if (!ispause) {
							handler.sendEmptyMessageDelayed(1, time);
						}
					}
					
				}
			};
		}).start();
	}
	
	//数据回调
	Camera.PreviewCallback callback = new Camera.PreviewCallback() {
		public void onPreviewFrame(final byte[] data, Camera camera) {
			// The frame number is the one the snapshot was asked for, not index when the frame arrives.
			pool.addTask(new SaveFace(shotIndex,data, cameraId));
		}
	};
	

	/**
	 * Holds the frame number, raw NV21 bytes and camera id captured at callback time, so later
	 * changes to the counter or camera do not affect this frame.
	 */
	class SaveFace implements Runnable {
		int index;
		byte[] data ;
		int camera;
		public SaveFace(int index,byte[] data,int camera) {
			this.index = index;
			this.data = data;
			this.camera = camera;
		}

		public void run() {
			decodeToBitMap(data,index,camera);
		}
	}
	private class TimeChange implements OnTimeChangeListener {

		public void onTimerMeterStart() {
			second = 4;
		}

		/**
		 * Seeks to the current frame's video position: resuming at index 49 with msec 10000 and
		 * lenth 400 seeks to 1225 ms, then restarts the loop.
		 */
		public void onTimerMeterEnd() {
			timer.setVisibility(View.GONE);
			
			vv.seekTo(index*msec/lenth);
			vv.start();
			startLz();
		}

		public void onTimerMeterChange(int time) {
			timer.setVisibility(View.VISIBLE);
			second--;
			if (second == 3) {
				timer.setBackgroundResource(R.drawable.time_3);
			} else if (second == 2) {
				timer.setBackgroundResource(R.drawable.time_2);
			} else if (second == 1) {
				timer.setBackgroundResource(R.drawable.time_1);
			}
		}
	}


	/**
	 * Rebuilds the NV21 preview frame as a Bitmap by compressing it to full-quality JPEG and
	 * decoding it, then rotates it upright: -90° for the front camera, 90° for the back. The face
	 * patch is written into fjcache/ plus the 4-digit frame number, so frame 7 is 0007.jpg, read
	 * and overwritten in place. Frames without a faceMap entry are skipped, and errors are only
	 * logged.
	 */
	public void decodeToBitMap(byte[] data, final int mindex,final int camera) {
		try {
			YuvImage image = new YuvImage(data, ImageFormat.NV21,
					camerainfo.getPropPictureSize().width, camerainfo.getPropPictureSize().height, null);
			if (image != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				image.compressToJpeg(new Rect(0, 0, camerainfo.getPropPictureSize().width,
						camerainfo.getPropPictureSize().height), 100, stream);
				Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
				try {
					Matrix matrix = new Matrix();
					if (camera == CameraInfo.CAMERA_FACING_FRONT) {
						matrix.setRotate(-90);
					} else {
						matrix.setRotate(90);
					}
					Bitmap mbitmap = Bitmap.createBitmap(bmp, 0, 0,
							bmp.getWidth(), bmp.getHeight(), matrix, true);
					Bitmap bitmap = PicUtils.setPicAlpha(context, PicUtils.getFaceBitmap(context, mbitmap),lenth);
					if (bitmap != null) {
						String oldpath = getDirPath()+ "/fjcache/"+String.format("%04d", mindex)
								+ ".jpg";
						FrameFace face = faceMap.get(mindex);
						if (face != null) {
							PicUtils.writePictrue(oldpath, oldpath, bitmap,
									face.getX(), face.getY(),
									face.getWidth(), face.getHeight(),
									face.getRotation(), camera);
						}
						bitmap.recycle();
						
					}
					mbitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Recycled after the inner catch, so the decoded bitmap and stream are freed even
				// when face processing throws.
				bmp.recycle();
				stream.close();
			}
		} catch (Exception ex) {
			Log.e("Sys", "Error:" + ex.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}





	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the frame loop, so it neither calls the released camera nor shows dialogs.
		ispause = true;
		if(meter!=null){
			meter.stop();
			meter=null;
		}
		unregisterReceiver(br);
	}


	


	/**
	 * Leaving is allowed only while the countdown is not running; the video is paused and result
	 * code 1 returned.
	 */
	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		if (!meter.isRun()) {
			isPalyPause = true;
			if (vv!=null && vv.isPlaying()) {
				vv.pause();
			}
			setResult(1);
			finish();
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (!meter.isRun()) {
			isPalyPause = true;
			if (vv!=null && vv.isPlaying()) {
				vv.pause();
			}
			setResult(1);
			finish();
		}
		
	}


	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		if (isplay && !isPalyPause) {
			showToast("正在录制中,不能切换摄像头!", Gravity.BOTTOM);
		} else {
			cameraId = camerainfo.doSwitchCamera(rate);
			camerainfo.startGoogleFaceDetect(fv,handler);
		}
	}


	/**
	 * The percentage is time-based only: hcmeter runs lenth/3 ticks and shows time*300/lenth,
	 * capped at 99; with lenth 300, tick 50 shows 50%. At tick 3 the lyrics are hidden and the
	 * camera stopped. The pool is shut down off the UI thread.
	 */
	private void videohcDialog() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("视频处理中...");
		dialog.setCancelable(false);
		dialog.show();
		hcmeter = new TimerMeter(lenth/3);
		hcmeter.setOnTimeChangeListener(new OnTimeChangeListener() {
			
			@Override
			public void onTimerMeterStart() {
				
			}
			
			@Override
			public void onTimerMeterEnd() {
				if (dialog!=null && dialog.isShowing()) {
					dialog.setMessage("视频处理中...99%");
				}
			}
			
			@Override
			public void onTimerMeterChange(int time) {
				if (dialog!=null && dialog.isShowing()) {
					dialog.setMessage("视频处理中..."+Math.min(99,time*100*3/lenth)+"%");
				}
				if (time == 3) {
					audio_lrc.setVisibility(View.GONE);
					camera = camerainfo.getCameraDevice();
					if (camera != null) {
						camerainfo.doStopCamera();
					}
				}
			}
		});
		hcmeter.start();
		
		new Thread(new Runnable() {
			public void run() {
				pool.destroy(false);
			};
		}).start();
	}

	
	/**
	 * Encodes every JPEG in fjcache at fps, with the template mp3 as audio, into a new timestamped
	 * file in hccache; message 3 later passes path to the preview screen.
	 */
	private void hbsp() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				path = getDirPath()+"/hccache/"+yp.getUrl()+"_"+System.currentTimeMillis()+".mp4";
				voice = getDirPath()+"/voicecache/"+yp.getUrl()+ ".mp3";
				boolean isok = FFMpegUtils.hbPic2Video(getDirPath()+"/fjcache/",
						path, voice, fps);
				if (isok) {
					handler.sendEmptyMessage(3);
				}else {
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
	/**
	 * Empties fjcache first so frames from an earlier take or template cannot mix in, then splits
	 * the cached template video into images there; -1 on failure also clears isplay so a new start
	 * is possible.
	 */
	private void initVideo() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("视频初始化中...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				File file = new File(getDirPath()+"/fjcache");
				if (file.exists() && file!=null && file.isDirectory()) {
					File[] childFile = file.listFiles();
					if (childFile!=null && childFile.length!=0) {
						for (File f : childFile) {
							f.delete();
						}
					}
				}
				boolean isok = FFMpegUtils.hbVideo2Pit(videopath, getDirPath()+"/fjcache/");
				if (isok) {
					handler.sendEmptyMessage(0);
				}else {
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

}
