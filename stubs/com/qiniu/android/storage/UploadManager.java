/*
 * Stand-in for the Qiniu Android SDK's UploadManager. The real SDK uploads to Qiniu's own hosts
 * (and queries them for the zone), which can't be had here; this one POSTs the bytes by plain HTTP
 * to the backend stand-in (stubs/backend) at http://upload.qiniu.example/?key=KEY with
 * "Authorization: UpToken TOKEN", through the JVM's proxy settings, and the backend serves them
 * back on cdn-host under the key. As in the SDK, the upload runs off the calling thread and the
 * progress and completion callbacks run on the main thread.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class UploadManager {
	private static final String UPLOAD_URL = "http://upload.qiniu.example/?key=";
	private static final int CHUNK = 64 * 1024;

	public UploadManager(Configuration config) {
	}

	public void put(byte[] data, String key, String token, UpCompletionHandler complete, UploadOptions options) {
		send(null, data, key, token, complete, options);
	}

	public void put(String filePath, String key, String token, UpCompletionHandler complete, UploadOptions options) {
		send(new File(filePath), null, key, token, complete, options);
	}

	private void send(final File file, final byte[] bytes, final String key, final String token,
			final UpCompletionHandler complete, final UploadOptions options) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String error = null;
				JSONObject json = null;
				try {
					byte[] data = bytes != null ? bytes : Files.readAllBytes(file.toPath());
					HttpURLConnection c = (HttpURLConnection) new URL(UPLOAD_URL
							+ URLEncoder.encode(key, "UTF-8")).openConnection();
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					c.setRequestProperty("Authorization", "UpToken " + token);
					c.setRequestProperty("Content-Type", "application/octet-stream");
					c.setFixedLengthStreamingMode(data.length);
					try (OutputStream out = c.getOutputStream()) {
						for (int off = 0; off < data.length; off += CHUNK) {
							int n = Math.min(CHUNK, data.length - off);
							out.write(data, off, n);
							if (options != null && options.progressHandler != null) {
								final double percent = (off + n) / (double) data.length;
								main.post(new Runnable() {
									@Override
									public void run() {
										options.progressHandler.progress(key, percent);
									}
								});
							}
						}
					}
					code = c.getResponseCode();
					try (InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream()) {
						json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
					}
					if (code != 200) {
						error = json.optString("error", "upload failed");
					}
				} catch (Exception e) {
					error = e.toString();
				}
				final ResponseInfo info = new ResponseInfo(code, error);
				final JSONObject response = info.isOK() ? json : null;
				main.post(new Runnable() {
					@Override
					public void run() {
						complete.complete(key, info, response);
					}
				});
			}
		}).start();
	}
}
