/*
 * Checks the word-drill screen. It loads a bundled HTML page in its WebView, and its title button
 * asks the page to share by calling shareMsgForAndroid. The page answers through the Java object
 * registered as "tlsj". Its getInfo method takes a JSON description and link, shares to WEIXIN
 * with a title built from the user's nickname, and, once the share reports completion, calls
 * shareSuccess on the page and shows a toast.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.testing.Backend;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class BackWordActivityTest {

	@After
	public void resetShare() {
		// The share-completed flag is static on UMSocialService and outlives a test, so it is
		// reset after each one.
		UMSocialService.setShareCompleted(false);
	}

	@Test
	public void pageAsksForAWeChatChallengeShare() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		TableUser.getTableUser(RuntimeEnvironment.getApplication()).setNickName(user.nickname);
		BackWordActivity words = Robolectric.buildActivity(BackWordActivity.class).setup().get();
		assertEquals("背单词", ((TextView) words.findViewById(R.id.Title_Title_Text)).getText().toString());
		WebView web = words.findViewById(R.id.BackWord_Web);
		assertEquals("file:///android_asset/backword/unit/index_unit.html", shadowOf(web).getLastLoadedUrl());
		// Opening the asset confirms that the loaded URL names a page that exists in the app's
		// assets.
		words.getAssets().open("backword/unit/index_unit.html").close();

		words.findViewById(R.id.Title_But).performClick();
		assertEquals("javascript:shareMsgForAndroid()", shadowOf(web).getLastLoadedUrl());
		// Set before getInfo runs, so the share it starts reports success.
		UMSocialService.setShareCompleted(true);
		// The page answers through its "tlsj" bridge.
		Object bridge = shadowOf(web).getJavascriptInterface("tlsj");
		Method getInfo = bridge.getClass().getMethod("getInfo", String.class);
		// getInfo is reached by reflection, the way the page would call it; setAccessible lets the
		// call through even if the bridge class is not public.
		getInfo.setAccessible(true);
		getInfo.invoke(bridge, "{\"desc\":\"第3单元 30个单词\",\"link\":\"http://words.example/pk/7\",\"imgUrl\":\"\"}");
		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.getLastShareMedia());
		assertEquals(user.nickname + "发起PK擂台，向你挑战背单词", UMSocialService.getLastShare().getTitle());
		assertEquals("http://words.example/pk/7", UMSocialService.getLastShare().getTargetUrl());
		assertEquals("javascript:shareSuccess()", shadowOf(web).getLastLoadedUrl());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
