/*
 * Drives MainActivity against the signed-in test backend. The profile must reach TableUser, and
 * the area list must be saved to the "City" preferences and parsed into AddressData's province
 * list. After that, the ask button and the My tab are tapped. The until calls poll because these
 * replies arrive asynchronously.
 */
package com.nortevo.improvegrades.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.address.AddressData;
import com.nortevo.improvegrades.logic.question.teacheranswer.TeacherAnswerActivity;
import com.nortevo.improvegrades.testing.Backend;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class OldMainActivityTest {

	@Test
	public void profileAndAreasLoadAndTheTabsWork() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// The screen is made again while its area list is on its way.
		Robolectric.buildActivity(MainActivity.class).create();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TableUser table = TableUser.getTableUser(main);
		// The stored nickname must equal the backend user's, so this passes only after the profile
		// reply has been written.
		Backend.until(() -> user.nickname.equals(table.getNickName()));
		assertEquals(user.mobile, table.getMobile());
		Backend.until(() -> !main.getSharedPreferences("City", Context.MODE_PRIVATE).getString("AddressJsonArray", "").isEmpty());
		// The province list is a static field in AddressData, so this waits for parsing to finish,
		// not just for saving.
		Backend.until(() -> !provinces().isEmpty());

		main.findViewById(R.id.Question_Ask_But).performClick();
		// The shadow records started intents, so the next one shows which screen the ask button
		// opened.
		assertEquals(TeacherAnswerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.MainTab_My_But).performClick();
		assertEquals("My", ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	private static List<?> provinces() {
		try {
			// The field is found by its declared name, so renaming it in AddressData turns into an
			// IllegalStateException here.
			Field f = AddressData.class.getDeclaredField("proviceList");
			f.setAccessible(true);
			return (List<?>) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
