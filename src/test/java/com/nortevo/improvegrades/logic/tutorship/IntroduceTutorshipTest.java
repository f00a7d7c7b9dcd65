/*
 * Checks the tutorship introduction screen. Its banner advances by itself, tapping a banner page
 * opens that case in CoachWebActivity, and the buy button opens PayActivity.
 */
package com.nortevo.improvegrades.logic.tutorship;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.pay.PayActivity;
import com.nortevo.improvegrades.logic.selfstudy.CoachWebActivity;
import com.nortevo.improvegrades.widget.viewpager.AutoScrollViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroduceTutorshipTest {

	@Test
	public void bannerOpensItsCaseAndBuyLeadsToPay() {
		IntroduceTutorshipActivity intro = Robolectric.buildActivity(IntroduceTutorshipActivity.class).setup().get();
		AutoScrollViewPager banner = intro.findViewById(R.id.tutorship_viewpager);
		int first = banner.getCurrentItem();
		// The banner starts on a multiple of 4, the first of its four pages.
		assertEquals(0, first % 4);
		// Three seconds of main-looper time let the auto-scroll move on exactly one item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(first + 1, banner.getCurrentItem());
		// Setting the item back without animation changes it at once, before the tap that follows.
		banner.setCurrentItem(first, false);
		banner.getChildAt(0).performClick();
		Intent web = shadowOf(intro).getNextStartedActivity();
		assertEquals(CoachWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.study-app.example/case_ltjf/Case_4.html", web.getStringExtra(CoachWebActivity.KEY_URL));

		// The pay button needs no signed-in user here.
		intro.findViewById(R.id.tutorship_simg_pay).performClick();
		assertEquals(PayActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}
}
