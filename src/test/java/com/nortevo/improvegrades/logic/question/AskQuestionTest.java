/*
 * Exercises AskQuestionActivity under Robolectric. The tests cover choosing grade and subject
 * through SelectSubjectActivity, adding a camera or album photo, recording and deleting voice
 * clips, the submit checks, and the dialogs shown on opening. Screens the ask screen starts are
 * built from the intent it fired, and their results are handed back with receiveResult. The class
 * config installs QuestionScreens.RecordingMediaRecorder so that hold can record clips into the
 * app's files. Backend.until polls until the server's reply shows on screen.
 */
package com.nortevo.improvegrades.logic.question;

import static com.nortevo.improvegrades.logic.question.QuestionScreens.clickRow;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.hold;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.inPopup;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.picture;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.customcamera.TakePhoteActivity;
import com.nortevo.improvegrades.logic.address.SelectSubjectActivity;
import com.nortevo.improvegrades.testing.Backend;
import com.nortevo.improvegrades.tools.PathUtil;
import com.nortevo.improvegrades.tools.PhotosActivity;
import com.nortevo.improvegrades.widget.TfbDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.QuestionApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuestionScreens.RecordingMediaRecorder.class)
public class AskQuestionTest {

	@Test
	public void askWithSubjectPhotoVoiceAndTextOpensTheNewQuestion() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication());
		// Every media source reports a 3000 ms duration, so the MediaPlayer shadow can prepare and
		// play the recorded clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();

		ask.findViewById(R.id.TeacherAnswer_SelectSubjects_But).performClick();
		Intent pick = shadowOf(ask).getNextStartedActivity();
		SelectSubjectActivity select = Robolectric.buildActivity(SelectSubjectActivity.class, pick).setup().get();
		ListView grades = select.findViewById(R.id.SelectClass_Grade_List);
		ListView subjects = select.findViewById(R.id.SelectClass_Subject_List);
		// Seven subjects show before a grade is chosen. Picking the grade at position 1 changes
		// the list to eight, then the subject at position 3 is taken.
		Backend.until(() -> subjects.getCount() == 7);
		clickRow(grades, 1);
		Backend.until(() -> subjects.getCount() == 8);
		clickRow(subjects, 3);
		// The selection screen's result intent is handed to the ask screen as if that screen had
		// finished. The button then joins the grade and subject names with two spaces.
		shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("初二  物理", ((Button) ask.findViewById(R.id.TeacherAnswer_SelectSubjects_But)).getText().toString());

		ask.findViewById(R.id.TeacherAnswer_Img).performClick();
		inPopup(R.id.SelectPhoto_Picture_But).performClick();
		// The photo popup's camera button must start TakePhoteActivity.
		Intent camera = shadowOf(ask).getNextStartedActivity();
		assertEquals(TakePhoteActivity.class.getName(), camera.getComponent().getClassName());
		// The photo file is made under PathUtil.getImagePath and returned in the "path" extra of
		// the camera result.
		File photo = picture(new File(PathUtil.getImagePath(ask), "camera.jpg"));
		shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));

		Button voice = ask.findViewById(R.id.TeacherAnswer_Voice_But);
		// A three-second hold keeps the clip and switches the label to Voice2. Tapping the button
		// then shows Voice3.
		hold(voice, 3);
		assertEquals(ask.getString(R.string.TeacherAnswerStr_Voice2), voice.getText().toString());
		voice.performClick();
		assertEquals(ask.getString(R.string.TeacherAnswerStr_Voice3), voice.getText().toString());

		((EditText) ask.findViewById(R.id.TeacherAnswer_Content_Text)).setText("三角形的内角和为什么是180度？");
		ask.findViewById(R.id.TeacherAnswer_Submit_But).performClick();
		// Submitting sends the text, photo and clip. The wait ends when the ask screen starts the
		// details screen, and the intent it fired is kept so that screen can be opened below.
		Intent opened = Backend.until(() -> shadowOf(ask).getNextStartedActivity());
		assertEquals("问题已成功提交！", ShadowToast.getTextOfLatestToast());
		assertTrue(ask.isFinishing());
		// No TfbDialog may have been shown, so neither opening check interrupted this ask.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof TfbDialog);

		QuestionDetailsActivity details = Robolectric.buildActivity(QuestionDetailsActivity.class, opened).setup().get();
		View header = row(details.findViewById(R.id.QuestionDetails_List), 0);
		TextView content = header.findViewById(R.id.QuestionDetails_Content);
		Backend.until(() -> content.length() > 0);
		assertEquals("三角形的内角和为什么是180度？", content.getText().toString());
		assertEquals("物理", ((TextView) header.findViewById(R.id.QuestionDetails_Subject_Text)).getText().toString());
		assertEquals(View.VISIBLE, header.findViewById(R.id.QuestionDetails_Voice_But).getVisibility());
		// The image view's tag holds the URL the photo is served from. Reading it back must give
		// the same bytes as the file taken, so the upload is stored unchanged.
		String image = (String) header.findViewById(R.id.QuestionDetails_Img).getTag();
		try (InputStream served = new URL(image).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), served.readAllBytes());
		}
	}

	@Test
	public void openingChecksShowTheServersAnswers() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// With teachers offline, the opening check shows the "温馨提示" dialog. Its positive button
		// must leave the ask screen open.
		QuestionApi.running.setTeachersOnline(false);
		try {
			AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();
			TfbDialog offline = Backend.until(AskQuestionTest::tfbDialog);
			assertEquals("温馨提示", text(offline, R.id.TfbDialog_Title));
			offline.findViewById(R.id.TfbDialog_Positive_But).performClick();
			assertFalse(ask.isFinishing());
		} finally {
			// Teachers are set back online in finally, even if an assertion fails, so the rest of
			// the test sees them online.
			QuestionApi.running.setTeachersOnline(true);
		}
		// Clearing the shown dialogs stops tfbDialog from returning the offline dialog again.
		ShadowDialog.reset();
		// Five questions by this user use up the day's allowance. The next screen shows "系统提示",
		// and closing it finishes the screen.
		for (int i = 0; i < 5; i++)
			QuestionApi.running.ask(user, "1", "2", "第" + i + "个问题", null, null);
		AskQuestionActivity full = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();
		TfbDialog noneLeft = Backend.until(AskQuestionTest::tfbDialog);
		assertEquals("系统提示", text(noneLeft, R.id.TfbDialog_Title));
		assertEquals("今天的提问次数已用完，明天再来吧", text(noneLeft, R.id.TfbDialog_Message));
		noneLeft.findViewById(R.id.TfbDialog_Close_But).performClick();
		assertTrue(full.isFinishing());
	}

	@Test
	public void submitNeedsGradeAndSubjectSomethingAskedAndTenCharacters() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();
		View submit = ask.findViewById(R.id.TeacherAnswer_Submit_But);
		// With nothing chosen, the grade-and-subject warning comes first.
		submit.performClick();
		assertEquals(ask.getString(R.string.Warning_AskQuestion_GradeAnSubject), ShadowToast.getTextOfLatestToast());

		ask.findViewById(R.id.TeacherAnswer_SelectSubjects_But).performClick();
		// The selection is given directly as the gradeName, gradeCode, subjectName and subjectCode
		// extras, without building SelectSubjectActivity.
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra("gradeName", "初一").putExtra("gradeCode", "1").putExtra("subjectName", "数学").putExtra("subjectCode", "2"));
		submit.performClick();
		assertEquals(ask.getString(R.string.Warning_AskQuestion_QuestionContent), ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.TeacherAnswer_Content_Text)).setText(" 123456789 ");
		// " 123456789 " is eleven characters, but the counter shows 9/200 because the two spaces
		// are not counted. Nine characters still fall short of ten, so submitting gives the
		// ContentNumber warning.
		assertEquals("9/200", text(ask, R.id.TeacherAnswer_ContnetNumer));
		submit.performClick();
		assertEquals(ask.getString(R.string.Warning_AskQuestion_ContentNumber), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceClipUnderThreeSecondsIsRefusedAndALongPressDeletesOne() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();
		Button voice = ask.findViewById(R.id.TeacherAnswer_Voice_But);
		// Clips are written under filesDir/voice, so counting that folder's files shows whether a
		// recording was kept.
		File clips = new File(ask.getFilesDir(), "voice");
		// A one-second hold is under three seconds. It gives a RecordShort toast, resets the label
		// to Voice and keeps no file.
		hold(voice, 1);
		assertEquals(ask.getString(R.string.Warning_AskQuestion_RecordShort), ShadowToast.getTextOfLatestToast());
		assertEquals(ask.getString(R.string.TeacherAnswerStr_Voice), voice.getText().toString());
		assertEquals(0, clips.list().length);

		hold(voice, 3);
		assertEquals(1, clips.list().length);
		// A long press on a recorded clip deletes its file and resets the label.
		voice.performLongClick();
		assertEquals(ask.getString(R.string.TeacherAnswerStr_Voice), voice.getText().toString());
		assertEquals(0, clips.list().length);
	}

	@Test
	public void albumPhotoIsCroppedThenViewedAndDeleted() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication());
		AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();
		View image = ask.findViewById(R.id.TeacherAnswer_Img);
		image.performClick();
		inPopup(R.id.SelectPhoto_Choose_But).performClick();
		Intent album = shadowOf(ask).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File picked = picture(new File(ask.getCacheDir(), "album.jpg"));
		// The album returns the chosen file's Uri as the result data.
		shadowOf(ask).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// An album pick leads straight to TakePhoteActivity with the picked path. desDir and
		// desName say where the cropped image goes.
		Intent crop = shadowOf(ask).getNextStartedActivity();
		assertEquals(picked.getPath(), crop.getStringExtra("path"));
		TakePhoteActivity cropper = Robolectric.buildActivity(TakePhoteActivity.class, crop).setup().get();
		cropper.findViewById(R.id.crop_confirm).performClick();
		File cropped = new File(crop.getStringExtra("desDir"), crop.getStringExtra("desName"));
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		assertEquals(cropped.getPath(), shadowOf(cropper).getResultIntent().getStringExtra("path"));
		shadowOf(ask).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		assertTrue(cropped.length() > 0);

		// Once a photo is set, tapping the image opens PhotosActivity on that file instead of the
		// popup. Its title button returns RESULT_OK, and the ask screen deletes the file when it
		// receives that result.
		image.performClick();
		Intent view = shadowOf(ask).getNextStartedActivity();
		assertEquals(cropped, view.getSerializableExtra("file"));
		PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, view).setup().get();
		photos.findViewById(R.id.Title_But).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
		shadowOf(ask).receiveResult(view, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
		assertFalse(cropped.exists());
		// With the photo gone, the image tap shows the popup again, and the album button fires a
		// new GET_CONTENT.
		image.performClick();
		assertEquals(Intent.ACTION_GET_CONTENT, selectAgain(ask).getAction());
	}

	/**
	 * Clicks the album button of the open popup and returns the intent it starts.
	 */
	private static Intent selectAgain(AskQuestionActivity ask) {
		inPopup(R.id.SelectPhoto_Choose_But).performClick();
		return shadowOf(ask).getNextStartedActivity();
	}

	/**
	 * Returns null unless the latest dialog is a TfbDialog, so Backend.until keeps waiting until
	 * one is shown.
	 */
	private static TfbDialog tfbDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof TfbDialog ? (TfbDialog) d : null;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
