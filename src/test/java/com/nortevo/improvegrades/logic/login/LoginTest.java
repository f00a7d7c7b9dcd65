/*
 * Tests the login screen against a stub server: phone and password login, the form's validation
 * messages, and third-party sign-in through accounts set on UMSocialService for each platform.
 * Each test starts with Backend.server(), seeds users through StubServer.store(), clicks
 * LoginActivity's buttons and polls with Backend.until for the asynchronous outcome. A successful
 * login is checked a second time through signedInAtNextStart, which simulates a new app start and
 * reads the user id kept in TableUser. The UMSocialService accounts are set through static calls,
 * so forgetAccounts clears them after every test.
 */
package com.nortevo.improvegrades.logic.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.logic.main.Splash;
import com.nortevo.improvegrades.testing.Backend;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Sets every SHARE_MEDIA platform's account back to null after each test. Without this, an
	 * account set by one test could make a later third-party tap succeed, where the QQ test
	 * expects its first tap to be reported as cancelled.
	 */
	@After
	public void forgetAccounts() {
		for (SHARE_MEDIA p : SHARE_MEDIA.values())
			UMSocialService.setAccount(p, null, null);
	}

	/**
	 * A valid mobile and password must open MainActivity and finish the login screen. The account
	 * must also stay stored, so that a later start signs in as the same user without any typing.
	 */
	@Test
	public void phoneLoginOpensMainAndIsRememberedForTheNextStart() throws Exception {
		Backend.server();
		Store.User u = StubServer.store().addUser("13900000301", "secret1", "小刚");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "13900000301", "secret1");
		login.findViewById(R.id.Login_Login_But).performClick();
		// The login reply arrives asynchronously, so the started intent is polled for instead of
		// being read right after the click.
		Intent main = Backend.until(() -> shadowOf(login).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(login.isFinishing());

		assertEquals(u.id, signedInAtNextStart(login));
	}

	/**
	 * The first three toasts are read straight after the click, with no wait. They cover an empty
	 * password, a mobile of only five digits ("12345") and a three-character password. The fourth
	 * attempt passes those checks, and its refusal comes back from the server.
	 */
	@Test
	public void formChecksAndWrongPasswordShowTheirMessages() {
		Backend.server();
		StubServer.store().addUser("13900000302", "secret1", "小强");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(login.getString(R.string.Error_Login), toastAfter(login, "13900000302", ""));
		assertEquals(login.getString(R.string.Error_Register_Mobile), toastAfter(login, "12345", "secret1"));
		assertEquals(login.getString(R.string.Error_Register_Password), toastAfter(login, "13900000302", "abc"));
		// The server's "密码错误" toast comes later than the click, so its text is polled for;
		// toastAfter's own immediate read is ignored here.
		toastAfter(login, "13900000302", "wrong12");
		assertEquals("密码错误", Backend.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()) ? "密码错误" : null));
		// A refused login must start no screen and must leave isLogin in the "login" preferences
		// unset.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("isLogin", false));
	}

	/**
	 * With no QQ account set, the tap is reported as a cancelled authorization and nothing starts.
	 * Once an account is set, the login creates a server user carrying the platform nickname. The
	 * "OtherLogin" preferences then hold that user's id and a session.
	 */
	@Test
	public void thirdPartyLoginKeepsItsSessionAndTheNextStartGoesStraightIn() throws Exception {
		Backend.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.Login_QQ_But).performClick();
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		UMSocialService.setAccount(SHARE_MEDIA.QQ, "qq-openid-303", "QQ同学");
		login.findViewById(R.id.Login_QQ_But).performClick();
		Intent main = Backend.until(() -> shadowOf(login).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		SharedPreferences other = login.getSharedPreferences("OtherLogin", Context.MODE_PRIVATE);
		Store.User u = StubServer.store().user(other.getString("id", null));
		assertEquals("QQ同学", u.nickname);
		// Looking the user up by id together with the saved session must find the same user, which
		// ties the stored session to that account.
		assertEquals(u, StubServer.store().user(u.id, other.getString("session", null)));

		assertEquals(u.id, signedInAtNextStart(login));
	}

	@Test
	public void weChatAndWeiboSendTheirOwnAccounts() {
		Backend.server();
		UMSocialService.setAccount(SHARE_MEDIA.WEIXIN, "wx-304", "微信同学");
		UMSocialService.setAccount(SHARE_MEDIA.SINA, "wb-304", "微博同学");
		assertEquals("微信同学", otherLogin(R.id.Login_WeiXin_But).nickname);
		Store.User sina = otherLogin(R.id.Login_Sina_But);
		assertEquals("微博同学", sina.nickname);
		assertEquals(sina, otherLogin(R.id.Login_Sina_But));
	}

	/** Starts the app again (guide seen) and gives the user id it signed in with on its own. */
	private static String signedInAtNextStart(Context ctx) throws Exception {
		// commit() writes the flag synchronously, so it is stored before Splash.nextScreen reads
		// the preferences.
		ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean("isNewGuidePages", false).commit();
		Backend.server();
		// MainActivity as the next screen shows the stored login is used on start; the id read
		// from TableUser shows which account it is.
		assertEquals(MainActivity.class, Splash.nextScreen());
		return TableUser.getTableUser(ctx).getUserId();
	}

	/** Taps a platform's button and gives the user the app was signed in as. */
	private static Store.User otherLogin(int button) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		// The returned intent is not needed; the wait only ensures the login has finished, so
		// "OtherLogin" already holds the id.
		Backend.until(() -> shadowOf(login).getNextStartedActivity());
		return StubServer.store().user(login.getSharedPreferences("OtherLogin", Context.MODE_PRIVATE).getString("id", null));
	}

	/**
	 * Fills both fields without submitting, so each caller decides when to click the login button.
	 */
	private static void type(LoginActivity login, String mob, String password) {
		((EditText) login.findViewById(R.id.Login_UserName_Edit)).setText(mob);
		((EditText) login.findViewById(R.id.Login_UserPassword_Edit)).setText(password);
	}

	/**
	 * The latest toast is read immediately after the click, so this only captures messages shown
	 * synchronously. Server replies must be polled for by the caller.
	 */
	private static String toastAfter(LoginActivity login, String mob, String password) {
		type(login, mob, password);
		login.findViewById(R.id.Login_Login_But).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
