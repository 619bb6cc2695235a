/*
 * Loads images into ImageViews through one shared instance. It first shows a placeholder resource.
 * It then uses a bitmap from the in-memory LRU cache if one exists, or else queues a
 * LoadBitmapTask on a shared thread pool with the view, path and type.
 */
package com.norvetro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 图片下载加载工具类
 * 
 */
public class AyImageLoader {

	/**
	 * Only the context passed to the first getInstance call is kept, and later contexts are
	 * ignored.
	 */
	private static AyImageLoader loader;
	private static ThreadPoolExecutor pool = null;
	private static TaskHandler handler = null;
	private static ImageLrucache lrucache ;
	private Context context;
	
	//单例模式
	private AyImageLoader(Context context) {
		pool = ImageThreadPoolExecutor.getInstance();
		handler = new TaskHandler();
		lrucache = new ImageLrucache();
		this.context=context;
	}

	public static AyImageLoader getInstance(Context context) {
		if (loader == null) {
			loader = new AyImageLoader(context);
		}
		return loader;
	}
	
	/**
	 * 先设置默认资源图片，再从内存或后台任务加载图片
	 * @param iv
	 * @param path
	 * @param resId
	 * @param type
	 */
	public void DisplayImage(ImageView iv, String path, int resId,int type) {
		// The path is stored as the view's tag before any loading starts.
		iv.setTag(path);
		iv.setImageResource(resId);
		//从内存中取出图片
		Bitmap bitmap = lrucache.loadBitmapFromMemCache(path);
		if(bitmap != null){
			iv.setImageBitmap(bitmap);	
		}
		else {
			LoadBitmapTask task = new LoadBitmapTask(context, handler, iv, path,type);
			pool.execute(task);
		}
		
	}
	
	/**
	 * This can create a cache before the loader exists. The loader's constructor then replaces it
	 * unconditionally with a new, empty one.
	 */
	public static ImageLrucache getImageLrucache(){
		if (lrucache == null) {
			lrucache = new ImageLrucache();
		}
		return lrucache;
	}

}
