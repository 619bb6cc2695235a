/*
 * Stand-in for the MediaCodec video encoder of the LanSo box renderer (com.lansosdk.box; its compiled
 * part isn't served). The frames drawn on its input surface are piped as raw RGB into Debian's ffmpeg,
 * which runs the frames' program (an ffmpeg filter graph, see ShaderProgram) and writes an H.264 mp4
 * without sound. ffmpeg starts with the first frame, and that frame's program serves the whole file.
 */
package com.lansosdk.box;

import android.view.Surface;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VideoEncoder {

	public final Codec mediaCodec = new Codec();

	private int width;
	private int height;
	private int bitRate;
	private int frameRate;
	private String outputPath;
	private Process process;
	private OutputStream input;

	public void prepare(int width, int height, int bitRate, int frameRate, String outputPath) {
		this.width = width;
		this.height = height;
		this.bitRate = bitRate;
		this.frameRate = frameRate;
		this.outputPath = outputPath;
	}

	public void start() {
	}

	/** rgb null is a black frame. */
	void encodeFrame(byte[] rgb, String program) {
		try {
			if (process == null) {
				process = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "rawvideo", "-pix_fmt", "rgb24",
						"-s", width + "x" + height, "-framerate", String.valueOf(frameRate), "-i", "-", "-vf",
						program, "-c:v", "libx264", "-b:v", String.valueOf(bitRate), "-pix_fmt", "yuv420p",
						"-an", "-y", outputPath).redirectOutput(ProcessBuilder.Redirect.DISCARD)
						.redirectError(ProcessBuilder.Redirect.INHERIT).start();
				input = new BufferedOutputStream(process.getOutputStream());
			}
			input.write(rgb != null ? rgb : new byte[width * height * 3]);
		} catch (IOException e) {
			throw new RuntimeException("encoder failed: " + outputPath, e);
		}
	}

	public void drain() {
		try {
			if (input != null) {
				input.flush();
			}
		} catch (IOException e) {
			throw new RuntimeException("encoder failed: " + outputPath, e);
		}
	}

	/** Ends the stream and waits until the file is written. */
	public void stop() {
		if (process == null) {
			return;
		}
		try {
			input.close();
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		if (process != null) {
			process.destroy();
		}
	}

	public class Codec {

		public Surface createInputSurface() {
			return new InputSurface(VideoEncoder.this);
		}
	}

	/** The surface frames reach this encoder through. */
	static class InputSurface extends Surface {

		final VideoEncoder encoder;

		InputSurface(VideoEncoder encoder) {
			this.encoder = encoder;
		}
	}
}
