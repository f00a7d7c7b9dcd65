/*
 * Passes the result of one share post back to the paying screen as a short message. Only status
 * code 200 counts as success, and any other code is shown as a failure.
 */
package com.nortevo.improvegrades.logic.pay;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 分享二维码的结果
 */
public class SharePostListener implements SocializeListeners.SnsPostListener {

	private GetpaidActivity activity = null;

	public SharePostListener(GetpaidActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
		activity.show(stCode == 200 ? "分享成功" : "分享失败");
	}
}
