/*
 * Drives WrongNBDetailsActivity under Robolectric, one test per use of the screen: adding an entry
 * with photos, editing and deleting one, submitting one for tutoring, seeing its analyses and
 * filing an analysed question. Each test signs in through Backend, may seed entries through
 * OthersApi.current, and opens the screen with open(), whose extra picks the case: title for a new
 * entry, id for a stored one, analyseid for an analysed question. Started screens are answered
 * with receiveResult, by photo() for the camera and pick() for WrongNBDataActivity. Results are
 * checked in the latest toast and in the user's stored entries.
 */
package com.nortevo.improvegrades.wrongnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.customcamera.TakePhoteActivity;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.logic.question.QuestionScreens;
import com.nortevo.improvegrades.testing.Backend;
import com.nortevo.improvegrades.tools.PhotosActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OthersApi;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WrongNBDetailsTest {

	@Test
	public void addAnEntryWithBothPhotos() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// Only a title extra, with no id or analyseid: the new-entry case.
		WrongNBDetailsActivity add = open(new Intent().putExtra("title", "添加错题"));
		GridView subjects = (GridView) add.subjectPopup.getContentView().findViewById(R.id.pop_subjects);
		// The subject grid is filled from the server after the screen opens; an item click before
		// it has rows would have nothing to pick.
		Backend.until(() -> subjects.getAdapter().getCount() > 0);
		// Saving with no photo yet must stop at once with the upload-photo toast, so this is
		// checked without waiting.
		add.findViewById(R.id.Title_But).performClick();
		assertEquals("请把错题图片上传", ShadowToast.getTextOfLatestToast());
		// The subject row opens the popup whose grid was waited on above.
		add.findViewById(R.id.wrongnbdetails_subject).performClick();
		subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
		assertEquals("初二 数学", text(add, R.id.wrongnbdetails_subject_text));
		photo(add, R.id.wrongNBdetails_errorimg, "error.jpg");
		// With a photo in place, the same tap opens the PhotosActivity preview instead of the
		// camera.
		add.findViewById(R.id.wrongNBdetails_errorimg).performClick();
		Intent preview = shadowOf(add).getNextStartedActivity();
		assertEquals(PhotosActivity.class.getName(), preview.getComponent().getClassName());
		// After the preview answers with pos 1, the slot is expected to take a new shot: photo()
		// below asserts that the next tap starts the camera again.
		shadowOf(add).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("pos", 1));
		photo(add, R.id.wrongNBdetails_errorimg, "error2.jpg");
		photo(add, R.id.wrongNBdetails_sureimg, "sure.jpg");
		// The knowledge picker answers with a name and a numeric id; the server later gives that
		// id back as the string "101".
		pick(add, R.id.wrongnbdetails_knowledge, new Intent().putExtra("msg", "配方法").putExtra("id", 101));
		// The error-reason picker answers with text only, no id.
		pick(add, R.id.wrongnbdetails_errorreason, new Intent().putExtra("msg", "粗心"));
		((EditText) add.findViewById(R.id.wrongnbdetails_remark)).setText("符号看错");
		add.findViewById(R.id.Title_But).performClick();

		// Finishing marks the end of the uploads and the save; only then are the toast and the
		// server's entries checked.
		Backend.until(() -> add.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject entry = OthersApi.current.wrongs(user).get(0);
		assertEquals("101", entry.getString("knowledgeId"));
		assertEquals("粗心", entry.getString("errorReason"));
		assertEquals("符号看错", entry.getString("remarks"));
		// Both stored image paths end in photo.jpg, not in error2.jpg or sure.jpg, so they are not
		// named after the local files.
		assertTrue(entry.getString("errorImg").endsWith("photo.jpg"));
		assertTrue(entry.getString("imageUrl").endsWith("photo.jpg"));

		// Once its photo has loaded, a tap on it opens the preview, not the camera.
		ImageView loaded = open(new Intent().putExtra("id", entry.getInt("id"))).findViewById(R.id.wrongNBdetails_errorimg);
		// The placeholder's bitmap, compared by identity: the wait ends once the view holds any
		// other bitmap.
		Bitmap none = ((BitmapDrawable) loaded.getResources().getDrawable(R.drawable.wrongtopic_photograph)).getBitmap();
		Backend.until(() -> ((BitmapDrawable) loaded.getDrawable()).getBitmap() != none);
		// A fresh screen for the stored entry, opened after its photo was seen to load; the
		// knowledge text shows once its details have arrived.
		WrongNBDetailsActivity again = open(new Intent().putExtra("id", entry.getInt("id")));
		Backend.until(() -> "配方法".equals(text(again, R.id.wrongnbdetails_knowledge_text)));
		again.findViewById(R.id.wrongNBdetails_errorimg).performClick();
		assertEquals(PhotosActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void viewEditAndDeleteAnEntry() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// Seeds one entry with grade 2, subject 2, knowledge point 101 and image upload/a.png;
		// point 101 shows as 配方法, the pair the first test picked.
		OthersApi.current.addWrong(user, "2", "2", "101", "upload/a.png");
		// The server gives the id as a string, while the screen takes it as an int extra.
		String id = OthersApi.current.wrongs(user).get(0).getString("id");
		WrongNBDetailsActivity view = open(new Intent().putExtra("id", Integer.parseInt(id)));
		Backend.until(() -> "配方法".equals(text(view, R.id.wrongnbdetails_knowledge_text)));
		assertEquals("初二 数学", text(view, R.id.wrongnbdetails_subject_text));
		// The tutoring upload control shows for an entry not yet submitted.
		assertEquals(View.VISIBLE, view.findViewById(R.id.wrongnbdetails_coachstatus_upload).getVisibility());
		view.findViewById(R.id.wrongnbdetails_knowledge).performClick();
		// The knowledge picker is started with the grade and subject of the loaded entry, 2 and 2.
		Intent picker = shadowOf(view).getNextStartedActivity();
		assertEquals(2, picker.getIntExtra("gradeId", -1));
		assertEquals(2, picker.getIntExtra("subjectId", -1));
		((EditText) view.findViewById(R.id.wrongnbdetails_remark)).setText("再做一遍");
		// After a failed edit the save button can be tapped again.
		StubServer.get().failNext("EDIT_WRONG");
		// This first save meets the failure queued by failNext, which gives the network-error
		// toast.
		view.findViewById(R.id.Title_But).performClick();
		Backend.until(() -> view.getString(R.string.Error_NetWork).equals(ShadowToast.getTextOfLatestToast()));
		// The button must be enabled again after the failure, or the second tap would do nothing.
		assertTrue(view.findViewById(R.id.Title_But).isEnabled());
		view.findViewById(R.id.Title_But).performClick();
		Backend.until(() -> view.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("再做一遍", OthersApi.current.wrongs(user).get(0).getString("remarks"));

		WrongNBDetailsActivity delete = open(new Intent().putExtra("id", Integer.parseInt(id)));
		// The remark field is filled from the server, so this wait confirms the edit made the
		// round trip before deleting.
		Backend.until(() -> "再做一遍".equals(text(delete, R.id.wrongnbdetails_remark)));
		delete.findViewById(R.id.Title_But_delete).performClick();
		Backend.until(() -> delete.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting removed the user's only entry.
		assertTrue(OthersApi.current.wrongs(user).isEmpty());
	}

	@Test
	public void submitAnEntryForTutoring() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// One tutoring use left; submitting is expected to spend it, taking uses from 1 to 0.
		user.uses = 1;
		OthersApi.current.addWrong(user, "2", "2", "101", "upload/a.png");
		WrongNBDetailsActivity details = open(new Intent().putExtra("id", Integer.parseInt(OthersApi.current.wrongs(user).get(0).getString("id"))));
		View upload = details.findViewById(R.id.wrongnbdetails_coachstatus_upload);
		// The upload control shows only once the entry has loaded.
		Backend.until(() -> upload.getVisibility() == View.VISIBLE);
		upload.performClick();
		// The progress dialog shows first; the tutorship dialog follows the reply.
		Dialog dialog = Backend.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.TutorshipDialog_Message) != null ? ShadowDialog.getLatestDialog() : null);
		// The dialog handed back by Backend.until is the one holding the tutorship message, not
		// the progress dialog shown before the reply.
		assertTrue(((TextView) dialog.findViewById(R.id.TutorshipDialog_Message)).getText().toString().startsWith("你的错题已提交"));
		assertEquals(0, user.uses);
		dialog.findViewById(R.id.TutorshipDialog_Close).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		WrongNBDetailsActivity again = open(new Intent().putExtra("id", Integer.parseInt(OthersApi.current.wrongs(user).get(0).getString("id"))));
		// Reopened, the entry shows the status 处理中 from the server.
		Backend.until(() -> "处理中".equals(text(again, R.id.wrongnbdetails_coachstatus_status)));
	}

	@Test
	public void seeTheAnalysesOfAnEntry() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		OthersApi.current.addWrong(user, "2", "2", "101", "upload/a.png");
		String id = OthersApi.current.wrongs(user).get(0).getString("id");
		// Creates an analysis for the entry and returns its id as a string.
		String analyse = OthersApi.current.analyse(id);
		// Adds one coaching item with a title and a page address to that analysis.
		OthersApi.current.coach(analyse, "配方法讲解", "http://m.study-app.example/coach/1.html", null);
		WrongNBDetailsActivity details = open(new Intent().putExtra("id", Integer.parseInt(id)));
		ListView coaching = details.findViewById(R.id.LookCoach_List);
		// One coaching item gives three rows; the item itself is row 1, which is clicked below.
		Backend.until(() -> coaching.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, details.findViewById(R.id.LookCoach_statrus_layout).getVisibility());

		coaching.performItemClick(coaching.getAdapter().getView(1, null, coaching), 1, 0);
		Intent opened = shadowOf(details).getNextStartedActivity();
		// Runs the started intent as AnalyseActivity, to check that its title is the coaching
		// item's.
		AnalyseActivity page = Robolectric.buildActivity(AnalyseActivity.class, opened).setup().get();
		assertEquals("配方法讲解", text(page, R.id.Title_Title_Text));
	}

	@Test
	public void putAnAnalysedQuestionIntoTheBook() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// An analysed question for grade 2, subject 2 with its own image, not yet in the book.
		String analyse = OthersApi.current.analyse(user, "2", "2", "upload/analysed.png");
		WrongNBDetailsActivity upload = open(new Intent().putExtra("analyseid", Integer.parseInt(analyse)));
		Backend.until(() -> "初二 数学".equals(text(upload, R.id.wrongnbdetails_subject_text)));
		upload.findViewById(R.id.Title_But).performClick();
		// Without a knowledge point the save stops with this toast; no photo is asked for, as the
		// analysed image is used.
		assertEquals("请选择知识点", ShadowToast.getTextOfLatestToast());
		pick(upload, R.id.wrongnbdetails_knowledge, new Intent().putExtra("msg", "顶点坐标").putExtra("id", 201));
		upload.findViewById(R.id.Title_But).performClick();

		Backend.until(() -> upload.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		JSONObject entry = OthersApi.current.wrongs(user).get(0);
		// The entry keeps the analysis image path as it is, with no new upload.
		assertEquals("upload/analysed.png", entry.getString("errorImg"));
		assertEquals("201", entry.getString("knowledgeId"));
		// The entry is linked back to the analysis by its id.
		assertEquals(analyse, entry.getString("analyseId"));
	}

	/**
	 * Merges the given extras into an explicit intent and runs the activity through setup(), which
	 * takes it to the resumed, visible state.
	 */
	private static WrongNBDetailsActivity open(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongNBDetailsActivity.class).putExtras(extras);
		return Robolectric.buildActivity(WrongNBDetailsActivity.class, intent).setup().get();
	}

	/** Taps the photo, and answers the camera with a picture. */
	private static void photo(WrongNBDetailsActivity details, int id, String name) throws Exception {
		details.findViewById(id).performClick();
		Intent camera = shadowOf(details).getNextStartedActivity();
		// Fails if the tap opened anything other than the camera, such as the preview for a slot
		// that already has a photo.
		assertEquals(TakePhoteActivity.class.getName(), camera.getComponent().getClassName());
		// The path of the file returned by QuestionScreens.picture goes back as the camera's path
		// extra.
		File picture = QuestionScreens.picture(new File(details.getCacheDir(), name));
		shadowOf(details).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
	}

	/** Taps the row, and answers the picker it opens. */
	private static void pick(WrongNBDetailsActivity details, int id, Intent result) {
		details.findViewById(id).performClick();
		Intent picker = shadowOf(details).getNextStartedActivity();
		// Every picker on this screen is WrongNBDataActivity, answered with whatever result the
		// caller built.
		assertEquals(WrongNBDataActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(details).receiveResult(picker, Activity.RESULT_OK, result);
	}

	/**
	 * Works for an EditText too, since it is a TextView, as the remark check uses.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
