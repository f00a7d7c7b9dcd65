/*
 * Checks that GetpaidActivity, opened for an order created through PayBackend, shows its share
 * area and QR image and then shares the order's page to WeChat. UMSocialService keeps a static
 * completion switch and records the last share. The test turns the switch on before tapping, and
 * the @After method turns it off so later tests start with shares that do not complete.
 */
package com.nortevo.improvegrades.logic.pay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class GetpaidTest {

	@After
	public void resetShare() {
		UMSocialService.setShareCompleted(false);
	}

	@Test
	public void qrCodeArrivesThenIsSharedToAFriend() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		JSONObject order = PayBackend.order(user, 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetpaidActivity.class).putExtra("orderId", order.getString("id"));
		GetpaidActivity pay = Robolectric.buildActivity(GetpaidActivity.class, intent).setup().get();
		View share = pay.findViewById(R.id.Getpaid_share);
		// Both the share area and the QR drawable appear only after the order has loaded
		// asynchronously.
		Backend.until(() -> share.getVisibility() == View.VISIBLE);
		ImageView qr = pay.findViewById(R.id.Getpaid_twodimensioncode);
		Backend.until(() -> qr.getDrawable() != null);

		// With the switch on, the share counts as completed and the success toast is shown.
		UMSocialService.setShareCompleted(true);
		pay.findViewById(R.id.Getpaid_share_btn).performClick();
		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.getLastShareMedia());
		// The shared target is the order's native payment page, addressed by the order id.
		assertEquals("http://m.study-app.example/api/Wxpay/page/native.php?id=" + order.getString("id"),
				UMSocialService.getLastShare().getTargetUrl());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
