/*
 * Share screen, marked deprecated, that can open GifEditActivity for the file in the "path" extra
 * or share a link built from a fixed page address plus the "mood_id" extra. The "type" extra
 * decides whether the share bar is shown. QQ and QZone get the link with a local image under
 * getDirPath(), while Weibo, WeChat and WeChat Moments get it with the "qiniukey_video" extra.
 * Each share click goes through a new ShareUtils bound to one handler that turns codes 10 to 12
 * into toasts. A CloseReceiver registered in initUI is unregistered in onDestroy.
 */
package com.norvetro.share;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvetro.CloseReceiver;
import com.norvetro.R;
import com.norvetro.make.GifEditActivity;
import com.norvetro.utils.ShareUtils;

import ixbetro.lib.KModelFullActivity;

/**
 * 功能：弃用
 */
@Deprecated
@SuppressWarnings("ResourceType")
public class VideoShareActivity extends KModelFullActivity {

	private Context context = this;
	private BroadcastReceiver receiver;
	private ImageView gifbt, qq, qzone, weibo, wechat, pyq;
	private LinearLayout sharLayout;
	// 分享页面的链接
	private String url = "http://www.share-site.example/api/mood/mood_wall_detail?type=share&mood_id=";
	private String id, path, qiniukey_video;
	private int type = 0; // 0表示显示分享栏，否则隐藏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_share_layout);
		ShareSDK.initSDK(context);
		// 配置标题栏样式
		setTitleBarStyle(true, "分享", true);
		setRightIcon(0, "关闭");
		initUI();
		addEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@SuppressWarnings("deprecation")
	private void initUI() {
		// Any value other than 0, such as 1, hides the share bar; a missing extra defaults to 0
		// and shows it.
		type = getIntent().getIntExtra("type", 0);
		id = getIntent().getStringExtra("mood_id");
		path = getIntent().getStringExtra("path");
		qiniukey_video = getIntent().getStringExtra("qiniukey_video");

		receiver = new CloseReceiver();
		IntentFilter filter = new IntentFilter("AY_CLOSE_RECEIVER_FLAG");
		// Listens for the same action that onRightClick sends, so tapping the right title icon
		// also delivers the broadcast to this screen's receiver.
		registerReceiver(receiver, filter);

		gifbt = (ImageView) findViewById(R.id.make_gif_bt);
		sharLayout = (LinearLayout) findViewById(R.id.share_layout);
		qq = (ImageView) findViewById(R.id.share_qq);
		qzone = (ImageView) findViewById(R.id.share_qzone);
		wechat = (ImageView) findViewById(R.id.share_wechat);
		pyq = (ImageView) findViewById(R.id.share_pyq);
		weibo = (ImageView) findViewById(R.id.share_weibo);
		if (type == 0) {
			sharLayout.setVisibility(View.VISIBLE);
		} else {
			sharLayout.setVisibility(View.GONE);
		}
		
	}

	private void addEvent() {
		gifbt.setOnClickListener(clickListener);
		qq.setOnClickListener(clickListener);
		qzone.setOnClickListener(clickListener);
		wechat.setOnClickListener(clickListener);
		pyq.setOnClickListener(clickListener);
		weibo.setOnClickListener(clickListener);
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
			case R.id.make_gif_bt:
				// Passes this screen's path unchanged; it is null if the "path" extra was missing.
				startActivity(new Intent(context, GifEditActivity.class)
						.putExtra("path", path));
				break;
			case R.id.share_qq:
				ShareUtils qq = new ShareUtils(context, handler);
				// QQ and QZone use the local-image call with a file under getDirPath(), while the
				// other three platforms pass the video key instead.
				qq.showUrllocalDialog(url + id, QQ.NAME, getDirPath()
						+ "/fjcache/0040.jpg");
				break;
			case R.id.share_qzone:
				ShareUtils qzone = new ShareUtils(context, handler);
				qzone.showUrllocalDialog(url + id, QZone.NAME, getDirPath()
						+ "/fjcache/0040.jpg");
				break;
			case R.id.share_weibo:
				ShareUtils weibo = new ShareUtils(context, handler);
				weibo.showUrlDialog(url + id, SinaWeibo.NAME, qiniukey_video);
				break;
			case R.id.share_wechat:
				ShareUtils wechat = new ShareUtils(context, handler);
				wechat.showUrlDialog(url + id, Wechat.NAME, qiniukey_video);
				break;
			case R.id.share_pyq:
				ShareUtils pyq = new ShareUtils(context, handler);
				pyq.showUrlDialog(url + id, WechatMoments.NAME, qiniukey_video);
				break;
			}
		}
	};

	/**
	 * Only share results are handled here; unlike the GIF preview screen, there are no decode
	 * codes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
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
}
