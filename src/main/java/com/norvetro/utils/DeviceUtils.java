/*
 * Returns the device maker and model from android.os.Build.
 */
package com.norvetro.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtils {

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
