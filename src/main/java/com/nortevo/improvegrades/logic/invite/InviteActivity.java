/*
 * Shows phone contacts sorted by pinyin initial, with a letter index that jumps to the first
 * contact under a touched letter, and sends an SMS invite to every number in
 * InviteAdapter.smsList. initUI attaches the adapter before ContactsAsyncTask starts filling it.
 * The back and invite buttons are routed by view id through onClickListener.
 */
package com.nortevo.improvegrades.logic.invite;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.invite.adapter.InviteAdapter;
import com.nortevo.improvegrades.widget.LetterIndexView;
import com.nortevo.improvegrades.widget.LetterIndexView.OnLetterTouchListener;

public class InviteActivity extends BaseActivity {

	/**
	 * listview
	 */
	private ListView list = null;
	/**
	 * adapter
	 */
	private InviteAdapter adapter = null;
	/**
	 * 字母索引
	 */
	private LetterIndexView letterIndex = null;
	/**
	 * telephonymanager
	 */
	private TelephonyManager telMana = null;
	/**
	 * SmsManager
	 */
	private SmsManager smsManager = null;
	/**
	 * 字母索引监听器
	 */
	private OnLetterTouchListener onLetterTouchListener = new OnLetterTouchListener() {

		@Override
		public void onTouchEvent(View v, String str) {
			// Linear scan for the first row whose letter matches; because the list is kept sorted
			// by letter, that row starts the section. If no row matches, the list does not move.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (((SortModel) adapter.getItem(i)).getSortLetters().equals(str)) {
					list.setSelection(i);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style,
				R.layout.activity_invite);

		initUI();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		//设置标题
		((TextView) findViewById(R.id.Title_Title_Text)).setText(getString(R.string.InviteStr_Title));
		this.adapter = new InviteAdapter(this);
		this.list = (ListView) findViewById(R.id.Invite_List);
		this.list.setAdapter(adapter);
		this.letterIndex = (LetterIndexView) findViewById(R.id.Invite_Index);
		this.letterIndex.setOnTouchListener(onLetterTouchListener);
		this.telMana = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		this.smsManager = SmsManager.getDefault();
		// Started after setAdapter so every published contact goes into the adapter the list
		// already shows.
		new ContactsAsyncTask(this, adapter).execute();
	}

	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.Title_Back_But:
			finish();
			break;
		case R.id.Invite_But:
			sendSMSInvite();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送短信邀请
	 */
	private void sendSMSInvite() {
		//选择为空
		if(InviteAdapter.smsList.isEmpty()){
			// smsList is a static field of InviteAdapter, so the selection is read from the class
			// rather than from this adapter instance.
			show(getString(R.string.InviteStr_Dialog));
		}else if(telMana.getSimState()==TelephonyManager.SIM_STATE_ABSENT){
			//未插入SIM卡
			show(getString(R.string.Error_Invite));
		}else{
			//发送内容
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(getString(R.string.InviteStr_SMS));
			//逐条发送
			for(String phone:InviteAdapter.smsList){
				// divideMessage splits the text into SMS-sized parts. No sent or delivery intents
				// are given, so the success message below does not wait for any confirmation.
				smsManager.sendMultipartTextMessage(phone, null, 
						smsManager.divideMessage(strBuf.toString()), 
						null, null);
			}
			show(getString(R.string.InviteStr_SendSucceed));
		}
	}
}
