/*
 * Tests the list of coaching pages for an analysis id. An id with no pages shows the retry hint.
 * An id registered on the backend lists its page, and tapping the first row after the headers
 * opens CoachWebActivity with that page's URL and title.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.OthersApi;

@RunWith(RobolectricTestRunner.class)
public class LookCoachTest {

	@Test
	public void producedItemsAreListedAndOpen() throws Exception {
		Backend.server();
		Intent none = new Intent(RuntimeEnvironment.getApplication(), LookCoachActivity.class).putExtra("AnalyseId", "a-empty");
		LookCoachActivity empty = Robolectric.buildActivity(LookCoachActivity.class, none).setup().get();
		View retry = empty.findViewById(R.id.EmptyListHint_But);
		Backend.until(() -> retry.getVisibility() == View.VISIBLE);

		OthersApi.current.coach("a-7", "一元二次方程的配方法", "http://coach.example/a-7/1.html", null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookCoachActivity.class).putExtra("AnalyseId", "a-7");
		LookCoachActivity look = Robolectric.buildActivity(LookCoachActivity.class, intent).setup().get();
		ListView list = look.findViewById(R.id.LookCoach_List);
		// Waits for at least one row beyond the header and footer views. The tap position then
		// skips the headers, since they come first in the adapter.
		Backend.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		shadowOf(list).populateItems();
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(first), first, first);
		Intent web = shadowOf(look).getNextStartedActivity();
		assertEquals(CoachWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://coach.example/a-7/1.html", web.getStringExtra(CoachWebActivity.KEY_URL));
		assertEquals("一元二次方程的配方法", web.getStringExtra(CoachWebActivity.KEY_TITLE));
	}
}
