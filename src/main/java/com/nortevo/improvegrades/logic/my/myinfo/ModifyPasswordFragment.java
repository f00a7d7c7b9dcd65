/*
 * Lets the user change their password. It checks the three fields locally and posts only the new
 * password to the user-info URL. On success it writes the new password to the "login" shared
 * preferences and to tableUser, then pops itself off the back stack. sp is set in initUI, called
 * from onActivityCreated, and onRequestSuccess depends on that having run.
 */
package com.nortevo.improvegrades.logic.my.myinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

public class ModifyPasswordFragment extends BaseFragment
{
	private Button back_but = null;
	private EditText oldPassword_edit = null;
	private EditText newPassword_edit = null;
	private EditText verifyPassword_edit = null;
	private Button submit_but = null;
	
	private SharedPreferences sp = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_modify_password, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		initUI();
	}
	
	private void initUI()
	{
		((TextView)getActivity().findViewById(R.id.Title_Title_Text)).setText(R.string.MyDataStr_AlterPassword);
		
		back_but = (Button)getActivity().findViewById(R.id.Title_Back_But);
		back_but.setOnClickListener(onClickListener);
		
		View v = getView();
		oldPassword_edit = (EditText)v.findViewById(R.id.ModifyPassword_OldPassword_Eidt);
		newPassword_edit = (EditText)v.findViewById(R.id.ModifyPassword_NewPassword_Eidt);
		verifyPassword_edit = (EditText)v.findViewById(R.id.ModifyPassword_VerifyPassword_Edit);
		submit_but = (Button)v.findViewById(R.id.ModifyPassword_Submit_But);
		submit_but.setOnClickListener(onClickListener);
		
		// The private "login" preferences file holds a "password" entry that is overwritten after
		// a successful change.
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
	}
	
	
	private void submit()
	{
		String oldPassword = oldPassword_edit.getText().toString().trim();
		String newPassword = newPassword_edit.getText().toString().trim();
		String verifyPassword = verifyPassword_edit.getText().toString().trim();
		
		// The checks run in order: any empty field, then the old password against tableUser, then
		// the pattern on all three, then new against verify. Only the first failing rule's message
		// is shown.
		if(StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword) || StringUtils.isEmpty(verifyPassword))
		{
			show(R.string.Error_ChangePassword1);
		}
		else if(!tableUser.getPassword().equals(oldPassword))
		{
			// Because this comes before the pattern check, a wrong old password reports this
			// message even if it is also badly formed.
			show(R.string.Error_ChangePassword3);
		}
		else if(!RegexUtil.Validate("^[a-zA-Z0-9_]{6,16}$", oldPassword) 
		  	 || !RegexUtil.Validate("^[a-zA-Z0-9_]{6,16}$", newPassword)
		  	 || !RegexUtil.Validate("^[a-zA-Z0-9_]{6,16}$", verifyPassword))
		{
			// The pattern allows 6 to 16 ASCII letters, digits or underscores: for example abc_123
			// passes, while abc12 (five characters) or abc-123 fails.
			show(R.string.Error_Register_Password);
		}
		else if(!verifyPassword.equals(newPassword))
		{
			// New and verify must match exactly after trimming, and both have already passed the
			// pattern.
			show(R.string.Error_Register_Password2);
		}
		else
		{
			RequestParams params = new RequestParams();
			params.addBodyParameter("session", tableUser.getSessionId());
			params.addBodyParameter("id", tableUser.getUserId());
			params.addBodyParameter("uid", tableUser.getUserId());
			params.addBodyParameter("keys", "password");
			params.addBodyParameter("password", newPassword);
			// The old password is never sent; it is only checked locally against tableUser.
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
		show(data.optString("msg"));
		// The new password is re-read from the field at response time instead of being kept from
		// submit.
		String newPassword = newPassword_edit.getText().toString().trim();
		// commit writes the preference synchronously, before tableUser is updated and the fragment
		// is popped.
		sp.edit().putString("password", newPassword).commit();
		tableUser.setPassword(newPassword);
		getFragmentManager().popBackStack();
	}
	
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
				
			case R.id.ModifyPassword_Submit_But:
				submit();
				break;
			}
		}
	};
}
