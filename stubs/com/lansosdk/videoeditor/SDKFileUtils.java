/*
 * Stand-in for com.lansosdk.videoeditor.SDKFileUtils of the LanSo video editor (not served): the
 * two file helpers the app calls.
 */
package com.lansosdk.videoeditor;

import java.io.File;

public class SDKFileUtils {

	/** False for null. */
	public static boolean fileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}
}
