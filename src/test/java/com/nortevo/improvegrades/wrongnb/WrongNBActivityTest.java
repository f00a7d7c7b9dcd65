/*
 * Tests the wrong-question book's home screen. It shows the user's grade, and one grid cell per
 * subject with the number of entries in that subject. A banner counts the entries still unsorted,
 * and its button opens their list. Tapping a cell opens the subject's list with the grade and
 * subject ids as extras. The title button opens the screen for adding an entry. With no entries
 * the screen shows its no-data view and disables the unsorted-entries button.
 */
package com.nortevo.improvegrades.wrongnb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.OthersApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class WrongNBActivityTest {

	@Test
	public void homeShowsTheGradesSubjectsWithCountsAndOpensASubject() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// Three entries for grade "2", subject "2"; the last has null in the fourth place.
		OthersApi.current.addWrong(user, "2", "2", "101", "upload/a.png");
		OthersApi.current.addWrong(user, "2", "2", "201", "upload/b.png");
		// Only this entry is counted as unsorted: the cell shows two entries and the banner one.
		OthersApi.current.addWrong(user, "2", "2", null, "upload/c.png");
		WrongNBActivity home = Robolectric.buildActivity(WrongNBActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) home.findViewById(R.id.wrongNB_gridview)).getRefreshableView();
		// Entries in one subject make one cell.
		Backend.until(() -> grid.getAdapter().getCount() == 1);
		assertEquals("初二", ((TextView) home.findViewById(R.id.wrongNB_grade)).getText().toString());
		assertEquals("数学（2道）", text(grid.getAdapter().getView(0, null, grid)));
		Backend.until(() -> home.findViewById(R.id.wrongNB_NoFinishing_red).getVisibility() == View.VISIBLE);
		assertEquals("你有1道错题未整理", ((TextView) home.findViewById(R.id.wrongNB_NoFinishing_number)).getText().toString());

		// performItemClick needs no view for cell 0; the grid's item listener gets the position.
		grid.performItemClick(null, 0, 0);
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(WrongNBListActivity.class.getName(), list.getComponent().getClassName());
		// The ids passed on are the ones the entries were added under.
		assertEquals(2, list.getIntExtra("gradeId", -1));
		assertEquals(2, list.getIntExtra("subjectId", -1));
		home.findViewById(R.id.wrongNB_NoFinishing_gobn).performClick();
		assertEquals(WrongNBNoFinishingListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.Title_But).performClick();
		// The title button opens the add screen titled "添加错题".
		assertEquals("添加错题", shadowOf(home).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void anEmptyBookSaysSo() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		WrongNBActivity home = Robolectric.buildActivity(WrongNBActivity.class).setup().get();
		Backend.until(() -> home.findViewById(R.id.wrongNB_nodata).getVisibility() == View.VISIBLE);
		// With nothing to sort, the unsorted-entries button is disabled.
		assertEquals(false, home.findViewById(R.id.wrongNB_NoFinishing_gobn).isEnabled());
	}

	/**
	 * Reads the subject label from a grid cell.
	 */
	private static String text(View cell) {
		return ((TextView) cell.findViewById(R.id.Subject_Text)).getText().toString();
	}
}
