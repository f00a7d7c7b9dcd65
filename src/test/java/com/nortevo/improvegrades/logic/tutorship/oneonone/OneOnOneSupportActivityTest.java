/*
 * Walks the sign-up for one-to-one tutoring. Next on the explanation page shows ApplyFragment, and
 * Apply opens EnrolledActivity. The form sends the student's name and the parents' number with the
 * user id to the server, then shows a TfbDialog whose positive button closes the form. Recreating
 * after Next must keep ApplyFragment as the only fragment. The form refuses an empty name or
 * number and a number that is not a mobile one, sending nothing in either case.
 */
package com.nortevo.improvegrades.logic.tutorship.oneonone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;
import com.nortevo.improvegrades.widget.TfbDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.TrainApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class OneOnOneSupportActivityTest {

	@Test
	public void signsUpForOneToOneTutoring() throws Exception {
		// signIn calls Backend.server() itself, so the server is running and any earlier user is
		// cleared.
		Store.User user = Backend.signIn(app());
		OneOnOneSupportActivity support = Robolectric.buildActivity(OneOnOneSupportActivity.class).setup().get();
		// Next swaps in the apply page; idle() lets that change commit before Apply is looked up.
		support.findViewById(R.id.Expiain_Next_But).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		support.findViewById(R.id.Apply_But).performClick();
		Intent enroll = shadowOf(support).getNextStartedActivity();
		assertEquals(EnrolledActivity.class.getName(), enroll.getComponent().getClassName());

		EnrolledActivity form = Robolectric.buildActivity(EnrolledActivity.class, enroll).setup().get();
		((EditText) form.findViewById(R.id.Enrolled_StudentName_Edit)).setText("王小明");
		((EditText) form.findViewById(R.id.Enrolled_ParentsPhone_Edit)).setText("13911112222");
		form.findViewById(R.id.Enrolled_But).performClick();
		// The progress dialog shows first; the confirmation follows the reply.
		Backend.until(() -> ShadowDialog.getLatestDialog() instanceof TfbDialog && ShadowDialog.getLatestDialog().isShowing());
		// The server's last training entry is the sign-up just sent. Its uid, username and mob
		// must match the user and the form.
		JSONObject signUp = TrainApi.current.trainings.get(TrainApi.current.trainings.size() - 1);
		assertEquals(user.id + " 王小明 13911112222", signUp.getString("uid") + " " + signUp.getString("username") + " " + signUp.getString("mob"));
		ShadowDialog.getLatestDialog().findViewById(R.id.TfbDialog_Positive_But).performClick();
		// Confirming the dialog closes the form.
		assertTrue(form.isFinishing());
	}

	@Test
	public void recreatedKeepsTheApplyPageAlone() {
		Backend.signIn(app());
		ActivityController<OneOnOneSupportActivity> support = Robolectric.buildActivity(OneOnOneSupportActivity.class).setup();
		support.get().findViewById(R.id.Expiain_Next_But).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		support.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// One fragment after recreate means the restored apply page was not joined by a fresh
		// explanation page.
		assertEquals(1, support.get().getSupportFragmentManager().getFragments().size());
		assertTrue(support.get().getSupportFragmentManager().getFragments().get(0) instanceof ApplyFragment);
	}

	@Test
	public void formWantsNameAndAMobileNumber() {
		Backend.signIn(app());
		EnrolledActivity form = Robolectric.buildActivity(EnrolledActivity.class).setup().get();
		// The count before the taps shows that rejected forms send nothing.
		int before = TrainApi.current.trainings.size();
		form.findViewById(R.id.Enrolled_But).performClick();
		// With both fields empty, the form asks for the name and the number.
		assertEquals("请填写姓名和手机号", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.Enrolled_StudentName_Edit)).setText("王小明");
		((EditText) form.findViewById(R.id.Enrolled_ParentsPhone_Edit)).setText("12345");
		// Five digits fail the mobile check, which shows its own error text.
		form.findViewById(R.id.Enrolled_But).performClick();
		assertEquals(form.getString(R.string.Error_Register_Mobile), ShadowToast.getTextOfLatestToast());
		assertEquals(before, TrainApi.current.trainings.size());
	}

	/**
	 * Returns the test's application context, which signIn stores the user against.
	 */
	private static android.content.Context app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
