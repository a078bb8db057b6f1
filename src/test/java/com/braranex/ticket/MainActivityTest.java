/*
 * Checks the main menu screen. While a user is logged on, the logon entry reads "注销", and pressing
 * it logs the user out before it opens LoginActivity. Each other entry opens its own screen, and
 * one back press only warns. The update menu item either reports the app is current or, when the
 * server offers version 9.9, asks, downloads and offers to install through a content URI. The
 * server's update answer is reset in a finally block.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.started;
import static com.braranex.ticket.TestSupport.text;
import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void entriesOpenTheirScreensAndLoginLogsOutFirst() throws Exception {
		TestSupport.logOnNewUser();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("注销", text(main, R.id.tvLoginTitle));
		// Pressing the logon entry logs the user out as well as opening LoginActivity, as the next
		// assert checks.
		main.findViewById(R.id.cBtn_Login).performClick();
		assertEquals(LoginActivity.class.getName(), started(main));
		assertFalse(new UserManager(main).isLogon());
		main.findViewById(R.id.cBtn_Reg).performClick();
		assertEquals(RegActivity.class.getName(), started(main));
		main.findViewById(R.id.cBtn_Search).performClick();
		assertEquals(TicketSearchActivity.class.getName(), started(main));
		main.findViewById(R.id.cBtn_Myorder).performClick();
		assertEquals(MyorderActivity.class.getName(), started(main));
		main.findViewById(R.id.cBtn_Premise).performClick();
		assertEquals(BooknoteActivity.class.getName(), started(main));

		// The first back press only shows a toast; a second press would be needed to leave the
		// app.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkUpdateSaysUpToDateOrDownloadsAndOffersInstall() {
		TestSupport.server();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_update);
		// String.valueOf allows for a null toast text before any toast has shown.
		waitFor(() -> "已经是最新版本".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		TestSupport.server().setUpdate("9.9", null);
		// The finally block restores the plain update answer even when a wait times out, so later
		// tests are not offered version 9.9.
		try {
			shadowOf(main).clickMenuItem(R.id.menu_update);
			// The first dialog only asks for confirmation; the download starts after its positive
			// button is pressed.
			waitFor(() -> "确认要下载更新吗？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("点击确定，立即安装"));
			// The FileProvider cache is cleared so the install URI uses this test's data folder.
			TestSupport.forgetFileProviderRoots();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("content", install.getData().getScheme());
		} finally {
			TestSupport.server().setUpdate(null, null);
		}
	}
}
