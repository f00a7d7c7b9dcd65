/*
 * Drives RegisterActivity's three steps against the stub server: mobile and SMS code, then
 * password and confirmation, then nickname, grade, school and protocol. Each step replaces the
 * previous one's views in the same activity, so the helpers poll with Backend.until until a view
 * of the next step exists. The main test picks a school through SelectCityActivity and feeds its
 * result back. It then registers and logs in from the LoginActivity intent that registration
 * starts. Other tests cover a wrong code, mismatched passwords, a missing nickname and protocol,
 * and recreating the screen.
 */
package com.nortevo.improvegrades.logic.login.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.address.Picker;
import com.nortevo.improvegrades.logic.address.SelectCityActivity;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void threeStepsCreateAnAccountThatCanLogIn() throws Exception {
		Backend.server();
		RegisterActivity reg = toThirdStep("13900000601");
		Spinner grades = reg.findViewById(R.id.RegisterThird_Grade_SP);
		// The grade list fills asynchronously; six entries mark it as loaded. The entry at
		// selection 1 is expected to be stored as grade "2".
		Backend.until(() -> grades.getCount() == 6);
		grades.setSelection(1, false);

		reg.findViewById(R.id.RegisterThird_School_But).performClick();
		// Taken from the started list too, so a later wait for a started screen cannot get this one.
		Intent pick = shadowOf(reg).getNextStartedActivity();
		// The picker is built from the very intent the register screen started, so its result can
		// be delivered back against that request.
		SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
		Picker.click(city, "上海");
		Picker.click(city, "徐汇区");
		// Once the city and district are chosen, the list must hold two entries before the new
		// school is typed and saved. After saving, it can be tapped like any listed school.
		Backend.until(() -> Picker.list(city).getCount() == 2);
		type(city, R.id.SelectSchool_Input_Edit, "上海市徐汇中学");
		city.findViewById(R.id.SelectSchool_Save_But).performClick();
		Picker.click(city, "上海市徐汇中学");
		assertTrue(city.isFinishing());
		// The returned schoolCode must be the id the store holds for city code 310100 and a name
		// matching "徐汇中学", so the typed school was saved on the server.
		assertEquals(StubServer.store().schools("310100", "徐汇中学").get(0).getString("id"),
				shadowOf(city).getResultIntent().getStringExtra("schoolCode"));
		// receiveResult hands the picker's result to the register screen, paired with the original
		// request intent.
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertEquals("上海市徐汇中学", ((TextView) reg.findViewById(R.id.RegisterThird_School_Text)).getText().toString());

		type(reg, R.id.RegisterThird_NickName_Edit, "新同学");
		((CheckBox) reg.findViewById(R.id.RegisterThird_Protocol_Check)).setChecked(true);
		reg.findViewById(R.id.RegisterThird_Register_But).performClick();
		Backend.until(reg::isFinishing);
		// Registration finishes its screen and starts LoginActivity. That intent is reused below,
		// so the login screen opens with whatever registration passed to it.
		Intent loginIntent = shadowOf(reg).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		// The stored account must carry every value chosen in step three, including the city and
		// district codes taken from the picker.
		Store.User u = StubServer.store().byMobile("13900000601");
		assertEquals("新同学", u.nickname);
		assertEquals("2", u.grade);
		assertEquals("上海市徐汇中学", u.school);
		assertEquals("310100", u.city);
		assertEquals("310104", u.area);
		// Saving the school and then picking it must leave exactly one matching record, not two.
		assertEquals(1, StubServer.store().schools("310100", "徐汇中学").size());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		// The login button is clicked with no typing, so the mobile and password must come from
		// the registration's intent.
		login.findViewById(R.id.Login_Login_But).performClick();
		Intent main = Backend.until(() -> shadowOf(login).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void wrongCodeIsRefused() {
		Backend.server();
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity reg = screen.get();
		String code = sendCode(reg, "13900000602");
		screen.pause().resume(); // the 60 s countdown runs on
		assertFalse(reg.findViewById(R.id.Retrieve_AuthCode_But).isEnabled());
		// Chooses a code that surely differs from the one sent, using the same "000000"/"111111"
		// choice as in RetrievePasswordTest.
		type(reg, R.id.Retrieve_AuthCode_Edit, "000000".equals(code) ? "111111" : "000000");
		reg.findViewById(R.id.Retrieve_But).performClick();
		// The submit button coming back enabled marks the end of the reply. Step two's password
		// field must still be absent, and the code button must still be disabled by the countdown.
		Backend.until(() -> reg.findViewById(R.id.Retrieve_But).isEnabled());
		assertNull(reg.findViewById(R.id.RegisterSecondly_Password_Eidt));
		assertFalse(reg.findViewById(R.id.Retrieve_AuthCode_But).isEnabled());
	}

	@Test
	public void passwordsMustMatchAndNicknameAndProtocolAreRequired() {
		Backend.server();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String code = sendCode(reg, "13900000603");
		type(reg, R.id.Retrieve_AuthCode_Edit, code);
		reg.findViewById(R.id.Retrieve_But).performClick();
		// The step-two password field appearing shows the code was accepted.
		Backend.until(() -> reg.findViewById(R.id.RegisterSecondly_Password_Eidt));
		type(reg, R.id.RegisterSecondly_Password_Eidt, "secret1");
		type(reg, R.id.RegisterSecondly_VerifyPassword_Eidt, "secret2");
		reg.findViewById(R.id.RegisterSecondly_Next_But).performClick();
		// The mismatch toast is read straight after the click, with no wait.
		assertEquals(reg.getString(R.string.Error_Register_Password2), ShadowToast.getTextOfLatestToast());

		type(reg, R.id.RegisterSecondly_VerifyPassword_Eidt, "secret1");
		reg.findViewById(R.id.RegisterSecondly_Next_But).performClick();
		// The explicit type argument lets until return the register button once step three shows,
		// so it can be clicked directly.
		Backend.<android.view.View>until(() -> reg.findViewById(R.id.RegisterThird_Register_But)).performClick();
		assertEquals(reg.getString(R.string.Error_Register_NickName), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.RegisterThird_NickName_Edit, "新同学");
		reg.findViewById(R.id.RegisterThird_Register_But).performClick();
		// With the nickname filled in but the protocol box unchecked, the protocol warning must be
		// shown instead.
		assertEquals(reg.getString(R.string.Warning_Register_Protocol), ShadowToast.getTextOfLatestToast());
		// None of the refused attempts may have created an account for this number.
		assertNull(StubServer.store().byMobile("13900000603"));
	}

	@Test
	public void screenMadeAgainKeepsOneStep() {
		Backend.server();
		// recreate() rebuilds the activity as on a configuration change. Afterwards exactly one
		// fragment must be held, not a restored step plus a newly added one.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().recreate().get();
		assertEquals(1, reg.getSupportFragmentManager().getFragments().size());
	}

	/** Steps 1 and 2 with a right code and password "secret1". */
	private static RegisterActivity toThirdStep(String mob) {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.Retrieve_AuthCode_Edit, sendCode(reg, mob));
		reg.findViewById(R.id.Retrieve_But).performClick();
		Backend.until(() -> reg.findViewById(R.id.RegisterSecondly_Password_Eidt));
		type(reg, R.id.RegisterSecondly_Password_Eidt, "secret1");
		type(reg, R.id.RegisterSecondly_VerifyPassword_Eidt, "secret1");
		reg.findViewById(R.id.RegisterSecondly_Next_But).performClick();
		// Returns once step three's nickname field exists, so callers can fill in step three
		// straight away.
		Backend.until(() -> reg.findViewById(R.id.RegisterThird_NickName_Edit));
		return reg;
	}

	/** Asks for the SMS code and gives the code the phone received. */
	private static String sendCode(RegisterActivity reg, String mob) {
		type(reg, R.id.Retrieve_Mobile_Edit, mob);
		reg.findViewById(R.id.Retrieve_AuthCode_But).performClick();
		Backend.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// Only after the confirmation toast does the store hold the code sent to this mobile.
		return StubServer.store().lastSmsCode(mob);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
