/*
 * Tests the favourites list: paging in tens, retrying a page whose request failed, filtering by
 * subject from the title popup, opening a question, and deleting one after a confirm dialog.
 * Twelve questions from another user are answered and collected, with the first seven under one
 * subject value and the rest under another. The list helpers come from QuestionScreens. longPress
 * calls the list's long-click listener directly and returns the dialog it opened.
 */
package com.nortevo.improvegrades.logic.my;

import static com.nortevo.improvegrades.logic.question.QuestionScreens.canLoadMore;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.clickRow;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.inPopup;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.items;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.loadMore;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.row;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.piazza.PiazzaActivity;
import com.nortevo.improvegrades.testing.Backend;
import com.nortevo.improvegrades.widget.TfbDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.QuestionApi;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyCollectTest {

	@Test
	public void favouritesPageFilterOpenAndDeleteAfterConfirming() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		Store.User asker = StubServer.store().addUser(null, null, "小强");
		QuestionApi.Question last = null;
		for (int i = 1; i <= 12; i++) {
			// Questions 8 to 12 get the second value, so filtering on it later leaves exactly
			// five.
			last = QuestionApi.running.ask(asker, "6", i > 7 ? "5" : "2", "收藏第" + i + "题", null, null);
			QuestionApi.running.answer(last.id, "900001", "答案" + i, null, null);
			QuestionApi.running.collect(user.id, last.id);
		}
		MyCollectActivity my = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView list = my.findViewById(R.id.MyQuestion_List);
		// The first page holds ten of the twelve questions.
		Backend.until(() -> items(list) == 10);
		// A page that does not arrive is asked for again by the next load.
		StubServer.get().failNext("CurdUserFavor");
		// This load fails at the stub server and adds nothing, and the next load brings the last
		// two.
		loadMore(list);
		settle();
		loadMore(list);
		Backend.until(() -> items(list) == 12);
		loadMore(list);
		Backend.until(() -> !canLoadMore(list));

		my.findViewById(R.id.Title_But).performClick();
		GridView subjects = (GridView) inPopup(R.id.MyCollectPopup_SelectSub);
		Backend.until(() -> subjects.getCount() == 9);
		// Row 4 of the nine-subject grid is expected to be 化学, which holds the five questions 8 to
		// 12.
		clickRow(subjects, 4);
		Backend.until(() -> items(list) == 5);
		assertEquals("化学", ((Button) my.findViewById(R.id.Title_But)).getText().toString());
		assertTrue(canLoadMore(list));

		clickRow(list, 1);
		Intent opened = shadowOf(my).getNextStartedActivity();
		// Row 1 shows question 12, the newest, so rows run newest first, and the question opens
		// with assess false.
		assertEquals(last.id, opened.getStringExtra("questionID"));
		assertFalse(opened.getBooleanExtra("assess", true));

		// Closing the dialog instead of confirming keeps all five rows.
		longPress(list, 1).findViewById(R.id.TfbDialog_Close_But).performClick();
		assertEquals(5, items(list));
		TfbDialog confirm = longPress(list, 1);
		assertEquals("确认要删除这条问题吗？", ((TextView) confirm.findViewById(R.id.TfbDialog_Message)).getText().toString());
		confirm.findViewById(R.id.TfbDialog_Positive_But).performClick();
		// The row is removed locally at once, and settle lets the delete request finish before a
		// new screen reloads from the server.
		assertEquals(4, items(list));
		settle();
		MyCollectActivity again = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView left = again.findViewById(R.id.MyQuestion_List);
		Backend.until(() -> items(left) == 10);
		// With question 12 deleted, the newest left is question 11, and ten of the remaining
		// eleven fill the first page.
		assertEquals("收藏第11题", ((TextView) row(left, 1).findViewById(R.id.MyQuestionItem_Content_Text)).getText().toString());
	}

	@Test
	public void emptyListLinksToTheSquare() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		MyCollectActivity my = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		TextView jump = my.findViewById(R.id.EmptyHintMyList_Jump_Text);
		// With no favourites, the empty hint links to the square, and following it finishes this
		// screen.
		assertTrue(jump.isShown());
		assertEquals("去广场看看", jump.getText().toString());
		jump.performClick();
		assertEquals(PiazzaActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		assertTrue(my.isFinishing());
	}

	/** Long-presses the row and gives the confirm dialog it shows. */
	private static TfbDialog longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getAdapter().getItemId(position));
		return (TfbDialog) ShadowDialog.getLatestDialog();
	}
}
