/*
 * Checks phone binding for a signed-in user. Requesting a code disables the code button and starts
 * a per-second countdown on it. Entering the code the stub server sent then binds the mobile to
 * the account and opens MainActivity.
 */
package com.nortevo.improvegrades.logic.login.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.testing.Backend;

import java.time.Duration;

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
	public void codeCountsDownThenBindingOpensMain() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
		bind.findViewById(R.id.Title_But).performClick(); // the blank title button does nothing
		((EditText) bind.findViewById(R.id.BindPhone_Mobile_Edit)).setText("13912340002");
		Button code = bind.findViewById(R.id.BindPhone_AuthCode_But);
		code.performClick();
		Backend.until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// The code button stays disabled while the countdown runs, so the same number cannot
		// request again at once.
		assertFalse(code.isEnabled());
		// Advancing the main looper by three seconds takes the label from a 60-second start to
		// "57秒", which shows one tick per second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("57秒", code.getText().toString());

		((EditText) bind.findViewById(R.id.BindPhone_AuthCode_Edit)).setText(StubServer.store().lastSmsCode("13912340002"));
		bind.findViewById(R.id.BindPhone_But).performClick();
		Intent main = Backend.until(() -> shadowOf(bind).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// user is the same Store.User object that signIn returned, so the binding must have
		// updated that stored record.
		assertEquals("13912340002", user.mobile);
	}
}
