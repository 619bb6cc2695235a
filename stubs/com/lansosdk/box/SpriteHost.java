/*
 * Stand-in for the sprite host of the LanSo box renderer (com.lansosdk.box; its compiled GL part
 * isn't served). The pool passes no host, so each VideoSprite draws through one of its own: it
 * latches the sprite's newest decoded frame and draws it, with the given program, on the surface
 * current on this thread.
 */
package com.lansosdk.box;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

public class SpriteHost {

	private final VideoSprite sprite;

	SpriteHost(VideoSprite sprite) {
		this.sprite = sprite;
	}

	/** The decoded frames are the texture's content already. */
	public void bindTexture(int textureId) {
	}

	/** The filter's look is its fragment shader, already in program. */
	public void drawFrame(ShaderProgram program, ShaderProgram colorEffect, float[] matrix, GPUImageFilter filter) {
		sprite.updateTexImage();
		EncoderSurface target = EglCore.getCurrentSurface();
		if (target != null && sprite.texture != null) {
			target.draw(sprite.texture, program.getFragmentShader());
		}
	}
}
