package ixbetro.lib.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File downloads.
 */
public class NetHelper {

	public static String downLoad(String url, String dir, String fileName) {
		return downLoad(url, dir, fileName, null);
	}

	/**
	 * Downloads url to dir/fileName. With a handler it sends message 0 with the total length and
	 * message 1 with the bytes received so far (both Integer). Returns the local path, or "" on
	 * failure.
	 */
	public static String downLoad(String url, String dir, String fileName, Handler handler) {
		File file = new File(dir, fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			int total = conn.getContentLength();
			if (handler != null) {
				handler.sendMessage(Message.obtain(handler, 0, total));
			}
			new File(dir).mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n, count = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				count += n;
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, 1, count));
				}
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return "";
		}
	}
}
