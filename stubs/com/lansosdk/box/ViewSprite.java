/*
 * Stand-in for the view sprite of the LanSo box renderer (com.lansosdk.box; its compiled GL part
 * isn't served). MediaPool declares obtainViewSprite, which the app never calls: the sprite draws
 * nothing and is always ready. It also keeps the state every sprite has (size, visibility, release
 * mark, position, scale, rotation, log id), which VideoSprite takes from it.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

public class ViewSprite implements ISprite {

	protected int width;
	protected int height;
	protected final Object initLock = new Object();
	protected volatile boolean initialized = false;
	protected boolean willRelease = false;
	protected int visibility = VISIBLE;
	private String logId;
	private float positionX;
	private float positionY;
	private float scale = 1;
	private float rotation;

	public ViewSprite(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public int init() {
		synchronized (initLock) {
			initialized = true;
			initLock.notify();
		}
		return 0;
	}

	@Override
	public void waitInit() {
		synchronized (initLock) {
			while (!initialized) {
				try {
					initLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	@Override
	public void draw() {
	}

	@Override
	public void release() {
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void setWillRelease() {
		willRelease = true;
	}

	@Override
	public boolean isWillRelease() {
		return willRelease;
	}

	@Override
	public void setViewPort(int width, int height) {
	}

	@Override
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	@Override
	public int getVisibility() {
		return visibility;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void setPosition(float x, float y) {
		positionX = x;
		positionY = y;
	}

	@Override
	public float getPositionX() {
		return positionX;
	}

	@Override
	public float getPositionY() {
		return positionY;
	}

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
	public String getLogID() {
		return logId;
	}

	@Override
	public void setLogID(String id) {
		logId = id;
	}

	@Override
	public void setRotate(float percent) {
		rotation = percent;
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setScale(float percent) {
		scale = percent;
	}

	@Override
	public float getScaleX() {
		return scale;
	}

	@Override
	public float getScaleY() {
		return scale;
	}

	@Override
	public SurfaceTexture getVideoTexture() {
		return null;
	}

	@Override
	public void updateTexImage() {
	}

	@Override
	public boolean awaitFrameAvailable() {
		return true;
	}

	@Override
	public boolean getFrameAvailable() {
		return true;
	}
}
