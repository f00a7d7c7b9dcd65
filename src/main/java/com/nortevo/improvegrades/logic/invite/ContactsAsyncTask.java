/*
 * Reads phone contacts on a background thread, keeps only numbers that match the mobile-number
 * pattern after cleanup, and wraps each contact as a SortModel. The SortModel carries a
 * name/phone/select map and an uppercase A–Z initial from the name's pinyin, or "#". Each contact
 * is passed through publishProgress. On the UI thread it is added to the InviteAdapter and the
 * adapter's data is re-sorted with PinyinComparator. A false result, from no rows or any
 * exception, shows a "no contacts" message.
 */
package com.nortevo.improvegrades.logic.invite;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.invite.adapter.InviteAdapter;
import com.nortevo.improvegrades.tools.RegexUtil;

import java.util.Collections;
import java.util.HashMap;

public class ContactsAsyncTask extends AsyncTask<Void, SortModel, Boolean> {

	private BaseActivity activity = null;
	/**
	 * adapter
	 */
	private InviteAdapter adapter = null;
	/**
	 * 中文转换工具类
	 */
	private CharacterParser parser = null;
	/**
	 * 中文拼音排序工具类
	 */
	private PinyinComparator pinyin = null;

	public ContactsAsyncTask(BaseActivity activity, InviteAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
		this.pinyin = new PinyinComparator();
		this.parser = CharacterParser.getInstance();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Cursor phoneCursor = null;
		try {

			ContentResolver resolver = activity.getContentResolver();
			// The projection lists only display name then number, which is why the loop reads
			// columns 0 and 1.
			phoneCursor = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, null);
			// 获取不到联系人
			if (phoneCursor == null || phoneCursor.getCount() < 1) {
				if (phoneCursor != null)
					phoneCursor.close();
				return false;
			}
			// Each number is cleaned before validation, e.g. "+86 138-1234-5678" becomes
			// "13812345678".
			while (phoneCursor.moveToNext()) {
				// 联系人用户名
				String cname = phoneCursor.getString(0);
				// 联系人手机号
				String cphone = phoneCursor.getString(1).replace("+86", "")
						.replace(" ", "").replace("-", "");
				// 手机号验证
				if (!RegexUtil
						.Validate(
								"^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$",
								cphone)) {
					// Numbers that do not match the 11-digit mobile pattern are skipped and never
					// reach the adapter.
					continue;
				}
				// 姓名拼音首字母
				String pyFistLetter = parser.getSelling(cname).substring(0, 1)
						.toUpperCase();
				// 联系人信息
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("name", cname);
				data.put("phone", cphone);
				// The flag is stored as the string "false", since the map holds only strings.
				data.put("select", "false");
				// 封装信息
				SortModel sm = new SortModel();
				sm.setData(data);
				// Any initial outside A–Z is grouped under "#", which PinyinComparator sorts after
				// every letter.
				if (pyFistLetter.matches("[A-Z]"))
					sm.setSortLetters(pyFistLetter);
				else
					sm.setSortLetters("#");
				// 刷新列表
				publishProgress(sm);
			}
			phoneCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (phoneCursor != null)
				phoneCursor.close();
			return false;
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(SortModel... values) {
		super.onProgressUpdate(values);
		// Runs on the UI thread once per contact and re-sorts the whole list each time, so rows
		// stay in letter order while loading.
		adapter.addItem(values[0]);
		Collections.sort(adapter.getData(), pinyin);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// result is false only from the empty-cursor or exception paths.
		if(!result)
			activity.show("未获取到联系人");
	}

}
