/*
 * Binds a phone number to the logged-in user in two server calls that share one set of request
 * callbacks. sendAuthCode validates the number, disables the code button and asks for a code. On
 * success, the button shows a 60-second label and countdownRunnable is posted on handler.
 * bindMobile validates both fields and sends them with the session and user id. When that
 * succeeds, MainActivity is opened and this screen finishes. The title back button is hidden and
 * disabled, so this screen offers no way back.
 */
package com.nortevo.improvegrades.logic.login.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.api.ApiUrls;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/**
 * 绑定手机号码
 */
public class BindMobileActivity extends BaseActivity{
	
	/**
	 * These constants tell the two calls apart in onRequestSuccess and onRequestFailure. They are
	 * also used as switch case labels, so they must stay compile-time constants.
	 */
	private final int authCodeRequestCode = 100;
	private final int bindRequestCode = 200;
	
	private Button backButton = null;
	
	private EditText mobileEdit = null;
	
	private EditText authCodeEdit = null;
	
	Button authCodeButton = null;
	
	private Button bindButton = null;
	
	/**
	 * Reset to 60 on every send, so each new code request restarts the countdown from the top.
	 */
	int countdownSeconds = 60;
		
	private View.OnClickListener clickListener = new BindMobileClickListener(this); 
	
	Handler handler = new BindMobileHandler(this);
	
	private Runnable countdownRunnable = new CountdownRunnable(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_right_bg_style, R.layout.fragment_wrong_problem_bindphone);
		initViews();
	}
        
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Removes any pending countdown posting, so it does not run after the activity is
    	// destroyed.
    	if(handler != null) handler.removeCallbacks(countdownRunnable);
    }
	
	private void initViews(){
		
		TextView titleView = (TextView) findViewById(R.id.Title_Title_Text);
		titleView.setText("绑定手机号码");
		
		backButton = (Button) findViewById(R.id.Title_Back_But);
		backButton.setVisibility(View.INVISIBLE);
		backButton.setEnabled(false);
		
		mobileEdit = (EditText) findViewById(R.id.BindPhone_Mobile_Edit);
		
		authCodeEdit = (EditText) findViewById(R.id.BindPhone_AuthCode_Edit);
		
		authCodeButton = (Button) findViewById(R.id.BindPhone_AuthCode_But);
		authCodeButton.setOnClickListener(clickListener);
		
		bindButton = (Button) findViewById(R.id.BindPhone_But);
		bindButton.setOnClickListener(clickListener);
	}
	
	final void bindMobile() {
		
		String mobile = mobileEdit.getText().toString().trim();
		String authCode = authCodeEdit.getText().toString().trim();
		
		// The empty check runs before the regex, so blank input gets its own message instead of
		// the format error.
		if(StringUtils.isEmpty(mobile) || StringUtils.isEmpty(authCode)){
			show(R.string.BindMobileStr_Dialog4);
			return;
		}
		
		// The number must have 11 digits: an allowed three-digit prefix, then eight digits. For
		// example, a number beginning 138 passes, and one beginning 128 fails.
		if (!RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", mobile)) {
			show(R.string.Error_Register_Mobile);
			return;
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("session", tableUser.getSessionId());
		params.addBodyParameter("id", tableUser.getUserId());
		params.addBodyParameter("mob", mobile);
		params.addBodyParameter("verify", authCode);
		requestData(ApiUrls.BIND_MOBILE, params, bindRequestCode);
	}
	
	final void sendAuthCode() {
		
		String mobile = mobileEdit.getText().toString().trim();
		
		if(StringUtils.isEmpty(mobile)){
			show(R.string.BindMobileStr_Dialog1);
			return;
		}
		
		if (!RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", mobile)) {
			show(R.string.Error_Register_Mobile);
			return;
		}
		
		// The button is disabled before the request so that repeated taps cannot send again. Only
		// onRequestFailure re-enables it.
		authCodeButton.setEnabled(false);
		countdownSeconds = 60;
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("session", tableUser.getSessionId());
		params.addBodyParameter("id", tableUser.getUserId());
		params.addBodyParameter("mob", mobile);
		requestData(ApiUrls.SEND_AUTH_CODE, params, authCodeRequestCode);
	}
	
	@Override
	public void onRequestStart(int requestCode) {
		// Does not call super; it only shows the progress dialog.
		proDialog.show();
	}
	
	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);
		// A failed code request stops the countdown and restores the button label. A failed bind
		// gets only the base handling.
		if(requestCode == authCodeRequestCode){
			handler.removeCallbacks(countdownRunnable);
			authCodeButton.setEnabled(true);
			authCodeButton.setText(R.string.RegisterStr_GetAuthCode);
		}
	}
		
	@Override
	public void onRequestSuccess(int requestCode, JSONObject response) {
		
		super.onRequestSuccess(requestCode, response);
		// The server's msg text is shown for both request codes before branching.
		show(response.optString("msg"));
		
		switch(requestCode){
		case authCodeRequestCode:
			// The button first reads "60秒", using the value reset in sendAuthCode; then the
			// runnable is posted.
			authCodeButton.setText(String.valueOf(countdownSeconds).concat("秒"));
			handler.post(countdownRunnable);
			break;
			
		case bindRequestCode:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		}
	}
}
