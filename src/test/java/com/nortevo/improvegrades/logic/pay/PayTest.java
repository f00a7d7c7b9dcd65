/*
 * Covers three flows: buying from PayActivity, paying an order through IWXAPI, and listing orders
 * in MyOrderActivity, all against the server started by Backend.server() and seeded through
 * PayBackend. IWXAPI's reply is a static setting. The @After method sets it back to
 * ERR_USER_CANCEL, and a test sets 0 when a payment must succeed. The helpers read a view's text,
 * count order rows without the list's header and footer, find a row view, and count unpaid orders
 * by asking MyOrder for state 2.
 */
package com.nortevo.improvegrades.logic.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;
import com.nortevo.improvegrades.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.PayApi;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@After
	public void resetWeChat() {
		IWXAPI.setAnswer(IWXAPI.ERR_USER_CANCEL);
	}

	@Test
	public void buyUsesShowsPricesAndCreatesTheOrder() throws Exception {
		Backend.server();
		Store.User u = Backend.signIn(RuntimeEnvironment.getApplication());
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		// The goods price loads asynchronously, so the test waits before reading any figures.
		Backend.until(() -> text(pay, R.id.Pay_OriginalPrice).equals("30.0元"));
		assertEquals("-5.0元", text(pay, R.id.Pay_Discount));
		// Subtracting at one copy leaves the count at 1.
		pay.findViewById(R.id.Vip_Subtract_But).performClick();
		assertEquals("1", text(pay, R.id.Pay_Number));
		// Eleven adds from 1 stop at 10 copies.
		for (int i = 0; i < 11; i++)
			pay.findViewById(R.id.Vip_Add_But).performClick();
		assertEquals("10份", text(pay, R.id.Pay_NumberCopies));
		// Ten copies give 200 uses, so each copy is worth 20.
		assertEquals("(可使用立体教辅200次)", text(pay, R.id.Pay_UsageCount));
		// Total is 10 × 30 = 300 and payable is 10 × (30 − 5) = 250.
		assertEquals("300.0元", text(pay, R.id.Pay_Total));
		assertEquals("250.0元", text(pay, R.id.Pay_Payable));
		// Eight subtracts from 10 leave 2 copies: 2 × 25 = 50.
		for (int i = 0; i < 8; i++)
			pay.findViewById(R.id.Vip_Subtract_But).performClick();
		assertEquals("50.0元", text(pay, R.id.Pay_Payable));

		pay.findViewById(R.id.Vip_Submit_But).performClick();
		Intent next = Backend.until(() -> shadowOf(pay).getNextStartedActivity());
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, next).setup().get();
		assertEquals("50元", text(info, R.id.OrderInfo_OrderAmount));
		assertEquals("立体教辅", text(info, R.id.OrderInfo_Goods));
		assertEquals(u.nickname, text(info, R.id.OrderInfo_OutMoney));
		assertEquals(1, unpaid(u));
	}

	@Test
	public void aFractionalAmountShowsUnderACommaLocale() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication());
		JSONObject goods = StubServer.store().data.getJSONArray("goods").getJSONObject(0);
		Locale locale = Locale.getDefault();
		goods.put("price", "30.5");
		Locale.setDefault(Locale.GERMANY);
		try {
			PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
			Backend.until(() -> text(pay, R.id.Pay_Payable).equals("25.5元"));
		} finally {
			goods.put("price", "30");
			Locale.setDefault(locale);
		}
	}

	@Test
	public void aRecreatedScreenShowsOnePage() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class).setup().recreate();
		assertEquals(1, pay.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void weChatPaymentPaysTheOrderOnlyWhenPaid() throws Exception {
		Backend.server();
		Store.User u = Backend.signIn(RuntimeEnvironment.getApplication());
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class)
				.putExtra("order", PayBackend.order(u, 1).toString());
		ActivityController<OrderInfoActivity> controller = Robolectric.buildActivity(OrderInfoActivity.class, in).setup();
		OrderInfoActivity info = controller.get();
		View payBut = info.findViewById(R.id.OrderInfo_Pay_But);

		// The billing stand-in answers unpaid: the order stays unpaid and the uses stay.
		payBut.performClick();
		// answer opens the WeChat result screen, which finishes at once. The pause and resume then
		// let OrderInfoActivity act on the result.
		answer(info);
		controller.pause().resume();
		assertNull(shadowOf(info).getNextStartedActivity());
		assertTrue(payBut.isEnabled());
		assertEquals(0, u.uses);
		assertEquals(1, unpaid(u));

		// Answer 0 makes the payment succeed, and paid marks the request's prepay id as paid on
		// the backend.
		IWXAPI.setAnswer(0);
		payBut.performClick();
		Intent wx = Backend.until(() -> shadowOf(info).getNextStartedActivity());
		assertTrue(PayApi.get().paid(IWXAPI.getLastReq().prepayId));
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		// On resume after a successful payment the screen starts MyOrderActivity and finishes
		// itself. The one copy adds 20 uses.
		controller.pause().resume();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(info.isFinishing());
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, next).setup().get();
		Backend.until(() -> rows(orders) == 1);
		assertEquals("已支付", ((TextView) row(orders, 0).findViewById(R.id.OrderComplete_State)).getText().toString());
		assertEquals(20, u.uses);
		assertEquals(0, unpaid(u));
	}

	@Test
	public void myOrdersPageByPagePayAndCancel() throws Exception {
		Backend.server();
		Store.User u = Backend.signIn(RuntimeEnvironment.getApplication());
		JSONObject paid = PayBackend.order(u, 2);
		// Pays one order of two copies through its WeiXinPay prepay id. Eleven unpaid orders
		// follow, the last of which is the newest.
		PayApi.get().paid(PayBackend.post("WeiXinPay", "orderId", paid.getString("id")).getJSONArray("list")
				.getJSONObject(0).getString("prepayid"));
		JSONObject newest = null;
		for (int i = 0; i < 11; i++)
			newest = PayBackend.order(u, 1);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// The first tab lists the single paid order. A load-more finds nothing further, so the
		// footer hides.
		Backend.until(() -> rows(orders) == 1);
		assertEquals(paid.getString("code"), ((TextView) row(orders, 0).findViewById(R.id.OrderComplete_Code)).getText().toString());
		View more = orders.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		Backend.until(() -> more.getVisibility() == View.GONE);

		// The unpaid tab shows a page of 10, then 11 after a load-more. A further load-more hides
		// the footer.
		orders.findViewById(R.id.MyOrder_OutstandingOrders).performClick();
		Backend.until(() -> rows(orders) == 10);
		more.performClick();
		Backend.until(() -> rows(orders) == 11);
		more.performClick();
		Backend.until(() -> more.getVisibility() == View.GONE);
		assertEquals(11, rows(orders));

		View row = row(orders, 0);
		assertEquals(newest.getString("code"), ((TextView) row.findViewById(R.id.OrderOutstanding_Code)).getText().toString());
		row.findViewById(R.id.OrderOutstanding_Pay_But).performClick();
		Intent pay = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(newest.getString("id"), new JSONObject(pay.getStringExtra("order")).getString("id"));

		// After a payment OrderInfoActivity opens a second order list over this one.
		MyOrderActivity second = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		Backend.until(() -> rows(second) == 1);
		row.findViewById(R.id.OrderOutstanding_Cancel_But).performClick();
		// A scroll rebinds the row to another order before the reply arrives.
		ListView list = orders.findViewById(R.id.MyOrder_List);
		// Rebinding the row to position 6 before the cancel reply arrives must not change which
		// order is cancelled. The newest order leaves the list and 10 unpaid remain.
		list.getAdapter().getView(6, row, list);
		Backend.until(() -> rows(orders) == 10);
		assertEquals(10, unpaid(u));
		assertNotEquals(newest.getString("code"), ((JSONObject) list.getItemAtPosition(1)).getString("code"));
	}

	@Test
	public void aPaidOrderRaisesTheUsesOnceAndIsNotPaidAgain() throws Exception {
		Backend.server();
		Store.User u = Backend.signIn(RuntimeEnvironment.getApplication());
		JSONObject order = PayBackend.order(u, 1);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("order", order.toString());
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, in).setup().get();
		IWXAPI.setAnswer(0);
		info.findViewById(R.id.OrderInfo_Pay_But).performClick();
		Backend.until(() -> shadowOf(info).getNextStartedActivity());
		String prepayId = IWXAPI.getLastReq().prepayId;
		// An unknown prepay id is refused, while the real one is accepted twice. The uses still
		// rise by 20 only once.
		assertTrue(!PayApi.get().paid("wx-unknown") && PayApi.get().paid(prepayId) && PayApi.get().paid(prepayId));
		assertEquals(20, u.uses);

		// Paying an order that is already paid closes the dialog without opening WeChat and sends
		// no new request.
		info.findViewById(R.id.OrderInfo_Pay_But).performClick();
		Backend.until(() -> !info.proDialog.isShowing());
		assertNull(shadowOf(info).getNextStartedActivity());
		assertEquals(prepayId, IWXAPI.getLastReq().prepayId);
	}

	/** Opens the WXPayEntryActivity that the billing stand-in started; it passes the result on and closes. */
	private static void answer(Activity info) {
		// Waits for the started screen, checks that it is WXPayEntryActivity, and builds it from
		// that intent.
		Intent wx = Backend.until(() -> shadowOf(info).getNextStartedActivity());
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get().isFinishing());
	}

	private static int unpaid(Store.User u) throws Exception {
		return PayBackend.post("MyOrder", "uid", u.id, "state", "2", "pageNum", "1").getJSONArray("list").length();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Order rows shown (the list's header and footer left out). */
	private static int rows(MyOrderActivity a) {
		// Subtracts 2 for the header and footer views.
		return ((ListView) a.findViewById(R.id.MyOrder_List)).getCount() - 2;
	}

	private static View row(MyOrderActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.MyOrder_List);
		// Child views exist only for visible positions, so the index is taken relative to the
		// first visible one, plus one for the header.
		return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
	}
}
