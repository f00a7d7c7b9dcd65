/*
 * Drives the city and school picker in Robolectric against the test backend. The first test
 * narrows the loaded city list by a typed name, then walks a city and a district to the school
 * search. There it checks the empty-name toast, a one-row result for a partial name and the
 * no-match toast. The second test rebuilds the activity and taps rows twice before each next step,
 * expecting the chosen school's area code in the result intent. The third checks that two cities
 * under the same non-letter sort key compare as equal.
 */
package com.nortevo.improvegrades.logic.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchoolPickerTest {

	@Test
	public void cityIsFoundByNameAndSchoolsBySearch() {
		Backend.server();
		SelectCityActivity a = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		a.findViewById(R.id.Title_But).performClick(); // the blank title button does nothing
		ListView cities = Picker.list(a);
		// The rows come back from the backend after setup returns, so the count of four is awaited
		// before the filter text is typed.
		Backend.until(() -> cities.getCount() == 4);
		((EditText) a.findViewById(R.id.SelectCity_Input_Edit)).setText("杭州");
		// Typing a city name moves the list's selection to that city; each item is a CityDataMode
		// whose JSON carries the name under cnname.
		assertEquals("杭州", ((CityDataMode) cities.getItemAtPosition(cities.getSelectedItemPosition())).getJsonObj().optString("cnname"));

		Picker.click(a, "北京");
		Picker.click(a, "海淀区");
		// Picker.list is looked up again inside the check because the picker shows a new list at
		// each step; the lambda yields null until the school step shows two rows, and until hands
		// that list back.
		ListView schools = Backend.until(() -> Picker.list(a).getCount() == 2 ? Picker.list(a) : null);
		EditText name = a.findViewById(R.id.SelectSchool_Input_Edit);
		// A search with an empty name is refused with the name hint as a toast.
		a.findViewById(R.id.SelectSchool_Add_But).performClick();
		assertEquals(a.getString(R.string.SelectSchoolStr_Name_Hint), ShadowToast.getTextOfLatestToast());
		name.setText("实验");
		a.findViewById(R.id.SelectSchool_Add_But).performClick();
		// The partial name narrows the same list to one row, the matching school.
		Backend.until(() -> schools.getCount() == 1);
		assertTrue(schools.getItemAtPosition(0).toString().contains("北京市实验中学"));
		name.setText("火星");
		a.findViewById(R.id.SelectSchool_Add_But).performClick();
		Backend.until(() -> "未搜索到学校".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRecreatedPickerAndDoubleTappedRowsStillLeadToASchool() {
		Backend.server();
		// recreate() rebuilds the activity from its saved state, and the next assertion requires
		// exactly one fragment afterwards.
		SelectCityActivity a = Robolectric.buildActivity(SelectCityActivity.class).setup().recreate().get();
		assertEquals(1, a.getSupportFragmentManager().getFragments().size());
		Picker.click(a, "北京");
		Picker.list(a).performItemClick(null, 0, 0); // tapped twice before the next step shows
		Picker.click(a, "海淀区");
		Picker.list(a).performItemClick(null, 2, 2);
		Picker.click(a, "北京市第一中学");
		// The chosen school's district code comes back in the result intent under the areaCode
		// extra.
		assertEquals("110108", shadowOf(a).getResultIntent().getStringExtra("areaCode"));
	}

	@Test
	public void citiesWithoutALetterCompareEqual() {
		CityDataMode one = new CityDataMode(), two = new CityDataMode();
		one.setSortLetters("#");
		two.setSortLetters("#");
		// Both sort keys are "#", and compare must return 0 for them.
		assertEquals(0, new CityComparator().compare(one, two));
	}
}
