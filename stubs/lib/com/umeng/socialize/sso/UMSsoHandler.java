// Stand-in for Umeng social (com.umeng.socialize.sso.UMSsoHandler): no SSO screen is ever started,
// so authorizeCallBack has nothing to finish.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/** SSO处理器 */
public abstract class UMSsoHandler {

	private int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequstCode() {
		return requestCode;
	}

	/** 加入到社会化配置 */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
