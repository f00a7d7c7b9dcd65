// Stand-in for Umeng social (com.umeng.socialize.bean.SocializeConfig): the SSO handlers by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

/** 社会化配置（每个进程一个） */
public class SocializeConfig {

	private static SocializeConfig config = new SocializeConfig();

	private HashMap<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequstCode(), handler);
	}

	/** 没有对应的处理器时返回null */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}
}
