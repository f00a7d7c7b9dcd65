package com.nortevo.improvegrades.logic.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.nortevo.improvegrades.testing.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the saved state a phone login leaves, and the screen the splash leads to. */
public final class Splash {

	private Splash() {
	}

	/** Prefs as a phone login leaves them, after the guide was seen. */
	public static Context savedLogin(String mob, String password) {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("isNewGuidePages", false)
				.putString("name", mob).putString("password", password).putBoolean("isLogin", true).commit();
		return ctx;
	}

	/** Starts the app from the launcher and waits for the screen the splash opens. */
	public static Class<?> nextScreen() throws ClassNotFoundException {
		return Class.forName(nextIntent().getComponent().getClassName());
	}

	public static Intent nextIntent() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		return Backend.until(() -> shadowOf(start).getNextStartedActivity());
	}
}
