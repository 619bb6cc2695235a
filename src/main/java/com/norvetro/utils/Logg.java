package com.norvetro.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logg {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, boolean show) {
		if (show) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
