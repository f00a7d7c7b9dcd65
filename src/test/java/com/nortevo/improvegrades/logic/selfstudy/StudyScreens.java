package com.nortevo.improvegrades.logic.selfstudy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test helpers for the self-study screens. */
public final class StudyScreens {

	private StudyScreens() {
	}

	/** Lays a list out on a tall screen, so that all its rows are children. */
	static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 4000);
	}

	/** The WebView a screen shows as its content. */
	static WebView web(Activity a) {
		return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The body of a page of the stand-in, as a WebView gets it. */
	public static String page(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
