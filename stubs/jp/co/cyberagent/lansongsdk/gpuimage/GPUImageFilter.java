/*
 * Stand-in for GPUImageFilter of the LanSo fork of GPUImage (jp.co.cyberagent.lansongsdk.gpuimage,
 * not served; a JVM has no GL to run its GLSL). In the box renderer stand-in a filter's fragment
 * shader is an ffmpeg filter graph, which the encoder runs with Debian's ffmpeg on the frames the
 * filter drew. This base filter draws the picture as it is ("null").
 */
package jp.co.cyberagent.lansongsdk.gpuimage;

public class GPUImageFilter {

	private final String fragmentShader;
	private int program;

	public GPUImageFilter() {
		this("null");
	}

	protected GPUImageFilter(String fragmentShader) {
		this.fragmentShader = fragmentShader;
	}

	public String getFragmentShader() {
		return fragmentShader;
	}

	public void init(int program) {
		this.program = program;
	}

	public void onDestroy() {
		program = 0;
	}
}
