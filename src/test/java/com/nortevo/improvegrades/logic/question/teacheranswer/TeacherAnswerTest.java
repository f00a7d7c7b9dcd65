/*
 * Exercises the ask-a-teacher screen with the shadowed recorder, which writes a short clip when
 * recording starts. The first test opens the screen from the choose screen and checks that sending
 * without a grade and subject is refused with a toast. It then feeds back a picker result, types
 * text, records three seconds of voice and sends, expecting the question details screen with a
 * non-empty question id. The second test builds one screen with a photo and one with a voice clip.
 * It expires the session before both send and expects both progress dialogs closed after the
 * replies settle.
 */
package com.nortevo.improvegrades.logic.question.teacheranswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.question.ChooseQuestionActivity;
import com.nortevo.improvegrades.logic.question.QuestionDetailsActivity;
import com.nortevo.improvegrades.logic.question.QuestionScreens;
import com.nortevo.improvegrades.logic.question.SelectClassActivity;
import com.nortevo.improvegrades.testing.Backend;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuestionScreens.RecordingMediaRecorder.class)
public class TeacherAnswerTest {

	@Test
	public void textAndVoiceQuestionIsAskedAndOpened() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		ChooseQuestionActivity choose = Robolectric.buildActivity(ChooseQuestionActivity.class).setup().get();
		choose.findViewById(R.id.QuestionStr_StudentSolving_But).performClick();
		TeacherAnswerActivity ask = Robolectric.buildActivity(TeacherAnswerActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
		ask.findViewById(R.id.Title_But).performClick();
		// Title_But sends the question; with no grade or subject picked it only shows this toast.
		assertEquals("请选择年级、学科", ShadowToast.getTextOfLatestToast());

		ask.findViewById(R.id.TeacherAnswer_SelectSubjects_But).performClick();
		Intent pick = shadowOf(ask).getNextStartedActivity();
		assertEquals(SelectClassActivity.class.getName(), pick.getComponent().getClassName());
		// Hands back the result SelectClassActivity would return; the button then joins the grade
		// and subject labels with two spaces.
		shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("gradeStr", "初二")
				.putExtra("gradeId", "2").putExtra("subjectStr", "数学").putExtra("subjectId", "2"));
		assertEquals("初二  数学", ((Button) ask.findViewById(R.id.TeacherAnswer_SelectSubjects_But)).getText().toString());
		((EditText) ask.findViewById(R.id.TeacherAnswer_Content_Text)).setText("这道方程怎么解？");
		// Holding the button for three seconds records a clip; after release its label changes to
		// the play and delete hint.
		QuestionScreens.hold(ask.findViewById(R.id.TeacherAnswer_Voice_But), 3);
		assertEquals("点击播放，长按删除", ((Button) ask.findViewById(R.id.TeacherAnswer_Voice_But)).getText().toString());

		ask.findViewById(R.id.Title_But).performClick();
		// Sending waits on a backend reply, so the test waits until the details screen has been
		// started.
		Intent details = Backend.until(() -> shadowOf(ask).getNextStartedActivity());
		assertEquals(QuestionDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
		assertEquals(false, details.getStringExtra(QuestionDetailsActivity.KEY_QUESTION_ID).isEmpty());
	}

	@Test
	public void aRefusedPhotoOrVoiceUploadClosesTheProgressDialog() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication());
		TeacherAnswerActivity photo = asking();
		photo.findViewById(R.id.TeacherAnswer_Img).performClick();
		QuestionScreens.inPopup(R.id.SelectPhoto_Choose_But).performClick();
		File picked = QuestionScreens.picture(new File(photo.getExternalCacheDir(), "photo.png"));
		// The album pick returns the URI of the JPEG written by picture. The second result answers
		// whatever activity the screen starts next, with an empty intent.
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		TeacherAnswerActivity voice = asking();
		QuestionScreens.hold(voice.findViewById(R.id.TeacherAnswer_Voice_But), 3);
		// The session expired meanwhile, so the stand-in refuses the uploads.
		TableUser.getTableUser(RuntimeEnvironment.getApplication()).setSessionId("expired");
		photo.findViewById(R.id.Title_But).performClick();
		voice.findViewById(R.id.Title_But).performClick();
		// Waits for both refused uploads to come back; the latest toast is expected to be the
		// sign-in prompt.
		Backend.settle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(photo.proDialog.isShowing());
		assertFalse(voice.proDialog.isShowing());
	}

	/** The screen with a grade and a subject picked. */
	private static TeacherAnswerActivity asking() {
		// The picker result carries only the ids, without labels, which is all the send step needs
		// here.
		TeacherAnswerActivity ask = Robolectric.buildActivity(TeacherAnswerActivity.class).setup().get();
		ask.findViewById(R.id.TeacherAnswer_SelectSubjects_But).performClick();
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("gradeId", "2").putExtra("subjectId", "2"));
		return ask;
	}
}
