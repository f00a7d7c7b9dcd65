/*
 * Covers the myinfo profile screen's edit flows against the backend: grade through
 * SelectSubjectActivity, parent mobile by SMS code, nickname, and password, along with the input
 * checks each flow makes. Every test signs in through the local signIn, which also stores the
 * password secret1 where the app keeps it. Each test then opens MyDataActivity and drives its
 * inline pages with click, which idles the main looper after every tap, and with type. Backend
 * changes are read from the Store.User that sign-in returned. Because text gives null once a
 * page's view is gone, the tests can wait for a page to close.
 */
package com.nortevo.improvegrades.logic.my.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.address.SelectSubjectActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyDataTest {

	@Test
	public void myDataChangesGradeParentMobileNicknameAndPassword() {
		Store.User user = signIn();
		MyDataActivity screen = Robolectric.buildActivity(MyDataActivity.class).setup().get();

		click(screen, R.id.MyData_Grade_But);
		// The grade button starts SelectSubjectActivity for a result with type 100. The test then
		// copies that screen's result back by hand.
		Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(100, ask.getIntExtra("type", 0));
		SelectSubjectActivity select = Robolectric.buildActivity(SelectSubjectActivity.class, ask).setup().get();
		ListView grades = select.findViewById(R.id.SelectClass_Grade_List);
		Backend.until(() -> grades.getCount() > 3);
		// Picking list index 3 stores grade "4" on the backend and shows 高一 on the screen.
		grades.performItemClick(grades.getAdapter().getView(3, null, grades), 3, 3);
		shadowOf(screen).receiveResult(ask, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		Backend.until(() -> "4".equals(user.grade));
		assertEquals("高一", text(screen, R.id.MyData_GradeName_Text));

		click(screen, R.id.MyData_PatriarchMobile_But);
		type(screen, R.id.Retrieve_Mobile_Edit, "13912345678");
		click(screen, R.id.Retrieve_AuthCode_But);
		Backend.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// The SMS code is read from the store for this number, exactly as it was sent.
		type(screen, R.id.Retrieve_AuthCode_Edit, StubServer.store().lastSmsCode("13912345678"));
		click(screen, R.id.Retrieve_But);
		Backend.until(() -> "13912345678".equals(user.parentMob));
		Backend.until(() -> "13912345678".equals(text(screen, R.id.MyData_PatriarchMobileName_Text)));

		click(screen, R.id.MyData_ModifyNickname_But);
		type(screen, R.id.ModifyNickname_Nickname_Edit, "小明");
		click(screen, R.id.ModifyNickname_Submit_But);
		Backend.until(() -> "小明".equals(user.nickname));
		// The nickname page has closed once its edit field can no longer be found.
		Backend.until(() -> screen.findViewById(R.id.ModifyNickname_Nickname_Edit) == null);

		click(screen, R.id.MyData_ModifyPassword_But);
		type(screen, R.id.ModifyPassword_OldPassword_Eidt, "secret1");
		type(screen, R.id.ModifyPassword_NewPassword_Eidt, "better_2");
		type(screen, R.id.ModifyPassword_VerifyPassword_Edit, "better_2");
		click(screen, R.id.ModifyPassword_Submit_But);
		// The backend keeps the MD5 of the new password, while the login preferences and TableUser
		// keep the plain text.
		Backend.until(() -> Store.md5("better_2").equals(user.password));
		Backend.until(() -> screen.findViewById(R.id.ModifyPassword_Submit_But) == null);
		assertEquals("better_2", screen.getSharedPreferences("login", Context.MODE_PRIVATE).getString("password", null));
		assertEquals("better_2", TableUser.getTableUser(screen).getPassword());
	}

	@Test
	public void passwordNeedsTheOldOneAndTwoEqualNewOnesOfTheRightForm() {
		Store.User user = signIn();
		String before = user.password;
		MyDataActivity screen = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		click(screen, R.id.MyData_ModifyPassword_But);
		// Checks in order: an empty field, a wrong old password, the form (bad is too short and
		// better-2 has a hyphen), then two new passwords that differ.
		assertEquals("请把密码填写完整", submitPassword(screen, "secret1", "", "better_2"));
		assertEquals("原密码不正确", submitPassword(screen, "secret2", "better_2", "better_2"));
		assertEquals("密码为6到16位字母、数字或下划线", submitPassword(screen, "secret1", "bad", "bad"));
		assertEquals("密码为6到16位字母、数字或下划线", submitPassword(screen, "secret1", "better-2", "better-2"));
		assertEquals("两次输入的密码不一致", submitPassword(screen, "secret1", "better_2", "better_3"));
		// Runs any posted work, so that a late request would show up in the stored password.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, user.password);
	}

	@Test
	public void parentMobileNeedsAValidNumberAndTheCodeSentToIt() {
		Store.User user = signIn();
		MyDataActivity screen = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		click(screen, R.id.MyData_PatriarchMobile_But);
		// With an empty number the code request stops at a toast. A number beginning 12 is refused
		// as malformed.
		click(screen, R.id.Retrieve_AuthCode_But);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.Retrieve_Mobile_Edit, "12912345678");
		click(screen, R.id.Retrieve_AuthCode_But);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.Retrieve_Mobile_Edit, "13912345679");
		click(screen, R.id.Retrieve_AuthCode_But);
		Backend.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// Once the code is sent, the code button stays disabled.
		assertFalse(screen.findViewById(R.id.Retrieve_AuthCode_But).isEnabled());
		// Picks a code that cannot equal the one sent: 000000, or 111111 if 000000 was the sent
		// code.
		type(screen, R.id.Retrieve_AuthCode_Edit, "000000".equals(StubServer.store().lastSmsCode("13912345679")) ? "111111" : "000000");
		click(screen, R.id.Retrieve_But);
		// When the dialog closes, a wrong code has left the parent mobile unset and the typed
		// number still in its field.
		Backend.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(user.parentMob);
		assertEquals("13912345679", text(screen, R.id.Retrieve_Mobile_Edit));
	}

	@Test
	public void anEmptyNicknameIsRefused() {
		Store.User user = signIn();
		MyDataActivity screen = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		click(screen, R.id.MyData_ModifyNickname_But);
		click(screen, R.id.ModifyNickname_Submit_But);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		// Compares with the store's own copy of the user, so nothing was changed on the backend.
		assertEquals(user.nickname, StubServer.store().user(user.id).nickname);
	}

	/** A signed-in user whose password the app knows, as a phone login leaves it. */
	private static Store.User signIn() {
		Context app = RuntimeEnvironment.getApplication();
		Store.User user = Backend.signIn(app);
		// Puts secret1 in the login preferences and in TableUser, the same places the password
		// page later updates.
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("password", "secret1").commit();
		TableUser.getTableUser(app).setPassword("secret1");
		return user;
	}

	/**
	 * Fills all three fields and submits. The refusals are toasts that are already shown when
	 * click returns, because click idles the looper.
	 */
	private static String submitPassword(Activity screen, String old, String fresh, String again) {
		type(screen, R.id.ModifyPassword_OldPassword_Eidt, old);
		type(screen, R.id.ModifyPassword_NewPassword_Eidt, fresh);
		type(screen, R.id.ModifyPassword_VerifyPassword_Edit, again);
		click(screen, R.id.ModifyPassword_Submit_But);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling runs the work the tap posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The view's text, or null while its page is not shown. */
	private static String text(Activity screen, int id) {
		TextView view = screen.findViewById(id);
		return view == null ? null : view.getText().toString();
	}
}
