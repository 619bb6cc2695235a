/*
 * Stand-in for the video sprite of the LanSo box renderer (com.lansosdk.box; its compiled
 * MediaCodec/GL part isn't served). Its decoder is Debian's ffmpeg, run as an external process that
 * writes the video's frames as raw RGB at the sprite's viewport size (the sprite fills the
 * viewport). feedDecoder reads one frame ahead, drainDecoder releases it to the surface texture,
 * and drawing latches it (updateTexImage) and draws it through the host.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class VideoSprite extends ViewSprite implements SurfaceTexture.OnFrameAvailableListener {

	protected SpriteHost host;
	protected ShaderProgram shaderProgram;
	protected ShaderProgram colorEffect;
	protected float[] matrix;
	protected int[] textureId = new int[1];
	protected SurfaceTexture surfaceTexture;
	/** Stays null: the decoder here needs no GL surface. */
	protected EglCore eglCore;
	protected OutputSurface outputSurface;
	protected boolean frameInvalid = true;

	/** The frame the texture holds. */
	byte[] texture;

	private final String videoPath;
	private final float frameRate;
	private int viewWidth;
	private int viewHeight;
	private Process decoder;
	private DataInputStream decoded;
	private boolean endOfStream = false;
	private byte[] next;
	private byte[] released;
	private volatile boolean frameAvailable = false;
	private long frameIndex = 0;

	public VideoSprite(SpriteHost host, String videoPath, int videoWidth, int videoHeight, int dstWidth,
			int dstHeight) {
		super(dstWidth, dstHeight);
		this.host = host != null ? host : new SpriteHost(this);
		this.videoPath = videoPath;
		BoxMediaInfo info = new BoxMediaInfo(videoPath);
		info.prepare();
		frameRate = info.vFrameRate > 0 ? info.vFrameRate : 25;
	}

	@Override
	public int init() {
		matrix = new float[16];
		shaderProgram = new ShaderProgram(ProgramType.TEXTURE_2D);
		textureId[0] = shaderProgram.createTextureId();
		surfaceTexture = new SurfaceTexture(textureId[0]);
		surfaceTexture.setOnFrameAvailableListener(this);
		if (width > 0 && height > 0) {
			setViewPort(width, height);
		}
		synchronized (initLock) {
			initialized = true;
			initLock.notify();
		}
		return 0;
	}

	@Override
	public void setViewPort(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	/** Reads the next frame from the decoder, if none is waiting. */
	public void feedDecoder() {
		if (next != null || endOfStream) {
			return;
		}
		try {
			if (decoder == null) {
				decoder = new ProcessBuilder("ffmpeg", "-v", "error", "-i", videoPath, "-vf",
						"scale=" + viewWidth + ":" + viewHeight, "-fps_mode", "passthrough", "-f", "rawvideo",
						"-pix_fmt", "rgb24", "-").redirectError(ProcessBuilder.Redirect.INHERIT).start();
				decoded = new DataInputStream(new BufferedInputStream(decoder.getInputStream()));
			}
			byte[] frame = new byte[viewWidth * viewHeight * 3];
			decoded.readFully(frame);
			next = frame;
		} catch (IOException e) {
			endOfStream = true;
		}
	}

	/** Releases the read frame to the surface texture: its time in microseconds, or -1 with none. */
	public long drainDecoder() {
		if (next == null) {
			return -1;
		}
		released = next;
		next = null;
		onFrameAvailable(surfaceTexture);
		return (long) (frameIndex++ * 1000000L / frameRate);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		frameAvailable = true;
	}

	@Override
	public boolean awaitFrameAvailable() {
		return frameAvailable;
	}

	@Override
	public boolean getFrameAvailable() {
		return frameAvailable;
	}

	/** Latches the released frame into the texture. */
	@Override
	public void updateTexImage() {
		if (released != null) {
			texture = released;
			released = null;
		}
		frameAvailable = false;
	}

	/** True once every frame was drawn (reads ahead to know). */
	public boolean isEndofFile() {
		if (frameAvailable) {
			return false;
		}
		feedDecoder();
		return next == null;
	}

	public void resetFrameInvalid() {
		frameInvalid = false;
	}

	@Override
	public void draw() {
		if (!frameInvalid && !willRelease && visibility == VISIBLE) {
			host.drawFrame(shaderProgram, colorEffect, matrix, null);
		}
	}

	@Override
	public void release() {
		if (decoder != null) {
			decoder.destroy();
		}
		if (shaderProgram != null) {
			shaderProgram.release();
		}
		if (surfaceTexture != null) {
			surfaceTexture.release();
		}
	}

	@Override
	public SurfaceTexture getVideoTexture() {
		return surfaceTexture;
	}
}
