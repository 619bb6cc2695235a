/*
 * Stand-in for the Qiniu Android SDK's upload Configuration (see UploadManager for why). The app
 * only builds the defaults: new Configuration.Builder().build().
 */
package com.qiniu.android.storage;

public final class Configuration {
	private Configuration() {
	}

	public static class Builder {
		public Configuration build() {
			return new Configuration();
		}
	}
}
