package com.norvetro.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存, 占用最大内存的 1/8
 */
class ImageLrucache {

	private LruCache<String, Bitmap> cache;

	public ImageLrucache() {
		int size = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public Bitmap loadBitmapFromMemCache(String key) {
		return cache.get(key);
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
