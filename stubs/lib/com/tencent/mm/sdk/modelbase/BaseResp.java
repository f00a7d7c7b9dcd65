// Stand-in for the WeChat SDK's response base class (com.tencent.mm.sdk.modelbase.BaseResp).
package com.tencent.mm.sdk.modelbase;

/** 微信返回的结果 */
public class BaseResp {

	/** 0 成功，-1 错误，-2 用户取消 */
	public int errCode;
	private final int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	/** 请求的类型（ConstantsAPI.COMMAND_*） */
	public int getType() {
		return type;
	}
}
