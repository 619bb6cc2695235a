/*
 * Creates a video filter by type; since FilterType has only SIERRA, the type argument is ignored
 * and an IFSierraFilter is always returned.
 */
package com.norvetro.utils;

import android.content.Context;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;
import jp.co.cyberagent.lansongsdk.gpuimage.IFSierraFilter;

/**
 * 滤镜工具: 按类型创建视频滤镜
 */
public class GPUImageFilterMTools {

	public enum FilterType {
		SIERRA
	}

	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		// SIERRA is the only type
		return new IFSierraFilter(context);
	}
}
