// Stand-in for Umeng social (com.umeng.socialize.controller.UMSocialService): sign-in answers cancelled
// and a share answers unsent, unless a test has called setAccount / setShareCompleted. The share board
// shows nothing. Callbacks run at once on the calling thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

/** 社会化服务：授权、用户信息、分享 */
public class UMSocialService {

	/** 分享未完成（取消）的状态码 */
	private static final int ST_CODE_CANCEL = 40000;

	private static HashMap<SHARE_MEDIA, String[]> accounts = new HashMap<SHARE_MEDIA, String[]>();
	private static boolean shareCompleted = false;
	private static BaseShareContent lastShare = null;
	private static SHARE_MEDIA lastShareMedia = null;

	private SocializeEntity entity = new SocializeEntity();
	private BaseShareContent shareContent = null;

	UMSocialService() {
	}

	/** 测试用：设置某平台的帐号；uid为null时去掉 */
	public static void setAccount(SHARE_MEDIA platform, String uid, String name) {
		if (uid == null) {
			accounts.remove(platform);
		} else {
			accounts.put(platform, new String[] { uid, name });
		}
	}

	/** 测试用：之后的分享是否成功 */
	public static void setShareCompleted(boolean completed) {
		shareCompleted = completed;
	}

	/** 测试用：最近一次打开分享面板或分享的内容 */
	public static BaseShareContent getLastShare() {
		return lastShare;
	}

	/** 测试用：最近一次分享的平台；分享面板为null */
	public static SHARE_MEDIA getLastShareMedia() {
		return lastShareMedia;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** 授权：有帐号时成功（uid，新浪另有userName），否则取消 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		// No authorization screen opens, unlike the Umeng SDK, which takes the user through the
		// platform's own sign-in.
		listener.onStart(platform);
		String[] account = accounts.get(platform);
		if (account == null) {
			listener.onCancel(platform);
			return;
		}
		Bundle value = new Bundle();
		value.putString("uid", account[0]);
		if (platform == SHARE_MEDIA.SINA) {
			value.putString("userName", account[1]);
		}
		listener.onComplete(value, platform);
	}

	/** 用户信息：有帐号时状态200，昵称在nickname和screen_name */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String[] account = accounts.get(platform);
		if (account == null) {
			listener.onComplete(ST_CODE_CANCEL, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("nickname", account[1]);
		info.put("screen_name", account[1]);
		listener.onComplete(200, info);
	}

	public void setShareMedia(BaseShareContent content) {
		shareContent = content;
	}

	/** 分享面板：不显示任何东西，只记下内容 */
	public void openShare(Activity activity, boolean forceLogin) {
		// Nothing appears and no listener is called, whereas the Umeng SDK opens its share panel
		// for the user to pick a platform.
		lastShare = shareContent;
		lastShareMedia = null;
	}

	/** 直接分享到一个平台 */
	public void postShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		lastShare = shareContent;
		lastShareMedia = platform;
		listener.onStart();
		listener.onComplete(platform, shareCompleted ? 200 : ST_CODE_CANCEL, entity);
	}
}
