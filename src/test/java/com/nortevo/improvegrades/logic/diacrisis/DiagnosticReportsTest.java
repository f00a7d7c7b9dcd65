/*
 * Checks that a diagnosis report opened by its URL, as a notification does, loads that URL into
 * the activity's WebView. The test posts a request and has TutorApi attach a report text that
 * yields the URL. It then checks that the page served for that URL is an HTML document whose text
 * starts with the grade's label.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nortevo.improvegrades.logic.pay.PayBackend;
import com.nortevo.improvegrades.logic.selfstudy.StudyScreens;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.TutorApi;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticReportsTest {

	@Test
	public void reportFromANotificationShowsItsPage() throws Exception {
		Backend.server();
		Store.User u = Backend.signIn(RuntimeEnvironment.getApplication());
		u.uses = 1;
		// The request is posted straight to the server with grade 2, whose label the page then
		// shows in front of the report text.
		PayBackend.post("AddAnalyse", "uid", u.id, "grade", "2", "subject", "2", "image", "upload/1/0.jpg#", "platformSource", "1");
		String url = TutorApi.get().report(u, "几何证明步骤不完整");

		// As a notification of type 2 opens it (NotifyMessageActivity).
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DiagnosticReportsActivity.class).putExtra("url", url);
		DiagnosticReportsActivity report = Robolectric.buildActivity(DiagnosticReportsActivity.class, in).setup().get();
		// The activity's content is the WebView itself, taken as the first child of
		// android.R.id.content.
		WebView web = (WebView) ((ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		String page = StudyScreens.page(url);
		// The page text is also the assertion message, so a failing run prints the page.
		assertTrue(page, page.startsWith("<!DOCTYPE html>") && page.contains("初二：几何证明步骤不完整"));
	}
}
