/*
 * Plays a local video for preview and, once the user is logged in, saves it, uploads it and shares
 * a link to it. On start, a worker thread reads the clip's metadata. A clip rotated by 90 or 270
 * degrees is first flipped horizontally with FFmpeg. If the "filter" extra is set, a GPU filter
 * pass runs and the audio is copied back in. Message 15 then hands the final `path` to the
 * VideoView. A background ticker advances `current` every 50 ms while `isPlaying` is set, and
 * message 14 copies it into the progress bar. Sharing is chained: copy the file locally and fetch
 * an upload token, upload under the token's MD5 key, publish, then share `url + mid` to the
 * platform chosen in `share_flag`.
 */
package com.norvetro.make;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.lansongeditordemo.FFmpegRunTools;
import com.lansosdk.box.BitmapSprite;
import com.lansosdk.box.MediaPool;
import com.lansosdk.box.MediaPoolVideoFilterExecute;
import com.lansosdk.box.onMediaPoolCompletedListener;
import com.lansosdk.box.onMediaPoolProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.norvetro.BaseActivity;
import com.norvetro.CloseReceiver;
import com.norvetro.R;
import com.norvetro.accout.LoginActivity;
import com.norvetro.been.YpEntry;
import com.norvetro.utils.GPUImageFilterMTools;
import com.norvetro.utils.Logg;
import com.norvetro.utils.NetDataHelper;
import com.norvetro.utils.PicUtils;
import com.norvetro.utils.ShareUtils;
import com.norvetro.utils.UtilTools;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

import ixbetro.lib.utils.EncryptUtils;
import ixbetro.lib.utils.FileUtils;
import ixbetro.lib.utils.StringUtils;

import org.json.JSONObject;

public class VideoYlActivity extends BaseActivity {

	private Context context = this;
	private ProgressDialog dialog01;
	private VideoView sv;
	private String path;
	private ImageView pause;
	private ImageView wechat;
	private ImageView qq;
	private ImageView weibo;
	private ImageView pyq;
	private ImageView qzone;
	private Button probt;
	private Button bt_creat_gif;
	private ImageView video_pause;
	/**
	 * Progress-bar length in 50 ms ticks, set once in onPrepared from the video duration.
	 */
	private int max;
	private ProgressBar yl_progress;
	/**
	 * Tick count shown by the progress bar. It is written by the ticker thread and by the UI
	 * thread on restart and completion.
	 */
	private int current;
	private boolean isFristProgress;
	/**
	 * Volatile because the ticker thread polls it every 50 ms while the UI thread flips it on play
	 * and pause.
	 */
	private volatile boolean isPlaying;
	private volatile boolean isRunning;
	private BroadcastReceiver br;
	private SharedPreferences shared;
	private String token;
	private ProgressDialog dialog2;
	private String key;
	private Configuration config;
	private boolean isUpload = false;
	/**
	 * Set once publishing succeeds (message 2). From then on, share buttons go straight to the
	 * share dialog with `url + mid`, and "完成" closes without asking.
	 */
	private boolean isFb2Ay = false;
	private String mid;
	private String video_type = "";
	private YpEntry entry;
	private boolean isLogin = false;
	private String url = "";
	private int seek;
	boolean firstPlay;
	private String scPath;
	private float sWidth;
	private float sHieght;
	private ImageView share_clip;
	private float vWidth;
	private float vHieght;
	private float touchDownX = 0;
	private float touchUpX = 0;
	private float screenWidth = 0;
	private boolean filter;
	/**
	 * Chooses which label the FFmpeg progress listener writes: 1 and 2 have labels, and 3
	 * (screenshot) has none.
	 */
	private int Scene_Status = 0;
	private String localPath;
	private MediaPlayer mediaPlayer;
	MediaInfo mMediaInfo;
	private FFmpegRunTools ffmpeg_tools = new FFmpegRunTools();
	/**
	 * The file last handed to the VideoView by message 15; onDestroy deletes it.
	 */
	private String old_video_path = null;
	private String new_filter_path01 = null;
	private String new_filter_path02 = null;
	MediaMetadataRetriever mmr = null;

	/**
	 * Platform waiting for the upload/publish chain: -1 none, 0 QQ, 1 QZone, 2 WeChat, 3 Moments,
	 * 4 Weibo. Message 2 reads it.
	 */
	private int share_flag = -1;
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yl_video_pause:
				// Toggle. Paused at the end of the clip (bar full), it rewinds the bar and reloads
				// `path` instead of resuming.
				if (isPlaying) {
					sv.pause();
				} else {
					if (yl_progress.getProgress() == yl_progress.getMax()) {
						current = 0;
						handler.sendEmptyMessage(14);
						sv.setVideoPath(path);
					} else {
						sv.start();
					}
				}
				// The flip runs on every branch, so calling pause.callOnClick() while playing
				// always leaves isPlaying false and stops the ticker.
				isPlaying = isPlaying ? false : true;
				video_pause.setSelected(isPlaying);
				break;

			case R.id.yl_video_start:
				if (yl_progress.getProgress() == yl_progress.getMax()) {
					current = 0;
					handler.sendEmptyMessage(14);
					sv.setVideoPath(path);
				} else {
					sv.start();
				}
				isPlaying = true;
				break;

			case R.id.bt_creat_gif:
				startActivity(new Intent(context, GifEditActivity.class).putExtra("path", path));
				break;
			// Every id not handled above needs a login. isLogin is refreshed in onResume, so
			// returning from LoginActivity takes effect at once.
			default:
				if (isLogin) {
					switch (v.getId()) {
					case R.id.share_qq:
						// Stops playback before sharing so the ticker and the video do not run
						// under the dialogs.
						if (isPlaying) {
							pause.callOnClick();
						}
						// Once published, mid is known and the link can be shared at once.
						// Otherwise the platform is remembered in share_flag, and message 2 opens
						// the dialog after save, upload and publish finish.
						if (isFb2Ay) {
							ShareUtils qq = new ShareUtils(context, handler);
							qq.showUrlDialog(url + mid, QQ.NAME, key);
						} else {
							share_flag = 0;
							save2local();
							upload();
						}
						break;
					case R.id.share_qzone:
						if (isPlaying) {
							pause.callOnClick();
						}
						if (isFb2Ay) {
							ShareUtils qzone = new ShareUtils(context, handler);
							qzone.showUrlDialog(url + mid, QZone.NAME, key);
						} else {
							share_flag = 1;
							save2local();
							upload();
						}
						break;
					case R.id.share_wechat:
						if (isPlaying) {
							pause.callOnClick();
						}
						if (isFb2Ay) {
							ShareUtils wechat = new ShareUtils(context, handler);
							wechat.showUrlDialog(url + mid, Wechat.NAME, key);
						} else {
							share_flag = 2;
							save2local();
							upload();
						}
						break;
					case R.id.share_pyq:
						if (isPlaying) {
							pause.callOnClick();
						}
						if (isFb2Ay) {
							ShareUtils pyq = new ShareUtils(context, handler);
							pyq.showUrlDialog(url + mid, WechatMoments.NAME, key);
						} else {
							share_flag = 3;
							save2local();
							upload();
						}
						break;
					case R.id.share_weibo:
						if (isPlaying) {
							pause.callOnClick();
						}
						if (isFb2Ay) {
							ShareUtils weibo = new ShareUtils(context, handler);
							weibo.showUrlDialog(url + mid, SinaWeibo.NAME, key);
						} else {
							share_flag = 4;
							save2local();
							upload();
						}
						break;
					case R.id.share_clip:
						if (isPlaying) {
							pause.callOnClick();
						}
						// Screenshot capture runs FFmpeg synchronously, so it goes to a worker
						// thread while a non-cancelable dialog blocks the UI.
						Scene_Status = 3;
						dialog01 = new ProgressDialog(context);
						dialog01.setMessage("正在生成截图...");
						dialog01.setCancelable(false);
						dialog01.show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								Clip_video_bitmap();
								dialog01.dismiss();
							}
						}).start();
						break;
					case R.id.yl_video_fbfx_bt:
						// Disabled to stop a second upload. It is re-enabled only when the upload
						// fails. After publishing it stays disabled as "已保存".
						probt.setClickable(false);
						if (!isFb2Ay) {
							save2local();
							upload();
						}
						break;
					default:
						break;
					}
				} else {
					startActivity(new Intent(context, LoginActivity.class));
				}

				break;

			}
		}
	};

	private MediaPlayer.OnPreparedListener prelistener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer = mp;
			// Only the first prepare sets up the bar. Replays through setVideoPath keep max and do
			// not set isPlaying here.
			if (isFristProgress) {
				isPlaying = true;
				video_pause.setSelected(isPlaying);
				// 获得长度
				max = (int) (sv.getDuration() / 50);
				// Example: a 10,000 ms video gives max 200, which the ticker fills in 200 × 50 ms
				// = 10 s.
				yl_progress.setMax(max);
				screenWidth = getResources().getDisplayMetrics().widthPixels * 10 / max;
				isFristProgress = false;
			}
		}
	};

	private MediaPlayer.OnCompletionListener comlistener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Runs the toggle while isPlaying is true, so it pauses. Then it forces the bar to
			// full, so the next tap on the toggle reloads from the start.
			pause.callOnClick();
			current = yl_progress.getMax();
			handler.sendEmptyMessage(14);
		}
	};
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dialog2 = new ProgressDialog(context);
				dialog2.setMessage("正在上传...");
				dialog2.setCancelable(false);
				dialog2.show();
				// Upload of the current `path` under `key`, using the token fetched in upload();
				// both must be set before message 0 is sent.
				config = new Configuration.Builder().build();
				// 调用put方法上传
				UploadManager manager = new UploadManager(config);
				manager.put(path, key, token, new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						Log.i("handler0", "handler0");
						// A successful upload is followed by a publish call chosen by video_type.
						// That call's result arrives as message 2 or -2.
						if (info.isOK()) {
							isUpload = true;
							if (video_type.equals("SpecialEffectsVideo")) {
								fbtx();
							} else {
								fb2aiy();
							}
						} else {
							probt.setClickable(true);
							Message msg = new Message();
							msg.what = -1;
							msg.obj = "上传失败";
							handler.sendMessage(msg);
						}
					}
				}, new UploadOptions(null, null, false, new UpProgressHandler() {
					public void progress(String key, double percent) {
						// Maps upload progress into 2–98% so that only message 2 shows 100%:
						// percent 0.5 gives (0.02 + 0.48) × 100 = 50%, percent 1.0 gives 98%.
						dialog2.setMessage("正在上传..." + (int) ((0.02 + 0.96 * percent) * 100) + "%");
					}
				}, null));
				break;

			case 1:
				// Closes the "preparing" or "saving" dialog, whether the sender is save2local or a
				// metadata failure in rotateVideo.
				if (dialog01 != null) {
					dialog01.dismiss();
				}
				dialog01 = null;
				break;

			case 2:
				// Publish succeeded. obj must be the id string that is appended to the share url.
				isFb2Ay = true;
				mid = (String) msg.obj;
				if (dialog2 != null) {
					dialog2.setMessage("上传完成...100%");
					dialog2.dismiss();
				}
				Log.i("handler2", "handler2");
				probt.setText("已保存");
				// ARGB hex: alpha 0x3a on white, so the label is drawn faint to show it is done.
				probt.setTextColor(Color.parseColor("#3affffff"));
				probt.setClickable(false);
				// Completes a share that was deferred until publishing. With share_flag -1
				// (published from the button), no dialog opens.
				if (share_flag == 0) {
					ShareUtils qq = new ShareUtils(context, handler);
					qq.showUrlDialog(url + mid, QQ.NAME, key);
				} else if (share_flag == 1) {
					ShareUtils qzone = new ShareUtils(context, handler);
					qzone.showUrlDialog(url + mid, QZone.NAME, key);
				} else if (share_flag == 2) {
					ShareUtils wechat = new ShareUtils(context, handler);
					wechat.showUrlDialog(url + mid, Wechat.NAME, key);
				} else if (share_flag == 3) {
					ShareUtils pyq = new ShareUtils(context, handler);
					pyq.showUrlDialog(url + mid, WechatMoments.NAME, key);
				} else if (share_flag == 4) {
					ShareUtils weibo = new ShareUtils(context, handler);
					weibo.showUrlDialog(url + mid, SinaWeibo.NAME, key);
				}
				break;

			case -1:
				// Upload failure: clears isUpload and shows the message carried in obj, such as
				// "上传失败" from the upload callback.
				isUpload = false;
				if (dialog2 != null) {
					dialog2.dismiss();
				}
				showToast((String) msg.obj, Gravity.BOTTOM);
				break;
			case -2:
				// Publish failure: clears isFb2Ay, so a later share tap starts save and upload
				// again.
				isFb2Ay = false;
				if (dialog2 != null) {
					dialog2.dismiss();
				}
				showToast((String) msg.obj, Gravity.BOTTOM);
				break;
			case 10:
				// 10, 11 and 12 are share outcomes reported through the handler passed to
				// ShareUtils; only failure is shown at the top.
				showToast("取消分享", Gravity.BOTTOM);
				break;
			case 11:
				showToast("分享成功", Gravity.BOTTOM);
				break;
			case 12:
				showToast("分享失败", Gravity.TOP);
				break;
			case 13:
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Runs on a worker thread because MediaInfo.prepare probes the file. It
						// reads `path` after rotateVideo has replaced it.
						mMediaInfo = new MediaInfo(path);
						mMediaInfo.prepare();
						// In µs, as the filter progress callback reports currentTimeUs.
						video_all_time = mMediaInfo.aDuration * 1000 * 1000.0f;
						// Without the filter extra, message 15 plays the (possibly flipped) clip
						// as is.
						if (filter) {
							// Both names use separate currentTimeMillis calls. The first is the
							// silent filter output, the second that output with audio added.
							new_filter_path01 = getDirPath() + "/hccache/cache_" + System.currentTimeMillis() + ".mp4";
							new_filter_path02 = getDirPath() + "/hccache/video_" + System.currentTimeMillis() + ".mp4";
							GPUImageFilter gpu_filter = GPUImageFilterMTools.createFilterForType(context,
									GPUImageFilterMTools.FilterType.SIERRA);
							StartMediaPoolExecute(path, new_filter_path01, new_filter_path02, mMediaInfo.vWidth,
									mMediaInfo.vHeight, gpu_filter);
						} else {
							handler.sendEmptyMessage(15);
						}
					}
				}).start();
				break;
			case 14:
				// Applies the ticker's count on the UI thread, since views may not be touched from
				// the ticker thread.
				yl_progress.setProgress(current);
				break;
			case 15:
				if (dialog01 != null) {
					dialog01.dismiss();
				}
				dialog01 = null;
				// Recorded so that onDestroy can delete the file actually played.
				old_video_path = path;
				sv.setVideoPath(path);
				sv.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
				break;
			}
		};
	};
	private boolean isExecuting = false;
	MediaPoolVideoFilterExecute vMediaPool = null;
	BitmapSprite bitmapSprite = null;
	float video_all_time = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_yl_layout);

		ShareSDK.initSDK(context);

		setTitleBarStyle(true, "预览", true);
		setRightIcon(0, "完成");

		isFristProgress = true;
		// Read before initUI because initUI starts the rotate/filter pipeline, and message 13
		// checks this flag.
		filter = getIntent().getBooleanExtra("filter", false);
		setLeftIcon(R.drawable.back_icon);
		initUI();
		addEvent();

		new Thread(new Runnable() {

			// Runs until isRunning is cleared in onDestroy and advances current once per 50 ms while
			// playing, matching the scale set in onPrepared.
			public void run() {
				while (isRunning) {
					if (isPlaying) {
						current++;
						handler.sendEmptyMessage(14);
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing isRunning ends the ticker loop within one 50 ms sleep. The filter executor is
		// released before its output files are deleted.
		isRunning = false;
		if (vMediaPool != null) {
			vMediaPool.release();
			vMediaPool = null;
		}
		
		// Only the silent intermediate is removed here. new_filter_path02, when it was used, is
		// the same file as old_video_path.
		if (SDKFileUtils.fileExist(new_filter_path01)) {
			SDKFileUtils.deleteFile(new_filter_path01);
		}
		
		if (SDKFileUtils.fileExist(old_video_path)) {
			SDKFileUtils.deleteFile(old_video_path);
		}
		// Pairs with registerReceiver in initUI, which runs on every onCreate.
		unregisterReceiver(br);
		
	}

	private void initUI() {
		// Must be true before the ticker thread in onCreate starts, or its loop would exit at
		// once.
		isRunning = true;
		firstPlay = true;
		shared = getModleSharedPreferences();
		br = new CloseReceiver();
		// Listens for the same action this activity broadcasts from onRightClick and the discard
		// dialog.
		IntentFilter filter = new IntentFilter("AY_CLOSE_RECEIVER_FLAG");
		registerReceiver(br, filter);
		video_type = getIntent().getStringExtra("video_type");
		// video_type must be present; only its two known values set a share url. Only
		// "ChangeFaceVideo" supplies the YpEntry that fb2aiy needs.
		if (video_type.equals("SpecialEffectsVideo")) {
			url = "http://www.appserver.example/api/mood/ownmood_wall_detail?type=share&owntxmovie_id=";
		} else if (video_type.equals("ChangeFaceVideo")) {
			entry = (YpEntry) getIntent().getSerializableExtra("yp");
			url = "http://www.appserver.example/api/mood/mood_wall_detail?type=share&mood_id=";
		}
		path = getIntent().getStringExtra("path");
		Logg.e("debug", "path:" + path);
		sv = (VideoView) findViewById(R.id.yl_surface_view);
		yl_progress = (ProgressBar) findViewById(R.id.yl_progress);
		pause = (ImageView) findViewById(R.id.yl_video_pause);
		probt = (Button) findViewById(R.id.yl_video_fbfx_bt);
		bt_creat_gif = (Button) findViewById(R.id.bt_creat_gif);
		qq = (ImageView) findViewById(R.id.share_qq);
		share_clip = (ImageView) findViewById(R.id.share_clip);
		qzone = (ImageView) findViewById(R.id.share_qzone);
		video_pause = (ImageView) findViewById(R.id.video_pause);
		video_pause.setSelected(isPlaying);
		wechat = (ImageView) findViewById(R.id.share_wechat);
		pyq = (ImageView) findViewById(R.id.share_pyq);
		weibo = (ImageView) findViewById(R.id.share_weibo);
		rotateVideo(path);
		ffmpeg_tools.setOnProgessListener(new onVideoEditorProgressListener() {

			@Override
			public void onProgress(VideoEditor v, int percent) {

				switch (Scene_Status) {

				case 1:
					if (percent < 100) {
						dialog01.setMessage("正在准备视频....100%");
					}
					break;

				case 2:
					if (percent < 100) {
						dialog01.setMessage("正在调整视频角度...100%");
					}
					break;
				}
			}
		});

	}

	private void rotateVideo(final String myPath) {
		final String s = getDirPath() + "/normalvideo/" + shared.getString("USER_NAME", "error") + UtilTools.getNowDateTime("yyyy_MM_dd_HHmmss") + ".mp4";
		dialog01 = new ProgressDialog(context);
		dialog01.setMessage("正在准备视频...");
		dialog01.setCancelable(false);
		dialog01.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// On a worker thread with dialog01 shown. If metadata cannot be read, message 1
				// only closes the dialog, and nothing is ever loaded into the player.
				MediaInfo mInfo01 = new MediaInfo(myPath);
				if (!mInfo01.prepare()) {
					Logg.e("toString=", mInfo01.toString());
					handler.sendEmptyMessage(1);
					return;
				}
				Logg.e("toString=", mInfo01.toString());

				float rotation = mInfo01.vRotateAngle;
				boolean l2r_ok = false;
				String rotate_path = null;
				String left_2_right_path = null;
				String temp_path = null;

				rotate_path = getDirPath() + "/normalvideo/rotate_" + System.currentTimeMillis() + ".mp4";
				left_2_right_path = getDirPath() + "/normalvideo/l2r_" + System.currentTimeMillis() + ".mp4";
				// Only portrait-rotated clips (90 or 270) are flipped. Any other angle keeps the
				// input file.
				if (rotation == 270 || rotation == 90) {
					l2r_ok = left_2_right(myPath, mInfo01, left_2_right_path);
					// On FFmpeg failure the unflipped input is used, so playback still starts.
					temp_path = l2r_ok ? left_2_right_path : myPath;
					if (!l2r_ok) {
						Logg.e("左右翻转失败", "左右翻转失败");
					}
				} else {
					temp_path = myPath;
				}
				// Set before message 13 so the filter stage and the player read the new file.
				path = temp_path;
				handler.sendEmptyMessage(13);
			}
		}).start();
	}

	private boolean remove_rotation(String myPath, MediaInfo mInfo01, String rotate_path) {
		Scene_Status = 1;
		int ro_ok = ffmpeg_tools.executeVideoZeroAngle(myPath, mInfo01.vCodecName, 1500000,
				rotate_path);
		if (ro_ok == 0) {
			return true;
		}
		return false;

	}

	private boolean left_2_right(String rotate_path, MediaInfo mInfo02, String left_2_right_path) {
		// Lets the shared FFmpeg progress listener show the angle-adjust label during this call.
		Scene_Status = 2;
		int l2r_ok = ffmpeg_tools.executeVideoRotateHorizontally(rotate_path,
				mInfo02.vCodecName, 1500000, left_2_right_path);

		// The FFmpeg helper reports success as 0; any other value counts as failure.
		if (l2r_ok == 0) {
			return true;
		}
		return false;
	}

	private void addEvent() {
		pause.setOnClickListener(onclick);
		probt.setOnClickListener(onclick);
		bt_creat_gif.setOnClickListener(onclick);
		sv.setOnPreparedListener(prelistener);
		sv.setOnCompletionListener(comlistener);
		qq.setOnClickListener(onclick);
		qzone.setOnClickListener(onclick);
		share_clip.setOnClickListener(onclick);
		wechat.setOnClickListener(onclick);
		pyq.setOnClickListener(onclick);
		weibo.setOnClickListener(onclick);
	}

	@Override
	protected void onLeftClick(View view) {
		super.onLeftClick(view);
		// Result code 1 is set on both the title-bar back and the system back, so the caller gets
		// the same result either way.
		setResult(1);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(1);
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		// Once published, the video is kept, so closing needs no confirmation; before that, a
		// dialog asks whether to discard it.
		if (isFb2Ay) {
			Intent intent = new Intent("AY_CLOSE_RECEIVER_FLAG");
			sendBroadcast(intent);
		} else {
			logoutDialog();
		}
	}

	private void logoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否放弃当前视频?");

		builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Discarding sends the close broadcast, the same path as "完成" after publishing.
				Intent intent = new Intent("AY_CLOSE_RECEIVER_FLAG");
				sendBroadcast(intent);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back in the foreground, the ticker counts only if the video is actually playing.
		isPlaying = sv.isPlaying();
		pause.setSelected(isPlaying);
	}

	private void Clip_video_bitmap() {
		mMediaInfo = new MediaInfo(path);
		mMediaInfo.prepare();
		float mtime;
		// VideoView position is in ms; the frame grab takes seconds. Example: 12,340 ms becomes
		// 12.34 s.
		mtime = sv.getCurrentPosition() / 1000.0f;
		Logg.e("mtime", "1=" + mtime + ";2=" + mMediaInfo.aDuration);
		// Clamped against the audio duration. Example: a position of 12.34 s with aDuration 12.0
		// grabs at 11.5 s.
		if (mtime > mMediaInfo.aDuration) {
			mtime = mMediaInfo.aDuration - 0.5f;
		}
		Logg.e("当前视频时间", "" + mtime);
		// A fixed file name is reused for every capture, so it is deleted first; a stale frame
		// could otherwise be opened after a failed grab.
		final String image_path = getDirPath() + "/123.jpeg";
		File mfile = new File(image_path);
		if (mfile.exists()) {
			PicUtils.dele_file(image_path);
		}
		boolean isok = false;
		int isok_flag = ffmpeg_tools.executeGetOneFrame(path, mMediaInfo.vCodecName, mtime,
				image_path);
		if (isok_flag == 0) {
			isok = true;
		}
		// The editor opens only when FFmpeg returned 0. On failure the dialog just closes, and no
		// message is shown.
		if (isok) {
			startActivity(new Intent(this, ClipVideoActivity.class).putExtra("path", image_path));
			overridePendingTransition(0, 0);
		}
	}

	private void upload() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Network call, hence the worker thread. Any handler messages the helper sends
				// during the fetch go to the cases above.
				token = NetDataHelper.getInstance(getModleSharedPreferences()).getQiniuKey(handler);
				if (StringUtils.notEmpty(token)) {
					// The upload key is the MD5 of the token. With an empty token no upload
					// starts, and probt stays disabled.
					key = EncryptUtils.MD5Encoder(token);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	private void fb2aiy() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetDataHelper.getInstance(getModleSharedPreferences()).releaseMood(handler, entry.getId(), key);
			}
		}).start();
	}

	private void fbtx() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetDataHelper.getInstance(getModleSharedPreferences()).releaseOwntxmovie(handler, key);
			}
		}).start();
	}

	private void save2local() {
		Logg.i("save2local", "save2local");
		dialog01 = new ProgressDialog(context);
		dialog01.setMessage("正在保存到本地...");
		dialog01.setCancelable(false);
		dialog01.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Logg.i("path", path);
				// The name after the last '/' is reused for both copies, so a clip with the same
				// name overwrites an earlier copy.
				int index = path.lastIndexOf("/");
				String fileName = path.substring(index + 1);
				// External public copy under DCIM. The folder is created if missing before the
				// copy.
				String new_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/yjp/" + fileName;
				Logg.i("new_path", new_path);
				File newfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/yjp/");
				if (!newfile.exists()) {
					newfile.mkdirs();
				}
				FileUtils.copyFile(path, new_path);
				// Also kept as a local work of this user (本地作品 lists this folder).
				File localDir = new File(getDirPath() + "/lzcache/" + shared.getString("USER_PHONE", ""));
				localDir.mkdirs();
				FileUtils.copyFile(path, localDir + "/" + fileName);
				// Message 1 closes the saving dialog. The copied path rides in obj, though case 1
				// does not read it.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = new_path;
				handler.sendMessage(msg);
			}
		}).start();
		Logg.i("save2local", "save2local");
	}

	@Override
	protected void onResume() {
		super.onResume();
		shared = getModleSharedPreferences();
		// Read on every resume, so logging in from LoginActivity unlocks the share buttons on
		// return.
		isLogin = shared.getBoolean("USER_ISLOGIN", false);
	}

	/**
	 * 开始执行 MediaPool 的视频滤镜执行流程。
	 * 
	 */
	private void StartMediaPoolExecute(final String input_videoPath, final String outpath01, final String outpath02,
			int out_width, int out_height, GPUImageFilter gpufilter) {
		// Ignores a second start while a filter pass is running. isExecuting is cleared only in
		// the completion callback.
		if (!isExecuting) {
			isExecuting = true;
			vMediaPool = new MediaPoolVideoFilterExecute(context, input_videoPath, out_width, out_height, 1500000,
					outpath01, gpufilter);
			vMediaPool.setMediaPoolProgressListener(new onMediaPoolProgressListener() {

				@Override
				public void onProgress(MediaPool v, long currentTimeUs) {
					// Example: currentTimeUs 3,000,000 against video_all_time 12,000,000 (a 12 s
					// clip) shows 25%. 100% and above are not shown, so the dialog holds the last
					// smaller value.
					int Percentage = (int) (currentTimeUs / video_all_time * 100.0f);
					if (Percentage < 100) {
						dialog01.setMessage("正在准备视频..." + Percentage + "%");
					}

				}
			});
			vMediaPool.setMediaPoolCompletedListener(new onMediaPoolCompletedListener() {

				@Override
				public void onCompleted(MediaPool v) {
					isExecuting = false;
					// Without the filtered output, message 15 plays the unfiltered input.
					if (SDKFileUtils.fileExist(outpath01)) {
						// Copies the audio track of the unfiltered input into the filtered video,
						// writing outpath02.
						boolean ret = FFmpegRunTools.encoderAddAudio(
								input_videoPath, outpath01, "/sdcard/lansongBox/",
								outpath02);
						// If the audio merge fails, the silent filtered file is played instead of
						// giving up.
						if (!ret) {
							path = outpath01;
						} else {
							path = outpath02;
						}
					}
					// Sent on every completion, so the preparing dialog always closes and some
					// file is always loaded.
					handler.sendEmptyMessage(15);

				}
			});
			vMediaPool.startMediaPool();
		}
	}

}
