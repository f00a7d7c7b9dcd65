/*
 * Shows one feedback entry and its reply. As soon as the UI is built, it sends the "id" string
 * extra from the launching intent to the reply-preview URL. On success it fills four text views
 * from the first object in the reply's "list" array. An empty list shows a "no reply yet" toast
 * and leaves the views unchanged.
 */
package com.nortevo.improvegrades.logic.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反馈回复
 */
public class FeedbackRepliesActivity extends BaseActivity {

	private TextView feedbackTime = null;
	private TextView feedbackContent = null;
	private TextView repliesTime = null;
	private TextView repliesContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_feedback_replies);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.Title_Title_Text)).setText("反馈回复");

		feedbackTime = (TextView) findViewById(R.id.FeedbackReplies_FeedBackTime);
		feedbackContent = (TextView) findViewById(R.id.FeedbackReplies_FeedBackContent);
		repliesTime = (TextView) findViewById(R.id.FeedbackReplies_RepliesTime);
		repliesContent = (TextView) findViewById(R.id.FeedbackReplies_RepliesContent);

		RequestParams params = new RequestParams();
		// The caller must put a string extra named "id" on the intent; if it is missing, the
		// parameter is sent as null.
		params.addBodyParameter("id", getIntent().getStringExtra("id"));
		requestData(HttpRequest.URL_ReplyPreview, params, 0);
	}

	/* 按钮点击事件 */
	public void onClickListener(View view) {
		// Every view wired to this handler closes the screen; the view id is not checked.
		finish(); // 返回键
	}

	@Override
	public void onRequestStart(int requestCode) {
		super.onRequestStart(requestCode);
		proDialog.setMessage("正在加载数据...");
		proDialog.show();
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);

		JSONArray jsonArray = data.optJSONArray("list");

		// Only the object at index 0 is shown, and any further entries in the list are ignored.
		if (jsonArray.length() < 1) {
			show("暂无回复信息");
		} else {
			JSONObject jsonObj = jsonArray.optJSONObject(0);

			feedbackTime.setText(jsonObj.optString("strFtimeline"));
			feedbackContent.setText(jsonObj.optString("fcontent"));
			repliesTime.setText(jsonObj.optString("strRtimeline"));
			repliesContent.setText(jsonObj.optString("rcontent"));
		}
	}
}
