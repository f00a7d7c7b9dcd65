/*
 * Lets the user change their nickname. Once the host activity exists, the fragment binds the
 * shared title bar and its own edit field and buttons. It posts the trimmed nickname to the
 * user-info URL, and on success stores it in tableUser and pops itself off the back stack. The
 * clear button's visibility follows whether the field has text, and one click listener dispatches
 * on view id for back, clear and submit.
 */
package com.nortevo.improvegrades.logic.my.myinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

public class ModifyNicknameFragment extends BaseFragment
{
	private Button back_but = null;
	private Button clear_but = null;
	private Button submit_but = null;
	private EditText nickname_text = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_modify_nickname, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// initUI runs here rather than in onCreateView because it looks up the title bar through
		// getActivity() and this fragment's views through getView(), which need both the view
		// created and the activity attached.
		initUI();
	}
	
	private void initUI()
	{
		((TextView)getActivity().findViewById(R.id.Title_Title_Text)).setText(R.string.MyDataStr_ModifyNickname);
		
		// The back button and title text belong to the host activity's layout, not this
		// fragment's, so they are found through getActivity().
		back_but = (Button)getActivity().findViewById(R.id.Title_Back_But);
		back_but.setOnClickListener(onClickListener);
		
		View v = getView();
		nickname_text = (EditText)v.findViewById(R.id.ModifyNickname_Nickname_Edit);
		nickname_text.addTextChangedListener(textWatcher);
		clear_but = (Button)v.findViewById(R.id.ModifyNickname_Clear_But);
		clear_but.setOnClickListener(onClickListener);
		submit_but = (Button)v.findViewById(R.id.ModifyNickname_Submit_But);
		submit_but.setOnClickListener(onClickListener);
	}
	
	private void submit()
	{
		// Trimming means an entry of only spaces counts as empty and shows the hint instead of
		// sending a request.
		String nickname = nickname_text.getText().toString().trim();
		if(StringUtils.isEmpty(nickname))
		{
			show(R.string.MyDataStr_Hint_Nickname);
		}
		else
		{
			RequestParams params = new RequestParams();
			params.addBodyParameter("session", tableUser.getSessionId());
			params.addBodyParameter("id", tableUser.getUserId());
			params.addBodyParameter("uid", tableUser.getUserId());
			// keys names which field this user-info update changes; the password screen uses the
			// same URL with keys set to password.
			params.addBodyParameter("keys", "nickname");
			params.addBodyParameter("nickname", nickname);
			// Request code 0 is the only one this fragment sends, so the callbacks below do not
			// check it.
			requestData(HttpRequest.URL_USERINFO, params, 0);
		}
	}
	
	@Override
	public void onRequestStart(int requestCode)
	{
		proDialog.setMessage("正在提交...");
		proDialog.show();
	}
	
	@Override
	public void onRequestSuccess(int requestCode, JSONObject data)
	{
		super.onRequestSuccess(requestCode, data);
		// The nickname is read again from the field when the response arrives rather than captured
		// at submit, trimmed the same way.
		tableUser.setNickName(nickname_text.getText().toString().trim());
		show(data.optString("msg"));
		// Popping the back stack returns to whatever fragment was shown before this one.
		getFragmentManager().popBackStack();
	}
	
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			// Clear shows only while the field has at least one character; setting the text to
			// null in the clear handler empties it, which fires this again and hides the button.
			clear_but.setVisibility(s.length()>0 ? View.VISIBLE : View.GONE);
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.Title_Back_But:
				getFragmentManager().popBackStack();
				break;
				
			case R.id.ModifyNickname_Clear_But:
				nickname_text.setText(null);
				break;
				
			case R.id.ModifyNickname_Submit_But:
				submit();
				break;
			}
		}
	};
}
