package com.nortevo.improvegrades.logic.question;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Test helpers for the question screens: a microphone that records a real file, a camera picture,
 * holding a button, the views of the latest popup and of list rows.
 */
public final class QuestionScreens {

	private QuestionScreens() {
	}

	/** The device's recorder: starting writes a short AMR clip to the output file. */
	@Implements(MediaRecorder.class)
	public static class RecordingMediaRecorder extends ShadowMediaRecorder {

		@Implementation
		@Override
		protected void start() {
			super.start();
			try {
				Files.write(new File(getOutputPath()).toPath(), "#!AMR\n clip".getBytes());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A picture as the camera or the album leaves it: a JPEG file. */
	public static File picture(File file) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Presses the view, keeps it held for the given seconds, and releases it. */
	public static void hold(View v, int seconds) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** A view of the popup window shown last. */
	public static View inPopup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The row view at a list position (the list's header is position 0). */
	public static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Idles the main looper until the replies in flight have arrived. */
	public static void settle() throws InterruptedException {
		Backend.settle();
	}

	/** The number of items in a list, without its header and footer. */
	public static int items(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps the "load more" footer of an XListView. */
	public static void loadMore(ListView list) {
		row(list, list.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Whether the "load more" footer of an XListView is offered. */
	public static boolean canLoadMore(ListView list) {
		return row(list, list.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	/** Clicks the row at a list position as a tap on it would. */
	public static void clickRow(AbsListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}
}
