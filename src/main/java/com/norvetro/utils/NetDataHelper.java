/*
 * Wraps the app's HTTP JSON API: each public method builds request parameters or a query string,
 * calls HttpUtils, and reads a reply shaped as "status", "info" and "data". Results come back in
 * two ways. Parsed beans are returned directly, and outcomes are posted as android Messages to the
 * caller's Handler. Every handler-based method reports failure the same way: an empty reply means
 * a network error, a status other than 1 forwards the server's "info" text, and a JSONException
 * becomes a "version too old, please update" message. A lazily created singleton keeps the
 * SharedPreferences in a static field, which addHeader and getOwnYpList read for the stored user
 * token. Private converters turn the "data" payloads into Type, YpEntry, MovieBeen, Role and
 * FrameFace objects.
 */
package com.norvetro.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.norvetro.been.FrameFace;
import com.norvetro.been.MovieBeen;
import com.norvetro.been.Role;
import com.norvetro.been.Type;
import com.norvetro.been.User;
import com.norvetro.been.YpEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixbetro.lib.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDataHelper {
	/**
	 * Single shared instance, created by the first getInstance call and kept for the life of the
	 * process.
	 */
	private static NetDataHelper helper = null;
	/**
	 * Static so that every method, including addHeader, reads the same preferences; the key
	 * "USER_TOKEN" falls back to "" when nothing is stored.
	 */
	private static SharedPreferences shared;

	/**
	 * The constructor runs only once, so the preferences passed on the first getInstance call are
	 * the only ones ever stored.
	 */
	private NetDataHelper(SharedPreferences mShared) {
		shared = mShared;
	}

	/**
	 * Returns the existing instance if there is one, and any later mShared argument is then
	 * ignored. The first caller must therefore pass a non-null SharedPreferences, or addHeader
	 * will fail on every authenticated request.
	 */
	public static NetDataHelper getInstance(SharedPreferences mShared) {
		if (helper == null) {
			helper = new NetDataHelper(mShared);
		}
		return helper;
	}

	/**
	 * 登录
	 */
	public User login(final Handler handler, String username, String password,
			String imei, String phone_info, String version) {
		// Stays null on every failure path. A caller gets either a fully parsed User or null after
		// an error Message (what = -1) has been sent; success sends no Message at all.
		User user = null;

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("imei", imei);
		params.put("phone_info", phone_info);
		params.put("version", version);
		// The same flag is also sent as a header by addHeader, so this request carries it twice.
		params.put("Platformtypeyjp", "1");

		// Authenticated POST: addHeader attaches whatever token is stored at this moment, which
		// before the first login is the "" default.
		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/user/login", params,
				addHeader(), "utf-8");
		// An empty reply is taken as a failed connection, and the handler receives the "network
		// connection error" text.
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				// A missing or non-integer "status" throws JSONException and lands in the catch
				// below, so a malformed reply is reported as an outdated app version, not as a
				// network problem.
				int status = obj.getInt("status");
				if (status == 1) {
					JSONObject data = obj.getJSONObject("data");
					// json2User reads six required fields; if any is absent the JSONException also
					// falls through to the version message and null is returned.
					user = json2User(data);
					return user;
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}

		// Reached after every failure branch, each of which has already notified the handler.
		return null;
	}

	/**
	 * 退出登录
	 */
	public void logout(final Handler handler, String username) {
		// Success sends what = 0 with the server's info text; all failures use what = -1.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/user/logout", params,
				addHeader(), "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 注册用户
	 */
	public User register(final Handler handler, String username,
			String password, String code, String imei, String phone_info,
			String version, String nickname, String userimg, String sex) {
		// Follows the same contract as login: a User on status 1, otherwise null plus a what = -1
		// Message. Every argument is passed through unchanged as a form field.
		User user = null;

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("code", code);
		params.put("imei", imei);
		params.put("phone_info", phone_info);
		params.put("version", version);
		params.put("nickname", nickname);
		params.put("userimg", userimg);
		params.put("sex", sex);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/user/register", params,
				addHeader(), "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					JSONObject data = obj.getJSONObject("data");
					user = json2User(data);
					return user;
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}

		return null;
	}

	/**
	 * 发送验证码
	 */
	public void sendCode(final Handler handler, String phone) {
		// Unlike login, this uses the HttpUtils overload without a header map, so no token or
		// platform headers go out with the request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/user/send_code", params, "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					// what = 2 marks "code sent" and sets it apart from the -1 failure code; the
					// Message carries the server's info text.
					msg.what = 2;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 验证验证码
	 */
	public void checkSendCode(final Handler handler, String username, String code) {
		// Checks a verification code without headers; success is what = 0 and failure is what =
		// -1, both carrying text.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("code", code);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/user/check_send_code", params, "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 发送重置验证码
	 */
	public void sendCodePwd(final Handler handler, String mobile) {
		// Same flow as sendCode, with a different endpoint; success is reported as what = 2.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/user/send_code_pwd", params, "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 重置密码
	 */
	public User resetPwd(final Handler handler, String username, String password,
			String passwords, String code) {
		// Posts the new password twice ("password" and "passwords"), without auth headers, and
		// returns the User parsed from "data" on success.
		User user = null;

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("passwords", passwords);
		params.put("code", code);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/user/reset_pwd", params, "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					JSONObject data = obj.getJSONObject("data");
					user = json2User(data);
					return user;
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}

		return null;
	}
	
	/**
	 * 获取分类列表
	 */
	public ArrayList<Type> getTypeList(final Handler handler) {
		// Unauthenticated GET. On success the categories are read from data.type_list and the list
		// is returned; every failure returns null after a handler Message.
		ArrayList<Type> list = null;

		String info = HttpUtils.submitGetData("http://www.app.example/api/video/type_list");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					// The array is nested one level down, inside the "data" object.
					JSONArray data = obj.getJSONObject("data").getJSONArray("type_list");
					list = typeJson2List(data);
					return list;
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}

		return null;
	}
	
	/**
	 * 获取视频列表
	 */
	public List<YpEntry> getypList(final Handler handler, int page) {
		// The page number goes into the query string as-is; for example, page 2 requests
		// "vlist?p=2".
		String info = HttpUtils.submitGetData("http://www.app.example/api/video/vlist?p="+page);
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					JSONArray data = obj.getJSONObject("data").getJSONArray("list");
					// Parsed with json2YpList, which expects the full entry shape (id, size, fps,
					// frame length and actors), not the shorter list shape used by ypJson2List.
					return json2YpList(data);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}

		// Failure returns an empty list instead of null, so callers can iterate without a null
		// check but cannot tell failure from an empty page without the Message.
		return new ArrayList<YpEntry>();
	}
	/**
	 * 个人中心列表，网络异常时返回null
	 */
	public List<YpEntry> getOwnYpList(final Handler handler, int page) {
		// Unlike the other list methods, this one returns null only when the reply is empty. That
		// lets a caller show the "tap to retry" prompt for network loss, while server or parse
		// errors still give an empty list.
		Logg.e("NetDataHelper", "page="+page);
		// The stored token is passed to the GET overload, so the server returns the signed-in
		// user's own entries; with no stored token, "" is sent.
		String info = HttpUtils.submitGetData("http://www.app.example/api/mood/mood_list?p="+page,shared.getString("USER_TOKEN",""));
		List<YpEntry> list=null;
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常，点击重试!";
			handler.sendMessage(msg);
			return null;
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					// The entries are read from "tag_list", not from "list" as in the other list
					// endpoints.
					JSONArray data = obj.getJSONObject("data").getJSONArray("tag_list");
					list = ownypJson2List(data);
					return list;
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}

		return new ArrayList<YpEntry>();
	}
	/**
	 * Builds the short entry used for the user's own items: the mood id, creation time, movie name
	 * and storage key. Any missing field throws, and the whole list is abandoned.
	 */
	private List<YpEntry> ownypJson2List(JSONArray array) throws JSONException {
		List<YpEntry> list = new ArrayList<YpEntry>();
		int len = array.length();
		for (int i=0; i<len; i++) {
			JSONObject obj = array.getJSONObject(i);
			YpEntry e = new YpEntry();
			e.setId(obj.getString("mood_id"));
			e.setCreated_time(obj.getString("created_time"));
			e.setName(obj.getString("movie_name"));
			e.setUrl(obj.getString("qiniu_key"));
			
			list.add(e);
		}
		return list;
	}
	
	/**
	 * 获取影片列表
	 */
	public List<MovieBeen> getCIFList(final Handler handler,int page,String type,String path) {
		// type must be non-null because equals is called on it. Type "13" switches to a separate
		// endpoint that takes no page parameter, so page is ignored for that type.
		String info = "";
		if(type.equals("13")) {
			info = HttpUtils.submitGetData("http://www.app.example/api/video/lt_remen");
		}else {
			info = HttpUtils.submitGetData("http://www.app.example/api/video/lt?p="+page+"&type="+type);
		}
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					JSONArray data = obj.getJSONObject("data").getJSONArray("list");
					// The path is the local folder in which CIFJson2List looks for already
					// downloaded videos.
					return CIFJson2List(data,path);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}

		return new ArrayList<MovieBeen>();
	}
	
	/**
	 * Always puts a placeholder entry with id "-1" first and marks it as cached. The result
	 * therefore has one more element than the JSON array, and holds one element even when the
	 * array is empty.
	 */
	private List<MovieBeen> CIFJson2List(JSONArray array,String path) throws JSONException {
		List<MovieBeen> list = new ArrayList<MovieBeen>();
		
		// 默认的影片素材项
		MovieBeen mData = new MovieBeen();
		mData.setMoview_id("-1");
		mData.setMoview_name("影片素材");
		mData.setCache(true);
		list.add(mData);
		
		
		int len = array.length();
		for (int i=0; i<len; i++) {
			JSONObject obj = array.getJSONObject(i);
			MovieBeen e = new MovieBeen();
			e.setMoview_id(obj.getString("mid"));
			e.setMoview_name(obj.getString("movie_name"));
			e.setMoview_res(obj.getString("qiniu_key"));
			e.setMoview_icon(obj.getString("movie_img"));
			e.setMovie_subtitle(obj.getString("movie_subtitle"));
			
			// A video counts as cached when path/<qiniu_key>.mp4 exists; for example, path
			// "/sdcard/m" and key "abc" check "/sdcard/m/abc.mp4".
			File file = new File(path+"/"+obj.getString("qiniu_key")+".mp4");
			if (file.exists()) {
				e.setCache(true);
			}else{
				e.setCache(false);
			}
			
			list.add(e);
		}
		return list;
	}

	/**
	 * 按分类获取视频列表
	 */
	public List<YpEntry> getYpList(final Handler handler,int page,String type) {
		// Same branching as getCIFList, where type "13" drops the page, but this one returns plain
		// YpEntry items with no cache check.
		String info = "";
		if(type.equals("13")) {
			info = HttpUtils.submitGetData("http://www.app.example/api/video/lt_remen");
		}else {
			info = HttpUtils.submitGetData("http://www.app.example/api/video/lt?p="+page+"&type="+type);
		}
		// This log line always shows the paged URL, whichever endpoint was actually called.
		Logg.i("获取视频列表", "http://www.app.example/api/video/lt?p="+page+"&type="+type);
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					JSONArray data = obj.getJSONObject("data").getJSONArray("list");
					return ypJson2List(data);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}

		return new ArrayList<YpEntry>();
	}

	/**
	 * Maps each category's "lid" and "lname" into a Type; a missing key aborts the whole list by
	 * throwing.
	 */
	private ArrayList<Type> typeJson2List(JSONArray array) throws JSONException {
		ArrayList<Type> list = new ArrayList<Type>();
		int len = array.length();
		for (int i=0; i<len; i++) {
			JSONObject obj = array.getJSONObject(i);
			Type e = new Type();
			e.setId(obj.getString("lid"));
			e.setName(obj.getString("lname"));
			
			list.add(e);
		}
		return list;
	}
	/**
	 * The list shape: "mid" becomes the entry id, and the image, availability and subtitle are
	 * kept as strings. There are no size, frame or actor data here, as getYpdetail provides those.
	 */
	private List<YpEntry> ypJson2List(JSONArray array) throws JSONException {
		List<YpEntry> list = new ArrayList<YpEntry>();
		int len = array.length();
		for (int i=0; i<len; i++) {
			JSONObject obj = array.getJSONObject(i);
			YpEntry e = new YpEntry();
			e.setId(obj.getString("mid"));
			e.setName(obj.getString("movie_name"));
			e.setUrl(obj.getString("qiniu_key"));
			e.setMovie_img(obj.getString("movie_img"));
			e.setIs_available(obj.getString("is_available"));
			e.setMovie_subtitle(obj.getString("movie_subtitle"));
			
			list.add(e);
		}
		return list;
	}

	/**
	 * 获取视频详情
	 */
	public YpEntry getYpdetail(final Handler handler,String id) {
		// Fetches one video's full description by id; returns null on every failure after
		// notifying the handler.
		String info = HttpUtils.submitGetData("http://www.app.example/api/video/detail?id="+id);
		Logg.e("详情", "详情http://www.app.example/api/video/detail?id="+id);
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					// In this reply "list" is a single object, not an array.
					JSONObject data = obj.getJSONObject("data").getJSONObject("list");
					return ypJson2Object(data);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
		return null;
	}

	/**
	 * Numeric fields arrive as strings and are parsed with Integer.parseInt. A non-numeric value
	 * throws NumberFormatException, which the JSONException handler in getYpdetail does not catch,
	 * so it propagates to the caller.
	 */
	private YpEntry ypJson2Object(JSONObject obj) throws JSONException {
		YpEntry e = new YpEntry();
		e.setId(obj.getString("id"));
		e.setName(obj.getString("movie_name"));
		e.setUrl(obj.getString("qiniu_key"));
		e.setAudio(obj.getString("audio_key"));
		e.setMovie_img(obj.getString("movie_img"));
		e.setWidth(Integer.parseInt(obj.getString("screensize_width")));
		e.setHeight(Integer.parseInt(obj.getString("screensize_height")));
		e.setZs(Integer.parseInt(obj.getString("fps")));
		e.setLenth(Integer.parseInt(obj.getString("all_frame_length")));
		// Actors are parsed leniently by getVideoRoleList, so a bad actor entry is dropped instead
		// of failing the whole detail.
		e.setList(getVideoRoleList(obj.getJSONArray("actor_data")));
		return e;
	}

	/**
	 * "userid" must be an integer in the JSON; it is read as an int and stored as its decimal
	 * string, so 42 becomes "42". "sex" must also be an integer.
	 */
	private User json2User(JSONObject obj) throws JSONException {
		User user = new User();
		user.setUserid(obj.getInt("userid") + "");
		user.setToken(obj.getString("token"));
		user.setNickname(obj.getString("nickname"));
		user.setImg(obj.getString("img"));
		user.setSex(obj.getInt("sex"));
		user.setSignature(obj.getString("signature"));
		return user;
	}

	/**
	 * Same fields as ypJson2Object except the audio key and image, applied to every element. The
	 * same NumberFormatException rule applies to the numeric fields.
	 */
	private List<YpEntry> json2YpList(JSONArray array) throws JSONException {
		List<YpEntry> list = new ArrayList<YpEntry>();
		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			YpEntry e = new YpEntry();
			e.setId(obj.getString("id"));
			e.setName(obj.getString("movie_name"));
			e.setUrl(obj.getString("qiniu_key"));
			e.setWidth(Integer.parseInt(obj.getString("screensize_width")));
			e.setHeight(Integer.parseInt(obj.getString("screensize_height")));
			e.setZs(Integer.parseInt(obj.getString("fps")));
			e.setLenth(Integer.parseInt(obj.getString("all_frame_length")));
			e.setList(getVideoRoleList(obj.getJSONArray("actor_data")));

			list.add(e);
		}
		return list;
	}

	/**
	 * Each actor is parsed inside its own try block, so a malformed element is skipped and logged.
	 * The returned list can therefore be shorter than the array.
	 */
	private List<Role> getVideoRoleList(JSONArray array) {
		List<Role> list = new ArrayList<Role>();
		int len = array.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				Role e = new Role();
				e.setIcon(obj.getString("player_icon"));
				e.setName(obj.getString("actor_name"));
				e.setLyric(obj.getString("movie_lrc"));
				e.setHeadware(obj.getString("headware"));
				e.setFacecenterpointx(obj.getString("facecenterpointx"));
				e.setFacecenterpointy(obj.getString("facecenterpointy"));
				e.setFacewidth(obj.getString("facewidth"));
				e.setIs_detected(obj.getString("is_detected"));
				
				// Per-frame face positions for this actor come from getRoleFrameFace, keyed by
				// frame number.
				e.setMap(getRoleFrameFace(obj.getJSONArray("detect_frame")));

				list.add(e);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * The lint suppression keeps a plain HashMap with Integer keys instead of the suggested
	 * SparseArray.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, FrameFace> getRoleFrameFace(JSONArray array) {
		// Keyed by "frame_id"; if two elements share a frame id, the later one overwrites the
		// earlier.
		Map<Integer, FrameFace> list = new HashMap<Integer, FrameFace>();
		int len = array.length();

		for (int i = 0; i < len; i++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				FrameFace face = new FrameFace();
				
				// parseInt failures throw NumberFormatException, which the JSONException catch
				// below does not handle, so one bad number ends the whole parse.
				int rotation = Integer.parseInt(obj.getString("rotation"));
				int index = Integer.parseInt(obj.getString("frame_id"));
				int x1 = Integer.parseInt(obj.getString("point_data_p1_x"));
				int y1 = Integer.parseInt(obj.getString("point_data_p1_y"));
				int x2 = Integer.parseInt(obj.getString("point_data_p2_x"));
				int y2 = Integer.parseInt(obj.getString("point_data_p2_y"));
				int x3 = Integer.parseInt(obj.getString("point_data_p3_x"));
				int y3 = Integer.parseInt(obj.getString("point_data_p3_y"));
				int x4 = Integer.parseInt(obj.getString("point_data_p4_x"));
				int y4 = Integer.parseInt(obj.getString("point_data_p4_y"));
				
				// All four corner points are kept on the FrameFace as received; p3 is stored but
				// not used to compute the box size.
				face.setX1(x1);
				face.setX2(x2);
				face.setX3(x3);
				face.setX4(x4);
				face.setY1(y1);
				face.setY2(y2);
				face.setY3(y3);
				face.setY4(y4);
				
				int fx,fy,fw,fh;
				// With rotation 0 the box is taken as axis-aligned: width is the horizontal
				// distance p1 to p2 and height is the vertical distance p1 to p4. For example, p1
				// (10,20), p2 (110,20) and p4 (10,140) give width 100 and height 120.
				if(rotation==0){// 未旋转过
					fx=x1;
					fy=y1;
					fw=x2-x1;
					fh=y4-y1;
				}else{
					fx=x1;
					fy=y1;
					// For any non-zero rotation, width and height are the straight-line lengths of
					// the edges p1–p2 and p1–p4, truncated to int. For example, p1 (0,0) and p2
					// (30,40) give width 50, and p4 (-40,30) gives height 50. The origin stays at
					// p1 in both cases.
					fw = (int) Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
					fh = (int) Math.sqrt((x4-x1)*(x4-x1)+(y4-y1)*(y4-y1));
				}
				
				face.setX(fx);
				face.setY(fy);
				face.setWidth(fw);
				face.setHeight(fh);
				face.setRotation(rotation);
				
				list.put(index, face);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * 修改昵称
	 */
	public void uptNickname(final Handler handler, String nickname) {
		// Success uses what = 1. Nickname, sex, signature and head image use the distinct codes 1,
		// 2, 3 and 4, so a handler that receives several of them can tell which update succeeded.
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickname);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/user/upt_nickname", params,
				addHeader(), "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 修改性别
	 */
	public void uptSex(final Handler handler, String sex) {
		// Authenticated update that reports success as what = 2.
		Map<String, String> params = new HashMap<String, String>();
		params.put("sex", sex);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/user/upt_sex", params,
				addHeader(), "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 修改个性签名
	 */
	public void uptSignature(final Handler handler, String signature) {
		// Authenticated update that reports success as what = 3.
		Map<String, String> params = new HashMap<String, String>();
		params.put("signature", signature);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/user/upt_signature", params,
				addHeader(), "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 获取七牛Token
	 */
	public String getQiniuKey(final Handler handler) {

		// Unauthenticated GET for an upload token. It returns data.qiniu_token on success and ""
		// on any failure, so callers should treat an empty string as "no token".
		String info = HttpUtils.submitGetData("http://www.app.example/api/qiniu/create_token");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					JSONObject data = obj.getJSONObject("data");
					return data.getString("qiniu_token");
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}

		return "";
	}

	/**
	 * 修改头像
	 */
	public void uptHeadimg(final Handler handler, String img) {
		// Authenticated update that reports success as what = 4; img is sent exactly as given.
		Map<String, String> params = new HashMap<String, String>();
		params.put("img", img);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/user/upt_headimg", params,
				addHeader(), "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 发布心情
	 */
	public void releaseMood(final Handler handler, String id, String video) {
		// Failures here use what = -2 instead of -1, and success (what = 2) carries the new
		// mood_id rather than a text message.
		Map<String, String> params = new HashMap<String, String>();
		params.put("movie_info_id", id);
		params.put("qiniu_key", video);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/mood/release_mood", params,
				addHeader(), "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -2;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 2;
					// A status 1 reply without data.mood_id throws here and is reported as a what
					// = -2 failure, even though the server accepted the post.
					msg.obj = obj.getJSONObject("data").getString("mood_id");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -2;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -2;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 发布个人录制影片
	 */
	public void releaseOwntxmovie(final Handler handler, String video) {
		// Same contract as releaseMood: failures are what = -2, and success is what = 2 with the
		// new "owntxmovie_id" as the message object.
		Map<String, String> params = new HashMap<String, String>();
		params.put("qiniu_key", video);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/mood/release_owntxmovie", params,
				addHeader(), "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -2;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = obj.getJSONObject("data").getString("owntxmovie_id");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -2;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -2;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
	}
	
	
	/**
	 * 删除内容
	 */
	public void delContent(final Handler handler, String idJson) {
		// idJson is sent unchanged as the single "mood_id" form field; this method does not build
		// or check its format.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mood_id", idJson);

		String info = HttpUtils.submitPostData("http://www.app.example/api/mood/del_content", params,
				addHeader(), "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 意见反馈
	 */
	public void feedBack(final Handler handler, String content) {
		// Authenticated post of free text; success is what = 0 and failure is what = -1.
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);

		String info = HttpUtils.submitPostData(
				"http://www.app.example/api/user/feedback", params,
				addHeader(), "utf-8");
		if (StringUtils.empty(info)) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络连接异常!";
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = obj.getString("info");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "版本过低,请更新!";
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 验证Token是否有效
	 */
	public int checkTtoken(String user_id, String token) {

		// Uses no handler and returns a code instead: -1 for an empty reply, 1 for status 1, and 0
		// for any other status or unparseable JSON. The token is sent both as a form field and,
		// through addHeader, as the stored token header.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("token", token);

		String info = HttpUtils.submitPostData("http://www.app.example/api/user/check_token",
				params, addHeader(), "utf-8");
		if (StringUtils.empty(info)) {
			return -1;
		} else {
			try {
				JSONObject obj = new JSONObject(info);
				int status = obj.getInt("status");
				if (status == 1) {
					return 1;
				} else {
					return 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return 0;
			}
		}
	}

	/**
	 * Builds a new map on every call, so a token saved after login is picked up by the next
	 * request. It holds the stored token (or "") and the two platform markers.
	 */
	private Map<String, String> addHeader(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("Warmauthorization", shared.getString("USER_TOKEN",""));
		map.put("Warmplatformtype", "android");
		map.put("Platformtypeyjp", "1");
		return map;
	}
}
