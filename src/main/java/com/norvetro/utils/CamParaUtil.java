/*
 * Picks a camera picture or preview size from the supported list: it takes the narrowest size at
 * least minWidth wide whose width-to-height ratio is within 0.03 of th, and otherwise falls back
 * to the narrowest size of all. Preview and picture sizes follow the same rule.
 */
package com.norvetro.utils;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选取相机支持的图片和预览尺寸
 */
public class CamParaUtil {

	private static CamParaUtil myCamPara;
	private Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {
		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			return lhs.width - rhs.width;
		}
	};

	private CamParaUtil() {
	}

	public static CamParaUtil getInstance() {
		if (myCamPara == null) {
			myCamPara = new CamParaUtil();
		}
		return myCamPara;
	}

	public Camera.Size getPropPreviewSize(List<Camera.Size> list, float th, int minWidth) {
		return getPropSize(list, th, minWidth);
	}

	public Camera.Size getPropPictureSize(List<Camera.Size> list, float th, int minWidth) {
		return getPropSize(list, th, minWidth);
	}

	/**
	 * 按宽度从小到大, 取宽度不小于 minWidth 且宽高比为 th 的第一个尺寸; 没有则取最小的
	 */
	private Camera.Size getPropSize(List<Camera.Size> list, float th, int minWidth) {
		// Sorting a copy leaves the caller's list in its own order.
		List<Camera.Size> sizes = new ArrayList<Camera.Size>(list);
		Collections.sort(sizes, sizeComparator);
		for (Camera.Size s : sizes) {
			// With sizes 640x480, 1280x720 and 1920x1080, th 1.778 and minWidth 1000, the result
			// is 1280x720; with minWidth 2000 the result is 640x480.
			if (s.width >= minWidth && equalRate(s, th)) {
				return s;
			}
		}
		// An empty list throws IndexOutOfBoundsException here.
		return sizes.get(0);
	}

	private boolean equalRate(Camera.Size s, float rate) {
		float r = (float) s.width / (float) s.height;
		return Math.abs(r - rate) <= 0.03;
	}
}
