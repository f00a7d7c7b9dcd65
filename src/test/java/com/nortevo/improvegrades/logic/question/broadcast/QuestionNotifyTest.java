/*
 * Sends pass-through push broadcasts to the QuestionNotify receiver and counts the notifications
 * it posts. onTop sets the running task list so that a given screen looks foremost. push delivers
 * a payload as bytes under action 10001, then idles the main looper so the receiver has run before
 * the next assertion. No notification is expected while the question details screen is on top, or
 * when the payload is not JSON. One is expected with the main screen on top, with no task at all,
 * or when the app's process ranks as cached.
 */
package com.nortevo.improvegrades.logic.question.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.logic.question.QuestionDetailsActivity;
import com.nortevo.improvegrades.testing.Backend;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestionNotifyTest {

	@Test
	public void pushedAnswerNotifiesUnlessItsQuestionIsOnScreen() {
		Backend.server();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// With the details screen foremost the answer is expected there, so this push must not
		// notify.
		onTop(app, QuestionDetailsActivity.class);
		push(app, "{\"askid\":\"5\"}");
		onTop(app, MainActivity.class);
		// With the main screen on top, a malformed payload must still post nothing; the count
		// covers both pushes so far.
		push(app, "not json");
		assertEquals(0, shadowOf(nm).size());

		push(app, "{\"askid\":\"5\"}");
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("回复信息", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("老师回答了你的问题", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void pushedAnswerNotifiesWhenTheAppHasNoTaskOrIsInTheBackground() {
		Backend.server();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// An empty task list represents an app with no running task.
		shadowOf(am).setTasks(Collections.emptyList());
		push(app, "{\"askid\":\"5\"}");
		assertEquals(1, shadowOf(nm).size());

		// Clearing the first notification makes the next count cover only the background case.
		nm.cancelAll();
		onTop(app, QuestionDetailsActivity.class);
		ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		// The details screen is still on top, but the process ranks as cached, so it counts as
		// background and a notification is expected anyway.
		self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(self));
		push(app, "{\"askid\":\"5\"}");
		assertEquals(1, shadowOf(nm).size());
	}

	private static void onTop(Application app, Class<?> screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, screen);
		// Replaces the whole task list with one task, so the latest onTop call alone decides what
		// is foremost.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** A pass-through message as the push service hands it to the receiver. */
	private static void push(Application app, String payload) {
		app.sendBroadcast(new Intent(app, QuestionNotify.class).putExtra("action", 10001).putExtra("payload", payload.getBytes()));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
