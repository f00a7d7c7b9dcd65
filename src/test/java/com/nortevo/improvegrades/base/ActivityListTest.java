/*
 * Checks BaseApplication's list of open screens. A LoginActivity destroyed without finish() must
 * leave app.list. closeAllActivity must then finish each screen still listed.
 */
package com.nortevo.improvegrades.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {

	@Test
	public void closeAllFinishesEveryScreenAndADestroyedOneLeavesTheList() {
		Backend.server();
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		ActivityController<LoginActivity> gone = Robolectric.buildActivity(LoginActivity.class).setup();
		gone.pause().stop().destroy(); // by the system, without finish()
		// The destroyed screen is checked before the other two are built, so its removal is tested
		// on its own.
		assertFalse(app.list.contains(gone.get()));

		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Two live screens are used so that the close covers more than one listed entry.
		app.closeAllActivity();
		assertTrue(a.isFinishing());
		assertTrue(b.isFinishing());
	}
}
