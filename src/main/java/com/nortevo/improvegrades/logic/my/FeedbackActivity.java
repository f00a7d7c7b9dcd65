/*
 * Collects a QQ number and feedback text and posts them to the feedback URL along with the user's
 * id, session and Umeng push token. If either field is empty after trimming, an error is shown and
 * nothing is sent. A progress dialog appears when the request starts. On success the fields are
 * cleared and a dialog is shown whose buttons both close the activity.
 */
package com.nortevo.improvegrades.logic.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.AppUtils;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.TfbDialog;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private EditText qq_text = null;
	private EditText content_text = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_feedback);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.Title_Title_Text)).setText(getString(R.string.FeedBackStr_Title));

		qq_text = (EditText) findViewById(R.id.FeedBack_QQ);
		content_text = (EditText) findViewById(R.id.FeedBack_Content);
	}

	/* 按钮点击事件 */
	public void onClickListener(View v) {
		switch (v.getId()) {

		case R.id.FeedBack_Commit_But: // 提交
			submitFeedback();
			break;

		case R.id.Title_Back_But: // 返回
			finish();
			break;

		}
	}

	private void submitFeedback() {

		String qq = qq_text.getText().toString().trim();
		String content = content_text.getText().toString().trim();

		// The values are trimmed first, so input made only of spaces counts as empty.
		if (StringUtils.isEmpty(qq) || StringUtils.isEmpty(content)) {
			show(getString(R.string.Error_FeedBack));
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("session", tableUser.getSessionId());
		// The user id is sent twice, under both "id" and "uid".
		params.addBodyParameter("id", tableUser.getUserId());
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("qq", qq);
		params.addBodyParameter("content", content);
		params.addBodyParameter("platformSource", "1");
		params.addBodyParameter("devicetokens", AppUtils.getUmengToke(this));
		requestData(HttpRequest.URL_FEEDBACK, params, 0);
	}

	@Override
	public void onRequestStart(int requestCode) {
		// This does not call super; it sets its own message on the inherited proDialog before
		// showing it.
		proDialog.setMessage(getString(R.string.FeedBackStr_Dialog));
		proDialog.show();
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);

		qq_text.setText(null);
		content_text.setText(null);

		// Both listener callbacks call finish, so either button on the thank-you dialog leaves the
		// feedback screen.
		new TfbDialog(this).setCancel(false).setTitle("提示").setMessage("同学你好，你的宝贵建议收到，谢谢!").setButtonText("知道了")
				.setOnTfbClickListener(new TfbDialog.OnTfbClickListener() {

					@Override
					public void onConfirmClickListener(View v) {
						finish();
					}

					@Override
					public void onCloseClickListener(View v) {
						finish();
					}
				}).show();
	}
}
