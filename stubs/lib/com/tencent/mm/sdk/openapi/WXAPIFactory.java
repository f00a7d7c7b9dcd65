// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** 取得微信接口 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI(context);
	}
}
