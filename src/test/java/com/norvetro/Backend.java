package com.norvetro;

import backend.BackendServer;

import java.io.IOException;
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
}
