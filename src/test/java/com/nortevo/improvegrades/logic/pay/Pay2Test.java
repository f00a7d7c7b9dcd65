/*
 * Tests Pay2Activity, which takes the goods details as string extras. One test checks the discount
 * label and that submitting starts OrderInfoActivity with the created order as a JSON string
 * extra. The other checks that a recreated screen holds one fragment, not two.
 */
package com.nortevo.improvegrades.logic.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Pay2Test {

	@Test
	public void submittingTheGivenGoodsMakesAnOrderToPay() throws Exception {
		Backend.signIn(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pay2Activity.class)
				.putExtra("name", "立体教辅").putExtra("price", "30").putExtra("num", "2")
				.putExtra("preferentialprice", "5").putExtra("id", "1").putExtra("availableTime", "一年");
		Pay2Activity pay = Robolectric.buildActivity(Pay2Activity.class, intent).setup().get();
		// The discount label is built from the preferentialprice extra.
		assertEquals("优惠：-5元", ((TextView) pay.findViewById(R.id.Pay_Preferential_Text)).getText().toString());

		pay.findViewById(R.id.Pay_Submit_But).performClick();
		// Backend.until returns the intent once the order request has started the next screen.
		Intent next = Backend.until(() -> shadowOf(pay).getNextStartedActivity());
		assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());
		JSONObject order = new JSONObject(next.getStringExtra("order"));
		assertEquals(2, order.getInt("goodsnum"));
		// The discount applies to each copy: 2 × (30 − 5) = 50.
		assertEquals("50", order.getString("receivableprice"));
	}

	@Test
	public void aRecreatedScreenShowsOnePage() {
		Backend.signIn(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pay2Activity.class).putExtra("name", "立体教辅");
		// Setup followed by recreate builds the screen twice on the same controller, so a second
		// fragment would be counted.
		ActivityController<Pay2Activity> pay = Robolectric.buildActivity(Pay2Activity.class, intent).setup().recreate();
		assertEquals(1, pay.get().getSupportFragmentManager().getFragments().size());
	}
}
