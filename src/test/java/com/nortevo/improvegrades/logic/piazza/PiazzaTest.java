/*
 * Drives PiazzaActivity under Robolectric against questions seeded by answeredQuestions. The tests
 * cover paging, the grade and subject filters, hot and newest ordering, opening a question and
 * collecting. Each test seeds twelve answered questions in its own grade, then either signs in or
 * stays a guest. It builds the screen and polls with Backend.until until the list shows the
 * server's reply. Rows are read by list position through the QuestionScreens helpers. pick and
 * subjects click buttons on the screen itself, so they only work once the activity is set up.
 */
package com.nortevo.improvegrades.logic.piazza;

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
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.testing.Backend;

import java.util.ArrayList;
import java.util.List;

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
public class PiazzaTest {

	@Test
	public void squarePagesFiltersSortsOpensAndCollects() throws Exception {
		// physics holds questions 8 to 12, oldest first. Index 4 is question 12, the newest of all
		// twelve, and index 0 is question 8, the one collected twice.
		List<QuestionApi.Question> physics = answeredQuestions("2");
		Backend.signIn(RuntimeEnvironment.getApplication());
		ActivityController<PiazzaActivity> screen = Robolectric.buildActivity(PiazzaActivity.class).setup();
		PiazzaActivity piazza = screen.get();
		ListView list = piazza.findViewById(R.id.Piazza_List);
		// The first page holds ten of the twelve questions, newest first, so position 1 shows
		// question 12.
		Backend.until(() -> items(list) == 10);
		assertEquals(physics.get(4).content, text(list, 1, R.id.PiazzaListItem_Content_Text));
		loadMore(list);
		// The second page adds the remaining two questions, 2 and 1.
		Backend.until(() -> items(list) > 10);
		// The subjects of all grades come after the grades; a later reply would replace the grade's own.
		Backend.until(() -> subjects(piazza) == 9);

		// Picking the grade at position 1 narrows the list to that grade. It also narrows the
		// subject popup, which drops from nine entries across all grades to eight.
		pick(piazza, R.id.Piazza_Class_But, 1);
		Backend.until(() -> items(list) == 10 && subjects(piazza) == 8);
		// Subject position 3 leaves five rows, the physics questions 8 to 12 of this grade.
		pick(piazza, R.id.Piazza_Subject_But, 3);
		Backend.until(() -> items(list) == 5);
		assertEquals("初二", text(list, 1, R.id.PiazzaListItem_Class_Text));
		assertEquals("物理", text(list, 1, R.id.PiazzaListItem_Subject_Text));
		// Hot order puts the most collected question first. Question 8 (physics.get(0)) has two
		// collects, question 9 has one and the rest have none, so question 8 moves to position 1.
		piazza.findViewById(R.id.Piazza_Hot_But).performClick();
		Backend.until(() -> items(list) == 5 && physics.get(0).content.equals(text(list, 1, R.id.PiazzaListItem_Content_Text)));
		assertEquals("收藏 2", text(list, 1, R.id.PiazzaListItem_CollectNumber_Text));
		// Switching back to newest order brings question 12 to the top again.
		piazza.findViewById(R.id.Piazza_Newest_But).performClick();
		Backend.until(() -> items(list) == 5 && physics.get(4).content.equals(text(list, 1, R.id.PiazzaListItem_Content_Text)));

		clickRow(list, 1);
		// The tapped row starts the details screen with assess set to false. The default of true
		// passed to getBooleanExtra makes the check fail if the extra is missing.
		Intent opened = shadowOf(piazza).getNextStartedActivity();
		assertEquals(physics.get(4).id, opened.getStringExtra("questionID"));
		assertFalse(opened.getBooleanExtra("assess", true));
		// Pausing and resuming must keep the grade filter, so the subject popup still offers eight
		// subjects rather than nine.
		screen.pause().resume();
		settle();
		assertEquals(8, subjects(piazza));

		// Question 12 starts with no collects. The first tap raises the count to 1 and checks the
		// box; the second tap takes both back.
		row(list, 1).findViewById(R.id.PiazzaListItem_Collect_But).performClick();
		Backend.until(() -> "收藏 1".equals(text(list, 1, R.id.PiazzaListItem_CollectNumber_Text)));
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.PiazzaListItem_Collect_But)).isChecked());
		row(list, 1).findViewById(R.id.PiazzaListItem_Collect_But).performClick();
		Backend.until(() -> "收藏 0".equals(text(list, 1, R.id.PiazzaListItem_CollectNumber_Text)));
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.PiazzaListItem_Collect_But)).isChecked());
	}

	@Test
	public void aGuestWhoCollectsIsSentToLogIn() throws Exception {
		answeredQuestions("5");
		Backend.server();
		// No one signs in here, so the screen runs as a guest.
		PiazzaActivity piazza = Robolectric.buildActivity(PiazzaActivity.class).setup().get();
		ListView list = piazza.findViewById(R.id.Piazza_List);
		Backend.until(() -> items(list) > 0);
		// A guest's collect tap must start LoginActivity and finish the square screen.
		row(list, 1).findViewById(R.id.PiazzaListItem_Collect_But).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(piazza).getNextStartedActivity().getComponent().getClassName());
		assertTrue(piazza.isFinishing());
	}

	@Test
	public void aCollectTheServerRefusesLeavesTheBoxAndCount() throws Exception {
		answeredQuestions("4");
		Backend.signIn(RuntimeEnvironment.getApplication());
		PiazzaActivity first = Robolectric.buildActivity(PiazzaActivity.class).setup().get();
		// Both screens load the same list for the same user. The second screen keeps its rows
		// unchanged after the first one collects.
		PiazzaActivity second = Robolectric.buildActivity(PiazzaActivity.class).setup().get();
		ListView one = first.findViewById(R.id.Piazza_List), two = second.findViewById(R.id.Piazza_List);
		Backend.until(() -> items(one) > 0 && items(two) > 0);
		row(one, 1).findViewById(R.id.PiazzaListItem_Collect_But).performClick();
		Backend.until(() -> "收藏 1".equals(text(one, 1, R.id.PiazzaListItem_CollectNumber_Text)));
		// The second screen still shows question 12 as uncollected. When the server refuses its
		// tap, the box must stay unchecked and the count must stay at "收藏 0".
		row(two, 1).findViewById(R.id.PiazzaListItem_Collect_But).performClick();
		settle();
		assertFalse(((CheckBox) row(two, 1).findViewById(R.id.PiazzaListItem_Collect_But)).isChecked());
		assertEquals("收藏 0", text(two, 1, R.id.PiazzaListItem_CollectNumber_Text));
	}

	@Test
	public void aFailedPageComesNextAndANewOrderPagesAgain() throws Exception {
		answeredQuestions("3");
		Backend.server();
		PiazzaActivity piazza = Robolectric.buildActivity(PiazzaActivity.class).setup().get();
		ListView list = piazza.findViewById(R.id.Piazza_List);
		Backend.until(() -> items(list) == 10);
		// failNext makes the next SquareAskList request fail, so the following loadMore gets an
		// error.
		StubServer.get().failNext("SquareAskList");
		loadMore(list);
		settle();
		// After the failure, the progress bar in the footer row is hidden again.
		assertEquals(View.GONE, row(list, list.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		loadMore(list);
		Backend.until(() -> items(list) > 10);
		// Positions 1 to 10 hold questions 12 to 3. Question 2 at position 11 shows that the
		// failed request did not move the page forward.
		assertEquals("广场第2题", text(list, 11, R.id.PiazzaListItem_Content_Text));
		// Paging continues until no more can load. A new order must then start again from its
		// first page, with ten rows and loadMore available again.
		while (canLoadMore(list)) {
			loadMore(list);
			settle();
		}
		piazza.findViewById(R.id.Piazza_Hot_But).performClick();
		Backend.until(() -> items(list) == 10);
		assertTrue(canLoadMore(list));
	}

	@Test
	public void aCollectReplyReachesItsOwnRowAndAFailedOneUndoesTheTap() throws Exception {
		answeredQuestions("6");
		Backend.signIn(RuntimeEnvironment.getApplication());
		PiazzaActivity piazza = Robolectric.buildActivity(PiazzaActivity.class).setup().get();
		ListView list = piazza.findViewById(R.id.Piazza_List);
		Backend.until(() -> items(list) > 0);
		View recycled = row(list, 1);
		// The tap is for question 12 at position 1, but the same view is rebound to position 2
		// before the reply is handled.
		recycled.findViewById(R.id.PiazzaListItem_Collect_But).performClick();
		// The row view shows another question before the reply arrives.
		list.getAdapter().getView(2, recycled, list);
		settle();
		// The reply lands on question 12 while question 11 stays at 0, even though the tapped view
		// showed question 11 when the reply arrived.
		assertEquals("收藏 1", text(list, 1, R.id.PiazzaListItem_CollectNumber_Text));
		assertEquals("收藏 0", text(list, 2, R.id.PiazzaListItem_CollectNumber_Text));

		// When the next CurdUserFavor request fails, the tapped box must be unchecked again and
		// still clickable, ready for another tap.
		StubServer.get().failNext("CurdUserFavor");
		CheckBox box = list.getChildAt(2).findViewById(R.id.PiazzaListItem_Collect_But);
		box.performClick();
		settle();
		assertFalse(box.isChecked());
		assertTrue(box.isClickable());
	}

	/**
	 * Twelve answered questions of one asker in the grade, the last five in 物理 (returned oldest first);
	 * two other users collected the oldest of those, one the second.
	 */
	static List<QuestionApi.Question> answeredQuestions(String grade) throws Exception {
		Backend.server();
		Store store = StubServer.store();
		Store.User asker = store.addUser(null, null, "小明");
		List<QuestionApi.Question> physics = new ArrayList<>();
		// Questions 1 to 7 get subject "2" and questions 8 to 12 get subject "4". Every question
		// is answered by user "900001" right after it is asked.
		for (int i = 1; i <= 12; i++) {
			QuestionApi.Question q = QuestionApi.running.ask(asker, grade, i > 7 ? "4" : "2", "广场第" + i + "题", null, null);
			QuestionApi.running.answer(q.id, "900001", "答案" + i, null, null);
			if (i > 7)
				physics.add(q);
		}
		// Three different users collect, giving question 8 two collects and question 9 one, which
		// the hot order check relies on.
		QuestionApi.running.collect(store.addUser(null, null, "小红").id, physics.get(0).id);
		QuestionApi.running.collect(store.addUser(null, null, "小刚").id, physics.get(0).id);
		QuestionApi.running.collect(store.addUser(null, null, "小丽").id, physics.get(1).id);
		return physics;
	}

	/** Opens the grade or subject popup and picks the entry at the position. */
	private static void pick(PiazzaActivity piazza, int button, int position) {
		piazza.findViewById(button).performClick();
		// The grade and subject popups are both found through the same grid id, so this helper
		// serves either button.
		clickRow((GridView) inPopup(R.id.Piazza_Subject_GridView), position);
	}

	/** The number of subjects offered, "全部" left out. */
	private static int subjects(PiazzaActivity piazza) {
		piazza.findViewById(R.id.Piazza_Subject_But).performClick();
		int n = ((GridView) inPopup(R.id.Piazza_Subject_GridView)).getAdapter().getCount() - 1;
		// Dismissing the latest popup lets the next pick or count open a fresh one.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		return n;
	}

	private static String text(ListView list, int position, int id) {
		// Reads a text view inside the row found at the list position.
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}
}
