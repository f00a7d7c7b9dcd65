/*
 * Checks the change-password screen against the local user table and the stub server. A wrong old
 * password and a mismatched confirmation each give a toast and keep the screen open. A valid
 * change finishes the screen, stores the MD5 of the new password on the server's user and stores
 * the plain new password in TableUser.
 */
package com.nortevo.improvegrades.logic.login;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	@Test
	public void oldPasswordCheckedThenNewOneSaved() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		TableUser table = TableUser.getTableUser(RuntimeEnvironment.getApplication());
		// The old password typed on the screen is checked against the one saved in this local
		// table.
		table.setPassword("secret1");
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(change, "wrong", "secret22", "secret22");
		assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
		type(change, "secret1", "secret22", "secret23");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		type(change, "secret1", "secret22", "secret22");
		// The save completes asynchronously, so the screen finishing is awaited before the stored
		// values are read.
		Backend.until(() -> change.isFinishing());
		// The server keeps the MD5 of the new password, while the local table keeps it as typed.
		assertEquals(Store.md5("secret22"), user.password);
		assertEquals("secret22", table.getPassword());
	}

	private static void type(ChangePasswordActivity change, String old, String password, String again) {
		((EditText) change.findViewById(R.id.ChangePassword_Old_Edit)).setText(old);
		((EditText) change.findViewById(R.id.ChangePassword_New_Edit)).setText(password);
		((EditText) change.findViewById(R.id.ChangePassword_Confirm_Edit)).setText(again);
		// The title button submits the three fields.
		change.findViewById(R.id.Title_But).performClick();
	}
}
