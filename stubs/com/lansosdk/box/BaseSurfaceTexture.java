/*
 * Stand-in for the texture helper of the LanSo box renderer (com.lansosdk.box; its compiled GL part
 * isn't served), as BitmapSprite calls it.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

public class BaseSurfaceTexture {

	/** A new texture name for the bitmap. */
	public static int initTexture(Bitmap bitmap) {
		return ShaderProgram.newName();
	}
}
