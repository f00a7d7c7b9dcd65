/*
 * Changes the account's bound phone number in two requests: sendAuthCode posts the new number and
 * password to changemob, and bindPhone posts the number with the code the user typed to
 * changemobverify. Both check the inputs locally first, including comparing the typed password
 * with the copy in tableUser. Both send session, id and mob plus an authcode header built by
 * HttpRequest.paramsEncode. They share one callBack, and the isSendingAuthCode flag that each sets
 * first tells onStart which progress message to show. Every reply ends in a show() message, and no
 * stored field is updated.
 */
package com.nortevo.improvegrades.logic.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.LALog;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * 修改手机号Activity
 */
public class BindMobileActivity extends BaseActivity {

	private EditText phone=null;				//新手机号
	private EditText password=null;				//密码
	private EditText authCode=null;             //验证码
	
	/**
	 * Set by sendAuthCode and cleared by bindPhone before validation, so it reflects the last
	 * button pressed even when validation stops the request.
	 */
	private boolean isSendingAuthCode=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCustomTitleViewAndLayout(
				R.layout.title_right_bg_style,
				R.layout.activity_bind_mobile);
		initUI();
	}

	private void initUI()
	{
		((TextView)findViewById(R.id.Title_Title_Text)).setText(getString(R.string.BindMobileStr_Title));
		((Button)findViewById(R.id.Title_But)).setText(getString(R.string.BindMobileStr_Bind));
		
		phone=(EditText)findViewById(R.id.BindMobile_InputMobile_Text);	
		password=(EditText)findViewById(R.id.BindMobile_Password_Eidt);
		authCode=(EditText)findViewById(R.id.BindMobile_AuthCode_Edit);
	}
	
	public void onClickListener(View v)
	{
		switch (v.getId())
		{
			case R.id.Title_Back_But:
				finish();
			break;
			case R.id.Title_But:
				bindPhone();
			break;
			case R.id.BindMobile_AuthCode_But:
				sendAuthCode();
			break;
			default:
			break;
		}
	}
	
	private void bindPhone()
	{
		 
		 isSendingAuthCode=false;
	    String phoneNumber=phone.getText().toString().trim();
	    String inputPassword=password.getText().toString().trim();
	    String inputAuth=authCode.getText().toString().trim();
	    // Blank fields are checked before the format, so an empty number gets Dialog4 rather than
	    // the mobile format error.
	    if(StringUtils.isEmpty(phoneNumber) || 
	    	StringUtils.isEmpty(inputPassword) || 
	    	StringUtils.isEmpty(inputAuth))
	    {
	    	show(getString(R.string.BindMobileStr_Dialog4));
	    }
	    else if(!RegexUtil.Validate("^((13[0-9])|(14[5,7])|(15[0-9])|(18[0-9]))\\d{8}$", 
	    								phoneNumber))
	    {
	    	show(getString(R.string.Error_Register_Mobile));
	    }
	    else if(!inputPassword.equals(tableUser.getPassword()))
	    {
	    	show(getString(R.string.BindMobileStr_Dialog2));
	    }
	    else
	    {
	    	RequestParams params = new RequestParams();
	        params.addBodyParameter("session", tableUser.getSessionId()); 
	        params.addBodyParameter("id", tableUser.getUserId());
	        params.addBodyParameter("mob",phoneNumber);
	        params.addBodyParameter("verify",inputAuth);
			// The header encodes number, code and a fixed suffix in that order, whereas
			// sendAuthCode puts the password in place of the code.
			params.addHeader("authcode",HttpRequest.paramsEncode(phoneNumber+inputAuth+"AUTHCODE_SALT_PLACEHOLDER"));
			httpRequest.httpEncode("changemobverify", params, callBack);
	    } 	         
	}
	
	private void sendAuthCode()
	{
		 
		 isSendingAuthCode=true;
	    String phoneNumber=phone.getText().toString().trim();
	    String inputPassword=password.getText().toString().trim();
	    if(StringUtils.isEmpty(phoneNumber) || 
	    	StringUtils.isEmpty(inputPassword))
	    {
	    	show(getString(R.string.BindMobileStr_Dialog));
	    }
	    else if(!RegexUtil.Validate("^((13[0-9])|(14[5,7])|(15[0-9])|(18[0-9]))\\d{8}$", 
	    								phoneNumber))
	    {
	    	show(getString(R.string.Error_Register_Mobile));
	    }
	    else if(!inputPassword.equals(tableUser.getPassword()))
	    {
	    	show(getString(R.string.BindMobileStr_Dialog2));
	    }
	    else
	    {
	    	RequestParams params = new RequestParams();
	        params.addBodyParameter("session", tableUser.getSessionId()); 
	        params.addBodyParameter("id", tableUser.getUserId());
	        params.addBodyParameter("mob",phoneNumber);
	        params.addBodyParameter("password",inputPassword);
	        params.addHeader("authcode",HttpRequest.paramsEncode(phoneNumber+inputPassword+"AUTHCODE_SALT_PLACEHOLDER"));
			httpRequest.httpEncode("changemob", params, callBack);
	    } 	         
	}
	
    private RequestCallBack<String> callBack=new RequestCallBack<String>()
    {        
		@Override
		public void onFailure(HttpException error, String msg) 
		{
			proDialog.dismiss();
			show(getString(R.string.Error_NetWork));
		}

		@Override
		public void onStart()
		{
			// The flag is read when the request starts, so it must be set before httpEncode is
			// called, which both senders do at their first line.
			proDialog.setMessage(isSendingAuthCode?
								 getString(R.string.BindMobileStr_Dialog3):
								 getString(R.string.BindMobileStr_Dialog_Bind));
			proDialog.show();
		}

		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) 
		{
			LALog.log("BindPhone-->"+responseInfo.result);
			proDialog.dismiss();
			
			// Parsing is split so that a body that is not JSON reports a network error and returns
			// early, while a missing key in the second block is only printed.
			JSONObject obj=null;
			try
			{
				obj=new JSONObject(responseInfo.result);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				show(getString(R.string.Error_NetWork));
				return;
			}
			
			try
			{
				if(!obj.getBoolean("result"))
				{
					show(obj.optString("data"));
				}
				else 
				{
					// A true result nests code and msg inside data; code 100 and any other code
					// both show msg.
					if(obj.getJSONObject("data").getInt("code")!=100)
					{
						show(obj.getJSONObject("data").optString("msg"));
					}
					else
					{
						show(obj.getJSONObject("data").optString("msg"));
					}	
				}	
			}
			catch(Exception ex) 
			{
				// Exceptions here, such as data not being an object, leave the user with no
				// message.
				ex.printStackTrace();
			}
		}
    };
	
}
