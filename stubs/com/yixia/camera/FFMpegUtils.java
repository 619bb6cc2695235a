/*
 * Stand-in for com.yixia.camera.FFMpegUtils (the Yixia camera library's ffmpeg helpers, native and
 * not served), used by the older filming screens. Each job runs Debian's ffmpeg as an external
 * process and waits for it.
 */
package com.yixia.camera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFMpegUtils {

	/** Every frame of the video as dstDir/0001.jpg, 0002.jpg, ... (dstDir ends with '/'). */
	public static boolean hbVideo2Pit(String videoPath, String dstDir) {
		return run("-i", videoPath, "-q:v", "2", "-fps_mode", "passthrough", "-start_number", "1", "-y",
				dstDir + "%04d.jpg");
	}

	/** picDir/0001.jpg, 0002.jpg, ... at fps with the voice file's sound, into dstPath. */
	public static boolean hbPic2Video(String picDir, String dstPath, String voicePath, int fps) {
		return run("-framerate", String.valueOf(fps), "-start_number", "1", "-i", picDir + "%04d.jpg", "-i",
				voicePath, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", "-y", dstPath);
	}

	private static boolean run(String... args) {
		List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error"));
		cmd.addAll(Arrays.asList(args));
		try {
			return new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.INHERIT).start().waitFor() == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
