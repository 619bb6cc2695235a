package com.norvetro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * 后台解码本地图片(gif 取第一帧), 放入缓存并交给 TaskHandler 显示. type 1 为 gif, type 2 为本地视频(取一帧)
 */
class LoadBitmapTask implements Runnable {

	private Context context;
	private TaskHandler handler;
	private ImageView iv;
	private String path;
	private int type;

	public LoadBitmapTask(Context context, TaskHandler handler, ImageView iv, String path, int type) {
		this.context = context;
		this.handler = handler;
		this.iv = iv;
		this.path = path;
		this.type = type;
	}

	@Override
	public void run() {
		Bitmap bitmap = type == 2 ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
				: BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		AyImageLoader.getImageLrucache().addBitmapToMemCache(path, bitmap);
		Message msg = handler.obtainMessage();
		msg.obj = new Object[] { iv, path, bitmap };
		handler.sendMessage(msg);
	}
}
