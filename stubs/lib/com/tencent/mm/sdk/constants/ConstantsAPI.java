// Stand-in for the WeChat SDK's constants (com.tencent.mm.sdk.constants.ConstantsAPI).
package com.tencent.mm.sdk.constants;

/** 微信接口常量 */
public interface ConstantsAPI {

	/** 支付请求的类型 */
	int COMMAND_PAY_BY_WX = 5;
}
