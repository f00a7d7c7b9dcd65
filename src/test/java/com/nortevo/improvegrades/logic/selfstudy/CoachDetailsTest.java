/*
 * Tests the coaching item details screen, an expandable list of an item's recordings plus a grid
 * of five section links. open seeds the backend with a two-recording item for the signed-in user
 * and registers the second clip so the player can play it. It then starts the screen with the
 * item's id and title. Tapping a group loads that recording's pictures, tapping a picture opens
 * PhotosActivity, and playing a clip sets that recording's state to 1. A foreign or missing item
 * leaves the list empty and shows the retry hint.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import static com.nortevo.improvegrades.logic.selfstudy.StudyScreens.layout;
import static com.nortevo.improvegrades.logic.selfstudy.StudyScreens.page;
import static com.nortevo.improvegrades.logic.selfstudy.StudyScreens.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.selfstudy.adapter.CoachDetailsAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.testing.Backend;
import com.nortevo.improvegrades.tools.PhotosActivity;
import com.nortevo.improvegrades.widget.PlayerLayout;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.Store;
import stubserver.StudyApi;

@RunWith(RobolectricTestRunner.class)
public class CoachDetailsTest {

	/**
	 * Set by open; the last two tests build their own item and screen instead.
	 */
	private StudyApi.Edu edu;
	private StudyApi.Recording second;
	private CoachDetailsActivity a;
	private ExpandableListView list;

	/** Opens an item of two recordings, the second one with a picture and a playable clip. */
	private void open() {
		Backend.server();
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// produce makes an item whose first recording has one clip and two pictures; record adds a
		// second recording with one picture.
		edu = StudyApi.get().produce(user, "4", "浮力", "edu/f1.mp3", "edu/f1a.png", "edu/f1b.png");
		second = StudyApi.get().record(edu, "edu/f2.mp3", "edu/f2a.png");
		// MediaInfo(1000, 0) gives the clip's URL a 1000 ms duration and no preparation delay, so
		// the player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://img.coach.example/tfb/edu/f2.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoachDetailsActivity.class)
				.putExtra("eduId", edu.id).putExtra("title", edu.title);
		a = Robolectric.buildActivity(CoachDetailsActivity.class, intent).setup().get();
		list = a.findViewById(R.id.CoachDetails_ContentList);
	}

	@Test
	public void recordingsPicturesReadMarkAndSections() {
		open();
		// layout gives the list child views, so getChildAt can return the group rows that the taps
		// below use.
		Backend.until(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		layout(list);
		// Tapping the second group expands it and fetches its single picture, while the first
		// group is expected to stay without children.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Backend.until(() -> list.getExpandableListAdapter().getChildrenCount(1) == 1);
		layout(list);
		assertTrue(list.isGroupExpanded(1));
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
		// With group 1 expanded, flat position 2 is its first child, the picture, so the photo
		// screen opens with that picture's URL.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent photo = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotosActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("http://img.example/tfb/edu/f2a.png", photo.getStringExtra("url"));

		((PlayerLayout) list.getChildAt(1).findViewById(R.id.ItemCoachDetailsGroup_Voice_But)).getPlayerBut().performClick();
		// Playing the second recording is expected to set its state to 1 on the backend, while the
		// first keeps 0.
		Backend.until(() -> second.state == 1);
		assertEquals(0, edu.recordings.get(0).state);

		GridView grid = a.findViewById(R.id.CoachDetails_Grid);
		// The five grid cells map in order to these base URLs with the item id appended, and each
		// opened page must contain the title passed along.
		String[] urls = { HttpRequest.URL_ZSSL, HttpRequest.URL_DXTZ, HttpRequest.URL_GDFX, HttpRequest.URL_MSWK, HttpRequest.URL_GGZC };
		for (int i = 0; i < 5; i++) {
			grid.performItemClick(null, i, i);
			Intent section = shadowOf(a).getNextStartedActivity();
			assertEquals(urls[i] + edu.id, section.getStringExtra("url"));
			assertTrue(page(section.getStringExtra("url")).contains(section.getStringExtra("title")));
		}
		assertTrue(page(urls[0] + edu.id).contains("浮力"));
		grid.performItemClick(null, 0, 0);
		// Builds the web screen from the intent the first cell started; it shows the section title
		// and loads the section URL.
		CoachWebActivity web = Robolectric.buildActivity(CoachWebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("知识梳理", ((TextView) web.findViewById(R.id.Title_Title_Text)).getText().toString());
		assertEquals(urls[0] + edu.id, shadowOf(web(web)).getLastLoadedUrl());
	}

	@Test
	public void eachRecordingKeepsItsOwnPicturesAndPlayer() {
		open();
		CoachDetailsAdapter adapter = (CoachDetailsAdapter) list.getExpandableListAdapter();
		Backend.until(() -> adapter.getGroupCount() == 2);
		layout(list);
		// The second recording is tapped before the first one's pictures have come.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Both taps overlap, yet the first group must receive its two pictures and the second its
		// one.
		Backend.until(() -> adapter.getChildrenCount(0) == 2 && adapter.getChildrenCount(1) == 1);

		// Scrolling hands the first recording's row to the second one, whose player it then plays.
		View row = adapter.getGroupView(0, false, null, list);
		// Passing the first row as convertView recycles it for group 1. Its player then belongs to
		// the second recording, so playing it changes the second's state and leaves group 0's at
		// 0.
		adapter.getGroupView(1, false, row, list);
		((PlayerLayout) row.findViewById(R.id.ItemCoachDetailsGroup_Voice_But)).getPlayerBut().performClick();
		Backend.until(() -> second.state == 1);
		assertEquals(0, ((Map<?, ?>) adapter.getGroup(0)).get("state"));
	}

	@Test
	public void anotherUsersItemOrNoItemShowsTheRetryHintAndTheGridStays() {
		Backend.server();
		Store.User other = Backend.signIn(RuntimeEnvironment.getApplication());
		StudyApi.Edu edu = StudyApi.get().produce(other, "2", "一元二次方程", "edu/x.mp3");
		// The item belongs to the first user, but a second user signs in, so the details request
		// yields no groups and the retry hint shows.
		Backend.signIn(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoachDetailsActivity.class)
				.putExtra("eduId", edu.id).putExtra("title", edu.title);
		CoachDetailsActivity a = Robolectric.buildActivity(CoachDetailsActivity.class, intent).setup().get();
		View retry = a.findViewById(R.id.EmptyListHint_But);
		Backend.until(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(0, ((ExpandableListView) a.findViewById(R.id.CoachDetails_ContentList)).getExpandableListAdapter().getGroupCount());

		// From the tab's "read more" before any item has come: no eduId, so the grid opens nothing.
		a = Robolectric.buildActivity(CoachDetailsActivity.class, new Intent(a, CoachDetailsActivity.class).putExtra("title", "")).setup().get();
		View retry2 = a.findViewById(R.id.EmptyListHint_But);
		Backend.until(() -> retry2.getVisibility() == View.VISIBLE);
		((GridView) a.findViewById(R.id.CoachDetails_Grid)).performItemClick(null, 0, 0);
		// null means that tapping the grid started no activity.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aRecordingWithoutPicturesSaysSo() {
		Backend.server();
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// The single recording has no pictures, so expanding it is expected to show the no-data
		// toast and add no children.
		StudyApi.Edu edu = StudyApi.get().produce(user, "3", "现在完成时", "edu/e.mp3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoachDetailsActivity.class)
				.putExtra("eduId", edu.id).putExtra("title", edu.title);
		CoachDetailsActivity a = Robolectric.buildActivity(CoachDetailsActivity.class, intent).setup().get();
		ExpandableListView list = a.findViewById(R.id.CoachDetails_ContentList);
		Backend.until(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		layout(list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Backend.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
	}
}
