/*
 * Tests the coaching record screen. The pay button shows the remaining uses, and the expandable
 * list groups the user's items by subject, loading a subject's items when its group is tapped. An
 * item opens CoachDetailsActivity with its id and title, while the pay button opens PayActivity
 * and finishes the screen. With no uses and no items, the button reads as used up and the retry
 * hint shows.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import static com.nortevo.improvegrades.logic.selfstudy.StudyScreens.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.pay.PayActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StudyApi;

@RunWith(RobolectricTestRunner.class)
public class CoachRecordTest {

	@Test
	public void usesSubjectsItemsAndBuy() {
		Backend.server();
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// Three remaining uses, which the pay button's label is expected to show.
		user.uses = 3;
		StudyApi.get().produce(user, "4", "浮力", "edu/f.mp3");
		StudyApi.get().produce(user, "2", "一次函数", "edu/h.mp3");
		StudyApi.get().produce(user, "2", "全等三角形", "edu/t.mp3");
		StudyApi.Edu newest = StudyApi.get().produce(user, "2", "勾股定理", "edu/g.mp3");
		CoachRecordActivity a = Robolectric.buildActivity(CoachRecordActivity.class).setup().get();
		Button pay = a.findViewById(R.id.CoachRecord_Pay_But);
		Backend.until(() -> pay.getText().toString().contains("剩余：3次"));
		ExpandableListView list = a.findViewById(R.id.CoachRecord_List);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		Backend.until(() -> adapter.getGroupCount() == 2);
		// The four items fall into two subjects, three under 数学 and one under 物理, in that group
		// order.
		assertEquals("数学", ((JSONObject) adapter.getGroup(0)).optString("subject_name"));
		assertEquals("物理", ((JSONObject) adapter.getGroup(1)).optString("subject_name"));

		layout(list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The second subject is tapped before the first one's items have come.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Both taps overlap, yet each group must end up with its own count, three and one.
		Backend.until(() -> adapter.getChildrenCount(0) == 3 && adapter.getChildrenCount(1) == 1);
		layout(list);
		// With group 0 expanded, flat position 1 is its first child, expected to be the newest
		// item.
		assertEquals("勾股定理", ((TextView) list.getChildAt(1).findViewById(R.id.ItemChildDetails_Title)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(CoachDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(newest.id, details.getStringExtra("eduId"));
		assertEquals("勾股定理", details.getStringExtra("title"));

		pay.performClick();
		assertEquals(PayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opening the payment screen also finishes this one.
		assertTrue(a.isFinishing());
	}

	@Test
	public void noUsesAndNoItemsShowUsedUpAndTheRetryHint() {
		Backend.server();
		Backend.signIn(RuntimeEnvironment.getApplication());
		CoachRecordActivity a = Robolectric.buildActivity(CoachRecordActivity.class).setup().get();
		Button pay = a.findViewById(R.id.CoachRecord_Pay_But);
		Backend.until(() -> pay.getText().toString().contains("已完"));
		View retry = a.findViewById(R.id.EmptyListHint_But);
		Backend.until(() -> retry.getVisibility() == View.VISIBLE);
	}
}
