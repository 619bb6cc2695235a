/*
 * Shows one image whose path arrives in the "path" intent extra, and lets the user save a copy
 * under DCIM/Camera or share it to one of five platforms. A single click listener handles every
 * tappable view by id and toggles a share panel that starts hidden. Share results come back to the
 * handler as message codes 10, 11 or 12 and are shown as toasts.
 */
package com.norvetro.make;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvetro.BaseActivity;
import com.norvetro.R;
import com.norvetro.utils.ShareUtils;

import ixbetro.lib.utils.FileUtils;

public class ClipVideoActivity extends BaseActivity {
	
	
	/**
	 * The image path is used three times: to decode the preview, as the copy source when saving,
	 * and as the picture passed to every share call.
	 */
	String image_path;
	ImageView clip_image;
	LinearLayout linear_click;
	LinearLayout rela_dismiss;
	
	Button clip_bt;
	LinearLayout share_clip_linear;
	TextView cancel_tv;
	Button save_bt;
	
	LinearLayout share_qq;
	LinearLayout share_qzone;
	LinearLayout share_wechat;
	LinearLayout share_pyq;
	LinearLayout share_weibo;
	
	
	/**
	 * The listener and handler are anonymous classes, where this does not mean the activity, so
	 * ShareUtils takes this stored reference instead.
	 */
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before init, because init looks up every view by id.
		setContentView(R.layout.clipactivity_layout);
		context = this;
		init();
	}

	private void init() {
		image_path=getIntent().getStringExtra("path");
		
		clip_image = (ImageView) findViewById(R.id.clip_image);
		// BitmapFactory returns null when the file cannot be decoded, and the ImageView then shows
		// nothing.
		Bitmap bt = BitmapFactory.decodeFile(image_path);
		clip_image.setImageBitmap(bt);
		
		linear_click = (LinearLayout) findViewById(R.id.linear_click);
		linear_click.setOnClickListener(onclick);
		rela_dismiss = (LinearLayout) findViewById(R.id.rela_dismiss);
		rela_dismiss.setOnClickListener(onclick);
		
		clip_bt = (Button) findViewById(R.id.clip_bt);
		clip_bt.setOnClickListener(onclick);
		share_clip_linear = (LinearLayout) findViewById(R.id.share_clip_linear);
		cancel_tv = (TextView) findViewById(R.id.cancel_tv);
		cancel_tv.setOnClickListener(onclick);
		save_bt = (Button) findViewById(R.id.save_bt);
		save_bt.setOnClickListener(onclick);
		
		share_qq = (LinearLayout) findViewById(R.id.share_qq);
		share_qzone = (LinearLayout) findViewById(R.id.share_qzone);
		share_wechat = (LinearLayout) findViewById(R.id.share_wechat);
		share_pyq = (LinearLayout) findViewById(R.id.share_pyq);
		share_weibo = (LinearLayout) findViewById(R.id.share_weibo);
		share_qq.setOnClickListener(onclick);
		share_qzone.setOnClickListener(onclick);
		share_wechat.setOnClickListener(onclick);
		share_pyq.setOnClickListener(onclick);
		share_weibo.setOnClickListener(onclick);
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			// Passing 0 and 0 turns off the exit animation, and the event still goes on to super.
			overridePendingTransition(0,0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	OnClickListener onclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The first tap on this area closes an open share panel. Only a tap while the panel is
			// hidden finishes the activity.
			case R.id.rela_dismiss:
				if(share_clip_linear.isShown()){
					share_clip_linear.setVisibility(View.GONE);
				}else{
					finish();
					overridePendingTransition(0, 0);
				}
				break;
			case R.id.clip_bt:
				share_clip_linear.setVisibility(View.VISIBLE);
				break;
			case R.id.save_bt://保存到本地
				// The current time in milliseconds makes each saved name differ, so saving twice
				// makes two files rather than overwriting one.
				String newpath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/DCIM/Camera/"
						+ "clip_" + System.currentTimeMillis() + ".jpeg";
				// Creates DCIM/Camera if it does not exist yet, so the copy has a folder to write
				// into.
				new File(newpath).getParentFile().mkdirs();
				FileUtils.copyFile(image_path, newpath);
				showToast("已保存至/DCIM/Camera/目录下", Gravity.TOP);
				break;
			case R.id.share_qq:
				// Each share tap builds a new ShareUtils with the same handler, which later
				// receives the result code.
				ShareUtils qq = new ShareUtils(context, handler);
				qq.showPicDialog(image_path, QQ.NAME);
				break;
			case R.id.share_qzone:
				ShareUtils qzone = new ShareUtils(context, handler);
				qzone.showPicDialog(image_path, QZone.NAME);
				break;
			case R.id.share_wechat:
				ShareUtils wechat = new ShareUtils(context, handler);
				wechat.showPicDialog(image_path, Wechat.NAME);
				break;
			case R.id.share_pyq:
				ShareUtils pyq = new ShareUtils(context, handler);
				pyq.showPicDialog(image_path, WechatMoments.NAME);
				break;
			case R.id.share_weibo:
				ShareUtils sina = new ShareUtils(context, handler);
				sina.showPicDialog(image_path, SinaWeibo.NAME);
				break;
			// Cancel only hides the panel and never leaves the screen.
			case R.id.cancel_tv:
				if(share_clip_linear.isShown()){
					share_clip_linear.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 10 means cancelled, 11 success and 12 failure. Failure is shown at the top, and
			// any other code is ignored.
			case 10:
				showToast("取消分享", Gravity.BOTTOM);
				break;
			case 11:
				showToast("分享成功", Gravity.BOTTOM);// 分享成功
				break;
			case 12:
				showToast("分享失败", Gravity.TOP);// 分享失败
				break;
			default:
				break;
			}
		};
	};

}
