/*
 * Stand-in for the shader program of the LanSo box renderer (com.lansosdk.box; its compiled GL part
 * isn't served, and a JVM has no GL). In this stand-in renderer a program's fragment shader is an
 * ffmpeg filter graph ("null" draws the texture as it is): a frame drawn with the program carries
 * it onto the surface, and the encoder runs it on that frame with Debian's ffmpeg.
 */
package com.lansosdk.box;

public class ShaderProgram {

	private static int lastName;

	private final int program;
	private String fragmentShader;

	public ShaderProgram(String fragmentShader) {
		this.fragmentShader = fragmentShader;
		program = newName();
	}

	public ShaderProgram(ProgramType type) {
		this("null");
	}

	public int getProgram() {
		return program;
	}

	public int createTextureId() {
		return newName();
	}

	public void switchShader(String fragmentShader) {
		this.fragmentShader = fragmentShader;
	}

	String getFragmentShader() {
		return fragmentShader;
	}

	public void release() {
	}

	// Colour multipliers of the bitmap sprite's program; nothing the app draws uses them.
	public void setAlpha(float alpha) {
	}

	public void setRed(float red) {
	}

	public void setGreen(float green) {
	}

	public void setBlue(float blue) {
	}

	/** A new program or texture name. */
	static synchronized int newName() {
		return ++lastName;
	}
}
