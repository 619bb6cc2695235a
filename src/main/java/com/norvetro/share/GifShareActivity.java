/*
 * Previews a GIF file named by the "path" extra and shares that same file to QQ, Weibo or WeChat
 * through ShareUtils. onCreate builds the views, registers a CloseReceiver and starts a worker
 * thread that decodes the file into frames. The thread reports to the main-thread handler with
 * code 0 on success or -1 on failure. Code 0 hands the frames to a PlayGifTask, which loops them
 * on the ImageView until onDestroy stops it and recycles their bitmaps. The same handler is also
 * given to ShareUtils and turns codes 10 to 12 into toasts.
 */
package com.norvetro.share;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.norvetro.BaseActivity;
import com.norvetro.CloseReceiver;
import com.norvetro.R;
import com.norvetro.utils.CommonUtil;
import com.norvetro.utils.GifHelper;
import com.norvetro.utils.ShareUtils;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 类名：GifShareActivity.java
 * Gif图预览页面
 */
public class GifShareActivity extends BaseActivity {

	private Context context = this;
	private BroadcastReceiver receiver;
	private ProgressDialog dialog;
	private ImageView gifiv, qq, weibo, wechat;
	private String path;
    private PlayGifTask mGifTask;
    private boolean destroyed; // set in onDestroy: isDestroyed() needs API 17, the manifest allows 14
	/**
	 * Written by the decoding thread and read by the handler only after the code 0 message; code 0
	 * is sent only when this is not null.
	 */
	private GifHelper.GifFrame[] frames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(context);
		setContentView(R.layout.gif_share_layout);
		setTitleBarStyle(true, "预览", true);
		setLeftIcon(R.drawable.back_icon);
		setRightIcon(0, "完成");
		initUI();
		addEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the task is stopped, so a code 0 message that is still queued starts no new
		// playback.
		destroyed = true;
		// 初始化失败时没有播放任务
		if (mGifTask != null) {
			mGifTask.stopTask();
		}
		// Pairs with the registerReceiver call in initUI.
		unregisterReceiver(receiver);
	}

	@SuppressWarnings("deprecation")
	private void initUI() {
		// The same path is both the file decoded for the preview and the file handed to ShareUtils
		// on every share click.
		path = getIntent().getStringExtra("path");

		receiver = new CloseReceiver();
		IntentFilter filter = new IntentFilter("AY_CLOSE_RECEIVER_FLAG");
		// Listens for the same action that onRightClick broadcasts, so this screen's own receiver
		// also gets that broadcast.
		registerReceiver(receiver, filter);

		gifiv = (ImageView) findViewById(R.id.detail_video_show);
		qq = (ImageView) findViewById(R.id.share_qq);
		weibo = (ImageView) findViewById(R.id.share_weibo);
		wechat = (ImageView) findViewById(R.id.share_wechat);
		// 初始化Gif图到Imageview
		initGif();
	}

	private void addEvent() {
		qq.setOnClickListener(clickListener);
		weibo.setOnClickListener(clickListener);
		wechat.setOnClickListener(clickListener);
	}

	/*
	 * 初始化Gif图，生成相关的视图，进行预览
	 */
	private void initGif() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("GIF图初始化...");
		// Not cancelable, so the dialog stays up until the handler dismisses it on code 0 or -1.
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream fis;
				try {
					fis = new FileInputStream(path);
					frames = CommonUtil.getGif(fis);
					// A null decode result is treated like an exception and sends -1.
					handler.sendEmptyMessage(frames == null ? -1 : 0);
				} catch (Exception e) {
					e.printStackTrace();
					// A missing file or path, or a decoder error, like a file that does not decode,
					// sends code -1, which dismisses the dialog and closes the screen.
					handler.sendEmptyMessage(-1);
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
		Intent intent = new Intent("AY_CLOSE_RECEIVER_FLAG");
		sendBroadcast(intent);
	}

	// 本类的所有点击事件触发
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_qq:
				ShareUtils qq = new ShareUtils(context, handler);
				// Each click builds a new ShareUtils bound to this screen's handler and passes the
				// GIF path with the same trailing 2 for all three platforms.
				qq.share("", "", QQ.NAME, path, 2);
				break;
			case R.id.share_weibo:
				ShareUtils weibo = new ShareUtils(context, handler);
				weibo.share("", "", SinaWeibo.NAME, path, 2);
				break;
			case R.id.share_wechat:
				ShareUtils wechat = new ShareUtils(context, handler);
				wechat.share("", "", Wechat.NAME, path, 2);
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				dialog.dismiss();
				showToast("初始化失败", Gravity.TOP);
				finish();
				break;
			case 0: {
				// 图片初始化完成后
				// A screen destroyed while decoding (e.g. rotated) starts no task: its onDestroy has run.
				if (destroyed) {
					break;
				}
				dialog.dismiss();
				// This is the only place a task is created, and only after decoding returned a
				// non-null array.
				mGifTask = new PlayGifTask(gifiv, frames);
				mGifTask.startTask();
				break;
			}
			case 1:
				gifiv.setImageBitmap((Bitmap) msg.obj);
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
			}
		}
	};
	
	/**
	 * Cycles decoded frames on an ImageView: run sends the current frame's bitmap through
	 * frameHandler, re-posts itself on the view and advances the index modulo the frame count, so
	 * with 4 frames the index runs 0, 1, 2, 3, 0. The per-frame delays are summed into
	 * oncePlayTime only for the log.
	 */
	private class PlayGifTask implements Runnable {
		ImageView iv;
		GifHelper.GifFrame[] frames;
		int framelen;
		int frameIndex = 0;
		int oncePlayTime = 0;

		public PlayGifTask(ImageView iv, GifHelper.GifFrame[] frames) {
			this.iv = iv;
			this.frames = frames;
			framelen = frames.length;
			for (int i = 0; i < framelen; i++) {
				oncePlayTime += frames[i].delay;
			}
			Log.e("msg", "playTime= " + oncePlayTime);
		}

			@SuppressLint("HandlerLeak")
		Handler frameHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					iv.setImageBitmap((Bitmap) msg.obj);
					break;
				}
			};
		};

		public void run() {
			// A recycled Bitmap cannot be drawn, so its frame is skipped while the loop keeps
			// going.
			if (!frames[frameIndex].image.isRecycled()) {
				Message message = Message.obtain(frameHandler, 1,
                        frames[frameIndex].image);
				message.sendToTarget();
			}
			// Every frame gets this fixed 150 ms interval, whatever its own delay value is.
			iv.postDelayed(this, 150);
			frameIndex++;
			frameIndex %= framelen;
		}

		public void startTask() {
			iv.post(this);
		}

		public void stopTask() {
			// Callbacks and a queued frame are removed before iv is cleared, because a pending run
			// or frame would otherwise dereference a null iv.
			if (iv != null) {
				iv.removeCallbacks(this);
			}
			frameHandler.removeMessages(1);
			iv = null;
			if (frames != null) {
				for (GifHelper.GifFrame gifFrame : frames) {
					if (gifFrame.image != null && !gifFrame.image.isRecycled()) {
						// The array is the same object as the activity's frames field, so clearing
						// image here also clears it on the GifFrame objects the activity holds.
						gifFrame.image.recycle();
						gifFrame.image = null;
					}
				}
				frames = null;
			}
		}
	}
}
