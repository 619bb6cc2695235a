/*
 * Reads the app's package name and its versionCode as text; an unknown package prints the stack
 * trace and returns "".
 */
package ixbetro.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

	public static String getPackagename(Context context) {
		return context.getPackageName();
	}

	/**
	 * 本地版本号(versionCode)
	 */
	public static String getLocalVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
