/*
 * Checks the registration guide in the login package, opened with a user's id, mobile and
 * MD5-hashed password as extras. A tap anywhere on it logs in, opens MainActivity and shows
 * "登录成功". It also stores both the id and the hashed password in TableUser.
 */
package com.nortevo.improvegrades.logic.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterGuideActivityTest {

	@Test
	public void tapLogsInWithThePasswordAndOpensMain() {
		Backend.server();
		Store.User user = StubServer.store().addUser("13755550101", "secret1", "新同学");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterGuideActivity.class)
				.putExtra("id", user.id).putExtra("name", user.mobile).putExtra("password", Store.md5("secret1"));
		RegisterGuideActivity guide = Robolectric.buildActivity(RegisterGuideActivity.class, intent).setup().get();

		((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// The login goes through the stub server, so the started screen is polled for before
		// asserting.
		Intent main = Backend.until(() -> shadowOf(guide).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(user.id, TableUser.getTableUser(guide).getUserId());
		assertEquals(Store.md5("secret1"), TableUser.getTableUser(guide).getPassword());
	}
}
