/*
 * Formats milliseconds as zero-padded minutes and seconds: 125000 gives "02:05".
 */
package com.norvetro.widget.videoview;

public class TimeUtils {

	/** 毫秒 -> "mm:ss" */
	public static String changeToTimeStr(int ms) {
		int s = ms / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}
}
