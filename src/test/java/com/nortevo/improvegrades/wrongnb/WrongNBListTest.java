/*
 * Checks WrongNBListActivity, which shows the entries of one knowledge point in a
 * PullToRefreshGridView, names that point above the grid and lists the points in a sidebar drawer
 * opened from the title button. The first test reads the point the screen opens on, switches to
 * another point from the sidebar and opens an entry from a cell; the second opens a grade whose
 * only unit has no points.
 */
package com.nortevo.improvegrades.wrongnb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.OthersApi;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WrongNBListTest {

	@Test
	public void entriesOfTheFirstPointThenOfAPointPickedInTheSidebar() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// Seeds one entry at point 101 and two at point 201.
		OthersApi.current.addWrong(user, "2", "2", "101", "upload/a.png");
		OthersApi.current.addWrong(user, "2", "2", "201", "upload/b.png");
		OthersApi.current.addWrong(user, "2", "2", "201", "upload/c.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongNBListActivity.class).putExtra("gradeId", 2).putExtra("subjectId", 2);
		WrongNBListActivity list = Robolectric.buildActivity(WrongNBListActivity.class, intent).setup().get();
		PullToRefreshGridView grid = list.findViewById(R.id.wrongNBList_gridview);
		// The screen opens on 配方法, point 101, with its single entry.
		Backend.until(() -> grid.getRefreshableView().getAdapter().getCount() == 1);
		assertEquals("配方法", ((TextView) list.findViewById(R.id.wrongNBList_top_text)).getText().toString());

		// The drawer slides in frame by frame, which Robolectric does not draw; its list is there already.
		list.findViewById(R.id.Title_But).performClick();
		ListView sidebar = list.findViewById(R.id.wrongNB_sidebar_xList);
		for (int i = 0; i < sidebar.getAdapter().getCount(); i++) {
			Object item = sidebar.getItemAtPosition(i);
			// The instanceof check passes over sidebar rows that are not JSON points.
			if (item instanceof JSONObject && "顶点坐标".equals(((JSONObject) item).optString("knowledgeValue")))
				sidebar.performItemClick(null, i, i);
		}
		// Point 201's two entries replace the single one.
		Backend.until(() -> grid.getRefreshableView().getAdapter().getCount() == 2);
		assertEquals("顶点坐标", ((TextView) list.findViewById(R.id.wrongNBList_top_text)).getText().toString());
		// upload/c.png, added last, comes first: newest first.
		assertEquals("upload/c.png", ((JSONObject) grid.getRefreshableView().getAdapter().getItem(0)).getString("errorImg"));

		// A cell opens its entry.
		grid.getRefreshableView().getAdapter().getView(0, null, grid.getRefreshableView()).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(WrongNBDetailsActivity.class.getName(), open.getComponent().getClassName());
		// wrongs(user) keeps the order added, so index 2 is the c.png entry shown in cell 0.
		assertEquals(OthersApi.current.wrongs(user).get(2).getInt("id"), open.getIntExtra("id", -1));
	}

	@Test
	public void aLoneUnitWithoutPointsOpensEmpty() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication());
		// The unit goes straight into the stub server's data and is removed again in finally, so
		// the data is back as it was even if an assertion fails.
		JSONArray units = StubServer.store().data.getJSONArray("wrongUnits");
		// The unquoted names and single quotes are accepted by the lenient org.json parser.
		units.put(new JSONObject("{gradeId: '3', subjectId: '2', id: 3, value: '第三章', knowledge: []}"));
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongNBListActivity.class).putExtra("gradeId", 3).putExtra("subjectId", 2);
			WrongNBListActivity list = Robolectric.buildActivity(WrongNBListActivity.class, intent).setup().get();
			Backend.settle();
			// No points means no entries: the grid opens with zero cells.
			assertEquals(0, ((PullToRefreshGridView) list.findViewById(R.id.wrongNBList_gridview)).getRefreshableView().getAdapter().getCount());
		} finally {
			// Removes the unit put in above, the last in the array.
			units.remove(units.length() - 1);
		}
	}
}
