package com.nortevo.improvegrades.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.nortevo.improvegrades.db.TableUser;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Starts the backend stand-in once per test JVM and points the app at it, and waits for replies that
 * arrive on the main looper.
 */
public final class Backend {

	private static int users;
	/** The application of the test that called server() last. */
	private static Application test;

	private Backend() {
	}

	/**
	 * The running stand-in; the app's server address and the image hosts' proxy point at it. Each
	 * test calls it first: it also forgets the signed-in user of an earlier test (TableUser is a
	 * process-wide singleton bound to the first test's context). The first call of a test lets the
	 * replies to an earlier test's screens arrive, and forgets the toasts and dialogs they show.
	 */
	public static StubServer server() {
		if (RuntimeEnvironment.getApplication() != test) {
			test = RuntimeEnvironment.getApplication();
			settle();
			ShadowToast.reset();
			ShadowDialog.reset();
		}
		try {
			Field single = TableUser.class.getDeclaredField("tableUser");
			single.setAccessible(true);
			single.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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

	/** A new account on the stand-in (password "secret1"), signed in as a phone login leaves it. */
	public static Store.User signIn(Context context) {
		server();
		Store store = StubServer.store();
		users++;
		Store.User user = store.addUser(String.format("1380000%04d", users), "secret1", "同学" + users);
		TableUser table = TableUser.getTableUser(context);
		table.setUserId(user.id);
		table.setSessionId(store.newSession(user));
		return user;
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

	/**
	 * Idles the main looper until no request of the app is on its way and every reply has been
	 * handled (also those a reply sent), for at most ten seconds. For replies that show nothing.
	 */
	public static void settle() {
		until(() -> {
			boolean quiet = !requestsInFlight();
			shadowOf(Looper.getMainLooper()).idle();
			return quiet && !requestsInFlight();
		});
	}

	/** Whether a request thread of HttpUtils has not yet handed its reply to the main looper. */
	private static boolean requestsInFlight() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getClass().getName().startsWith(HttpUtils.class.getName() + "$"))
				return true;
		return false;
	}
}
