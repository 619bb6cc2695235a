/*
 * Holds one face position in one frame: the four corner points as set, and the derived left and
 * top, width, height and rotation. The corner fields have setters only, so outside code can read
 * only the derived values. It must be Serializable because Role, which is Serializable, holds
 * these in its map.
 */
package com.norvetro.been;

import java.io.Serializable;

/**
 * 一帧中人脸的四个顶点及换算后的位置、宽高、旋转角度
 */
public class FrameFace implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Set one by one through setters; no method in this class reads them back.
	 */
	private int x1, x2, x3, x4;
	private int y1, y2, y3, y4;
	private int x;
	private int y;
	private int width;
	private int height;
	private int rotation;

	public void setX1(int x1) {
		this.x1 = x1;
	}

	public void setX2(int x2) {
		this.x2 = x2;
	}

	public void setX3(int x3) {
		this.x3 = x3;
	}

	public void setX4(int x4) {
		this.x4 = x4;
	}

	public void setY1(int y1) {
		this.y1 = y1;
	}

	public void setY2(int y2) {
		this.y2 = y2;
	}

	public void setY3(int y3) {
		this.y3 = y3;
	}

	public void setY4(int y4) {
		this.y4 = y4;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
