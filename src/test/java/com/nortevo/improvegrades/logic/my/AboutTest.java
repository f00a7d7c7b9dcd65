/*
 * Exercises the About and Feedback screens for a signed-in user. The first test checks the version
 * label and the toast from the update check. It then follows the feedback button, submits a QQ
 * number and content, and checks both the thanks dialog and the entry MyApi stored for that user.
 * The second test checks that a submit is refused while either field is empty or blank, and that
 * no feedback is stored.
 */
package com.nortevo.improvegrades.logic.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;
import com.nortevo.improvegrades.widget.TfbDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MyApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsTheVersionChecksForUpdatesAndSendsFeedback() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本号：V1.0", ((TextView) about.findViewById(R.id.About_VersionsNum)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.About_VersionsUpdateHint_Text).getVisibility());
		// No toast has shown yet, so the one asserted after the click can only come from the
		// update check.
		assertNull(ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.About_Update_But).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.About_Feedback_But).performClick();
		// The click only records the intent, so the feedback screen is built from it by hand.
		Intent intent = shadowOf(about).getNextStartedActivity();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		((TextView) feedback.findViewById(R.id.FeedBack_QQ)).setText("12345678");
		((TextView) feedback.findViewById(R.id.FeedBack_Content)).setText("希望增加英语听力练习");
		feedback.findViewById(R.id.FeedBack_Commit_But).performClick();
		// The reply arrives asynchronously, and the wait ends only once the latest dialog is a
		// TfbDialog, so any other dialog shown meanwhile is ignored.
		Dialog done = Backend.until(() -> ShadowDialog.getLatestDialog() instanceof TfbDialog ? ShadowDialog.getLatestDialog() : null);
		assertEquals("同学你好，你的宝贵建议收到，谢谢!", ((TextView) done.findViewById(R.id.TfbDialog_Message)).getText().toString());
		assertEquals("希望增加英语听力练习", MyApi.current.feedbackOf(user.id).get(0).optString("content"));
		// A successful submit is expected to clear the QQ field.
		assertEquals("", ((TextView) feedback.findViewById(R.id.FeedBack_QQ)).getText().toString());
		done.findViewById(R.id.TfbDialog_Positive_But).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void feedbackNeedsBothFields() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.FeedBack_Commit_But).performClick();
		assertEquals("请填写QQ号和反馈内容", ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.FeedBack_QQ)).setText("12345678");
		((TextView) feedback.findViewById(R.id.FeedBack_Content)).setText("   ");
		// The reset keeps the second assertion from passing on the toast left by the first click.
		ShadowToast.reset();
		feedback.findViewById(R.id.FeedBack_Commit_But).performClick();
		assertEquals("请填写QQ号和反馈内容", ShadowToast.getTextOfLatestToast());
		assertTrue(MyApi.current.feedbackOf(user.id).isEmpty());
	}
}
