// Stand-in for Umeng social (com.umeng.socialize.sso.UMQQSsoHandler): the app id and key are not used.
package com.umeng.socialize.sso;

import android.app.Activity;

/** QQ SSO */
public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(5658);
	}
}
