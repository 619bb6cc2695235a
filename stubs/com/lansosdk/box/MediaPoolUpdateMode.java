/*
 * Stand-in for the update modes of the LanSo box renderer (com.lansosdk.box; its compiled part
 * isn't served), as MediaPoolVideoFilterExecute names them.
 */
package com.lansosdk.box;

public enum MediaPoolUpdateMode {
	ALL_VIDEO_READY, FIRST_VIDEO_READY, ANYONE_VIDEO_READY, AUTO_FLUSH
}
