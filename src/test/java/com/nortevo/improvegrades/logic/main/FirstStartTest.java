/*
 * Follows a first launch. StartActivity opens the guide pages, the guide's start button opens
 * MainActivity, and MainActivity shows four tabs whose content fragment follows the bottom bar.
 * The second test checks two splash screens: one paused before it moves on, which opens nothing,
 * and one paused and resumed, which opens a screen exactly once. shownTab idles the main looper
 * before reading which fragment is shown.
 */
package com.nortevo.improvegrades.logic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.support.v4.view.ViewPager;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.selfstudy.SelfStudyFragment;
import com.nortevo.improvegrades.logic.tutorship.TutorshipFragment;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void newUserGoesFromSplashThroughGuideToFourTabs() throws Exception {
		Backend.server();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent guideIntent = Backend.until(() -> shadowOf(start).getNextStartedActivity());
		assertEquals(GuidePagesActivity.class.getName(), guideIntent.getComponent().getClassName());

		GuidePagesActivity guide = Robolectric.buildActivity(GuidePagesActivity.class, guideIntent).setup().get();
		((ViewPager) guide.findViewById(R.id.GuidePages_ViewPage)).setCurrentItem(2, false);
		Backend.<android.view.View>until(() -> guide.findViewById(R.id.GuidePage_Start_But)).performClick();
		Intent mainIntent = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		RadioGroup bar = main.findViewById(R.id.MainTab_Bottom_Layout);
		assertEquals(4, bar.getChildCount());
		assertEquals(HomePageFragment.class, shownTab(main));
		bar.check(R.id.MainTab_Coach_But);
		assertEquals(TutorshipFragment.class, shownTab(main));
		bar.check(R.id.MainTab_SelfStudy_But);
		assertEquals(SelfStudyFragment.class, shownTab(main));
		// Once the guide is passed, Splash.nextScreen must lead straight to MainActivity on a
		// later start.
		assertEquals(MainActivity.class, Splash.nextScreen());
	}

	@Test
	public void splashLeftOpensNothingAndReopenedOpensTheGuideOnce() throws Exception {
		Backend.server();
		ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).setup().pause();
		ActivityController<StartActivity> back = Robolectric.buildActivity(StartActivity.class).setup().pause().resume();
		// The resumed splash must start one screen; that intent is consumed here so the later
		// check sees only further starts.
		Backend.until(() -> shadowOf(back.get()).getNextStartedActivity());
		// A real sleep followed by idling the main looper gives any delayed start from either
		// splash time to run before the two null checks.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(back.get()).getNextStartedActivity());
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	/**
	 * Idling first runs the fragment transaction queued by the bar's check, so findFragmentById
	 * sees the newly chosen tab.
	 */
	private static Class<?> shownTab(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getClass();
	}
}
