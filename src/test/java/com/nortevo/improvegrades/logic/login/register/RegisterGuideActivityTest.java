/*
 * Checks the registration guide in the register package, opened with a new account's id, mobile
 * and MD5 password. It shows "您的ID：" followed by the id. A tap on its root view logs that account
 * in, opens MainActivity and stores the id in TableUser.
 */
package com.nortevo.improvegrades.logic.login.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterGuideActivityTest {

	@Test
	public void tapLogsTheNewAccountInAndOpensMain() {
		Backend.server();
		Store.User user = StubServer.store().addUser("13755550001", "secret1", "新同学");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterGuideActivity.class)
				.putExtra("id", user.id).putExtra("name", user.mobile).putExtra("password", Store.md5("secret1"));
		RegisterGuideActivity guide = Robolectric.buildActivity(RegisterGuideActivity.class, intent).setup().get();
		// The id text is filled from the intent's "id" extra when the screen is built, before any
		// server call.
		assertEquals("您的ID：" + user.id, ((TextView) guide.findViewById(R.id.RegisterGuide_Id)).getText().toString());

		((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// The login reply comes from the stub server, so the started screen is polled for.
		Intent main = Backend.until(() -> shadowOf(guide).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(user.id, TableUser.getTableUser(guide).getUserId());
	}
}
