/*
 * Shows the details of one order, passed as JSON in the "order" intent extra, and starts a WeChat
 * payment for it. Pressing pay posts the order id to the payment URL and disables the button. The
 * first entry of the reply's list fills a PayReq, which is sent through the registered IWXAPI. In
 * onResume the static payStatueCode is checked: when it is 0 it is reset and this screen is
 * replaced by the order list.
 */
package com.nortevo.improvegrades.logic.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity
{
	private TextView orderAmount = null;
	private TextView acceptMoney = null;
	private TextView outMoney = null;
	private TextView goods = null;
	private Button payBut = null;
	
	private String orderId = null;
	
	/**
	 * Static, so it is shared across instances; -1010 is the value it is reset to, and only 0
	 * triggers the jump to the order list in onResume.
	 */
	public static int payStatueCode = -1010;
	
	private IWXAPI wxApi = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_order_info);
		initUI();
	}
	
	private void initUI()
	{
		((TextView)(findViewById(R.id.Title_Title_Text))).setText("确认支付");
		orderAmount = (TextView)(findViewById(R.id.OrderInfo_OrderAmount));
		acceptMoney = (TextView)(findViewById(R.id.OrderInfo_AcceptMoney));
		outMoney = (TextView)(findViewById(R.id.OrderInfo_OutMoney));
		goods = (TextView)findViewById(R.id.OrderInfo_Goods);
		payBut = (Button)(findViewById(R.id.OrderInfo_Pay_But));
		
		String orderJson = getIntent().getStringExtra("order");
		try
		{
			// With no extra, the fields keep their layout text and orderId stays null.
			if(!StringUtils.isEmpty(orderJson))
			{
				JSONObject json = new JSONObject(orderJson);
				orderAmount.setText(json.optString("receivableprice") + "元");
				acceptMoney.setText("示例收款方");
				outMoney.setText(json.optString("username"));
				goods.setText(json.optString("goodsname"));
				// createOrder sends this id, so it has to be set here before pay is pressed.
				orderId = json.optString("id");
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
	}
	
	public void onClickListener(View v)
	{
		switch(v.getId())
		{
		case R.id.Title_Back_But:
			finish();
			break;
			
		case R.id.OrderInfo_Pay_But:
			createOrder();
			break;
		}
	}
	
	private void createOrder()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", orderId);
		requestData(HttpRequest.URL_WeiXinPay, params, 0);
		// Disabling the button blocks a second request while one is pending; onRequestSuccess and
		// onRequestFailure both enable it again.
		payBut.setEnabled(false);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(payStatueCode == 0)//跳转到订单列表
		{
			// The code is reset before leaving so that a later resume does not jump to the order
			// list again.
			payStatueCode = -1010;
			Intent intent = new Intent(this, MyOrderActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onRequestStart(int requestCode)
	{
		super.onRequestStart(requestCode);
		proDialog.setMessage("正在调用支付...");
		proDialog.show();
	}
	
	@Override
	public void onRequestFailure(int requestCode)
	{
		super.onRequestFailure(requestCode);
		payBut.setEnabled(true);
	}
	
	@Override
	public void onRequestSuccess(int requestCode, JSONObject data)
	{
		super.onRequestSuccess(requestCode, data);
		
		JSONArray jsonArray = data.optJSONArray("list");
		// A missing or empty list is reported as a failure to create the payment order, and no
		// PayReq is sent.
		if(jsonArray== null || jsonArray.length() < 1)
		{
			show("创建支付订单失败！");
		}
		else
		{
			// Only the first entry is used. Its fields map one-to-one onto PayReq, except
			// packageValue, which is the fixed "Sign=WXPay".
			JSONObject jsonObject = jsonArray.optJSONObject(0);
			PayReq request = new PayReq();
			request.appId = jsonObject.optString("appid");
			request.partnerId = jsonObject.optString("partnerid");
			request.prepayId= jsonObject.optString("prepayid");
			request.packageValue = "Sign=WXPay";
			request.nonceStr= jsonObject.optString("noncestr");
			request.timeStamp= jsonObject.optString("timestamp");
			request.sign= jsonObject.optString("sign");
			wxApi.sendReq(request);
		}
		payBut.setEnabled(true);
	}
}
