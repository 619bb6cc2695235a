package com.norvetro.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilTools {

	/**
	 * 按格式返回当前时间
	 */
	public static String getNowDateTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
