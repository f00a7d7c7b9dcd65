/*
 * Receives WeChat SDK callbacks. Both the starting intent and any later one are passed to
 * handleIntent, which calls back onResp.
 */
package com.nortevo.improvegrades.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nortevo.improvegrades.logic.pay.OrderInfoActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信支付完成后启动本界面，把结果交给 OrderInfoActivity.payStatueCode（0 为支付成功），
 * 确认支付界面回到前台时据此打开订单列表。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent returning the latest delivered intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses store their errCode in the static field. Every response, of any
		// type, closes this screen.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			OrderInfoActivity.payStatueCode = resp.errCode;
		}
		finish();
	}
}
