/*
 * Exercises MyMessageActivity's answer tab and its system message tab. In the first test the user
 * asks a question and a teacher id answers it; the test adds a notice, waits for the one answer
 * row, adopts the answer from that row and then switches tabs. In the second test two questions
 * are answered with PNG pictures of widths 10 and 20. The first row view is then rebound to the
 * second answer to check that the picture shown belongs to that answer.
 */
package com.nortevo.improvegrades.logic.my.message;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.MyApi;
import stubserver.QuestionApi;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyMessageTest {

	@Test
	public void teacherAnswerIsListedAndAdoptedThenSystemMessages() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		QuestionApi.Question q = QuestionApi.running.ask(user, "2", "2", "二次函数怎么求顶点？", null, null);
		QuestionApi.running.answer(q.id, "900001", "配方后看括号里的数。", null, null);
		MyApi.current.addNotice(user.id, 0, q.id, "老师回答了你的问题", "李老师回答了你的问题", null);
		MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();

		// Backend.until hands back the lambda's non-null result, so the list is returned once it
		// holds exactly one row.
		ListView list = Backend.until(() -> {
			ListView l = messages.findViewById(R.id.Answer_List);
			return l.getAdapter().getCount() == 1 ? l : null;
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李老师", ((TextView) row.findViewById(R.id.Answer_Name_Text)).getText().toString());
		assertEquals("配方后看括号里的数。", ((TextView) row.findViewById(R.id.Answer_Content_Text)).getText().toString());
		// Adopting sends the evaluation, whose toast is waited for. The asked button on the same
		// row view is then hidden.
		row.findViewById(R.id.Answer_Adopt_But).performClick();
		Backend.until(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, row.findViewById(R.id.Answer_Asked_But).getVisibility());

		messages.findViewById(R.id.MyMessage_SystemMsg_But).performClick();
		// Both tabs use the Answer_List id, so the system tab is recognised when a different
		// ListView instance holds one row.
		ListView system = Backend.until(() -> {
			ListView l = messages.findViewById(R.id.Answer_List);
			return l.getAdapter().getCount() == 1 && l != list ? l : null;
		});
		View notice = system.getAdapter().getView(0, null, system);
		assertEquals("李老师回答了你的问题", ((TextView) notice.findViewById(R.id.SystemMessage_Value_Text)).getText().toString());
	}

	@Test
	public void aReusedRowShowsItsOwnAnswerPicture() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// Runs twice, for widths 10 and 20. The wider picture belongs to the question answered
		// second.
		for (int width = 10; width <= 20; width += 10) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			QuestionApi.Question q = QuestionApi.running.ask(user, "2", "2", "看图答题", null, null);
			// keep stores the PNG bytes and returns the reference that the answer carries as its
			// picture.
			QuestionApi.running.answer(q.id, "900001", "见图。", StubServer.get().keep("answer.png", png.toByteArray()), null);
		}
		MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		ListView list = Backend.until(() -> {
			ListView l = messages.findViewById(R.id.Answer_List);
			return l.getAdapter().getCount() == 2 ? l : null;
		});
		// The newest answer, with the wider picture, comes first.
		View row = list.getAdapter().getView(0, null, list);
		// Lets the first row's picture load run before the same view is reused for the second
		// answer.
		Backend.settle();
		list.getAdapter().getView(1, row, list);
		Backend.settle();
		ImageView picture = row.findViewById(R.id.Answer_Img);
		// Width 10 is the second answer's picture, so the earlier load for the first answer did
		// not end up in the reused view.
		assertEquals(10, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}
}
