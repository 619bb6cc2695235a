/*
 * User record returned by login, registration and password reset: the user id, the session token,
 * nickname, avatar image, signature, and sex as an int. It is a plain holder with no checks, so
 * any field the server omits stays null or 0.
 */
package com.norvetro.been;

/**
 * 登录、注册、重置密码返回的用户信息
 */
public class User {

	private String userid;
	private String token;
	private String nickname;
	private String img;
	private int sex;
	private String signature;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
