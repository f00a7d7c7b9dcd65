/*
 * Checks the profile form a signed-in user fills in with bindMob set. Pressing next with no stage
 * chosen shows "请选择学段". Once stage, subject and time are picked through the activity's popup list,
 * next saves them on the stub server and opens BindMobileActivity. pick opens a row's popup and
 * taps an entry by its position.
 */
package com.nortevo.improvegrades.logic.login.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.OthersApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PerfectInformationTest {

	@Test
	public void stageSubjectAndTimeAreSavedThenPhoneBinding() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// With bindMob set to 1, the screen after saving is expected to be BindMobileActivity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfectInformationActivity.class).putExtra("bindMob", 1);
		PerfectInformationActivity info = Robolectric.buildActivity(PerfectInformationActivity.class, intent).setup().get();
		info.findViewById(R.id.perfectinformation_next).performClick();
		assertEquals("请选择学段", ShadowToast.getTextOfLatestToast());

		pick(info, R.id.perfectinformation_btn_grade, 1);
		pick(info, R.id.perfectinformation_btn_subject, 0);
		info.findViewById(R.id.perfectinformation_next).performClick();
		// After the first next, the grade row is picked again at position 2 before the final next.
		pick(info, R.id.perfectinformation_btn_grade, 2);
		info.findViewById(R.id.perfectinformation_next).performClick();
		Intent next = Backend.until(() -> shadowOf(info).getNextStartedActivity());
		assertEquals(BindMobileActivity.class.getName(), next.getComponent().getClassName());
		// OthersApi.current.profiles holds the JSON the stub server received, keyed by user id.
		// The stored strings are codes, not the list positions tapped above.
		JSONObject saved = OthersApi.current.profiles.get(user.id);
		assertEquals("3", saved.getString("groupgrade"));
		assertEquals("1", saved.getString("artssic"));
		assertEquals("2018", saved.getString("sattime"));
	}

	/** Opens the row's choices and taps the one at position. */
	private static void pick(PerfectInformationActivity info, int row, int position) {
		info.findViewById(row).performClick();
		// selectPopup is read from the activity field that the row click has just set to the popup
		// for that row.
		PopupWindow popup = info.selectPopup;
		ListView list = popup.getContentView().findViewById(R.id.perfectinformation_listview);
		// A Robolectric ListView has no child views until they are populated, so populateItems is
		// needed for getChildAt(position) to return something to click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
	}
}
