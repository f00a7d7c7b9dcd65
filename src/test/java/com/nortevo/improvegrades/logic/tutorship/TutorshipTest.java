/*
 * Tests the tutorship tab of the main screen. Its example card shows the name, intro and grade
 * from one of the four example arrays, and tapping the card opens that array's page full screen.
 * The order button sends a guest to LoginActivity and finishes the main screen. A signed-in user
 * goes to WrongTopicActivity instead. coachTab() builds a fresh main screen with the tab chosen,
 * so each user state gets its own screen.
 */
package com.nortevo.improvegrades.logic.tutorship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.diacrisis.WrongTopicActivity;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.logic.selfstudy.CoachWebActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorshipTest {

	@Test
	public void exampleCardOpensItsPageAndOrderNeedsLogin() {
		Backend.server();
		// Backend.server() cleared any user an earlier test signed in, so this screen belongs to a
		// guest.
		MainActivity guest = coachTab();
		String name = ((TextView) guest.findViewById(R.id.Tutorship_Name)).getText().toString();
		String url = null;
		// The shown name picks the array, by index: 1 name, 2 intro, 3 grade, 5 page address. If
		// no name matches, url stays null and the check on the opened page fails.
		for (int id : new int[] { R.array.Example_1, R.array.Example_2, R.array.Example_3, R.array.Example_4 }) {
			TypedArray ta = guest.getResources().obtainTypedArray(id);
			if (name.equals(ta.getString(1))) {
				assertEquals(ta.getString(2), ((TextView) guest.findViewById(R.id.Tutorship_Intro)).getText().toString());
				assertEquals(ta.getString(3), ((TextView) guest.findViewById(R.id.Tutorship_Grade)).getText().toString());
				url = ta.getString(5);
			}
			// A TypedArray must be recycled after use; each array is released before the next one
			// is obtained.
			ta.recycle();
		}
		guest.findViewById(R.id.Tutorship_Example_View).performClick();
		Intent page = shadowOf(guest).getNextStartedActivity();
		assertEquals(CoachWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("url"));
		// The card always opens its page full screen.
		assertTrue(page.getBooleanExtra("fullScreen", false));

		guest.findViewById(R.id.Tutorship_Order_But).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		// The guest's main screen closes when it sends the user to log in.
		assertTrue(guest.isFinishing());

		// Signing in writes the new user's id and session into TableUser. The next screen built
		// then reads them.
		Backend.signIn(RuntimeEnvironment.getApplication());
		MainActivity user = coachTab();
		user.findViewById(R.id.Tutorship_Order_But).performClick();
		assertEquals(WrongTopicActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
	}

	/** The main screen with the tutorship tab chosen. */
	private static MainActivity coachTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.MainTab_Bottom_Layout)).check(R.id.MainTab_Coach_But);
		// idle() lets the tab's fragment commit, so its views can be found.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
