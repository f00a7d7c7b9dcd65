/*
 * Tests the picker that returns a chosen value to its caller through setResult. For knowledge
 * points the user taps a unit, the screen switches mode and loads the unit's points, and tapping a
 * point returns its text and id. For reasons the user may type one when none listed fits, and an
 * empty submit shows a toast. tap() waits for a row whose item holds the value, because rows
 * arrive from the server after a tap.
 */
package com.nortevo.improvegrades.wrongnb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WrongNBDataTest {

	@Test
	public void unitThenKnowledgePointIsTheResult() {
		Backend.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongNBDataActivity.class)
				.putExtra("id", 2).putExtra("gradeId", 2).putExtra("subjectId", 2).putExtra("title", "知识点");
		WrongNBDataActivity data = Robolectric.buildActivity(WrongNBDataActivity.class, intent).setup().get();
		ListView list = data.findViewById(R.id.wrongNB_data_xList);
		// Tapping a unit does not return; it loads that unit's knowledge points.
		tap(list, "第一章 一元二次方程");
		// The mode changes before the points arrive, so tap() below still waits for the row
		// itself.
		Backend.until(() -> data.mode == 3);
		tap(list, "根的判别式");

		assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());
		assertEquals("根的判别式", shadowOf(data).getResultIntent().getStringExtra("msg"));
		// The chosen point's id, 102, comes back with its text.
		assertEquals(102, shadowOf(data).getResultIntent().getIntExtra("id", -1));
	}

	@Test
	public void reasonIsTypedWhenNoneFits() {
		Backend.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongNBDataActivity.class).putExtra("id", 1).putExtra("title", "错误原因");
		WrongNBDataActivity data = Robolectric.buildActivity(WrongNBDataActivity.class, intent).setup().get();
		ListView list = data.findViewById(R.id.wrongNB_data_xList);
		// More than three rows means the reasons have loaded.
		Backend.until(() -> list.getAdapter().getCount() > 3);
		// Submitting with no reason chosen or typed only shows a toast.
		data.findViewById(R.id.Title_But).performClick();
		assertEquals("请填写错误原因或点击错误原因", ShadowToast.getTextOfLatestToast());
		((EditText) data.findViewById(R.id.wrongnbdata_reasonedit)).setText("没复习");
		// A typed reason is returned as "msg" like a chosen one.
		data.findViewById(R.id.Title_But).performClick();
		assertEquals("没复习", shadowOf(data).getResultIntent().getStringExtra("msg"));
	}

	/** Waits for the row whose item has the given value (mode is set before the rows arrive) and taps it. */
	private static void tap(ListView list, String value) {
		// until() stops on any non-null value, and only Boolean false also keeps it polling, so
		// row 0 counts as found. null keeps it polling until the row arrives.
		int row = Backend.until(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				// Each item's text is JSON; a row matches when its "value" field equals the wanted
				// text.
				if (item != null && item.toString().contains("\"value\":\"" + value + "\""))
					return i;
			}
			return null;
		});
		// The list's item listener gets the row position; no view is needed.
		list.performItemClick(null, row, row);
	}
}
