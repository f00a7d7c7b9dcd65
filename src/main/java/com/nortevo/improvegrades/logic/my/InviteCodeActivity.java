/*
 * Binds an invite code to the user. The trimmed input is checked locally and then posted with the
 * user id to the binding URL. On success a non-cancellable dialog is shown whose buttons both
 * close the screen.
 */
package com.nortevo.improvegrades.logic.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.TfbDialog;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/**
 * 绑定邀请码
 */
public class InviteCodeActivity extends BaseActivity {

	/**
	 * Input box for the invite code; only its trimmed text is read, in sendCode.
	 */
	private EditText intpuCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_invite_code);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.Title_Title_Text)).setText("邀请码");
		intpuCode = (EditText) findViewById(R.id.InviteCode_Code);
	}

	/* 按钮点击事件 */
	public void onClickListener(View view) {
		switch (view.getId()) {
		case R.id.Title_Back_But: // 返回
			finish();
			break;
		case R.id.InviteCode_But: // 提交
			sendCode();
			break;
		}
	}

	/**
	 * 发送邀请码请求
	 */
	private void sendCode() {
		String code = intpuCode.getText().toString().trim();
		// An empty code and a short code get different messages. For example, "AB12C" (5
		// characters) shows the format error and "AB12CD" is sent. No upper length or character
		// check is made here.
		if (StringUtils.isEmpty(code)) {
			show("请输入邀请码");
		} else if (code.length() < 6) {
			show("邀请码格式错误");
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", tableUser.getUserId());	//用户ID
			params.addBodyParameter("inviteCode", code);	//邀请码
			// Request code 0 is not checked in onRequestSuccess.
			requestData(HttpRequest.URL_BindingInviteCode, params, 0);
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);

		// The dialog tells the user that coins have gone into their wallet; the reply data itself
		// is not read.
		TfbDialog dialog = new TfbDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("学币已经飞进你的钱包，快去看看吧。");
		dialog.setCancel(false);
		dialog.setButtonText("确定");
		// Both callbacks finish, so either way of closing the dialog leaves the invite screen.
		dialog.setOnTfbClickListener(new TfbDialog.OnTfbClickListener() {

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
