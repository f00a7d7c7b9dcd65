/*
 * Drives the notification screen for a user whose backend holds eleven question notices, one
 * report notice and one answered feedback, all created before NotifyMessageActivity is built. The
 * test reads rows from the adapter hidden behind the XListView's header wrapper, and taps rows
 * through open, which waits for the tap's delete and checks the class of the started screen.
 * Pausing and resuming the screen forces a reload. One page request is made to fail so that the
 * next footer click has to fetch the same page again. A fresh screen at the end confirms that the
 * opened notices are gone for good.
 */
package com.nortevo.improvegrades.logic.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.diacrisis.DiagnosticReportsActivity;
import com.nortevo.improvegrades.logic.my.adapter.NotifyMessageAdapter;
import com.nortevo.improvegrades.logic.question.QuestionDetailsActivity;
import com.nortevo.improvegrades.testing.Backend;
import com.nortevo.improvegrades.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.MyApi;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotifyMessageTest {

	@Test
	public void notificationsArePagedOpenTheirScreenAndGoAway() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// Eleven question notices are more than the first page of ten can hold, so the last two
		// appear only after a load-more. With the report and the feedback reply, thirteen notices
		// exist at the start.
		for (int i = 1; i <= 11; i++)
			MyApi.current.addNotice(user.id, 0, "q" + i, "问题有新回答", "老师回答了你的第" + i + "个问题", null);
		// A type 2 notice carries the report url, which the diagnostic screen receives as its
		// "url" extra.
		MyApi.current.addNotice(user.id, 2, "r1", "诊断报告", "你的诊断报告已生成", "http://m.studyapp.example/report.php?id=r1");
		// The feedback is sent through the real screen and then given a reply, so it appears as a
		// type 3 row, and that row comes first.
		sendFeedback("答案的图片看不清");
		MyApi.current.reply(MyApi.current.feedbackOf(user.id).get(0).getString("id"), "已经换成清晰的图片");

		ActivityController<NotifyMessageActivity> controller = Robolectric.buildActivity(NotifyMessageActivity.class).setup();
		NotifyMessageActivity screen = controller.get();
		XListView list = screen.findViewById(R.id.MyDiacrisis_List);
		// XListView wraps its adapter with a header and a footer, so the notification adapter is
		// unwrapped here. Its positions have no header offset, unlike positions on the list
		// itself.
		NotifyMessageAdapter rows = (NotifyMessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Backend.until(() -> rows.getCount() == 10);
		assertEquals(3, ((JSONObject) rows.getItem(0)).getInt("type"));

		// Opening the feedback row removes it. After the reload the first page is r1 followed by
		// q11 down to q3, which is 1 + 9 = 10 rows.
		Intent reply = open(screen, list, 0, FeedbackRepliesActivity.class);
		controller.pause().resume();
		Backend.until(() -> rows.getCount() == 10 && "r1".equals(id(rows, 0)));
		assertEquals("q3", id(rows, 9));
		// The reply screen is built from the intent the tap started, and it fills its reply text
		// asynchronously.
		FeedbackRepliesActivity replies = Robolectric.buildActivity(FeedbackRepliesActivity.class, reply).setup().get();
		TextView answer = replies.findViewById(R.id.FeedbackReplies_RepliesContent);
		Backend.until(() -> "已经换成清晰的图片".equals(answer.getText().toString()));
		assertEquals("答案的图片看不清", ((TextView) replies.findViewById(R.id.FeedbackReplies_FeedBackContent)).getText().toString());

		// Moves to the end of the first page and runs the posted main-looper work before the
		// footer is clicked.
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		// A page that does not arrive is asked for again by the next load.
		StubServer.get().failNext("notificationlist");
		// The first click fails and Backend.settle lets that failure be handled. The second click
		// must request the same page, adding q2 and q1: 10 + 2 = 12 rows.
		screen.findViewById(R.id.xlistview_footer_content).performClick();
		Backend.settle();
		screen.findViewById(R.id.xlistview_footer_content).performClick();
		Backend.until(() -> rows.getCount() == 12);

		// Both opens use row 0 because each removal moves the next notice to the top. After r1 and
		// q11 are removed, 12 − 2 = 10 rows remain.
		assertEquals("http://m.studyapp.example/report.php?id=r1", open(screen, list, 0, DiagnosticReportsActivity.class).getStringExtra("url"));
		assertEquals("q11", open(screen, list, 0, QuestionDetailsActivity.class).getStringExtra("questionID"));
		assertEquals(10, rows.getCount());
		// A new screen's adapter is the header wrapper, so a count of 12 means ten notices plus
		// header and footer. Its first notice is now q10.
		NotifyMessageActivity later = Robolectric.buildActivity(NotifyMessageActivity.class).setup().get();
		XListView laterList = later.findViewById(R.id.MyDiacrisis_List);
		Backend.until(() -> laterList.getAdapter().getCount() == 12 && "q10".equals(id(laterList, 0)));
	}

	/** Taps the row and waits until its delete is answered; returns the screen it started, after checking its class. */
	private static Intent open(NotifyMessageActivity screen, XListView list, int row, Class<?> target) {
		// List position row + 1 skips the header view, while the id argument stays the row index.
		list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, row);
		// proDialog stays up while the delete request runs. Waiting for it to close means the
		// started activity is read only after the reply has been handled.
		Backend.until(() -> !screen.proDialog.isShowing());
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Adapter positions, with no header offset.
	 */
	private static String id(NotifyMessageAdapter rows, int row) {
		return ((JSONObject) rows.getItem(row)).optString("id");
	}

	private static String id(XListView list, int row) {
		// List positions are shifted by one for the header.
		return ((JSONObject) list.getAdapter().getItem(row + 1)).optString("id");
	}

	private static void sendFeedback(String text) {
		// Submits through FeedbackActivity. Success is detected when the QQ field is cleared after
		// the commit.
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((TextView) feedback.findViewById(R.id.FeedBack_QQ)).setText("12345678");
		((TextView) feedback.findViewById(R.id.FeedBack_Content)).setText(text);
		feedback.findViewById(R.id.FeedBack_Commit_But).performClick();
		Backend.until(() -> feedback.findViewById(R.id.FeedBack_QQ) != null
				&& ((TextView) feedback.findViewById(R.id.FeedBack_QQ)).getText().length() == 0);
	}
}
