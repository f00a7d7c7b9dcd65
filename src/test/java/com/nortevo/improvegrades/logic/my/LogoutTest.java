/*
 * Checks that logging out from the My tab opens LoginActivity, finishes the main screen and clears
 * the saved login flag. After the backend is started again, the splash is expected to open
 * MainActivity, while TableUser reports the user signed out.
 */
package com.nortevo.improvegrades.logic.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.RadioGroup;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.logic.main.Splash;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutOpensLoginAndTheNextStartStaysSignedOut() throws Exception {
		Backend.server();
		StubServer.store().addUser("13900000801", "secret1", "小丽");
		Context ctx = Splash.savedLogin("13900000801", "secret1");
		// The main screen is started with the intent the splash produced, as a launch from the
		// launcher would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Splash.nextIntent()).setup().get();
		((RadioGroup) main.findViewById(R.id.MainTab_Bottom_Layout)).check(R.id.MainTab_My_But);
		// The main screen's replies (profile, points) arrive before the logout: one handled after
		// it looks up the row of a null user id and throws.
		Backend.settle();
		main.findViewById(R.id.My_Logout_But).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Even signed out, the splash is expected to lead to the main screen rather than to login.
		Backend.server();
		assertEquals(MainActivity.class, Splash.nextScreen());
		assertFalse(TableUser.getTableUser(ctx).isLogin());
	}
}
