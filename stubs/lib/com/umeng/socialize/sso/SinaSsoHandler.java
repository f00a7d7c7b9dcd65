// Stand-in for Umeng social (com.umeng.socialize.sso.SinaSsoHandler).
package com.umeng.socialize.sso;

/** 新浪微博SSO */
public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(5650);
	}
}
