/*
 * Fills in and saves a consignee address, then checks that a new screen loads the same four values
 * back from the backend.
 */
package com.nortevo.improvegrades.logic.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsigneeMassageTest {

	@Test
	public void savedAddressComesBackNextTime() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		ConsigneeMassageActivity first = Robolectric.buildActivity(ConsigneeMassageActivity.class).setup().get();
		// The screen shows no progress dialog: wait for its (empty) address reply itself.
		Backend.settle();
		String[] typed = { "王小明", "13912345678", "北京市海淀区", "中关村大街1号" };
		int[] ids = { R.id.ConsigneeMassage_name, R.id.ConsigneeMassage_phonenumber,
				R.id.ConsigneeMassage_addressCity, R.id.ConsigneeMassage_detailedaddress };
		for (int i = 0; i < ids.length; i++) {
			EditText edit = first.findViewById(ids[i]);
			// Each field is given focus before its text is set, as when a user types into it.
			shadowOf(first).setCurrentFocus(edit);
			edit.setText(typed[i]);
		}
		first.findViewById(R.id.ConsigneeMassage_save_btn).performClick();
		// Waiting for the screen to finish makes sure the save reply arrived before a second
		// screen asks for the address.
		Backend.until(() -> first.isFinishing());

		ConsigneeMassageActivity again = Robolectric.buildActivity(ConsigneeMassageActivity.class).setup().get();
		// The name field filling in marks the reply's arrival, and only then are all four fields
		// compared with what was typed.
		Backend.until(() -> ((EditText) again.findViewById(R.id.ConsigneeMassage_name)).length() > 0);
		for (int i = 0; i < ids.length; i++)
			assertEquals(typed[i], ((EditText) again.findViewById(ids[i])).getText().toString());
	}
}
