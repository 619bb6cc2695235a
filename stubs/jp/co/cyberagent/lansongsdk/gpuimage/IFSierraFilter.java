/*
 * Stand-in for the Sierra look of the LanSo fork of GPUImage (not served, GLSL). Its "fragment
 * shader" is an ffmpeg filter graph of a similar look (see GPUImageFilter): faded, lifted blacks,
 * a little warm and less saturated, with a soft vignette.
 */
package jp.co.cyberagent.lansongsdk.gpuimage;

import android.content.Context;

public class IFSierraFilter extends GPUImageFilter {

	public IFSierraFilter(Context context) {
		super("curves=r='0/0.12 0.5/0.56 1/0.96':g='0/0.10 0.5/0.51 1/0.93':b='0/0.13 0.5/0.46 1/0.86',"
				+ "eq=saturation=0.85,vignette=angle=PI/5");
	}
}
