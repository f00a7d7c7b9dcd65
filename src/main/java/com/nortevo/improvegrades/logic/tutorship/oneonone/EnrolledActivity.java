/*
 * Collects a student name and a parent mobile number, checks them, and posts them with the user id
 * to the enrolment endpoint through the base class's request helpers. The base class then calls
 * back onRequestStart and onRequestSuccess. These show a progress message and, on success, a
 * notice dialog whose buttons close the screen.
 */
package com.nortevo.improvegrades.logic.tutorship.oneonone;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.TfbDialog;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

public class EnrolledActivity extends BaseActivity {
	private EditText name_text = null;
	private EditText mobile_text = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_enrolled);
		initUI();
	}

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.Title_Title_Text);
		title.setText("一对一报名");
		name_text = (EditText) findViewById(R.id.Enrolled_StudentName_Edit);
		mobile_text = (EditText) findViewById(R.id.Enrolled_ParentsPhone_Edit);
	}

	private void submit() {
		String name = name_text.getText().toString().trim();
		String mobile = mobile_text.getText().toString().trim();
		// Both fields were trimmed first, so input made only of spaces counts as empty and stops
		// submission with a prompt.
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(mobile)) {
			show("请填写姓名和手机号");
			return;
		}
		// The whole number must match this pattern, which is anchored at both ends; otherwise an
		// error string is shown and nothing is sent.
		if (!RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", mobile)) {
			show(R.string.Error_Register_Mobile);
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("username", name);
		params.addBodyParameter("mob", mobile);
		// Request code 0 is the only code this screen sends, so the callbacks do not look at it.
		requestData(HttpRequest.URL_Addtrain, params, 0);
	}

	/**
	 * Dispatches by view id to submit or close; any other id does nothing.
	 */
	public void onClickListener(View view) {
		switch (view.getId()) {
		case R.id.Enrolled_But:
			submit();
			break;
		case R.id.Title_Back_But:
			finish();
			break;
		}
	}

	@Override
	public void onRequestStart(int requestCode) {
		proDialog.setMessage("正在提交报名");
		proDialog.show();
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		// Base handling runs first, then the success notice is shown; either dialog button ends
		// this activity.
		super.onRequestSuccess(requestCode, data);
		TfbDialog dialog = new TfbDialog(this);
		dialog.setTitle("温馨提示");
		dialog.setMessage("恭喜您报名成功，稍后我们的工作人员即将联系您，请耐心等待！您也可以直接拨打400-000-0000获得帮助。");
		dialog.setButtonText("知道了");
		dialog.setOnTfbClickListener(new TfbDialog.OnTfbClickListener() {

			@Override
			public void onConfirmClickListener(View view) {
				finish();
			}

			@Override
			public void onCloseClickListener(View view) {
				finish();
			}
		}).show();
	}
}
