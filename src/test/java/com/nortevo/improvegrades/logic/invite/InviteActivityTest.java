/*
 * Gives InviteActivity a fixed list of contacts through a provider registered as
 * com.android.contacts. It checks that only mobile numbers are listed, with spaces, dashes and the
 * +86 prefix removed. The rows are sorted by the first letter of each name's pinyin, with names
 * that start with a digit under "#" at the end. Inviting with nothing checked shows a prompt
 * toast. Checking one row and inviting sends a multipart SMS to that contact's number.
 */
package com.nortevo.improvegrades.logic.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;
import com.nortevo.improvegrades.testing.DeviceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

	/** The phone's contacts, as the contacts provider gives them. */
	public static class Contacts extends DeviceProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns follow the requested projection, and each row fills them by
			// position, so the first two columns get the name and the number.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "张三", "13812345678" });
			c.addRow(new Object[] { "Bob", "150 1111 2222" });
			c.addRow(new Object[] { "李四", "+86 139-0000-1111" });
			// This landline row is left out of the list, which keeps six of the seven rows.
			c.addRow(new Object[] { "座机", "010-12345678" });
			c.addRow(new Object[] { "阿明", "18600001111" });
			c.addRow(new Object[] { "1号", "13700000001" });
			c.addRow(new Object[] { "2号", "13700000002" });
			return c;
		}
	}

	@Test
	public void listsMobileContactsByPinyinLetterAndTextsTheChosenOne() {
		Backend.server();
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		// A phone with one SIM (subscription 1), so SmsManager needs no telephony service.
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		ListView list = invite.findViewById(R.id.Invite_List);
		Backend.until(() -> list.getAdapter().getCount() == 6);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			SortModel m = (SortModel) list.getAdapter().getItem(i);
			rows.append(m.getSortLetters()).append(m.getData().get("name")).append(m.getData().get("phone")).append(' ');
		}
		// Numbers are stripped to digits without the country code: "+86 139-0000-1111" becomes
		// 13900001111, and English names take their own first letter.
		assertEquals("A阿明18600001111 BBob15011112222 L李四13900001111 Z张三13812345678 #1号13700000001 #2号13700000002 ", rows.toString());

		invite.findViewById(R.id.Invite_But).performClick();
		assertEquals("请选择要邀请的联系人", ShadowToast.getTextOfLatestToast());

		// populateItems makes the list create its row views so a checkbox can be clicked; child 2
		// is the third sorted row.
		shadowOf(list).populateItems();
		((CheckBox) list.getChildAt(2).findViewById(R.id.InviteListItem_Check)).performClick();
		invite.findViewById(R.id.Invite_But).performClick();
		// The checked third row is the contact whose number was given with the +86 prefix, and the
		// text goes to its eleven-digit form.
		assertEquals("13900001111", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("邀请短信已发送", ShadowToast.getTextOfLatestToast());
	}
}
