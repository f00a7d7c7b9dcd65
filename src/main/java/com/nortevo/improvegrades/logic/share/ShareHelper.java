/*
 * Wraps the Umeng social share service for one activity. setShareContent or contentFixedShare
 * stores the share content on the controller, and openShare or postShare then shares whatever was
 * stored, so content must be set before either call. ssoHandler passes the activity's
 * onActivityResult on, so that a platform's single sign-on login can finish.
 */
package com.nortevo.improvegrades.logic.share;

import android.app.Activity;
import android.content.Intent;

import com.nortevo.improvegrades.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 分享：设置分享内容，打开分享面板或直接分享到一个平台
 */
public class ShareHelper {

	private Activity activity = null;
	private UMSocialService mController = null;

	public ShareHelper(Activity activity) {
		this.activity = activity;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	/**
	 * 设置分享内容
	 * 
	 * @param title
	 *            标题
	 * @param text
	 *            文字
	 * @param targetUrl
	 *            点击打开的链接
	 * @param imageUrl
	 *            图片的网络地址
	 */
	public void setShareContent(String title, String text, String targetUrl, String imageUrl) {
		BaseShareContent content = new BaseShareContent();
		content.setTitle(title);
		content.setShareContent(text);
		content.setTargetUrl(targetUrl);
		// contentFixedShare passes null for imageUrl, so the fixed app share still carries a
		// UMImage built from a null url.
		content.setShareImage(new UMImage(activity, imageUrl));
		mController.setShareMedia(content);
	}

	/**
	 * 分享应用本身的固定内容
	 */
	public void contentFixedShare() {
		setShareContent(activity.getString(R.string.app_name),
				activity.getString(R.string.ShareStr_AppContent),
				activity.getString(R.string.ShareStr_AppUrl), null);
	}

	/**
	 * 打开分享面板
	 */
	public void openShare() {
		mController.openShare(activity, false);
	}

	/**
	 * 直接分享到一个平台
	 */
	public void postShare(SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		// The listener receives the outcome; for example, SharePostListener turns status 200 into
		// a success message.
		mController.postShare(activity, platform, listener);
	}

	/**
	 * 把onActivityResult交给SSO授权处理
	 */
	public void ssoHandler(int requestCode, int resultCode, Intent data) {
		// The handler is looked up by the request code of the returning result; when no handler
		// matches, null comes back and the result is ignored here.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
