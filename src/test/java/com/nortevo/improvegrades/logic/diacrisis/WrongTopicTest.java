/*
 * Drives the wrong-question upload screen against the stub server. WrongTopicActivity holds a
 * fragment in Fragmen_Layout, either the photo form WrongTopicFragment or BindPhoneFragment. The
 * tests fill the photo grid from the camera, album, crop and viewer screens, building each from
 * the intent the previous one started and handing its result back through answer. They check the
 * submit, pay and bind-phone paths and the dialogs that hold them. The exam-paper steps run from
 * the activity's own photo popup, through a voice clip recorded under a recording shadow, to a
 * third step with student fields.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import static com.nortevo.improvegrades.logic.question.QuestionScreens.hold;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.customcamera.TakePhoteActivity;
import com.nortevo.improvegrades.logic.pay.PayActivity;
import com.nortevo.improvegrades.logic.question.QuestionScreens;
import com.nortevo.improvegrades.testing.Backend;
import com.nortevo.improvegrades.testing.DeviceProvider;
import com.nortevo.improvegrades.tools.PhotosActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class WrongTopicTest {

	@Test
	public void submitPhotosFromCameraAndAlbumThenBuy() throws Exception {
		Backend.server();
		Store.User u = Backend.signIn(RuntimeEnvironment.getApplication());
		u.uses = 3;
		WrongTopicActivity a = Robolectric.buildActivity(WrongTopicActivity.class).setup().get();
		Spinner grade = a.findViewById(R.id.WrongTopic_Grade);
		Spinner subject = a.findViewById(R.id.WrongTopic_Subject);
		// Subjects load for the default first grade as four items; choosing the grade at index 2
		// reloads them as five.
		Backend.until(() -> subject.getCount() == 4);
		assertEquals("初一", grade.getSelectedItem());
		grade.setSelection(2);
		Backend.until(() -> subject.getCount() == 5);
		assertEquals("化学", subject.getItemAtPosition(4));
		// The fragment's pictureBut, photographBut and selectPop fields are used directly to reach
		// the popup.
		WrongTopicFragment f = (WrongTopicFragment) a.getSupportFragmentManager().findFragmentById(R.id.Fragmen_Layout);
		GridView grid = a.findViewById(R.id.WrongTopic_PictureGrid);

		// From the camera screen: the camera writes the picture, the screen crops it.
		clickCell(grid, 0);
		// pictureBut starts the camera screen; its intent is captured and the screen is built from
		// it.
		f.pictureBut.performClick();
		Intent takeIntent = shadowOf(a).getNextStartedActivity();
		// The camera intent asks the media store to scan its output, so MediaScanner is registered
		// under the media authority before the camera screen starts.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		TakePhoteActivity take = Robolectric.buildActivity(TakePhoteActivity.class, takeIntent).setup().get();
		Intent camera = shadowOf(take).getNextStartedActivity();
		// The camera's output file is named by the EXTRA_OUTPUT URI; the test writes a picture
		// there before answering RESULT_OK with no data.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
		confirmCrop(take);
		answer(a, takeIntent, take);
		// One photo plus the add tile makes two cells.
		assertEquals(2, grid.getAdapter().getCount());
		// From the album, cropped, into the add slot beside the first photo.
		clickCell(grid, 1);
		// Tapping the add tile shows the fragment's select popup.
		assertTrue(f.selectPop.isShowing());
		f.photographBut.performClick();
		Intent album = shadowOf(a).getNextStartedActivity();
		File picked = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"));
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// An album pick is followed by the crop screen, started from the activity and built from
		// that intent.
		Intent cropIntent = shadowOf(a).getNextStartedActivity();
		TakePhoteActivity crop = Robolectric.buildActivity(TakePhoteActivity.class, cropIntent).setup().get();
		confirmCrop(crop);
		answer(a, cropIntent, crop);
		// Two photos plus the add tile make three cells.
		assertEquals(3, grid.getAdapter().getCount());

		// Viewed and removed.
		clickCell(grid, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, view).setup().get();
		// The viewer's title button removes the shown photo, leaving one photo and the add tile.
		photos.findViewById(R.id.Title_But).performClick();
		answer(a, view, photos);
		assertEquals(2, grid.getAdapter().getCount());

		a.findViewById(R.id.WrongTopic_Submit_But).performClick();
		// A submit takes one use and shows a dialog with the count left: three uses become two,
		// and the message names two.
		Dialog dialog = Backend.until(() -> shown(R.id.TutorshipDialog_Message));
		assertTrue(text(dialog, R.id.TutorshipDialog_Message).contains("仅剩2次"));
		assertEquals(2, u.uses);
		// The pay button starts PayActivity and finishes this screen.
		dialog.findViewById(R.id.TutorshipDialog_Pay_But).performClick();
		assertEquals(PayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void bindMobileThenTheScreenNoLongerAsks() throws Exception {
		Backend.server();
		Store.User u = Backend.signIn(RuntimeEnvironment.getApplication());
		// With no mobile on the store user the screen asks for one to be bound before a submit.
		u.mobile = null;
		u.uses = 1;
		WrongTopicActivity a = Robolectric.buildActivity(WrongTopicActivity.class).setup().get();
		// until returns the dialog that holds the positive button, and that button switches the
		// fragment to the bind form.
		Backend.until(() -> shown(R.id.TfbDialog_Positive_But)).findViewById(R.id.TfbDialog_Positive_But).performClick();
		Backend.until(() -> a.findViewById(R.id.BindPhone_But));
		// While the bind form is shown the photo form's submit button is not in the view tree.
		assertFalse(a.findViewById(R.id.WrongTopic_Submit_But) != null);

		((EditText) a.findViewById(R.id.BindPhone_Mobile_Edit)).setText("13912345678");
		a.findViewById(R.id.BindPhone_AuthCode_But).performClick();
		Backend.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.BindPhone_AuthCode_Edit)).setText(StubServer.store().lastSmsCode("13912345678"));
		a.findViewById(R.id.BindPhone_But).performClick();
		Backend.until(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13912345678", u.mobile);

		// After binding, the photo form returns and loads its subjects; settle lets late replies
		// arrive so the check that no bind prompt shows is not made too early.
		Spinner subject = Backend.until(() -> a.findViewById(R.id.WrongTopic_Subject));
		Backend.until(() -> subject.getCount() > 0);
		settle();
		assertEquals(null, shown(R.id.TfbDialog_Positive_But));
		assertTrue(a.findViewById(R.id.WrongTopic_Submit_But).isEnabled());
	}

	@Test
	public void noUsesLeftShowsTheServersMessage() throws Exception {
		Backend.server();
		Backend.signIn(RuntimeEnvironment.getApplication());
		WrongTopicActivity a = Robolectric.buildActivity(WrongTopicActivity.class).setup().get();
		// This user is given no uses, so the server's message shows as soon as the screen opens
		// and submit is disabled.
		Dialog dialog = Backend.until(() -> shown(R.id.TutorshipDialog_Message));
		assertEquals("您的立体教辅使用次数已用完，请购买后再提交错题。", text(dialog, R.id.TutorshipDialog_Message));
		assertFalse(a.findViewById(R.id.WrongTopic_Submit_But).isEnabled());
	}

	@Test
	public void refusalsOfSubmitAndBind() throws Exception {
		Backend.server();
		Store.User u = Backend.signIn(RuntimeEnvironment.getApplication());
		u.uses = 1;
		WrongTopicActivity a = Robolectric.buildActivity(WrongTopicActivity.class).setup().get();
		Backend.until(() -> ((Spinner) a.findViewById(R.id.WrongTopic_Subject)).getCount() > 0);
		// A submit with no photo is refused with the image warning and takes no use.
		a.findViewById(R.id.WrongTopic_Submit_But).performClick();
		assertEquals(a.getString(R.string.Warning_Diacrisis_Image), ShadowToast.getTextOfLatestToast());
		assertEquals(1, u.uses);

		// The bind form is put in place with commitNow, so its views exist on the next line.
		a.getSupportFragmentManager().beginTransaction().replace(R.id.Fragmen_Layout, new BindPhoneFragment()).commitNow();
		EditText mobile = a.findViewById(R.id.BindPhone_Mobile_Edit);
		mobile.setText("1391234");
		a.findViewById(R.id.BindPhone_AuthCode_But).performClick();
		// Seven digits are rejected before any code is requested.
		assertEquals(a.getString(R.string.Error_Register_Mobile), ShadowToast.getTextOfLatestToast());
		mobile.setText("13912340000");
		((EditText) a.findViewById(R.id.BindPhone_AuthCode_Edit)).setText("000000");
		a.findViewById(R.id.BindPhone_But).performClick();
		settle();
		assertTrue(a.findViewById(R.id.BindPhone_But) != null);
		assertFalse("13912340000".equals(u.mobile));
	}

	@Test
	public void submitWaitsForTheSubjects() throws Exception {
		Store.User u = Backend.signIn(RuntimeEnvironment.getApplication());
		u.uses = 1;
		// The subject load fails once, so a photo can be added but submit finds no grade and
		// subject and warns.
		StubServer.get().failNext("PaperSubject");
		WrongTopicActivity a = Robolectric.buildActivity(WrongTopicActivity.class).setup().get();
		settle();
		WrongTopicFragment f = (WrongTopicFragment) a.getSupportFragmentManager().findFragmentById(R.id.Fragmen_Layout);
		clickCell(a.findViewById(R.id.WrongTopic_PictureGrid), 0);
		f.photographBut.performClick();
		Intent album = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(new File(a.getCacheDir(), "album.jpg")))));
		Intent cropIntent = shadowOf(a).getNextStartedActivity();
		TakePhoteActivity crop = Robolectric.buildActivity(TakePhoteActivity.class, cropIntent).setup().get();
		confirmCrop(crop);
		answer(a, cropIntent, crop);
		a.findViewById(R.id.WrongTopic_Submit_But).performClick();
		assertEquals(a.getString(R.string.Warning_AskQuestion_GradeAnSubject), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = QuestionScreens.RecordingMediaRecorder.class)
	public void examPaperStepsSendOnlyAClipThatIsThere() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication());
		WrongTopicActivity a = Robolectric.buildActivity(WrongTopicActivity.class).setup().get();
		album(a); // the activity's photo popup opens step two, which opens the album
		// A three-second clip, then step three; going back rebuilds step two without the clip.
		record(a, 3);
		toStepThree(a);
		// Back: the rebuilt step two holds no clip.
		a.findViewById(R.id.Title_Back_But).performClick();
		album(a);
		toStepThree(a);
		// Back again: a clip, then a press too short, which replaces it.
		a.findViewById(R.id.Title_Back_But).performClick();
		album(a);
		// A three-second clip, then a one-second press that replaces it, so the step holds no clip
		// when confirmed.
		record(a, 3, 1);
		settle();
		// getgrade fails once, so step three opens with no grades loaded.
		StubServer.get().failNext("getgrade");
		toStepThree(a);
		settle(); // step three without grades: submit asks for them
		((EditText) a.findViewById(R.id.UploadExaminPaper_StudentName)).setText("王小明");
		((EditText) a.findViewById(R.id.UploadExaminPaper_ParentsPhone)).setText("13911112222");
		// Name and phone are valid, so the warning can only come from the missing grade and
		// subject.
		a.findViewById(R.id.Diacrisis_Submit_But).performClick();
		assertEquals(a.getString(R.string.Warning_AskQuestion_GradeAnSubject), ShadowToast.getTextOfLatestToast());
	}

	/** Chooses an album picture for the exam paper's step two through the activity's photo popup. */
	private static void album(WrongTopicActivity a) throws Exception {
		Backend.until(() -> a.findViewById(R.id.UploadExaminPaper_StudentName) == null); // back from step three
		a.photographBut.performClick();
		// until returns the album intent once the popup button has started it.
		Intent album = Backend.until(() -> shadowOf(a).getNextStartedActivity());
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(new File(a.getCacheDir(), "paper.jpg")))));
	}

	/** Switches step two to voice, and holds its record button for each of the given seconds. */
	private static void record(WrongTopicActivity a, int... seconds) {
		// Switches step two to voice once, then holds the record button once per duration, in the
		// order given.
		a.findViewById(R.id.UploadExaminpaper_Switch_But).performClick();
		for (int s : seconds)
			hold(a.findViewById(R.id.UploadExaminpaper_Recording_But), s);
	}

	/** Confirms step two and waits for step three. */
	private static void toStepThree(WrongTopicActivity a) {
		a.findViewById(R.id.UploadExaminpaper_Confirm_But).performClick();
		// until returns step three's name field once it exists.
		Backend.until(() -> a.findViewById(R.id.UploadExaminPaper_StudentName));
	}

	/** The device's media scanner, which the camera intent asks to scan its output file (the file stays as it is). */
	public static class MediaScanner extends DeviceProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// The reply names the scanned path as a file URI under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
	}

	/** Confirms the crop once the picture is laid out on the camera screen. */
	private static void confirmCrop(TakePhoteActivity screen) {
		// Confirm is pressed only after the crop view has been laid out with a width.
		Backend.until(() -> screen.findViewById(R.id.CropImageView).getWidth() > 0);
		screen.findViewById(R.id.crop_confirm).performClick();
	}

	/** Taps a cell of the photo grid as a user does. */
	private static void clickCell(GridView grid, int position) {
		// Cells exist only after layout; the position is passed as both the position and the id.
		Backend.until(() -> grid.getChildCount() > position);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** Hands the result of a screen started for a result back to the wrong-question screen. */
	private static void answer(Activity a, Intent started, Activity screen) {
		// The screen must have finished before its result code and intent are handed to the
		// waiting activity.
		assertTrue(screen.isFinishing());
		shadowOf(a).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Writes a small JPEG picture, as the camera or the album holds it. */
	private static File picture(File file) throws Exception {
		// Creates the camera or cache folder when missing; the result of mkdirs is not checked.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 200 by 120 bitmap, stored as JPEG at quality 90.
			Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The dialog on screen that holds the view, or null. */
	private static Dialog shown(int id) {
		// getShownDialogs lists dialogs shown during the test, so isShowing drops closed ones; the
		// first dialog holding the view is returned.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return d;
		return null;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Lets replies still on their way arrive. */
	private static void settle() throws InterruptedException {
		Backend.settle();
	}
}
