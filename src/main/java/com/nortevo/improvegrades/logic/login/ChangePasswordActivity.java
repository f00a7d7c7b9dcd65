/*
 * Changes the signed-in user's password in three steps: local checks when save is clicked, a
 * request to the user-info endpoint, and local updates once it succeeds. The old password is
 * compared with the copy held in tableUser, not with the server. On success the new value is read
 * again from the field, so whatever the field holds when the reply arrives is what gets stored.
 */
package com.nortevo.improvegrades.logic.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/**
 * 修改密码：核对原密码，新密码合规且两次一致后提交
 */
public class ChangePasswordActivity extends BaseActivity {

	private EditText oldPassword = null;
	private EditText newPassword = null;
	private EditText confirmPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_right_bg_style, R.layout.activity_change_password);
		((TextView) findViewById(R.id.Title_Title_Text)).setText(R.string.MyDataStr_AlterPassword);
		((TextView) findViewById(R.id.Title_But)).setText(R.string.ChangePasswordStr_Save);
		oldPassword = (EditText) findViewById(R.id.ChangePassword_Old_Edit);
		newPassword = (EditText) findViewById(R.id.ChangePassword_New_Edit);
		confirmPassword = (EditText) findViewById(R.id.ChangePassword_Confirm_Edit);
	}

	public void onClickListener(View v) {
		// Any view other than the title save button closes the screen.
		if (v.getId() != R.id.Title_But) {
			finish();
			return;
		}
		String password = newPassword.getText().toString().trim();
		// The checks run in order and stop at the first failure, so only one error message is
		// shown.
		if (!oldPassword.getText().toString().trim().equals(tableUser.getPassword())) {
			show(R.string.Error_ChangePassword3);
		} else if (!RegexUtil.Validate("^[a-zA-Z0-9_]{6,16}$", password)) {
			show(R.string.Error_Register_Password);
		} else if (!password.equals(confirmPassword.getText().toString().trim())) {
			show(R.string.Error_Register_Password2);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", tableUser.getUserId());
			params.addBodyParameter("session", tableUser.getSessionId());
			params.addBodyParameter("uid", tableUser.getUserId());
			// keys names the field being updated, and the new value is sent under that same name.
			params.addBodyParameter("keys", "password");
			params.addBodyParameter("password", password);
			// Tag 0 is the only request this screen sends, which is why onRequestSuccess does not
			// check codeTag.
			requestData(HttpRequest.URL_USERINFO, params, 0);
		}
	}

	@Override
	public void onRequestSuccess(int codeTag, JSONObject jsonObj) {
		super.onRequestSuccess(codeTag, jsonObj);
		String password = newPassword.getText().toString().trim();
		// Keeps the stored login value and the in-memory user in step with the server.
		getSharedPreferences("login", MODE_PRIVATE).edit().putString("password", password).commit();
		tableUser.setPassword(password);
		show(jsonObj.optString("msg"));
		finish();
	}
}
