/*
 * Handles the pay screen's clicks. The share button fills the activity's share helper with a
 * payment request and a page address carrying orderId, then posts it to the WEIXIN target with the
 * activity's listener. Any other view closes the screen.
 */
package com.nortevo.improvegrades.logic.pay;

import android.view.View;

import com.nortevo.improvegrades.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 微信支付的点击：返回关闭界面；分享把付款二维码的链接发给微信好友代付
 */
public class GetpaidClickListener implements View.OnClickListener {

	private GetpaidActivity activity = null;

	public GetpaidClickListener(GetpaidActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Getpaid_share_btn) {
			activity.shareHelper.setShareContent("请帮我付款", "打开链接扫描二维码，用微信为我支付订单",
					"http://m.study-app.example/api/Wxpay/page/native.php?id=" + activity.orderId, null);
			activity.shareHelper.postShare(SHARE_MEDIA.WEIXIN, activity.snsPostListener);
		} else {
			activity.finish();
		}
	}
}
