/*
 * Drives the self-study screens through Robolectric against the server that Backend.server()
 * starts. The tests cover the main screen's self-study tab, the article page and its "Android"
 * JavaScript bridge, full-screen video on the coach page, the example case shown when the user has
 * no item, and the paged article list. Each test calls Backend.server() first, which starts the
 * server if needed and clears any user an earlier test signed in. It then builds an activity, taps
 * views, and reads the next started intent or the WebView's shadow. Replies arrive from request
 * threads, so checks that depend on them poll with Backend.until, which idles the main looper
 * between tries.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.nortevo.improvegrades.logic.selfstudy.StudyScreens.layout;
import static com.nortevo.improvegrades.logic.selfstudy.StudyScreens.page;
import static com.nortevo.improvegrades.logic.selfstudy.StudyScreens.web;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.testing.Backend;
import com.nortevo.improvegrades.widget.PlayerLayout;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import stubserver.Store;
import stubserver.StudyApi;

@RunWith(RobolectricTestRunner.class)
public class SelfStudyTest {

	@Test
	public void tabShowsNewestItemPlaysItOpensArticlesAndTools() {
		Backend.server();
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// Produced before the next item, so the next one is the newest and the tab must show it
		// rather than this one.
		StudyApi.get().produce(user, "2", "旧的教辅", "edu/old.mp3");
		StudyApi.Edu edu = StudyApi.get().produce(user, "2", "一次函数的图像", "edu/a.mp3");
		StudyApi.Recording rec = edu.recordings.get(0);
		// Registers media info for the newest item's audio address, with a 1000 ms duration and no
		// preparation delay. Without it, the shadow player has nothing to prepare when play is
		// tapped.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://img.studyapp.example/tfb/edu/a.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.MainTab_Bottom_Layout)).check(R.id.MainTab_SelfStudy_But);

		// The tab's views exist only after the tab switch has been handled, so the view itself is
		// awaited first. Its text turns to the newest item's name only after the reply.
		TextView title = Backend.until(() -> main.findViewById(R.id.SelfStudy_KnowledgePoint));
		Backend.until(() -> title.getText().toString().equals("一次函数的图像"));
		// With an item, the assist area shows and the example case stays hidden;
		// withoutItemTheExampleCaseShows checks the opposite.
		assertEquals(View.VISIBLE, main.findViewById(R.id.SelfStudy_Assist).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.SelfStudy_ExampleView).getVisibility());
		((PlayerLayout) main.findViewById(R.id.SelfStudy_Player_But)).getPlayerBut().performClick();
		// Tapping play is seen to work once the server has set the recording's state to 1.
		Backend.until(() -> rec.state == 1);
		main.findViewById(R.id.SelfStudy_ReadMore_But).performClick();
		// Read-more passes the shown item's id to the next screen as "eduId".
		assertEquals(edu.id, shadowOf(main).getNextStartedActivity().getStringExtra("eduId"));
		main.findViewById(R.id.SelfStudy_More_But).performClick();
		assertEquals(CoachRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ListView list = main.findViewById(R.id.SelfStudy_KnowledgePointList);
		// One header, five article rows and one footer; the count reaches 7 only once the article
		// reply has been handled.
		Backend.until(() -> list.getAdapter().getCount() == 1 + 5 + 1);
		// ListView makes row children only during layout; the 4000-pixel height from layout()
		// gives every row a child view, including row 2 and the footer.
		layout(list);
		// The header is no row: no tap or key reaches the row listener through it.
		assertFalse(list.getAdapter().isEnabled(0));
		// Position 2 is the second article, because position 0 is the header. Its detail address
		// ends in the article id "2".
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(HttpRequest.URL_ArticleDetail + "2", open.getStringExtra("url"));
		// Building the activity from the captured intent replays what the system would start.
		ArticleDetailsActivity article = Robolectric.buildActivity(ArticleDetailsActivity.class, open).setup().get();
		// web() takes the first child of the content view, so the article screen must set its
		// WebView directly as content.
		assertEquals(open.getStringExtra("url"), shadowOf(web(article)).getLastLoadedUrl());
		// page() fetches the same address from the server, proving the loaded page carries the
		// article's title.
		assertTrue(page(open.getStringExtra("url")).contains("背单词的三个好习惯"));
		article.findViewById(R.id.Title_But).performClick();
		// Sharing appends "&tag=share" to the page address and uses the article title from the
		// page.
		assertEquals(open.getStringExtra("url") + "&tag=share", UMSocialService.getLastShare().getTargetUrl());
		assertEquals("背单词的三个好习惯", UMSocialService.getLastShare().getTitle());

		// The last child is the footer, which opens the full article list.
		list.getChildAt(list.getChildCount() - 1).performClick();
		assertEquals(ArticleListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.SelfStudy_Tools_Word_But).performClick();
		Intent tool = shadowOf(main).getNextStartedActivity();
		// The word tool puts the signed-in user's id at the end of its query, so each signed-in
		// user gets their own page.
		assertEquals("http://en.studyapp.example/unit/index_unit.jsp?uid=" + user.id, tool.getStringExtra("url"));
		// CoachWebActivity loads the address it gets in its "url" extra.
		CoachWebActivity web = Robolectric.buildActivity(CoachWebActivity.class, tool).setup().get();
		assertEquals(tool.getStringExtra("url"), shadowOf(web(web)).getLastLoadedUrl());
		main.findViewById(R.id.SelfStudy_Tools_BackPoetry_But).performClick();
		// The recitation tool also ends in the user's id; only the ending is checked.
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("recitation?agent=app&uid=" + user.id));
		main.findViewById(R.id.SelfStudy_Tools_Element_But).performClick();
		assertEquals("http://m.studyapp.example/element/index.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		main.findViewById(R.id.SelfStudy_Tools_ChemistryEquation_But).performClick();
		assertEquals("http://m.studyapp.example/chemistry/index.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
	}

	/**
	 * The bridge is added only while the WebView goes to an article detail address; a foreign
	 * address leaves it absent. androidClose called from another thread must not finish the screen
	 * at once. It hands the close to the main looper, which first tells the page to pause its
	 * media.
	 */
	@Test
	public void articleBridgeServesOnlyOwnPagesAndClosesOnTheMainThread() throws InterruptedException {
		Backend.server();
		// An empty title is enough, since the page and the bridge depend only on the "url" extra.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class)
				.putExtra("title", "").putExtra("url", HttpRequest.URL_ArticleDetail + "2");
		ArticleDetailsActivity article = Robolectric.buildActivity(ArticleDetailsActivity.class, open).setup().get();
		ShadowWebView web = shadowOf(web(article));
		// Navigating to a foreign host must not expose the bridge to that page.
		web.getWebViewClient().shouldOverrideUrlLoading(web(article), "http://www.example.com/");
		assertNull(web.getJavascriptInterface("Android"));
		// Article "3" is a detail address too, so navigating to it adds the bridge.
		web.getWebViewClient().shouldOverrideUrlLoading(web(article), HttpRequest.URL_ArticleDetail + "3");
		ArticleDetailsActivity.WebAppInterface bridge = (ArticleDetailsActivity.WebAppInterface) web.getJavascriptInterface("Android");
		// Page script calls the bridge on a thread of the WebView's own.
		Thread page = new Thread(bridge::androidClose);
		page.start();
		page.join();
		// join() has returned, yet the screen is not finishing: the close has only been posted to
		// the main looper.
		assertFalse(article.isFinishing());
		Backend.until(article::isFinishing);
		// Before finishing, the screen loads a javascript: call that pauses all media on the page.
		assertEquals("javascript:pausedAll()", web.getLastLoadedUrl());
	}

	/**
	 * onShowCustomView must put the video view in place of the WebView as content and turn the
	 * screen to landscape. onHideCustomView puts the same WebView back. Like the article page, the
	 * coach page gives a foreign address no bridge.
	 */
	@Test
	public void coachPageVideoGoesFullScreenAndBack() {
		Backend.server();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CoachWebActivity.class)
				.putExtra(CoachWebActivity.KEY_FULL_SCREEN, true).putExtra(CoachWebActivity.KEY_URL, "http://m.studyapp.example/v.html");
		CoachWebActivity a = Robolectric.buildActivity(CoachWebActivity.class, open).setup().get();
		WebView web = web(a);
		View video = new View(a);
		shadowOf(web).getWebChromeClient().onShowCustomView(video, null);
		// The video replaces the WebView as the first child of the content view.
		assertEquals(video, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		shadowOf(web).getWebChromeClient().onHideCustomView();
		// The same WebView instance, not a new one, is content again after the video closes.
		assertEquals(web, web(a));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
		assertNull(shadowOf(web).getJavascriptInterface("Android"));
	}

	/**
	 * A signed-in user with no item gets one of four example cases, Example_1 to Example_4. Which
	 * one is not fixed, so the test accepts any array whose text and address match what is shown
	 * and opened.
	 */
	@Test
	public void withoutItemTheExampleCaseShows() {
		Backend.server();
		Backend.signIn(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.MainTab_Bottom_Layout)).check(R.id.MainTab_SelfStudy_But);
		ListView list = Backend.until(() -> main.findViewById(R.id.SelfStudy_KnowledgePointList));
		// The article rows serve as the sign that the tab has loaded.
		Backend.until(() -> list.getAdapter().getCount() == 1 + 5 + 1);
		assertEquals(View.GONE, main.findViewById(R.id.SelfStudy_Assist).getVisibility());
		View example = main.findViewById(R.id.SelfStudy_ExampleView);
		assertEquals(View.VISIBLE, example.getVisibility());
		String content = ((TextView) main.findViewById(R.id.SelfStudy_Example_Content)).getText().toString();
		// The example opens its page in full-screen mode.
		example.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertTrue(open.getBooleanExtra(CoachWebActivity.KEY_FULL_SCREEN, false));
		boolean found = false;
		// Index 2 of each array is the shown text and index 5 the page address. found turns true
		// when one array matches both.
		for (int id : new int[] { R.array.Example_1, R.array.Example_2, R.array.Example_3, R.array.Example_4 }) {
			String[] e = main.getResources().getStringArray(id);
			found |= e[2].equals(content) && e[5].equals(open.getStringExtra("url"));
		}
		assertTrue(found);
	}

	/**
	 * The first load brings five articles, giving 1 + 5 + 1 rows. The first load-more adds two,
	 * giving 1 + 7 + 1. The second load-more gets an empty page, which hides the footer and adds
	 * nothing.
	 */
	@Test
	public void articleListLoadsPageByPageUntilAnEmptyPage() {
		Backend.server();
		ArticleListActivity a = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.ArticleList_List);
		Backend.until(() -> list.getAdapter().getCount() == 1 + 5 + 1);
		// The footer's content view is the load-more button.
		View more = a.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		Backend.until(() -> list.getAdapter().getCount() == 1 + 7 + 1);
		more.performClick();
		// An empty page is the end of the list: the footer goes away.
		Backend.until(() -> more.getVisibility() == View.GONE);
		// The empty page left the count at nine.
		assertEquals(1 + 7 + 1, list.getAdapter().getCount());
	}
}
