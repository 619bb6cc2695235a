package com.norvetro.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载线程池
 */
class ImageThreadPoolExecutor extends ThreadPoolExecutor {

	private static ImageThreadPoolExecutor executor;

	private ImageThreadPoolExecutor() {
		super(3, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	public static synchronized ThreadPoolExecutor getInstance() {
		if (executor == null) {
			executor = new ImageThreadPoolExecutor();
		}
		return executor;
	}
}
