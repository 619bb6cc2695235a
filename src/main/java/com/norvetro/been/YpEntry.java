/*
 * Describes one film, which may be a network film, one of the user's own works or a local video
 * file. Besides the ids, the name, the URL and the text fields, it holds the frame size and the
 * numbers zs and lenth, the Role list, and an ischecked flag for selection in a list. It is
 * Serializable, so every Role in the list must be too. LocalYpAdapter shows name as the caption
 * and loads the thumbnail from url.
 */
package com.norvetro.been;

import java.io.Serializable;
import java.util.List;

/**
 * 影片: 网络影片、我的作品或本地视频文件
 */
public class YpEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String url;
	private String created_time;
	private String movie_img;
	/**
	 * is_available, audio, width and height have setters only; nothing can read them back through
	 * this class.
	 */
	private String is_available;
	private String movie_subtitle;
	private String audio;
	private int width;
	private int height;
	private int zs;
	private int lenth;
	private List<Role> list;
	/**
	 * Only list-selection state; it is never filled from any source data.
	 */
	private boolean ischecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getMovie_img() {
		return movie_img;
	}

	public void setMovie_img(String movie_img) {
		this.movie_img = movie_img;
	}

	public void setIs_available(String is_available) {
		this.is_available = is_available;
	}

	public String getMovie_subtitle() {
		return movie_subtitle;
	}

	public void setMovie_subtitle(String movie_subtitle) {
		this.movie_subtitle = movie_subtitle;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getZs() {
		return zs;
	}

	public void setZs(int zs) {
		this.zs = zs;
	}

	public int getLenth() {
		return lenth;
	}

	public void setLenth(int lenth) {
		this.lenth = lenth;
	}

	public List<Role> getList() {
		return list;
	}

	public void setList(List<Role> list) {
		this.list = list;
	}

	public boolean getIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
