// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): a billing stand-in. sendReq keeps
// the request for a test to read; no payment is made, so nothing is paid.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/** 微信接口 */
public class IWXAPI {

	private static PayReq lastReq = null;

	IWXAPI() {
	}

	/** 测试用：最近一次发出的请求 */
	public static PayReq getLastReq() {
		return lastReq;
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(PayReq req) {
		lastReq = req;
		return true;
	}
}
