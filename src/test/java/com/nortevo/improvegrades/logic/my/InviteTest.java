/*
 * Covers invite codes from both sides: sharing one's own code through the share grid, and entering
 * someone else's code on InviteCodeActivity. Coins are read from the stub store's user objects,
 * and results are read from the latest TfbDialog or toast. The After hook turns off the
 * share-completed flag on UMSocialService, so a completed share in one test does not carry into
 * the next. Refused requests show nothing, so settle waits on the backend and then asserts that no
 * dialog is showing.
 */
package com.nortevo.improvegrades.logic.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.testing.Backend;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	@After
	public void shareCancelledAgain() {
		UMSocialService.setShareCompleted(false);
	}

	@Test
	public void myCodeIsShownAndACompletedShareEarnsCoins() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		InviteStudentsActivity invite = Robolectric.buildActivity(InviteStudentsActivity.class).setup().get();
		TextView code = invite.findViewById(R.id.InviteStudent_Code);
		Backend.until(() -> user.inviteCode.equals(code.getText().toString()));

		GridView grid = invite.findViewById(R.id.InviteStudent_Grid);
		// Position 0 shares to WeChat, and the share is not marked completed yet, so no coins are
		// expected from it.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.getLastShareMedia());
		assertTrue(UMSocialService.getLastShare().getShareContent().contains(user.inviteCode));
		assertTrue(UMSocialService.getLastShare().getTargetUrl().endsWith(user.inviteCode));

		UMSocialService.setShareCompleted(true);
		// With completion switched on, the SMS share at position 5 earns the reward.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		assertEquals(SHARE_MEDIA.SMS, UMSocialService.getLastShareMedia());
		assertEquals("分享成功，+60学币", Backend.until(() -> shownMessage()));
		assertEquals(60, user.coins);
		ShadowDialog.getLatestDialog().findViewById(R.id.TfbDialog_Positive_But).performClick();
		// A second completed share is expected to add nothing, so the balance stays at 60.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		settle();
		assertEquals(60, user.coins);
	}

	@Test
	public void someoneElsesCodeAddsCoinsOnce() {
		Store.User friend = Backend.signIn(RuntimeEnvironment.getApplication());
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// The second signIn made this user current, so this enters the friend's code, and both
		// users are credited 60.
		InviteCodeActivity screen = enter(friend.inviteCode);
		assertEquals("学币已经飞进你的钱包，快去看看吧。", Backend.until(() -> shownMessage()));
		assertEquals(60, user.coins);
		assertEquals(60, friend.coins);
		ShadowDialog.getLatestDialog().findViewById(R.id.TfbDialog_Positive_But).performClick();
		assertTrue(screen.isFinishing());

		Store.User other = Backend.signIn(RuntimeEnvironment.getApplication());
		// The third signIn makes this user current and already invited by the friend, so entering
		// another code is refused: the screen stays open and no coins change.
		other.invitedBy = friend.id;
		InviteCodeActivity again = enter(user.inviteCode);
		settle();
		assertFalse(again.isFinishing());
		assertEquals(60, user.coins);
		assertEquals(0, other.coins);
	}

	@Test
	public void emptyShortOwnAndUnknownCodesAreRefused() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		enter("  ");
		assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
		enter("12345");
		assertEquals("邀请码格式错误", ShadowToast.getTextOfLatestToast());
		// The user's own code and an unknown six-digit code are both refused without a message,
		// leaving coins at 0.
		for (String code : new String[] { user.inviteCode, "000000" }) {
			InviteCodeActivity screen = enter(code);
			settle();
			assertFalse(screen.isFinishing());
		}
		assertEquals(0, user.coins);
	}

	private static InviteCodeActivity enter(String code) {
		InviteCodeActivity screen = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.InviteCode_Code)).setText(code);
		screen.findViewById(R.id.InviteCode_But).performClick();
		return screen;
	}

	/** Lets a refused request's reply (which shows nothing) arrive. */
	private static void settle() {
		Backend.settle();
		assertEquals(null, shownMessage());
	}

	/** The message of the latest dialog while it is showing, else null. */
	private static String shownMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog is still the latest one, so isShowing decides whether its message
		// counts.
		TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.TfbDialog_Message);
		return message == null ? null : message.getText().toString();
	}
}
