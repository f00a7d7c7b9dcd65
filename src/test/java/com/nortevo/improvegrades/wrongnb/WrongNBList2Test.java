/*
 * Checks WrongNBListActivity2, whose two tabs, by month and by knowledge point, are each a
 * fragment holding a category list and an entry grid. shown() returns the view of the visible
 * fragment once its category list has rows, and the tests wait on it through Backend.until; pick()
 * clicks a category row and entries() counts the grid's cells. One test follows entries from a
 * month and then from a point; the other switches tabs when there is nothing to list.
 */
package com.nortevo.improvegrades.wrongnb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.OthersApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class WrongNBList2Test {

	@Test
	public void entriesByMonthThenByKnowledgePoint() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// Three entries: one at point 101 and two at point 201.
		OthersApi.current.addWrong(user, "2", "2", "101", "upload/a.png");
		OthersApi.current.addWrong(user, "2", "2", "201", "upload/b.png");
		OthersApi.current.addWrong(user, "2", "2", "201", "upload/c.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongNBListActivity2.class).putExtra("gradeId", 2).putExtra("subjectId", 2);
		WrongNBListActivity2 list = Robolectric.buildActivity(WrongNBListActivity2.class, intent).setup().get();

		// Waits for the tab shown first, the month tab, to list its months.
		View byMonth = Backend.until(() -> shown(list));
		// All three entries, added in the same run, are expected under the first month.
		pick(byMonth, 0);
		Backend.until(() -> entries(byMonth) == 3);

		list.findViewById(R.id.wrongnblist2_knowledgetitle).performClick();
		// Waits until a fragment other than the month tab is shown with its points loaded.
		View byPoint = Backend.until(() -> shown(list) != byMonth ? shown(list) : null);
		ListView points = byPoint.findViewById(R.id.wrongnbcategory_list);
		// Finds the row of 顶点坐标 by name; that is point 201 in the other tests, so its two entries
		// are expected.
		for (int i = 0; i < points.getAdapter().getCount(); i++)
			if ("顶点坐标".equals(((JSONObject) points.getItemAtPosition(i)).optString("knowledgeValue")))
				pick(byPoint, i);
		Backend.until(() -> entries(byPoint) == 2);
	}

	@Test
	public void bothTabsOpenWithoutEntries() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		// No entries, so no months; grade 3 has no knowledge points either.
		for (int grade = 2; grade <= 3; grade++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongNBListActivity2.class).putExtra("gradeId", grade).putExtra("subjectId", 2);
			WrongNBListActivity2 list = Robolectric.buildActivity(WrongNBListActivity2.class, intent).setup().get();
			Backend.settle();
			list.findViewById(R.id.wrongnblist2_knowledgetitle).performClick();
			list.findViewById(R.id.wrongnblist2_timetitle).performClick();
			Backend.settle();
			// One fragment per tab: switching away and back must not add more.
			assertEquals(2, list.getSupportFragmentManager().getFragments().size());
		}
	}

	/** The category view of the tab shown, once its categories are there. */
	private static View shown(WrongNBListActivity2 list) {
		// Only a visible fragment whose category list already has rows counts; until then null is
		// returned, which keeps Backend.until waiting.
		for (Fragment f : list.getSupportFragmentManager().getFragments())
			if (f.isVisible() && ((ListView) f.getView().findViewById(R.id.wrongnbcategory_list)).getAdapter().getCount() > 0)
				return f.getView();
		return null;
	}

	private static void pick(View category, int position) {
		ListView list = category.findViewById(R.id.wrongnbcategory_list);
		// No row view is passed; the position also serves as the item id.
		list.performItemClick(null, position, position);
	}

	private static int entries(View category) {
		return ((GridView) category.findViewById(R.id.wrongnbcategory_grid)).getAdapter().getCount();
	}
}
