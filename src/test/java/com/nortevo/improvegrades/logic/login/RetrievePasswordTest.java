/*
 * Runs the two-screen password reset. RetrievePasswordActivity requests an SMS code from the stub
 * server and checks the typed code. RetrieveLoginActivity is then built from the intent step one
 * started and sets the new password. The main test confirms the change by logging in with the old
 * password, which is refused, and then the new one, which is accepted. The second test checks that
 * a wrong code starts nothing and that mismatched password entries are refused.
 */
package com.nortevo.improvegrades.logic.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordTest {

	private static final String MOB = "13900000701";

	@Test
	public void newPasswordWorksAndTheOldOneNoLongerDoes() {
		Backend.server();
		StubServer.store().addUser(MOB, "secret1", "小华");
		RetrievePasswordActivity step1 = sendCode(MOB);
		// The correct code is the last SMS the stub store recorded for this mobile.
		type(step1, R.id.Retrieve_AuthCode_Edit, StubServer.store().lastSmsCode(MOB));
		step1.findViewById(R.id.Retrieve_But).performClick();
		Intent next = Backend.until(() -> shadowOf(step1).getNextStartedActivity());

		RetrieveLoginActivity step2 = Robolectric.buildActivity(RetrieveLoginActivity.class, next).setup().get();
		type(step2, R.id.RetrieveLogin_Password_Eidt, "newpass2");
		type(step2, R.id.RetrieveLogin_VerifyPassword_Eidt, "newpass2");
		step2.findViewById(R.id.RetrieveLogin_But).performClick();
		// Step two finishing marks the server's acceptance of the new password, after which the
		// success toast is checked.
		Backend.until(() -> step2.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// After the reset, the login screen opens with the new password already in its field, so
		// the test overwrites it to try the old one first.
		assertEquals("newpass2", ((EditText) login.findViewById(R.id.Login_UserPassword_Edit)).getText().toString());
		type(login, R.id.Login_UserName_Edit, MOB);
		type(login, R.id.Login_UserPassword_Edit, "secret1");
		login.findViewById(R.id.Login_Login_But).performClick();
		// The refusal of the old password arrives from the server, so the toast text is polled for
		// before retrying with the new one.
		Backend.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.Login_UserPassword_Edit, "newpass2");
		login.findViewById(R.id.Login_Login_But).performClick();
		Intent main = Backend.until(() -> shadowOf(login).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void wrongCodeIsRefusedAndTheEntriesMustMatch() {
		Backend.server();
		StubServer.store().addUser("13900000702", "secret1", "小军");
		RetrievePasswordActivity step1 = sendCode("13900000702");
		// Chooses a code that surely differs from the one sent: "111111" if the real code happens
		// to be "000000", otherwise "000000".
		type(step1, R.id.Retrieve_AuthCode_Edit, "000000".equals(StubServer.store().lastSmsCode("13900000702")) ? "111111" : "000000");
		step1.findViewById(R.id.Retrieve_But).performClick();
		// The progress dialog closing marks the end of the round trip. A missing started screen
		// afterwards therefore means the code was refused, not that the reply is still pending.
		Backend.until(() -> !step1.proDialog.isShowing());
		assertNull(shadowOf(step1).getNextStartedActivity());

		// Step two is built directly with the extras it reads, using the key "moblie" exactly as
		// spelled. The mismatch toast is read straight after the click.
		Intent in = new Intent().putExtra("moblie", "13900000702").putExtra("authcode", "000000");
		RetrieveLoginActivity step2 = Robolectric.buildActivity(RetrieveLoginActivity.class, in).setup().get();
		type(step2, R.id.RetrieveLogin_Password_Eidt, "newpass2");
		type(step2, R.id.RetrieveLogin_VerifyPassword_Eidt, "newpass3");
		step2.findViewById(R.id.RetrieveLogin_But).performClick();
		assertEquals(step2.getString(R.string.Error_Register_Password2), ShadowToast.getTextOfLatestToast());
	}

	/** Opens step 1, asks for a code and waits until the server has sent it. */
	private static RetrievePasswordActivity sendCode(String mob) {
		RetrievePasswordActivity step1 = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
		type(step1, R.id.Retrieve_Mobile_Edit, mob);
		step1.findViewById(R.id.Retrieve_AuthCode_But).performClick();
		// The click only sends the request. The confirmation toast shows the server sent the code,
		// so lastSmsCode is ready after this wait.
		Backend.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		return step1;
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
