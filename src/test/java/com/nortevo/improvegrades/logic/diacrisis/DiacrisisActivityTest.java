/*
 * Tests the diagnosis request form and the list of the user's reports against the stub server. The
 * signed-in user's store record is given uses, fill types the three text fields, and pickPhoto
 * adds a picture by answering the gallery request with a PNG the test writes. A successful send
 * finishes the form. TutorApi then attaches a report, which MyDiacrisisListActivity lists and
 * opens by its URL. Other tests cover the field checks and the refusal with no uses left, the
 * photo grid after a deletion, a failed page reloaded from the footer, and pull-to-refresh
 * emptying the list.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.pay.PayBackend;
import com.nortevo.improvegrades.testing.Backend;
import com.nortevo.improvegrades.tools.PhotosActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.TutorApi;

@RunWith(RobolectricTestRunner.class)
public class DiacrisisActivityTest {

	@Test
	public void sentRequestComesBackAsMyReport() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// One use on the store record lets the send go through; the second test sets none and
		// expects the form to stay open.
		user.uses = 1;
		DiacrisisActivity form = Robolectric.buildActivity(DiacrisisActivity.class).setup().get();
		pickPhoto(form, 0);
		fill(form, "王小明", "13911112222", "xm@example.com");
		form.findViewById(R.id.Diacrisis_Submit_But).performClick();
		// The send completes asynchronously; the form finishing is the sign of success, and only
		// then is the upload toast checked.
		Backend.until(form::isFinishing);
		assertEquals(form.getString(R.string.DiacrisisStr_UploadHint), ShadowToast.getTextOfLatestToast());

		String url = TutorApi.get().report(user, "几何证明步骤不完整，建议先练习全等三角形。");
		MyDiacrisisListActivity reports = Robolectric.buildActivity(MyDiacrisisListActivity.class).setup().get();
		ListView list = reports.findViewById(R.id.MyDiacrisis_List);
		// The list's adapter wraps the real one with header and footer rows, so rows are counted
		// on the wrapped adapter.
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		Backend.until(() -> rows.getWrappedAdapter().getCount() == 1);
		View row = rows.getWrappedAdapter().getView(0, null, list);
		assertEquals("几何证明步骤不完整，建议先练习全等三角形。", ((TextView) row.findViewById(R.id.DiacrisisListItem_Content)).getText().toString());
		// performItemClick takes the list position, which is shifted by the number of header rows,
		// so row 0 of the data is clicked at getHeadersCount().
		list.performItemClick(row, rows.getHeadersCount(), 0);
		Intent open = shadowOf(reports).getNextStartedActivity();
		assertEquals(DiagnosticReportsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(url, open.getStringExtra("url"));
	}

	@Test
	public void formChecksItsFieldsAndWantsAPhotoAndAUseLeft() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication());
		DiacrisisActivity form = Robolectric.buildActivity(DiacrisisActivity.class).setup().get();
		assertNull(form.findViewById(R.id.UploadExaminPaper_StudentName)); // the exam paper step's fields are not on this form
		EditText tel = form.findViewById(R.id.Diacrisis_ParentsPhone);
		EditText email = form.findViewById(R.id.Diacrisis_Email);
		fill(form, "王小明", "1234", "xm@example.com");
		form.findViewById(R.id.Diacrisis_Submit_But).performClick();
		// The four-digit number is rejected with an error set on the phone field.
		assertEquals("请输入正确的手机号码!", tel.getError().toString());
		fill(form, "王小明", "13911112222", "xm@");
		form.findViewById(R.id.Diacrisis_Submit_But).performClick();
		// An address with nothing after the @ is rejected with an error on the email field.
		assertEquals("请输入正确的电子邮箱!", email.getError().toString());
		fill(form, "王小明", "13911112222", "xm@example.com");
		form.findViewById(R.id.Diacrisis_Submit_But).performClick();
		// Valid fields without a picture give the image warning toast, and the submit button stays
		// enabled for another try.
		assertEquals(form.getString(R.string.Warning_Diacrisis_Image), ShadowToast.getTextOfLatestToast());
		assertTrue(form.findViewById(R.id.Diacrisis_Submit_But).isEnabled());

		// With no uses left the form is refused: the screen stays, without its success message.
		pickPhoto(form, 0);
		form.findViewById(R.id.Diacrisis_Submit_But).performClick();
		// settle lets the server's refusal arrive before the form is checked to still be open.
		Backend.settle();
		assertFalse(form.isFinishing());
	}

	@Test
	public void aPhotoDeletedFromFiveLeavesAnAddTile() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication());
		DiacrisisActivity form = Robolectric.buildActivity(DiacrisisActivity.class).setup().get();
		GridView grid = form.findViewById(R.id.Diacrisis_Img_Grid);
		for (int i = 0; i < 5; i++)
			pickPhoto(form, i);
		// Five pictures fill five cells, and no add tile is shown.
		assertEquals(5, grid.getAdapter().getCount());
		// Tapping a filled cell opens the photo viewer; its title button removes the picture, and
		// the viewer's result is passed back to the form by hand.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		Intent viewer = shadowOf(form).getNextStartedActivity();
		PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, viewer).setup().get();
		photos.findViewById(R.id.Title_But).performClick();
		shadowOf(form).receiveResult(viewer, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		assertEquals(5, grid.getAdapter().getCount());
		// After one of five is removed, four pictures remain and the last cell is the add tile,
		// whose item is the empty string.
		assertEquals("", grid.getAdapter().getItem(4));
	}

	@Test
	public void reportListLoadsAFailedPageAgainAndARefreshEmptiesIt() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// Eleven requests are posted straight to the server, one more than the ten rows the first
		// load shows.
		user.uses = 11;
		for (int i = 0; i < 11; i++)
			PayBackend.post("AddAnalyse", "uid", user.id, "grade", "2", "subject", "2", "image", "upload/1/0.jpg#");
		MyDiacrisisListActivity reports = Robolectric.buildActivity(MyDiacrisisListActivity.class).setup().get();
		ListView list = reports.findViewById(R.id.MyDiacrisis_List);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Backend.until(() -> rows.getCount() == 10);
		// failNext makes only the next list query fail: the first footer tap shows the network
		// error toast, the second loads the eleventh row.
		StubServer.get().failNext("QueryAnaylseList");
		View more = reports.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		Backend.until(() -> reports.getString(R.string.Error_NetWork).equals(ShadowToast.getTextOfLatestToast()));
		more.performClick();
		Backend.until(() -> rows.getCount() == 11);

		// Back at the top, pulled down once the server has taken them all off the list.
		TutorApi.get().remove(user);
		// The list goes back to the top first, so the downward drag that follows starts at
		// position 0.
		list.scrollListBy(-2000);
		Backend.until(() -> list.getFirstVisiblePosition() == 0);
		long t = SystemClock.uptimeMillis();
		// Down at y 0, move to y 600 and up at y 600, all stamped with time t, form one downward
		// pull on the list.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}})
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 0, e[1], 0));
		// The server no longer has the user's reports, so the refresh leaves no rows and the
		// header's spinner is hidden again.
		Backend.until(() -> rows.getCount() == 0);
		assertEquals(View.INVISIBLE, reports.findViewById(R.id.xlistview_header_progressbar).getVisibility());
	}

	private static void fill(Activity form, String name, String tel, String email) {
		((EditText) form.findViewById(R.id.Diacrisis_Name)).setText(name);
		((EditText) form.findViewById(R.id.Diacrisis_ParentsPhone)).setText(tel);
		((EditText) form.findViewById(R.id.Diacrisis_Email)).setText(email);
	}

	/** Taps the add tile at the cell, chooses the gallery, and answers with a picture file the test writes. */
	private static void pickPhoto(Activity form, int cell) throws Exception {
		// The same cache file is rewritten on each call with a 60 by 40 PNG.
		File picture = new File(form.getCacheDir(), "paper.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GridView grid = form.findViewById(R.id.Diacrisis_Img_Grid);
		// A cell's view exists only after layout, so until waits for the child and returns it for
		// the click.
		grid.performItemClick(Backend.until(() -> grid.getChildAt(cell)), cell, 0);
		// The tapped tile opens a popup window; its choose button starts the gallery request that
		// is answered on the next line.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.SelectPhoto_Choose_But).performClick();
		Intent gallery = shadowOf(form).getNextStartedActivity();
		// The answer carries the written file as a file URI in the intent's data.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}
}
