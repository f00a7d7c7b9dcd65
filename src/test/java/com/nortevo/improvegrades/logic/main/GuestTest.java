/*
 * Checks the guest path. Login_CasualLook_But on the login screen opens MainActivity without an
 * account. Choosing the My tab there then starts LoginActivity and finishes the main screen.
 */
package com.nortevo.improvegrades.logic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestTest {

	@Test
	public void guestBrowsesAndTheMyTabAsksForALogin() {
		Backend.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.Login_CasualLook_But).performClick();
		// The guest button starts MainActivity right away, so no server wait is needed before
		// reading the intent.
		Intent mainIntent = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		((RadioGroup) main.findViewById(R.id.MainTab_Bottom_Layout)).check(R.id.MainTab_My_But);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
