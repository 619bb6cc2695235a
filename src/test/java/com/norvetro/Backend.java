package com.norvetro;

import backend.BackendServer;
import ixbetro.lib.utils.FrameFlag;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the backend stand-in once (per class loader) in a temp data folder and points the JVM's
 * HTTP proxy at it, so the app's plain-HTTP requests reach it with no URL changed.
 */
public final class Backend {
	private static BackendServer server;

	private Backend() {
	}

	public static synchronized BackendServer get() {
		if (server == null) {
			try {
				server = BackendServer.start(Files.createTempDirectory("backend").toFile());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.clearProperty("http.nonProxyHosts");
		return server;
	}

	/** Registers a user on the stand-in and stores the login as LoginActivity does; returns its token. */
	public static String login(String phone) throws Exception {
		read("http://www.app.example/api/user/send_code?mobile=" + phone, null);
		String code = get().lastCode(phone);
		JSONObject data = new JSONObject(read("http://www.app.example/api/user/register?username=" + phone
				+ "&password=secret1&code=" + code + "&nickname=&userimg=&sex=1", null)).getJSONObject("data");
		RuntimeEnvironment.getApplication().getSharedPreferences(FrameFlag.SHARD_NAME, 0).edit()
				.putBoolean("USER_ISLOGIN", true).putString("USER_TOKEN", data.getString("token"))
				.putString("USER_PHONE", phone).putString("USER_NAME", data.getString("nickname"))
				.putString("USER_ID", "" + data.getInt("userid")).commit();
		return data.getString("token");
	}

	/** A GET through the proxy, with the app's token header when a token is given. */
	public static byte[] fetch(String url, String token) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (token != null) {
			c.setRequestProperty("Warmauthorization", token);
		}
		return c.getInputStream().readAllBytes();
	}

	public static String read(String url, String token) throws IOException {
		return new String(fetch(url, token), StandardCharsets.UTF_8);
	}
}
