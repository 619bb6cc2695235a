/*
 * Shows a GIF file named by the "path" extra, decoding its frames on a background thread and then
 * animating them in an ImageView, with buttons that share the file to QQ, Weibo or WeChat and a
 * menu that deletes it. initGif fills the shared frames field and posts 0 or -1 to handler. On 0,
 * the handler builds a PlayGifTask, which reposts itself on the view every 150 ms to cycle the
 * frames. onDestroy and the delete action both call stopTask, which unschedules playback and
 * recycles the frame bitmaps. ShareUtils is given the same handler, which turns codes 10, 11 and
 * 12 into cancelled, success and failure toasts.
 */
package com.norvetro.own;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.norvetro.BaseActivity;
import com.norvetro.R;
import com.norvetro.utils.CommonUtil;
import com.norvetro.utils.GifHelper;
import com.norvetro.utils.ShareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class GifInfoActivity extends BaseActivity {

	private ProgressDialog dialog;
	private String path;
	private Context context = this;
	private ImageView weibo, qq, wechat;
	private ImageView gifiv;
	private PlayGifTask mGifTask;
	/**
	 * Assigned on the decode thread before it sends its message, and read by handler case 0 when
	 * that message arrives.
	 */
	private GifHelper.GifFrame frames[];
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(context);
		setContentView(R.layout.gif_info_layout);
		// The stored user name becomes the title, or an empty string if none is stored.
		name = getModleSharedPreferences().getString("USER_NAME", "");
		setTitleBarStyle(true, name, true);
		setLeftIcon(R.drawable.back_icon);
		setRightIcon(R.drawable.more_icon, "");
		initUI();
		addEvent();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGifTask != null) {
			mGifTask.stopTask();
		}
	}

	private void initUI() {
		// A missing extra leaves path null, so the FileInputStream constructor throws; the catch
		// turns that into code -1, a failure toast and finish().
		path = getIntent().getStringExtra("path");
		gifiv = (ImageView) findViewById(R.id.detail_video_show);
		qq = (ImageView) findViewById(R.id.share_qq);
		weibo = (ImageView) findViewById(R.id.share_weibo);
		wechat = (ImageView) findViewById(R.id.share_wechat);
		initGif();
	}

	private void addEvent() {
		qq.setOnClickListener(shareListener);
		weibo.setOnClickListener(shareListener);
		wechat.setOnClickListener(shareListener);
	}

	/**
	 * 初始化gif
	 * */
	private void initGif() {
		// Not cancellable, so the screen stays blocked until handler case 0 or -1 dismisses it.
		dialog = new ProgressDialog(context);
		dialog.setMessage("GIF图初始化...");
		dialog.setCancelable(false);
		dialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				InputStream fis;
				try {
					fis = new FileInputStream(path);
					frames = CommonUtil.getGif(fis);
					// A null result is handled like an exception: code -1 closes the screen.
					handler.sendEmptyMessage(frames == null ? -1 : 0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * 分享监听
	 * */
	private View.OnClickListener shareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The three cases differ only in the platform name passed to share; each builds its
			// own ShareUtils bound to this activity's handler.
			switch (v.getId()) {
			case R.id.share_qq:
				ShareUtils qq = new ShareUtils(context, handler);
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
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				// Playback is created only after a successful decode, so PlayGifTask always
				// receives a non-null array.
				mGifTask = new PlayGifTask(gifiv, frames);
				mGifTask.startTask();
				break;
			case -1:
				dialog.dismiss();
				showToast("初始化失败", Gravity.TOP);
				finish();
				break;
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

	@Override
	protected void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		showMoreDialog();
	}

	/**
	 * 更多
	 * */
	@SuppressLint("InflateParams")
	private void showMoreDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_more_layout, null);
		final Dialog dialog = new AlertDialog.Builder(context,
				R.style.Transparent).setView(view).create();
		// Reuses the shared more-menu layout but hides its GIF-making and copy entries on this
		// screen.
		view.findViewById(R.id.dialog_more_gifmake).setVisibility(View.GONE);
		view.findViewById(R.id.dialog_more_copy).setVisibility(View.GONE);
		Button delete = (Button) view.findViewById(R.id.dialog_more_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Playback is stopped and the bitmaps recycled before the file is removed.
				mGifTask.stopTask();
				File file = new File(path);
				// The screen closes only if the file existed, but the broadcast below is sent
				// either way so listeners can reload.
				if (file.exists() && file != null) {
					file.delete();
					finish();
				}
				Intent intent = new Intent("DELETE_LOCAL_GIF_SUCESS");
				sendBroadcast(intent);
			}
		});
		LinearLayout dialog_linear = (LinearLayout) view
				.findViewById(R.id.dialog_linear);
		// A tap on dialog_linear dismisses the dialog without deleting.
		dialog_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.mydialogstyle);
		dialog.show();
	}

	/**
	 * Animates frames by reposting itself on the ImageView's queue. Each run hands the current
	 * bitmap to frameHandler, which sets it on the view. The interval is a fixed 150 ms whatever
	 * the per-frame delays are.
	 */
	private class PlayGifTask implements Runnable {

		ImageView iv;
		GifHelper.GifFrame frames[];
		int frameIndex = 0;
		int framelen;
		int oncePlayTime = 0;

		@SuppressLint("HandlerLeak")
		Handler frameHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					// After stopTask sets iv to null, a frame message still queued draws nothing.
					if (iv != null)
						iv.setImageBitmap((Bitmap) msg.obj);
					break;

				default:
					break;
				}
			};
		};

		public PlayGifTask(ImageView iv, GifHelper.GifFrame[] frames) {
			this.iv = iv;
			this.frames = frames;
			// frames must be non-null here; handler case 0 only creates the task after a non-null
			// decode.
			framelen = frames.length;
			for (int i = 0; i < framelen; i++) {
				// Total of all frame delays, e.g. 100 + 100 + 200 gives 400.
				oncePlayTime += frames[i].delay;
			}
		}

		@Override
		public void run() {
			// A frame already recycled by stopTask is skipped rather than drawn.
			if (!frames[frameIndex].image.isRecycled()) {
				Message m = Message.obtain(frameHandler, 1,
						frames[frameIndex].image);
				m.sendToTarget();
			}
			// The next run is scheduled before the index advances, and the modulo wraps it: with 3
			// frames the order is 0, 1, 2, 0.
			iv.postDelayed(this, 150);
			frameIndex++;
			frameIndex %= framelen;

		}

		public void startTask() {

			// Posting rather than calling run() directly puts the first frame on the UI thread's
			// queue.
			iv.post(this);

		}

		/**
		 * Removes the pending run, then recycles every bitmap that is not yet recycled and drops
		 * the array. A second call finds iv and frames null and does nothing.
		 */
		public void stopTask() {
			if (iv != null)
				iv.removeCallbacks(this);
			iv = null;
			if (frames != null) {
				for (GifHelper.GifFrame f : frames) {
					if (f.image != null) {
						if (!f.image.isRecycled()) {
							f.image.recycle();
							f.image = null;
						}
					}
				}

				frames = null;
			}

		}

	}
}
