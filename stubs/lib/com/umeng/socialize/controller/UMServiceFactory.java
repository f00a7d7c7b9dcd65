// Stand-in for Umeng social (com.umeng.socialize.controller.UMServiceFactory).
package com.umeng.socialize.controller;

/** 取得社会化服务 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
