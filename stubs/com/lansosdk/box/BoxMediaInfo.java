/*
 * Stand-in for the box renderer's own media probe (com.lansosdk.box; its compiled part isn't
 * served). It takes its values from the MediaInfo stand-in, which asks Debian's ffprobe.
 */
package com.lansosdk.box;

import com.lansosdk.videoeditor.MediaInfo;

public class BoxMediaInfo {

	private final String path;

	public float vRotateAngle;
	public int vCodecWidth;
	public int vCodecHeight;
	public int vBitRate;
	public float vFrameRate;

	public BoxMediaInfo(String path) {
		this.path = path;
	}

	public boolean prepare() {
		MediaInfo info = new MediaInfo(path);
		if (!info.prepare()) {
			return false;
		}
		vRotateAngle = info.vRotateAngle;
		vCodecWidth = info.vCodecWidth;
		vCodecHeight = info.vCodecHeight;
		vBitRate = info.vBitRate;
		vFrameRate = info.vFrameRate;
		return true;
	}
}
