package com.norvetro.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * 在主线程把加载好的图片设置到 ImageView; 该 ImageView 已改为显示别的路径时不设置
 */
class TaskHandler extends Handler {

	public TaskHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		Object[] result = (Object[]) msg.obj;
		ImageView iv = (ImageView) result[0];
		String path = (String) result[1];
		Bitmap bitmap = (Bitmap) result[2];
		if (path.equals(iv.getTag())) {
			iv.setImageBitmap(bitmap);
		}
	}
}
