/*
 * Null-or-empty checks, plus date and duration formatting in the default locale.
 */
package ixbetro.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtils {

	/** True for null or "". */
	public static boolean empty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean notEmpty(String str) {
		return !empty(str);
	}

	public static String time2String(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** Milliseconds as mm:ss. */
	public static String time2String(long ms) {
		// Truncates to whole seconds and never wraps into hours: 61500 gives "01:01", and 3600000
		// gives "60:00".
		long s = ms / 1000;
		return String.format(Locale.getDefault(), "%02d:%02d", s / 60, s % 60);
	}
}
