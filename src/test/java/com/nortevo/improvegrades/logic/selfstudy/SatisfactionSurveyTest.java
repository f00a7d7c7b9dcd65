/*
 * Tests the satisfaction survey screen: after an ignored title-button tap, tapping take-part shows
 * a thank-you toast and finishes the activity.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortevo.improvegrades.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SatisfactionSurveyTest {

	@Test
	public void takingPartThanksAndCloses() {
		SatisfactionSurveyActivity survey = Robolectric.buildActivity(SatisfactionSurveyActivity.class).setup().get();
		survey.findViewById(R.id.Title_But).performClick(); // the blank title button does nothing
		survey.findViewById(R.id.satisfactionsurvey_takepartin_btn).performClick();
		assertEquals("感谢您参与满意度调查", ShadowToast.getTextOfLatestToast());
		assertTrue(survey.isFinishing());
	}
}
