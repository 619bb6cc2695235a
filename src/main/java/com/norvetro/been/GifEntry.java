/*
 * Describes a local GIF file by its path and date, plus an ischecked flag for selection in a list.
 * The date has a setter only, so nothing can read it back through this class.
 */
package com.norvetro.been;

/**
 * 本地gif文件
 */
public class GifEntry {

	private String path;
	private String date;
	private boolean ischecked;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean getIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
