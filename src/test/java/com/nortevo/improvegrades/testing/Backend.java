package com.nortevo.improvegrades.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.Supplier;

import stubserver.StubServer;

/**
 * Starts the backend stand-in once per test JVM and points the app at it, and waits for replies that
 * arrive on the main looper.
 */
public final class Backend {

	private Backend() {
	}

	/** The running stand-in; the app's server address and the image hosts' proxy point at it. */
	public static StubServer server() {
		if (StubServer.get() == null) {
			try {
				StubServer server = StubServer.start(0);
				String port = String.valueOf(server.port());
				System.setProperty("improvegrades.server", "http://127.0.0.1:" + port + "/");
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", port);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return StubServer.get();
	}

	/** Idles the main looper until the value is non-null and not false, for at most ten seconds. */
	public static <T> T until(Supplier<T> value) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
