/*
 * Drives the grade-and-subject picker against the test backend. After signing in, it waits for the
 * grade list to fill and taps the second grade. It then checks that the subject list offers eight
 * subjects and taps the second one. The activity is expected to end with RESULT_OK and an intent
 * carrying both the labels and the ids of the chosen grade and subject.
 */
package com.nortevo.improvegrades.logic.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectClassTest {

	@Test
	public void gradeThenSubjectIsTheResult() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		SelectClassActivity select = Robolectric.buildActivity(SelectClassActivity.class).setup().get();
		ListView grades = select.findViewById(R.id.SelectClass_Class_List);
		// The grade list fills from a backend reply, so the test waits until its adapter has rows
		// before tapping.
		Backend.until(() -> grades.getAdapter().getCount() > 0);
		tap(grades, 1);
		ListView subjects = select.findViewById(R.id.SelectClass_Type_List);
		// 初二's eight subjects: no 化学 yet.
		assertEquals(8, subjects.getAdapter().getCount());
		tap(subjects, 1);

		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals("初二", result.getStringExtra("gradeStr"));
		assertEquals("2", result.getStringExtra("gradeId"));
		assertEquals("数学", result.getStringExtra("subjectStr"));
		assertEquals("2", result.getStringExtra("subjectId"));
	}

	private static void tap(ListView list, int position) {
		// populateItems lays out the list's children so getChildAt returns a real row; the
		// position is also passed as the item id.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
	}
}
