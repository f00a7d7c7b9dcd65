/*
 * Checks what a returning user sees when the saved login preferences hold a phone number and
 * password. When the server still accepts that password, the splash opens the main screen, which
 * signs in again and fills the local user row from the server's profile. When the password was
 * changed on the server, the splash opens the login screen instead. Each test starts the backend
 * and adds the user to the stub store before writing the saved login with Splash.savedLogin.
 */
package com.nortevo.improvegrades.logic.main;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest {

	@Test
	public void savedPhoneLoginSignsInAgainAndLoadsTheProfile() {
		Backend.server();
		Store.User u = StubServer.store().addUser("13900000201", "secret1", "小明");
		u.school = "北京市第一中学";
		u.grade = "2";
		u.sex = 2;
		u.city = "110100";
		u.area = "110108";
		u.email = "xm@example.com";
		u.parentMob = "13800138000";
		Context ctx = Splash.savedLogin("13900000201", "secret1");

		Intent mainIntent = Splash.nextIntent();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
		TableUser user = TableUser.getTableUser(ctx);
		// The profile arrives asynchronously after the main screen starts, so the checks wait
		// until the nickname has been filled.
		Backend.until(() -> user.getNickName());
		assertEquals(u.id, user.getUserId());
		assertEquals("小明", user.getNickName());
		assertEquals("13900000201", user.getMobile());
		assertEquals("北京市第一中学", user.getSchool());
		// The numeric grade, sex and area values set above are expected to come back as display
		// text, for example grade "2" as 初二 and sex 2 as 女.
		assertEquals("北京 海淀区", user.getArea());
		assertEquals("初二", user.getGrade());
		assertEquals("女", user.getSex());
		assertEquals("xm@example.com", user.getEmail());
		assertEquals("13800138000", user.getParentMob());
		assertEquals("secret1", user.getPassword());
	}

	@Test
	public void passwordChangedElsewhereLeadsToTheLoginScreen() throws Exception {
		Backend.server();
		Store.User u = StubServer.store().addUser("13900000202", "secret1", "小红");
		// Only the server's hash changes; the saved preferences still hold the old password, so
		// the automatic sign-in is refused.
		u.password = Store.md5("changed2");
		Splash.savedLogin("13900000202", "secret1");
		assertEquals(LoginActivity.class, Splash.nextScreen());
	}
}
