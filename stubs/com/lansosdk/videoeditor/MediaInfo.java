/*
 * Stand-in for com.lansosdk.videoeditor.MediaInfo of the LanSo video editor, a native library that
 * isn't served. prepare() probes the file with Debian's ffprobe, run as an external process, and
 * fills the fields the app reads (BoxMediaInfo in com.lansosdk.box copies its fields from here).
 */
package com.lansosdk.videoeditor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MediaInfo {

	private final String filePath;

	/** Display rotation in degrees: 0, 90, 180 or 270. */
	public float vRotateAngle;
	public String vCodecName;
	/** Display size: the coded size, swapped for a 90 or 270 degree rotation. */
	public int vWidth;
	public int vHeight;
	/** Coded (stored) size. */
	public int vCodecWidth;
	public int vCodecHeight;
	/** Video track duration in seconds. */
	public float vDuration;
	public float vFrameRate;
	public int vBitRate;
	/** Audio track duration in seconds; 0 without audio. */
	public float aDuration;

	public MediaInfo(String path) {
		filePath = path;
	}

	/** True when ffprobe read the file and found a video track. */
	public boolean prepare() {
		Map<String, String> video = null;
		Map<String, String> audio = null;
		try {
			Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_streams", filePath)
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
			Map<String, String> stream = null;
			String line;
			while ((line = r.readLine()) != null) {
				if (line.equals("[STREAM]")) {
					stream = new HashMap<String, String>();
				} else if (line.equals("[/STREAM]")) {
					if ("video".equals(stream.get("codec_type")) && video == null) {
						video = stream;
					} else if ("audio".equals(stream.get("codec_type")) && audio == null) {
						audio = stream;
					}
				} else if (stream != null && line.indexOf('=') > 0) {
					int i = line.indexOf('=');
					stream.put(line.substring(0, i), line.substring(i + 1));
				}
			}
			if (p.waitFor() != 0 || video == null) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		// ffprobe gives the display-matrix rotation as -90 for a 270 degree clockwise turn.
		vRotateAngle = ((int) number(video.get("rotation")) % 360 + 360) % 360;
		vCodecName = video.get("codec_name");
		vCodecWidth = (int) number(video.get("width"));
		vCodecHeight = (int) number(video.get("height"));
		boolean turned = vRotateAngle == 90 || vRotateAngle == 270;
		vWidth = turned ? vCodecHeight : vCodecWidth;
		vHeight = turned ? vCodecWidth : vCodecHeight;
		vDuration = (float) number(video.get("duration"));
		vFrameRate = (float) number(video.get("avg_frame_rate"));
		vBitRate = (int) number(video.get("bit_rate"));
		if (audio != null) {
			aDuration = (float) number(audio.get("duration"));
		}
		return true;
	}

	/** A number or a fraction such as 30000/1001; 0 for a missing value or N/A. */
	private static double number(String s) {
		try {
			int i = s.indexOf('/');
			if (i < 0) {
				return Double.parseDouble(s);
			}
			double d = Double.parseDouble(s.substring(i + 1));
			return d == 0 ? 0 : Double.parseDouble(s.substring(0, i)) / d;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "MediaInfo " + filePath + ": " + vCodecName + " " + vWidth + "x" + vHeight
				+ " rotate " + vRotateAngle + ", " + vFrameRate + " fps, " + vBitRate + " bit/s, video "
				+ vDuration + " s, audio " + aDuration + " s";
	}
}
