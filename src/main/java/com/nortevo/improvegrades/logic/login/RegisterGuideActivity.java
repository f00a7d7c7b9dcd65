/*
 * Shows the new account's ID after registration and, when the user taps through, logs in with the
 * phone number and password carried in the launching Intent. init reads the Intent extras into
 * fields that onClickListener later sends as the login request. The shared callBack shows the
 * progress dialog on start. On a successful login it writes the user id, session and password into
 * tableUser, then opens MainActivity and closes this screen.
 */
package com.nortevo.improvegrades.logic.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.network.JsonResolver;
import com.nortevo.improvegrades.tools.LALog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

/**
 * @ClassName: RegisterGuideActivity
 * @Description: 注册成功界面
 *
 */
public class RegisterGuideActivity extends BaseActivity {
	
	private TextView id=null;
	/**
	 * Holds the "name" extra, which the login request sends as the mob parameter.
	 */
	private String name=null;
	private String password=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setConcealTitle();
		setContentView(R.layout.activity_register_guide);
		
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back returns without reaching super, so the key does not close this screen; the user
		// leaves it only through the login.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void init()
	{
		Intent i=getIntent();
		name=i.getStringExtra("name");
		password=i.getStringExtra("password");
		
		id=(TextView)findViewById(R.id.RegisterGuide_Id);
		id.setText("您的ID："+i.getStringExtra("id"));
	}
	
	/**
	 * Ignores v and sends a login with idtype 0 and the push client id from tableUser as cid.
	 */
	public void onClickListener(View v)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("mob", name); 
		params.addBodyParameter("password", password);
		params.addBodyParameter("idtype", "0");
        params.addBodyParameter("cid",tableUser.getPushClientId());
        
        httpRequest.httpEncode("login", params, callBack);	
	}
	
	private RequestCallBack<String> callBack=
			new RequestCallBack<String>()
	{
		@Override
		public void onFailure(HttpException arg0, String arg1)
		{
			proDialog.dismiss();
			show(getString(R.string.Error_NetWork));
		}
		
		@Override
		public void onStart()
		{
			super.onStart();
			proDialog.setMessage(getString(R.string.LoginStr_ProDialog));
			proDialog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0)
		{
			// The response carries the session id, so its body is not logged
			LALog.log("Register Guide Login--->response received");
			proDialog.dismiss();
			
			JsonResolver jr=new JsonResolver();
			try
			{
				jr.autoParse(arg0.result);
				HashMap<String, Object> map=jr.getUnpackMap();
				
				// A false result means the request was refused and data holds the message; a true
				// result still needs code 100 to count as a login.
				if(!Boolean.parseBoolean(map.get("result").toString()))
				{
					show(JsonResolver.getValue(map.get("data"), new String()));
				}
				else 
				{
					if(JsonResolver.getValue(map.get("code"), new Integer(0))!=100)
					{
						show(JsonResolver.getValue(map.get("msg"), new String()));
					}
					else
					{
						show(JsonResolver.getValue(map.get("msg"), new String()));
						
						// The account is stored before MainActivity starts, and finish() drops
						// this screen so back from the main screen does not return here.
						tableUser.setUserId(JsonResolver.getValue(map.get("id"), new String()));
						tableUser.setSessionId(JsonResolver.getValue(map.get("session"), new String()));
						tableUser.setPassword(password);
						
						startActivity(new Intent(RegisterGuideActivity.this,MainActivity.class));
						RegisterGuideActivity.this.finish();
					}
				}
			}
			catch(Exception ex)
			{
				// A parse failure or a missing result key lands here, since toString() on a null
				// value throws, and is reported as a network error.
				ex.printStackTrace();
				show(getString(R.string.Error_NetWork));
			}
		}
	};
}
