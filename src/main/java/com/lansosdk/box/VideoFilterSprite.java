/*
 * Draws a decoded video through a GPUImage filter's fragment shader. init builds a ShaderProgram
 * from the filter, using a plain GPUImageFilter when none was given, creates a texture and a
 * SurfaceTexture on it with this sprite as frame listener, then sets initialized and notifies
 * initLock. draw hands the program and filter to host.drawFrame. The color and alpha percent
 * setters do nothing.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

/**
 * 此Sprite继承{@link VideoSprite}, 新增了Shader代码, 可以进行各种滤镜特效.
 * 可以实时改变.<br>
 */
public class VideoFilterSprite extends VideoSprite {
	private GPUImageFilter filter;

	public VideoFilterSprite(SpriteHost host, String videoPath, int videoWidth, int videoHeight, int dstWidth,
			int dstHeight, GPUImageFilter filter) {
		super(host, videoPath, videoWidth, videoHeight, dstWidth, dstHeight);
		this.filter = filter;
	}

	/**
	 * 定义此Sprite不支持设置.
	 */
	@Override
	public void setRedPercent(int percent) {

	}

	@Override
	public void setGreenPercent(int percent) {

	}

	@Override
	public void setBluePercent(int percent) {

	}

	@Override
	public void setAlphaPercent(int percent) {

	}
	
	
	@Override
	public void draw() {
		if (!frameInvalid && !willRelease) {
			if(visibility==View.VISIBLE)
				host.drawFrame(shaderProgram, colorEffect, matrix, filter);
		}
	}
	
	@Override
	public int init() {
		matrix = new float[16];

		if (filter == null) {
			filter = new GPUImageFilter();
		}

		shaderProgram = new ShaderProgram(filter.getFragmentShader());
		filter.init(shaderProgram.getProgram());

		textureId[0] = shaderProgram.createTextureId();
		host.bindTexture(textureId[0]);

		surfaceTexture = new SurfaceTexture(textureId[0]);
		surfaceTexture.setOnFrameAvailableListener(this);
		if (eglCore != null) {
			outputSurface = new OutputSurface(new Surface(surfaceTexture), eglCore);
			outputSurface.makeCurrent();
			outputSurface.swapBuffers();
		}

		if (this.width > 0 && this.height > 0) {
			this.setViewPort(this.width, this.height);
		}
		synchronized (initLock) {
			initialized = true;
			initLock.notify();
		}
		return 0;
	}

	/**
	 * null is refused and the current filter kept; otherwise the old filter's onDestroy runs
	 * before the new fragment shader replaces it in the same ShaderProgram, and the new filter is
	 * initialized on that program.
	 */
	public boolean switchFilter(GPUImageFilter filter) {
		if (filter != null) {
			if (this.filter != null)
				this.filter.onDestroy();
			
			this.filter = filter;
			shaderProgram.switchShader(this.filter.getFragmentShader());
			this.filter.init(shaderProgram.getProgram());
			return true;
		} else {
			return false;
		}

	}

}
