/*
 * Shows one video entry from the intent, plays it in a Vitamio VideoView with a tick-driven
 * progress bar, and offers sharing, frame capture, GIF making, link copying and deletion. The
 * intent's type picks the source. With type 0 the video is downloaded into a cache folder on a
 * worker thread before playback. Any other type plays the entry's URL directly as a local path and
 * hides the share row. Worker threads reach the UI only by posting numeric codes to the shared
 * handler. The shared path field is what playback, capture, GIF making and delete all act on.
 */
package com.norvetro.own;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.lansongeditordemo.FFmpegRunTools;
import com.lansosdk.videoeditor.MediaInfo;
import com.norvetro.BaseActivity;
import com.norvetro.R;
import com.norvetro.been.YpEntry;
import com.norvetro.make.ClipVideoActivity;
import com.norvetro.make.GifEditActivity;
import com.norvetro.utils.FlagHelper;
import com.norvetro.utils.Logg;
import com.norvetro.utils.NetDataHelper;
import com.norvetro.utils.PicUtils;
import com.norvetro.utils.ShareUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;

import ixbetro.lib.utils.NetHelper;
import ixbetro.lib.utils.StringUtils;

public class MyVideoInfoActivity extends BaseActivity {

	private Context context = this;
	private ImageView qq, qzone, wechat, pyq, weibo, share_clip, pause,video_pause;// 分享
	private VideoView videoView;
	private ProgressBar yl_progress;
	/**
	 * Stays true until the first prepare, so only one ticker thread is started even though
	 * replaying calls setVideoPath again and re-prepares the player.
	 */
	private boolean isFristProgress;
	/**
	 * max is the video length in 50 ms ticks and current is the number of ticks counted so far, so
	 * the bar's position comes from the tick counter rather than the player; type 0 means a server
	 * video, any other value a local file.
	 */
	private int max, current, seek, type = 0;
	private int size;
	private boolean isPlaying;
	private ClipboardManager clipManager;
	/**
	 * Base of the share link; each share appends the entry id to it.
	 */
	private String path, url = "http://www.videoshare.example/api/mood/mood_wall_detail?type=share&mood_id=";
	private ProgressDialog dialog, clipDialog;
	private YpEntry entry;
	private float screenWidth = 0, touchDownX = 0, touchUpX = 0;
	private LinearLayout shareLayout;
	private String name;
	/**
	 * Keeps the ticker thread looping; cleared in onDestroy so the loop ends.
	 */
	private boolean isRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_info_layout);
		ShareSDK.initSDK(context);
		clipManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		name = getModleSharedPreferences().getString("USER_NAME", "");
		setTitleBarStyle(true, name, true);
		setLeftIcon(R.drawable.back_icon);
		setRightIcon(R.drawable.more_icon, "");
		// Both flags are set before initUI, because initUI may start loading and the prepared
		// listener reads isFristProgress.
		isRunning = true;
		isFristProgress = true;
		initUI();
		addEvnet();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(videoView.isPlaying())
			videoView.pause();
	}

	private void initUI() {
		// type and entry are read before anything uses them; entry must be present, since both
		// branches read its URL.
		type = getIntent().getIntExtra("type", 0);
		entry = (YpEntry) getIntent().getSerializableExtra("yp");
		videoView = (VideoView) findViewById(R.id.info_surface_view);
		qq = (ImageView) findViewById(R.id.share_qq);
		qzone = (ImageView) findViewById(R.id.share_qzone);
		video_pause=(ImageView) findViewById(R.id.video_pause);
		share_clip = (ImageView) findViewById(R.id.share_clip);
		yl_progress = (ProgressBar) findViewById(R.id.yl_progress);
		pause = (ImageView) findViewById(R.id.yl_video_pause);
		wechat = (ImageView) findViewById(R.id.share_wechat);
		pyq = (ImageView) findViewById(R.id.share_pyq);
		weibo = (ImageView) findViewById(R.id.share_weibo);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		if (type == 0) {
			loadNetVideo();
		} else {
			shareLayout.setVisibility(View.GONE);
			path = entry.getUrl();
			videoView.setVideoPath(path);
		}
	}

	private void addEvnet() {
		pause.setOnClickListener(click);
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnCompletionListener(completionListener);
		share_clip.setOnClickListener(click);
		qq.setOnClickListener(click);
		qzone.setOnClickListener(click);
		wechat.setOnClickListener(click);
		pyq.setOnClickListener(click);
		weibo.setOnClickListener(click);

	}

	/**
	 * Blocks the screen with a non-cancelable dialog until handler code 3 arrives. The file is
	 * fetched from VIDEO_URL_HEAD plus the entry URL and saved as cache/<entry url>.mp4 under the
	 * app directory. The handler is passed in, and its codes 0 and 1 turn total and current
	 * lengths into a percentage.
	 */
	private void loadNetVideo() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载数据...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				path = NetHelper
						.downLoad(
								FlagHelper.VIDEO_URL_HEAD + entry.getUrl(),
								getDirPath() + "/cache",
								entry.getUrl() + ".mp4", handler);
				// Sent whatever the download returned; case 3 decides between playing and failing
				// on an empty path.
				handler.sendEmptyMessage(3);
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
		// Playback is stopped through the pause button's own path, so isPlaying and the button
		// icon stay in step before the menu opens.
		if (isPlaying)
			pause.callOnClick();
		showMoreDialog();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Simulates a press of the bottom pause button, so it toggles isPlaying and either pauses,
		// resumes or restarts from the beginning.
		pause.callOnClick();
	}

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (isFristProgress) {
				isPlaying = true;
				video_pause.setSelected(isPlaying);
				// Converts the duration to 50 ms ticks, e.g. 10000 ms gives max 200, so 200 ticks
				// of the thread below fill the bar.
				max = (int) (videoView.getDuration() / 50);
				yl_progress.setMax(max);
				// Integer arithmetic, e.g. a 1080 px wide screen with max 200 gives 10800 / 200 =
				// 54.
				screenWidth = getResources().getDisplayMetrics().widthPixels
						* 10 / max;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Every 50 ms while isPlaying is true, bumps current and posts code 14 so
						// the bar moves on the UI thread; it runs until onDestroy clears
						// isRunning.
						while (isRunning) {
							if (isPlaying) {
								current++;
								handler.sendEmptyMessage(14);
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start();
				isFristProgress = false;
			}
		}
	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Goes through the pause click path to turn isPlaying off, then pins current to the
			// bar's maximum; the play button treats a full bar as "restart from the start".
			pause.callOnClick();
			current = yl_progress.getMax();
			handler.sendEmptyMessage(14);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 总长度
				size = (Integer) msg.obj;
				dialog.setMessage("正在加载数据...0%");
				break;
			case 1:// 当前长度
				int cur = (Integer) msg.obj;
				// Needs case 0 to have set size first; e.g. size 2000 and cur 500 show 25%.
				dialog.setMessage("正在加载数据..." + cur * 100 / size + "%");
				break;
			case 2:// 删除
				// Server deletion succeeded: close the screen and broadcast so other screens can
				// drop the entry.
				dialog.dismiss();
				String s = (String) msg.obj;
				showToast(s, Gravity.BOTTOM);
				finish();
				Intent intent = new Intent("DELETE_NET_VIDEO_SUCESS");
				sendBroadcast(intent);
				break;
			case 3:// 下载结束
				dialog.dismiss();
				Log.e("path", "path=" + path);
				// An empty path is taken as a failed download, so the screen closes instead of
				// playing.
				if (StringUtils.empty(path)) {
					showToast("下载失败,请稍后再试!", Gravity.TOP);
					finish();
					return;
				}
				videoView.setVideoPath(path);
				break;
			case 10:
				showToast("取消分享", Gravity.BOTTOM);
				break;
			case 11:
				showToast("分享成功", Gravity.BOTTOM);
				break;
			case 12:
				showToast("分享失败", Gravity.TOP);
				break;
			case -1:
				dialog.dismiss();
				String str = (String) msg.obj;
				showToast(str, Gravity.BOTTOM);
				break;
			case 14:
				// The only place the bar moves; it is fed by the ticker, by completion and by
				// restarts.
				yl_progress.setProgress(current);
				break;

			}
		}
	};

	@SuppressLint("InflateParams")
	private void showMoreDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_more_layout, null);
		final Dialog dialog = new AlertDialog.Builder(context,
				R.style.Transparent).setView(view).create();
		Button clip = (Button) view.findViewById(R.id.dialog_more_copy);
		if (this.type == 0) {
			clip.setVisibility(View.VISIBLE);
			clip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Copies the same full URL the video was downloaded from.
					ClipData myClip = ClipData.newPlainText("text",
							(FlagHelper.VIDEO_URL_HEAD + entry.getUrl()));
					clipManager.setPrimaryClip(myClip);
					showToast("已复制链接!", Gravity.BOTTOM);
				}
			});
		} else {
			clip.setVisibility(View.GONE);
		}
		Button make = (Button) view.findViewById(R.id.dialog_more_gifmake);
		make.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(context, GifEditActivity.class)
						.putExtra("path", path));
			}
		});
		Button delete = (Button) view.findViewById(R.id.dialog_more_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// For type 0 this removes the cached download; for other types it removes the
				// local video itself.
				File file = new File(path);
				if (file.exists() && file != null)
					file.delete();
				// Local videos are finished here; server videos also need the server-side delete.
				if (type == 1) {
					showToast("已删除", Gravity.BOTTOM);
					finish();
					Intent intent = new Intent("DELETE_LOCAL_VIDEO_SUCESS");
					sendBroadcast(intent);
				} else{
					deleteDialog();
				}
			}
		});
		LinearLayout linear = (LinearLayout) view
				.findViewById(R.id.dialog_linear);
		linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.mydialogstyle);
		dialog.show();
	}

	/**
	 * Sends the entry id wrapped in brackets, e.g. id 42 goes as "[42]", from a worker thread;
	 * handler codes 2 and -1 dismiss the dialog and report the result.
	 */
	private void deleteDialog() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在删除...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetDataHelper.getInstance(getModleSharedPreferences()).delContent(
						handler, "[" + entry.getId() + "]");
			}
		}).start();
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each share pauses only if the player is really playing. It then hands the link (base
			// plus id), the platform name and the entry URL to ShareUtils, whose outcome comes
			// back as codes 10, 11 or 12.
			switch (v.getId()) {
			case R.id.share_qq:
				if (videoView.isPlaying())
					pause.callOnClick();
				ShareUtils qq = new ShareUtils(context, handler);
				qq.showUrlDialog(url + entry.getId(), QQ.NAME, entry.getUrl());
				break;
			case R.id.share_qzone:
				if (videoView.isPlaying())
					pause.callOnClick();
				ShareUtils qzone = new ShareUtils(context, handler);
				qzone.showUrlDialog(url + entry.getId(), QZone.NAME,
						entry.getUrl());
				break;
			case R.id.share_wechat:
				if (videoView.isPlaying())
					pause.callOnClick();
				ShareUtils wechat = new ShareUtils(context, handler);
				wechat.showUrlDialog(url + entry.getId(), Wechat.NAME,
						entry.getUrl());
				break;
			case R.id.share_pyq:
				if (videoView.isPlaying())
					pause.callOnClick();
				ShareUtils pyq = new ShareUtils(context, handler);
				pyq.showUrlDialog(url + entry.getId(), WechatMoments.NAME,
						entry.getUrl());
				break;
			case R.id.share_weibo:
				if (videoView.isPlaying())
					pause.callOnClick();
				ShareUtils weibo = new ShareUtils(context, handler);
				weibo.showUrlDialog(url + entry.getId(), SinaWeibo.NAME,
						entry.getUrl());
				break;
			case R.id.share_clip:
				// Uses the isPlaying flag rather than the player, so the pause path flips the flag
				// and icon correctly.
				if (isPlaying)
					pause.callOnClick();
				clipDialog = new ProgressDialog(context);
				clipDialog.setMessage("正在生成截图...");
				clipDialog.setCancelable(false);
				clipDialog.show();
				// Frame extraction runs off the UI thread; the dialog is dismissed from this
				// worker thread once it finishes.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Clip_video_bitmap();
						clipDialog.dismiss();
					}
				}).start();
				break;
			case R.id.yl_video_pause: // 底部播放暂停
				// Toggles playback. At the end of the video (full bar) it resets current, and
				// reloading the path re-prepares the player from the start; isFristProgress stops
				// a second ticker thread from starting.
				if (isPlaying)
					videoView.pause();
				else {
					if (yl_progress.getProgress() == yl_progress.getMax()) {
						current = 0;
						handler.sendEmptyMessage(14);
						videoView.setVideoPath(path);
					} else {
						videoView.start();
					}
				}
				// The flag flips in every branch, and the button's selected state mirrors it.
				isPlaying = !isPlaying;
				video_pause.setSelected(isPlaying);
				break;
			case R.id.yl_video_start: // 中间播放暂停
				// Same restart-or-resume rule as the bottom button, but always leaves playback on.
				if (yl_progress.getProgress() == yl_progress.getMax()) {
					current = 0;
					handler.sendEmptyMessage(14);
					videoView.setVideoPath(path);
				} else {
					videoView.start();
				}
				isPlaying = true;
				break;
			}
		}
	};

	/**
	 * Grabs the frame at the player's current position into a JPEG and opens it in
	 * ClipVideoActivity.
	 */
	private void Clip_video_bitmap() {
		MediaInfo mMediaInfo = new MediaInfo(path);
		mMediaInfo.prepare();
		// Position in seconds, clamped to the duration from MediaInfo, e.g. 12.5 s against 12.0 s
		// becomes 12.0 s.
		float mtime = videoView.getCurrentPosition() / 1000f;
		if (mtime > mMediaInfo.aDuration) {
			mtime = mMediaInfo.aDuration;
		}
		Logg.e("当前视频时间", mtime + "");
		// The same file name is reused each time, so any earlier image is deleted first and the
		// frame written is the new one.
		String image_path = getDirPath() + "/123.jpeg";
		File mfile = new File(image_path);
		if (mfile.exists()) {
			PicUtils.dele_file(image_path);
		}
		FFmpegRunTools ffmpeg_tools = new FFmpegRunTools();
		int isok = ffmpeg_tools.executeGetOneFrame(path, mMediaInfo.vCodecName,
				mtime, image_path);
		// A result of 0 counts as success; only then is the image opened, with no transition
		// animation.
		if (isok == 0) {
			startActivity(new Intent(this, ClipVideoActivity.class).putExtra(
					"path", image_path));
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the ticker loop so its thread stops after the screen goes away.
		isRunning = false;
	}
}
