/*
 * Covers MainActivity's home tab for a signed-in user and for a guest. Signed in, the daily
 * sign-in adds 5 to both counters and the user's coins, disables the button and shows a dialog.
 * The task button first leads through TaskDialogActivity, and a second tap goes straight to
 * CoachWebActivity, both with URLs ending in the user's id. A guest is asked to log in instead,
 * and tab switching plus a double back press that leaves and kills the process are also covered.
 */
package com.nortevo.improvegrades.logic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.logic.my.MyFragment;
import com.nortevo.improvegrades.logic.selfstudy.CoachWebActivity;
import com.nortevo.improvegrades.logic.selfstudy.TaskDialogActivity;
import com.nortevo.improvegrades.logic.tutorship.TutorshipFragment;
import com.nortevo.improvegrades.testing.Backend;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	@Test
	public void homeShowsPointsSignsInAndOpensTheDailyTask() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button sign = main.findViewById(R.id.NewHomePage_DailyRegist_But);
		TextView today = main.findViewById(R.id.NewHomePage_Integral);
		TextView coins = main.findViewById(R.id.NewHomePage_LearnCurrency);
		// The status reply shows what the layout shows already: wait for it, then check.
		Backend.settle();
		assertEquals("0", today.getText().toString());
		assertEquals("每日签到", sign.getText().toString());
		assertTrue(sign.isEnabled());
		String quote = ((TextView) main.findViewById(R.id.NewHomePage_Saying_Text)).getText().toString();
		// The saying can be any entry of the quotations array, so only membership is checked.
		assertTrue(Arrays.asList(main.getResources().getStringArray(R.array.quotations)).contains(quote));

		sign.performClick();
		// The points text changing to "5" marks the sign-in reply. The coin counter and the server
		// user's coin total must match it.
		Backend.until(() -> "5".equals(today.getText().toString()));
		assertEquals("5", coins.getText().toString());
		assertEquals(5, user.coins);
		assertFalse(sign.isEnabled());
		assertEquals("已签到", sign.getText().toString());
		Dialog signed = ShadowDialog.getLatestDialog();
		assertTrue(signed.isShowing());
		signed.findViewById(1000).performClick();
		assertFalse(signed.isShowing());

		// The first tap goes through TaskDialogActivity, whose button opens a URL ending in the
		// user's id.
		main.findViewById(R.id.NewHomePage_Saying_Task_But).performClick();
		Intent prompt = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskDialogActivity.class.getName(), prompt.getComponent().getClassName());
		TaskDialogActivity dialog = Robolectric.buildActivity(TaskDialogActivity.class, prompt).setup().get();
		dialog.findViewById(R.id.TaskDialog_But).performClick();
		assertTrue(shadowOf(dialog).getNextStartedActivity().getStringExtra("url").endsWith("uid=" + user.id));
		// A second tap skips the prompt and opens CoachWebActivity directly.
		main.findViewById(R.id.NewHomePage_Saying_Task_But).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(CoachWebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("study.php?uid=" + user.id));
	}

	@Test
	public void aGuestIsAskedToLogInFirst() {
		Backend.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.NewHomePage_DailyRegist_But).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.NewHomePage_Saying_Task_But).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		ListView list = main.findViewById(R.id.NewHomePage_List);
		// A null view is passed because the test relies only on the position. A guest's item tap
		// must send the user to login and finish the main screen.
		list.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabsSwitchAndASecondBackPressWithinTwoSecondsLeaves() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup bar = main.findViewById(R.id.MainTab_Bottom_Layout);
		bar.check(R.id.MainTab_Coach_But);
		assertEquals(TutorshipFragment.class, shownTab(main));
		bar.check(R.id.MainTab_My_But);
		assertEquals(MyFragment.class, shownTab(main));
		bar.check(R.id.MainTab_HomePage_But);
		assertEquals(HomePageFragment.class, shownTab(main));

		// Clearing earlier records of killed processes means wasKilled can only turn true because
		// of this test's back presses.
		ShadowProcess.clearKilledProcesses();
		back(main);
		// The first back press only shows the hint and keeps the screen; the second, within two
		// seconds, finishes it and kills the process.
		assertEquals("请再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aGuestTappingMyGoesToLogin() {
		Backend.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.MainTab_Bottom_Layout)).check(R.id.MainTab_My_But);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/**
	 * Sends a full down-and-up pair, the way a real key press arrives.
	 */
	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Idling the main looper lets the tab's fragment transaction run before the shown fragment is
	 * read.
	 */
	private static Class<?> shownTab(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getClass();
	}
}
