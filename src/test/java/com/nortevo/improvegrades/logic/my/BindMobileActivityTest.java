/*
 * Walks through binding a new mobile number. Asking for an SMS code first checks the entered
 * password against the one saved locally in TableUser. The code the stub server recorded for the
 * new number is then entered, and the title button submits the change. The test ends by checking
 * that the server-side user now holds the new number.
 */
package com.nortevo.improvegrades.logic.my;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {

	@Test
	public void codeSentAfterThePasswordCheckThenTheNumberChanged() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// Sets the local password that the entered one is compared against.
		TableUser.getTableUser(RuntimeEnvironment.getApplication()).setPassword("secret1");
		BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.BindMobile_InputMobile_Text)).setText("13912340001");
		((EditText) bind.findViewById(R.id.BindMobile_Password_Eidt)).setText("wrong");
		bind.findViewById(R.id.BindMobile_AuthCode_But).performClick();
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());

		((EditText) bind.findViewById(R.id.BindMobile_Password_Eidt)).setText("secret1");
		bind.findViewById(R.id.BindMobile_AuthCode_But).performClick();
		Backend.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.BindMobile_AuthCode_Edit)).setText(StubServer.store().lastSmsCode("13912340001"));
		// The title button submits the new number together with the code.
		bind.findViewById(R.id.Title_But).performClick();
		Backend.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13912340001", user.mobile);
	}
}
