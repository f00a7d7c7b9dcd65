/*
 * Opens the wrong-question detail screen with its state passed as string extras and checks the
 * text it shows. Status "2" shows the invalid state, grade and subject joined by one space, the
 * error reason and EndTime in the third timeline slot. It also shows a visible upload-again button
 * that starts WrongTopicActivity and finishes this screen. Status "0" with no other extras still
 * shows the processing text.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LookWrongTopicTest {

	@Test
	public void invalidQuestionShowsTheReasonAndLeadsToUploadAgain() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		// Every extra, Status included, is put as a string.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookWrongTopicActivity.class)
				.putExtra("StartTime", "2026-03-01 08:00:00").putExtra("EndTime", "2026-03-01 20:00:00")
				.putExtra("Grade", "初二").putExtra("Subject", "数学").putExtra("Status", "2")
				.putExtra("ErrorReason", "图片不清晰");
		LookWrongTopicActivity look = Robolectric.buildActivity(LookWrongTopicActivity.class, intent).setup().get();
		assertEquals("错题无效", text(look, R.id.LookWrongTopic_top_text));
		assertEquals("初二 数学", text(look, R.id.LookWrongTopic_gradesubject));
		assertEquals("图片不清晰", text(look, R.id.LookWrongTopic_errorreason));
		// For status 2 the third timeline slot shows EndTime, not StartTime.
		assertEquals("2026-03-01 20:00:00", text(look, R.id.LookWrongTopic_status_time3));
		Button again = look.findViewById(R.id.LookWrongTopic_Uploadagain);
		assertEquals(View.VISIBLE, again.getVisibility());
		assertEquals("重新上传", again.getText().toString());

		// The button starts the upload screen and closes this one, so Back does not return here.
		again.performClick();
		assertEquals(WrongTopicActivity.class.getName(), shadowOf(look).getNextStartedActivity().getComponent().getClassName());
		assertTrue(look.isFinishing());
	}

	@Test
	public void processingWithoutAStartTimeShowsTheStatus() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		// Only Status is given; the start, end, grade and subject extras are absent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookWrongTopicActivity.class).putExtra("Status", "0");
		LookWrongTopicActivity look = Robolectric.buildActivity(LookWrongTopicActivity.class, intent).setup().get();
		assertEquals("处理中", text(look, R.id.LookWrongTopic_status));
	}

	private static String text(LookWrongTopicActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
