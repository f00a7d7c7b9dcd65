/*
 * Checks WrongNBNoFinishingListActivity, which lists entries that have no knowledge point, newest
 * first, twelve at a time in a PullToRefreshGridView. The test seeds thirteen such entries, reads
 * the first page, adds one more unsorted and one sorted entry, reloads with a drag built from raw
 * touch events in pullDown(), and opens a cell into WrongNBDetailsActivity. subject() and newest()
 * read the first cell's text and photo.
 */
package com.nortevo.improvegrades.wrongnb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
public class WrongNBNoFinishingTest {

	@Test
	public void unsortedEntriesComeTwelveAPageAndPullingDownReloads() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// Thirteen entries with no knowledge point, one more than a page.
		for (int i = 1; i <= 13; i++)
			OthersApi.current.addWrong(user, "2", "2", null, "upload/w" + i + ".png");
		WrongNBNoFinishingListActivity list = Robolectric.buildActivity(WrongNBNoFinishingListActivity.class).setup().get();
		PullToRefreshGridView grid = list.findViewById(R.id.wrongNB_nofinishinggridview);
		// Only twelve of the thirteen arrive: one page.
		Backend.until(() -> grid.getRefreshableView().getAdapter().getCount() == 12);
		assertEquals("初二 数学", subject(grid));
		// w13, added last, comes first.
		assertEquals("upload/w13.png", newest(grid));

		OthersApi.current.addWrong(user, "2", "2", null, "upload/w14.png");
		// This entry has point 101, so it must not appear in the list.
		OthersApi.current.addWrong(user, "2", "2", "101", "upload/sorted.png");
		pullDown(grid);
		Backend.until(() -> "upload/w14.png".equals(newest(grid)));
		// The reload shows the first page again: still twelve, led by w14, so the sorted entry
		// added after it is not shown.
		assertEquals(12, grid.getRefreshableView().getAdapter().getCount());

		// A cell opens its analysed question, to be sorted into the book.
		grid.getRefreshableView().getAdapter().getView(0, null, grid.getRefreshableView()).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		// Index 13 is w14, the entry in cell 0; the cell passes its analyseId, not its entry id,
		// as the analyseid extra.
		assertEquals(OthersApi.current.wrongs(user).get(13).getInt("analyseId"), open.getIntExtra("analyseid", -1));
		WrongNBDetailsActivity details = Robolectric.buildActivity(WrongNBDetailsActivity.class, open).setup().get();
		Backend.until(() -> "初二 数学".equals(((TextView) details.findViewById(R.id.wrongnbdetails_subject_text)).getText().toString()));
	}

	/** The grade and subject of the first entry. */
	private static String subject(PullToRefreshGridView grid) {
		View first = grid.getRefreshableView().getAdapter().getView(0, null, grid.getRefreshableView());
		return ((TextView) first.findViewById(R.id.WrongNBQuestion_Subject_Text)).getText().toString();
	}

	/** The photo of the first (newest) entry. */
	private static String newest(PullToRefreshGridView grid) {
		return ((JSONObject) grid.getRefreshableView().getAdapter().getItem(0)).optString("errorImg");
	}

	private static void pullDown(View v) {
		// All three events share the down time t and follow 50 ms apart.
		long t = SystemClock.uptimeMillis();
		// A 200-pixel drag from y 50 to y 250: PullToRefreshBase takes over the move while the
		// grid cannot scroll up, and on the up event the 200 pixels pass its 48 dp pull distance
		// (48 px at density 1), so its refresh listener is called.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 250, 0));
	}
}
