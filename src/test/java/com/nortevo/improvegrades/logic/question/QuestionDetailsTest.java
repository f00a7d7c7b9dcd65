/*
 * Checks QuestionDetailsActivity against questions seeded through QuestionApi.running. The tests
 * cover the question header with its photo and voice, the chat of the answer and follow-ups,
 * rating, sharing and the teacher page. open builds the screen from the questionID and assess
 * extras. The list shows the header at position 0 and the adapter's chat items after it, so chat
 * index i sits at list position i + 1. Sent messages are counted in the store with discussed.
 * Remote voice clips move from PREPARING to STARTED only once the main looper is idled.
 */
package com.nortevo.improvegrades.logic.question;

import static com.nortevo.improvegrades.logic.question.QuestionScreens.hold;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.inPopup;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.picture;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.question.adapter.ChatDataMode;
import com.nortevo.improvegrades.testing.Backend;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.QuestionApi;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuestionScreens.RecordingMediaRecorder.class)
public class QuestionDetailsTest {

	/**
	 * The user who answers and replies in every test; the header and teacher page show its
	 * nickname "李老师".
	 */
	private static final String TEACHER = "900001";

	@Test
	public void answeredQuestionTakesFollowUpsARatingAShareAndShowsTheTeacher() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The photo and voice paths are relative. The screen prefixes them with the image host, as
		// the asserted URLs show.
		QuestionApi.Question q = QuestionApi.running.ask(user, "3", "2", "这道几何题怎么做？", "upload/q/photo.jpg", "upload/q/voice.amr");
		QuestionApi.running.answer(q.id, TEACHER, "先连接对角线，再证两个三角形全等。", null, null);
		QuestionApi.running.reply(q.id, TEACHER, "看懂了吗？", 0);
		// Opened with assess true, the screen offers rating and follow-ups once the question is
		// answered.
		QuestionDetailsActivity details = open(q.id, true);
		View header = row(details.findViewById(R.id.QuestionDetails_List), 0);
		// There are two chat items: the teacher's answer first, then the reply "看懂了吗？", which
		// shows as received.
		Backend.until(() -> details.adapter.getCount() == 2);
		assertEquals("李老师", ((TextView) header.findViewById(R.id.QuestionDetails_Teacher_Nickname)).getText().toString());
		assertEquals("先连接对角线，再证两个三角形全等。", chat(details, 0).getContent());
		assertEquals(ChatDataMode.Direct.RECEIVE, chat(details, 1).getMsgDirect());

		header.findViewById(R.id.QuestionDetails_Img).performClick();
		assertEquals("http://img.tutorapp.example/tfb/upload/q/photo.jpg", shadowOf(details).getNextStartedActivity().getStringExtra("url"));
		header.findViewById(R.id.QuestionDetails_Voice_But).performClick();
		// Tapping the voice button sets the full clip URL as the player's data source.
		assertEquals(DataSource.toDataSource("http://img.tutorapp.example/tfb/upload/q/voice.amr"), shadowOf(details.player).getDataSource());
		// The remote clip is prepared off the UI thread and starts once ready.
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(details.player).getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(details.player).getState());

		((EditText) details.findViewById(R.id.QuestionDetails_Msg_Edit)).setText("第二步为什么全等？");
		details.findViewById(R.id.QuestionDetails_Send_But).performClick();
		// Each message reaches the stand-in before the next is sent, so they are stored in this order.
		Backend.until(() -> discussed(q) == 2);
		details.findViewById(R.id.QuestionDetails_Picture_But).performClick();
		inPopup(R.id.SelectPhoto_Choose_But).performClick();
		File picked = picture(new File(details.getCacheDir(), "work.jpg"));
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// After the picture there are four chat items (answer, reply, text follow-up and picture)
		// and three stored messages.
		Backend.until(() -> details.adapter.getCount() == 4 && discussed(q) == 3);
		// Switch shows the talk button, and a two-second hold sends a voice message.
		details.findViewById(R.id.QuestionDetails_Switch_But).performClick();
		hold(details.findViewById(R.id.QuestionDetails_Talk_But), 2);
		Backend.until(() -> discussed(q) == 4);
		// A fresh screen reads the conversation back in the order sent: answer, reply, then the
		// text, image and voice follow-ups.
		QuestionDetailsActivity again = open(q.id, true);
		Backend.until(() -> again.adapter.getCount() == 5);
		assertEquals(ChatDataMode.Type.TXT, chat(again, 2).getMsgType());
		assertEquals(ChatDataMode.Type.IMAGE, chat(again, 3).getMsgType());
		assertEquals(ChatDataMode.Type.VOICE, chat(again, 4).getMsgType());
		// Chat index 3, the image, is at list position 4. Its tag is the uploaded file's URL under
		// a numbered folder.
		String shown = (String) row(again.findViewById(R.id.QuestionDetails_List), 4).findViewById(R.id.Chat_Img).getTag();
		assertTrue(shown, shown.matches("http://img\\.example/tfb/upload/\\d+/photo\\.jpg"));
		// Chat index 4, the voice message, is at list position 5.
		row(again.findViewById(R.id.QuestionDetails_List), 5).findViewById(R.id.Chat_Voice).performClick();
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(again.player).getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(again.player).getState());

		View assess = header.findViewById(R.id.QuestionDetails_Teacher_Assess_But);
		// Rating with the neutral button hides the assess button and the send layout, which ends
		// follow-ups on this screen.
		rate(details, DialogInterface.BUTTON_NEUTRAL);
		Backend.until(() -> assess.getVisibility() == View.GONE);
		assertEquals(View.GONE, details.findViewById(R.id.QuestionDetails_Send_Layout).getVisibility());

		details.findViewById(R.id.Title_But).performClick();
		// The title button shares the answer page, and the share URL ends with the question id.
		assertEquals("http://m.tutorapp.example/tfb/answer.php?agent=web&tag=share&id=" + q.id,
				UMSocialService.getLastShare().getTargetUrl());

		header.findViewById(R.id.QuestionDetails_TeacherData_Layout).performClick();
		// Tapping the teacher area opens TeacherDataActivity, which loads the name from the
		// server.
		TeacherDataActivity teacher = Robolectric.buildActivity(TeacherDataActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		TextView name = teacher.findViewById(R.id.QuestionTeacherData_Name);
		Backend.until(() -> name.length() > 0);
		assertEquals("李老师", name.getText().toString());
	}

	@Test
	public void onlyAnAnsweredQuestionIsRatedOnceAndNoFollowUpAfter() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		QuestionApi.Question q = QuestionApi.running.ask(user, "1", "3", "这个单词怎么读？", null, null);
		QuestionDetailsActivity waiting = open(q.id, true);
		View header = row(waiting.findViewById(R.id.QuestionDetails_List), 0);
		TextView content = header.findViewById(R.id.QuestionDetails_Content);
		Backend.until(() -> content.length() > 0);
		// Before an answer, the header hides the assess button and send layout and shows the timer
		// hint.
		assertEquals(View.GONE, header.findViewById(R.id.QuestionDetails_Teacher_Assess_But).getVisibility());
		assertEquals(View.GONE, waiting.findViewById(R.id.QuestionDetails_Send_Layout).getVisibility());
		assertEquals(View.VISIBLE, header.findViewById(R.id.QuestionDetails_TimerHint).getVisibility());

		QuestionApi.running.answer(q.id, TEACHER, "读作 /ˈæpl/。", null, null);
		// Opened with assess false, as the square opens it, the assess button stays hidden even
		// for an answered question.
		QuestionDetailsActivity fromSquare = open(q.id, false);
		Backend.until(() -> fromSquare.adapter.getCount() == 1);
		assertEquals(View.GONE, row(fromSquare.findViewById(R.id.QuestionDetails_List), 0)
				.findViewById(R.id.QuestionDetails_Teacher_Assess_But).getVisibility());

		// Both screens offer rating. After the first one rates, the second is not refreshed, so
		// the server refuses its rating with "评价失败！" and its follow-up with "这个问题已经评价过了".
		QuestionDetailsActivity first = open(q.id, true), second = open(q.id, true);
		Backend.until(() -> second.adapter.getCount() == 1 && first.adapter.getCount() == 1);
		rate(first, DialogInterface.BUTTON_NEGATIVE);
		Backend.until(() -> first.findViewById(R.id.QuestionDetails_Send_Layout).getVisibility() == View.GONE);
		rate(second, DialogInterface.BUTTON_NEUTRAL);
		Backend.until(() -> "评价失败！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) second.findViewById(R.id.QuestionDetails_Msg_Edit)).setText("还有一个问题");
		second.findViewById(R.id.QuestionDetails_Send_But).performClick();
		Backend.until(() -> "这个问题已经评价过了".equals(ShadowToast.getTextOfLatestToast()));

		// A question id the store does not hold gives the "问题不存在" toast.
		open("999999", true);
		Backend.until(() -> "问题不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPictureOrVoiceMessageWithoutAPathIsTappedWithoutEffect() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		QuestionApi.Question q = QuestionApi.running.ask(user, "1", "3", "这道题呢？", null, null);
		QuestionApi.running.answer(q.id, TEACHER, "看下面。", null, null);
		// Replies of type 1 and 2 with empty content become an image message and a voice message
		// with no path.
		QuestionApi.running.reply(q.id, TEACHER, "", 1);
		QuestionApi.running.reply(q.id, TEACHER, "", 2);
		QuestionDetailsActivity details = open(q.id, true);
		Backend.until(() -> details.adapter.getCount() == 3);
		ListView list = details.findViewById(R.id.QuestionDetails_List);
		// Rows 2 and 3 hold chat indexes 1 and 2. Tapping them must start nothing and leave the
		// player idle.
		row(list, 2).findViewById(R.id.Chat_Img).performClick();
		row(list, 3).findViewById(R.id.Chat_Voice).performClick();
		assertNull(shadowOf(details).getNextStartedActivity());
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(details.player).getState());
	}

	private static void rate(QuestionDetailsActivity details, int button) {
		// Opens the assess dialog from the header in row 0 and presses the given AlertDialog
		// button, so the assess button must be showing.
		row(details.findViewById(R.id.QuestionDetails_List), 0).findViewById(R.id.QuestionDetails_Teacher_Assess_But).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
	}

	private static QuestionDetailsActivity open(String id, boolean assess) {
		// The assess extra decides whether rating and follow-ups are offered, as in the square's
		// false versus the asker's true.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailsActivity.class)
				.putExtra("questionID", id).putExtra("assess", assess);
		return Robolectric.buildActivity(QuestionDetailsActivity.class, intent).setup().get();
	}

	/** The number of messages the stand-in holds for the question. */
	private static int discussed(QuestionApi.Question q) {
		// Reads under the store's monitor so the size is ordered with any writer that synchronizes
		// on the same store.
		synchronized (StubServer.store()) {
			return q.discuss.size();
		}
	}

	private static ChatDataMode chat(QuestionDetailsActivity details, int i) {
		// Reads by adapter index, which is one less than the row's list position.
		return (ChatDataMode) details.adapter.getItem(i);
	}
}
