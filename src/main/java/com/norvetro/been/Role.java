/*
 * Describes one role in a film: its avatar path, name, lyric, headwear, face center, width and
 * detection flag, all held as strings, and a map from an Integer key to that frame's FrameFace. It
 * is Serializable, so it can travel inside a serialized YpEntry. Serializing a role needs both the
 * map's implementation and every FrameFace in it to be serializable. The getters return the stored
 * objects themselves, with no copies, so changes made to the returned map are seen by every holder
 * of the role.
 */
package com.norvetro.been;

import java.io.Serializable;
import java.util.Map;

/**
 * 影片中的角色: 头像、名字、台词、头饰、人脸参数及每帧的人脸位置
 */
public class Role implements Serializable {

	private static final long serialVersionUID = 1L;
	private String icon;
	private String name;
	private String lyric;
	private String headware;
	private String facecenterpointx;
	private String facecenterpointy;
	private String facewidth;
	private String is_detected;
	/**
	 * Keyed by Integer; frames with no entry have no face position. It is null until setMap is
	 * called.
	 */
	private Map<Integer, FrameFace> map;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLyric() {
		return lyric;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}

	public String getHeadware() {
		return headware;
	}

	public void setHeadware(String headware) {
		this.headware = headware;
	}

	public String getFacecenterpointx() {
		return facecenterpointx;
	}

	public void setFacecenterpointx(String facecenterpointx) {
		this.facecenterpointx = facecenterpointx;
	}

	public String getFacecenterpointy() {
		return facecenterpointy;
	}

	public void setFacecenterpointy(String facecenterpointy) {
		this.facecenterpointy = facecenterpointy;
	}

	public String getFacewidth() {
		return facewidth;
	}

	public void setFacewidth(String facewidth) {
		this.facewidth = facewidth;
	}

	public String getIs_detected() {
		return is_detected;
	}

	public void setIs_detected(String is_detected) {
		this.is_detected = is_detected;
	}

	public Map<Integer, FrameFace> getMap() {
		return map;
	}

	public void setMap(Map<Integer, FrameFace> map) {
		this.map = map;
	}
}
