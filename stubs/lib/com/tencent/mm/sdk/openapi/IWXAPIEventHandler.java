// Stand-in for the WeChat SDK's result handler (com.tencent.mm.sdk.openapi.IWXAPIEventHandler).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** 接收微信返回的结果 */
public interface IWXAPIEventHandler {

	void onResp(BaseResp resp);
}
