/*
 * Checks the task list against what the user has done, and where the task buttons lead. The first
 * test gives the user a portrait, a parent mobile and a friend the user invited. It signs in daily
 * from the home page and marks the "repoem" task done through MyApi, then expects those tasks
 * shown as done and the gift pack claimed once. The second test clicks the task buttons and checks
 * the screen each opens and whether the list finishes. assertDone pairs 已完成 with a disabled button
 * and 去完成 with an enabled one.
 */
package com.nortevo.improvegrades.logic.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.logic.my.myinfo.MyDataActivity;
import com.nortevo.improvegrades.logic.selfstudy.CoachWebActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.MyApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MyTaskTest {

	@Test
	public void tasksFollowWhatTheUserHasDoneAndThePackIsClaimedOnce() {
		// The second signIn is the user the screens act for; the first is only someone that user
		// invited.
		Store.User friend = Backend.signIn(RuntimeEnvironment.getApplication());
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		user.icon = "upload/1/photo.jpg";
		user.parentMob = "13912345678";
		friend.invitedBy = user.id;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button sign = main.findViewById(R.id.NewHomePage_DailyRegist_But);
		// Lets the home page's replies arrive before the daily sign button is checked.
		Backend.settle();
		assertTrue(sign.isEnabled());
		sign.performClick();
		// Signing in daily is worth 5 coins.
		Backend.until(() -> user.coins == 5);
		MyApi.current.taskDone(user.id, "repoem");
		ActivityController<MyTaskActivity> controller = Robolectric.buildActivity(MyTaskActivity.class).setup();
		MyTaskActivity tasks = controller.get();
		Backend.until(() -> "已完成".equals(label(tasks, R.id.MyTask_UploadPhotos_But)));
		assertDone(tasks, R.id.MyTask_BoundPhone_But, true);
		assertDone(tasks, R.id.MyTask_SuccessRegisterCode_But, true);
		assertDone(tasks, R.id.MyTask_Sign_But, true);
		assertDone(tasks, R.id.MyTask_BackPoetry_But, true);
		assertDone(tasks, R.id.MyTask_InputInvitationCode_But, false);
		assertDone(tasks, R.id.MyTask_ShareApp_But, false);
		assertEquals("去领取", label(tasks, R.id.MyTask_Package_But));

		Button pack = tasks.findViewById(R.id.MyTask_Package_But);
		pack.performClick();
		Backend.until(() -> !pack.isEnabled());
		// The pack adds 50 to the 5 from signing in: 5 + 50 = 55.
		assertEquals(55, user.coins);
		// Reloading through pause and resume shows the pack as claimed and keeps it disabled, so
		// it cannot be claimed twice.
		controller.pause().resume();
		Backend.until(() -> "已领取".equals(pack.getText().toString()));
		assertFalse(pack.isEnabled());
	}

	@Test
	public void eachTaskButtonGoesToItsScreen() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
		Intent web = started(tasks, R.id.MyTask_Exercise_But, CoachWebActivity.class);
		assertEquals("每日任务", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("study.php?uid=" + user.id));
		web = started(tasks, R.id.MyTask_BackPoetry_But, CoachWebActivity.class);
		assertTrue(web.getBooleanExtra("fullScreen", false));
		assertTrue(web.getStringExtra("url").endsWith("recitation?agent=app&uid=" + user.id));
		assertTrue(started(tasks, R.id.MyTask_BackWord_But, CoachWebActivity.class).getStringExtra("url").endsWith("uid=" + user.id));
		started(tasks, R.id.MyTask_InputInvitationCode_But, InviteCodeActivity.class);
		// The invite-code task leaves the list open, while the share task finishes it.
		assertFalse(tasks.isFinishing());
		started(tasks, R.id.MyTask_ShareApp_But, InviteStudentsActivity.class);
		assertTrue(tasks.isFinishing());

		MyTaskActivity again = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
		started(again, R.id.MyTask_BoundPhone_But, MyDataActivity.class);
		assertTrue(again.isFinishing());
		MyTaskActivity third = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
		// The sign task finishes the list, and no started screen is checked for it.
		third.findViewById(R.id.MyTask_Sign_But).performClick();
		assertTrue(third.isFinishing());
	}

	private static Intent started(MyTaskActivity tasks, int button, Class<?> screen) {
		tasks.findViewById(button).performClick();
		Intent intent = shadowOf(tasks).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void assertDone(MyTaskActivity tasks, int button, boolean done) {
		assertEquals(done ? "已完成" : "去完成", label(tasks, button));
		assertEquals(!done, tasks.findViewById(button).isEnabled());
	}

	private static String label(MyTaskActivity tasks, int button) {
		return ((Button) tasks.findViewById(button)).getText().toString();
	}
}
