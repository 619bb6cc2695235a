/*
 * Stand-in for the transformed 2D sprite of the LanSo box renderer (com.lansosdk.box; its compiled
 * GL part isn't served), with the members BitmapSprite calls. It keeps position, scale and rotation;
 * the app never adds a bitmap sprite to a pool, so draw composes nothing.
 */
package com.lansosdk.box;

public class Sprite2d {

	private float positionX;
	private float positionY;
	private float scaleX = 1;
	private float scaleY = 1;
	private float rotation;

	public Sprite2d(Shape2d shape) {
	}

	public void draw(ShaderProgram program, float[] projection) {
	}

	public void setColor(float red, float green, float blue) {
	}

	public void setTexture(int textureId) {
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setPosition(float x, float y) {
		positionX = x;
		positionY = y;
	}

	public void setRotation(float angle) {
		rotation = angle;
	}

	public float getPositionX() {
		return positionX;
	}

	public float getPositionY() {
		return positionY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getRotation() {
		return rotation;
	}
}
