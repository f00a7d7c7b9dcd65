/*
 * Tests the user's own question list: paging and retrying a failed page, the per-tab counts shown
 * as badges, filtering by those tabs, and how opening a question with replies changes the counts.
 * Twelve questions are asked and the two newest get one answer each, so ten stay unanswered and
 * two have replies to view. The badge helper reads the TagButton_Tag view inside a tab and gives
 * null while it is hidden.
 */
package com.nortevo.improvegrades.logic.my;

import static com.nortevo.improvegrades.logic.question.QuestionScreens.canLoadMore;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.clickRow;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.items;
import static com.nortevo.improvegrades.logic.question.QuestionScreens.loadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.question.AskQuestionActivity;
import com.nortevo.improvegrades.logic.question.QuestionDetailsActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.QuestionApi;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyQuestionTest {

	@Test
	public void myQuestionsPageFilterCountAndOpeningOneMarksItsRepliesSeen() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		QuestionApi.Question newest = null;
		for (int i = 1; i <= 12; i++)
			newest = QuestionApi.running.ask(user, "1", "2", "第" + i + "道题怎么做？", null, null);
		// Answers the question whose id is one below the newest's; with the newest answered next,
		// two questions have replies.
		QuestionApi.running.answer(String.valueOf(Integer.parseInt(newest.id) - 1), "900001", "见课本第12页。", null, null);
		QuestionApi.running.answer(newest.id, "900001", "先列方程。", null, null);
		ActivityController<MyQuestionActivity> screen = Robolectric.buildActivity(MyQuestionActivity.class).setup();
		MyQuestionActivity my = screen.get();
		ListView list = my.findViewById(R.id.MyQuestion_List);
		Backend.until(() -> items(list) == 10);
		// A page that does not arrive is asked for again by the next load.
		StubServer.get().failNext("MyskList");
		loadMore(list);
		Backend.settle();
		loadMore(list);
		Backend.until(() -> items(list) == 12);
		// The counts come in a reply of their own.
		Backend.until(() -> "10".equals(badge(my, R.id.MyQuestion_Unanswered)));
		assertEquals("2", badge(my, R.id.MyQuestion_Viewed));
		// No question has been evaluated, so that tab shows no badge.
		assertEquals(null, badge(my, R.id.MyQuestion_Evaluated));

		my.findViewById(R.id.MyQuestion_Viewed).performClick();
		Backend.until(() -> items(list) == 2);
		my.findViewById(R.id.MyQuestion_Unanswered).performClick();
		Backend.until(() -> items(list) == 10);
		// The unanswered filter holds ten, a full page, so one more load is needed to find nothing
		// beyond it.
		loadMore(list);
		Backend.until(() -> !canLoadMore(list));
		my.findViewById(R.id.MyQuestion_Evaluated).performClick();
		// Nothing is evaluated, so this filter empties the list and the empty hint shows.
		Backend.until(() -> items(list) == 0);
		assertTrue(my.findViewById(R.id.EmptyHintMyList_Jump_Text).isShown());
		// The title button goes back to all questions, which page in again as 10 and then 12.
		my.findViewById(R.id.Title_But).performClick();
		Backend.until(() -> items(list) == 10);
		loadMore(list);
		Backend.until(() -> items(list) == 12);

		// Row 1 holds the newest question, one of the two with an unseen reply.
		clickRow(list, 1);
		Intent opened = shadowOf(my).getNextStartedActivity();
		assertEquals(newest.id, opened.getStringExtra("questionID"));
		QuestionDetailsActivity details = Robolectric.buildActivity(QuestionDetailsActivity.class, opened).setup().get();
		// The send area becoming visible shows that the details have loaded.
		Backend.until(() -> details.findViewById(R.id.QuestionDetails_Send_Layout).getVisibility() == View.VISIBLE);
		// The tap marked the replies seen in a request that shows nothing: it is answered before the counts are asked again.
		Backend.settle();
		// Pausing and resuming asks for the counts again; one question still has an unseen reply,
		// so the viewed badge drops from 2 to 1.
		screen.pause().resume();
		Backend.until(() -> "1".equals(badge(my, R.id.MyQuestion_Viewed)));
	}

	@Test
	public void emptyListLinksToAsking() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		MyQuestionActivity my = Robolectric.buildActivity(MyQuestionActivity.class).setup().get();
		View jump = my.findViewById(R.id.EmptyHintMyList_Jump_Text);
		// Following the empty hint opens the ask screen and finishes this one.
		assertTrue(jump.isShown());
		jump.performClick();
		assertEquals(AskQuestionActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		assertTrue(my.isFinishing());
	}

	/** The count shown on a filter tab, or null when it has none. */
	private static String badge(MyQuestionActivity my, int tab) {
		TextView tag = my.findViewById(tab).findViewById(R.id.TagButton_Tag);
		return tag.getVisibility() == View.VISIBLE ? tag.getText().toString() : null;
	}
}
