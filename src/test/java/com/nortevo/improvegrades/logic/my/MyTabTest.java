/*
 * Drives the My tab of MainActivity through the profile header, a new portrait from the album and
 * from the camera, sharing the app, and the coin explanation that leads to the daily-task web
 * page. Portrait results are fed back with Robolectric's receiveResult. The test then waits for
 * the server-side icon path to change and fetches the stored file from the stub server over HTTP.
 * picture writes a 400 by 300 single-colour PNG at the given path.
 */
package com.nortevo.improvegrades.logic.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.logic.selfstudy.CoachWebActivity;
import com.nortevo.improvegrades.testing.Backend;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	@Test
	public void myTabShowsTheUserTakesANewPortraitAndSharesTheApp() throws Exception {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		MainActivity main = openMyTab();
		assertEquals(user.nickname, text(main, R.id.My_Nickname_Text));
		assertEquals("ID：" + user.id, text(main, R.id.My_UserId_Text));
		assertEquals("学币0", text(main, R.id.My_LearnCurrency));

		// The album file is written to the app cache dir, and its Uri is returned as the picked
		// data.
		File album = picture(new File(main.getCacheDir(), "album.jpg"));
		Intent pick = choosePortrait(main, R.id.SelectPhoto_Choose_But);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		// The first upload gives the first non-null icon, so waiting for any value is enough.
		String fromAlbum = Backend.until(() -> user.icon);
		assertEquals(fromAlbum, TableUser.getTableUser(main).getPortraitUrl());
		assertFalse(Arrays.equals(Files.readAllBytes(album.toPath()), served(fromAlbum)));

		Intent shoot = choosePortrait(main, R.id.SelectPhoto_Picture_But);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
		// The camera is expected to write to the path named in EXTRA_OUTPUT, so the picture is put
		// there before success is reported with no data.
		File shot = picture(new File(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		byte[] taken = Files.readAllBytes(shot.toPath());
		shadowOf(main).receiveResult(shoot, Activity.RESULT_OK, null);
		// Waits until the icon differs from the album's, because the earlier value is already
		// non-null.
		String fromCamera = Backend.until(() -> fromAlbum.equals(user.icon) ? null : user.icon);
		assertFalse(Arrays.equals(taken, served(fromCamera)));

		main.findViewById(R.id.My_Share_But).performClick();
		assertEquals(main.getString(R.string.app_name), UMSocialService.getLastShare().getTitle());
		// No platform has been picked yet, so no medium is recorded.
		assertNull(UMSocialService.getLastShareMedia());
		// A share sign-in's result (WeChat's request code) goes to the share helper, not to the portrait.
		main.getSupportFragmentManager().findFragmentByTag("My").onActivityResult(10086, Activity.RESULT_OK, null);
		// After the stray result is handled the icon must be unchanged, which shows that no
		// portrait upload was started.
		Backend.settle();
		assertEquals(fromCamera, user.icon);
	}

	@Test
	public void coinExplanationOpensTheDailyTask() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		MainActivity main = openMyTab();
		main.findViewById(R.id.My_LearnCurrencyExplain_But).performClick();
		Intent explain = shadowOf(main).getNextStartedActivity();
		// The explanation screen is built from the recorded intent by hand, because Robolectric
		// only records the start.
		assertEquals(LearnCurrencyExplainActivity.class.getName(), explain.getComponent().getClassName());
		LearnCurrencyExplainActivity screen = Robolectric.buildActivity(LearnCurrencyExplainActivity.class, explain).setup().get();
		screen.findViewById(R.id.LearnCurrencyExplain_TasK_But).performClick();
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(CoachWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("每日任务", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("study.php?uid=" + user.id));
	}

	/** The main screen on the My tab, once the profile has arrived. */
	static MainActivity openMyTab() {
		// The nickname shows that the profile reply has been stored, so the tab is switched only
		// after that.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.until(() -> TableUser.getTableUser(main).getNickName());
		((RadioGroup) main.findViewById(R.id.MainTab_Bottom_Layout)).check(R.id.MainTab_My_But);
		// Idles the main looper so the tab switch and its fragment finish before views are looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static Intent choosePortrait(MainActivity main, int button) {
		main.findViewById(R.id.My_Portrait_Img).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		// Choosing an option dismisses the popup, and the intent returned is the one launched for
		// a result.
		assertFalse(popup.isShowing());
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private static File picture(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The bytes the stand-in stores at the relative path. */
	private static byte[] served(String path) throws Exception {
		// Icon paths are relative, and the stub server serves them under /tfb/ on its local port.
		try (InputStream in = new URL("http://127.0.0.1:" + StubServer.get().port() + "/tfb/" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
