/*
 * Covers the 3D teaching screen: its title, and the bundled asset page its WebView loads. Its
 * buttons swap the examples list and the service flow into R.id.Fragmen_Layout, Back returns from
 * each, and the VIP button opens payment. Fragment changes are committed on the main looper, so
 * every tap that swaps a fragment is followed by idle(). The second test recreates the activity
 * while the service flow shows. It checks that the restored fragment is the only one in the
 * manager.
 */
package com.nortevo.improvegrades.logic.tutorship;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.pay.PayActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StereoTeachActivityTest {

	@Test
	public void showsTheExamplesTheServiceFlowAndLeadsToVip() throws Exception {
		Backend.server();
		StereoTeachActivity stereo = Robolectric.buildActivity(StereoTeachActivity.class).setup().get();
		TextView title = stereo.findViewById(R.id.Title_Title_Text);
		assertEquals("立体教辅", title.getText().toString());
		assertEquals("file:///android_asset/coach/coach3d.html", shadowOf((WebView) stereo.findViewById(R.id.StereoTeach_Web)).getLastLoadedUrl());
		// open() throws if an asset is absent, so these two lines prove both pages ship with the
		// app.
		stereo.getAssets().open("coach/coach3d.html").close();
		stereo.getAssets().open("coach/serviceProcess.html").close();

		stereo.findViewById(R.id.StereoTeach_Example_But).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SeeExampleFragment.class, shown(stereo).getClass());
		ExpandableListView examples = stereo.findViewById(R.id.ExampleDetails_List);
		// The examples list has four groups, and the first is titled "李同学".
		assertEquals(4, examples.getExpandableListAdapter().getGroupCount());
		TextView first = examples.getExpandableListAdapter().getGroupView(0, false, null, examples).findViewById(R.id.ItemGroupDetails_Title);
		assertEquals("李同学", first.getText().toString());

		// Back leaves the fragment before the next button is tapped, so each button starts from
		// the main view.
		stereo.findViewById(R.id.Title_Back_But).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		stereo.findViewById(R.id.StereoTeach_Serve_But).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The service flow writes its own title into the shared title bar.
		assertEquals("服务流程", title.getText().toString());

		stereo.findViewById(R.id.Title_Back_But).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		stereo.findViewById(R.id.StereoTeach_Vip_But).performClick();
		assertEquals(PayActivity.class.getName(), shadowOf(stereo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recreatedKeepsTheServiceFlowAlone() {
		Backend.server();
		ActivityController<StereoTeachActivity> stereo = Robolectric.buildActivity(StereoTeachActivity.class).setup();
		stereo.get().findViewById(R.id.StereoTeach_Serve_But).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		stereo.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreate the manager restores the shown fragment. A count of one means creation
		// did not add a second fragment on top.
		assertEquals(1, stereo.get().getSupportFragmentManager().getFragments().size());
		assertEquals(StereoTeachActivity.FlowchartFragment.class, shown(stereo.get()).getClass());
	}

	/**
	 * Returns the fragment now in the container, or null when none is shown.
	 */
	private static Fragment shown(StereoTeachActivity stereo) {
		return stereo.getSupportFragmentManager().findFragmentById(R.id.Fragmen_Layout);
	}
}
