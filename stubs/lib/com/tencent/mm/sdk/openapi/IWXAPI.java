// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): a billing stand-in. sendReq keeps
// the request for a test to read and, as the WeChat app does, starts the app's wxapi.WXPayEntryActivity
// with the result: unpaid (user cancelled) unless a test's own call sets another answer. No payment is
// made here: the payment report comes from WeChat's server (the backend stand-in).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/** 微信接口 */
public class IWXAPI {

	/** errCode of a payment the user cancelled */
	public static final int ERR_USER_CANCEL = -2;
	private static final String KEY_TYPE = "_wxapi_command_type";
	private static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";

	private static PayReq lastReq = null;
	private static int answer = ERR_USER_CANCEL;
	private final Context context;

	IWXAPI(Context context) {
		this.context = context;
	}

	/** 测试用：最近一次发出的请求 */
	public static PayReq getLastReq() {
		return lastReq;
	}

	/** 测试用：之后的支付返回的 errCode（0 已支付）；默认 ERR_USER_CANCEL */
	public static void setAnswer(int errCode) {
		answer = errCode;
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(PayReq req) {
		lastReq = req;
		Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
				.putExtra(KEY_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX).putExtra(KEY_ERRCODE, answer);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/** Passes the result that the WeChat app sent in the intent to the handler; false if it holds none. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(KEY_TYPE))
			return false;
		handler.onResp(new BaseResp(intent.getIntExtra(KEY_TYPE, 0), intent.getIntExtra(KEY_ERRCODE, ERR_USER_CANCEL)));
		return true;
	}
}
