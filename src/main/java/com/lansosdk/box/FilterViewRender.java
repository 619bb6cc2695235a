/*
 * Preview renderer that hands its SurfaceTexture, video size and surface size straight to
 * BaseRender and adds nothing of its own.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;

/**
 * 这个是一个预览控件的渲染器,继承自BaseRender
 */
public class FilterViewRender extends BaseRender{
	
	public FilterViewRender(Context context,SurfaceTexture surface,int videoWidth,int videoHeight,int surfaceWidth,int surfaceHeight) {
		super(context, surface, videoWidth, videoHeight, surfaceWidth, surfaceHeight);
	}
	
}
