/*
 * Tests the logon screen against the local server. logon() fills in the name and password and
 * presses the button. An empty password is caught locally by a toast, while a correct logon
 * finishes the screen, opens search and stores the user. A wrong password leaves the server's
 * message in the progress dialog and keeps the screen open. The register button opens RegActivity
 * and closes logon.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.progressMessage;
import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Toasts for missing fields show at once, but the server's answer arrives later, so callers
	 * wait for it.
	 */
	private static void logon(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.txtUName)).setText(name);
		((EditText) login.findViewById(R.id.txtUPass)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void logsOnStoresTheUserAndOpensSearch() throws Exception {
		UserView registered = TestSupport.logOnNewUser();
		UserManager users = new UserManager(org.robolectric.RuntimeEnvironment.getApplication());
		// logOnNewUser leaves the user logged on, so it is logged out first and the stored user
		// must come from this screen's logon.
		users.Logonout();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		logon(login, registered.getUsrName(), "");
		assertEquals("请填写登录密码", ShadowToast.getTextOfLatestToast());

		logon(login, registered.getUsrName(), "secret");
		waitFor(() -> login.isFinishing());
		assertEquals(TicketSearchActivity.class.getName(), TestSupport.started(login));
		assertEquals(registered.getUsrId(), users.getUsrId());
		assertEquals("13800000000", users.getUser().getPhone());
		// The user id is stored under SP_USERID in the SPUSERVIEW preferences in encrypted form;
		// the next two asserts show it is not the plain id but decrypts to it with DESEncrypt.
		String stored = login.getSharedPreferences("SPUSERVIEW", 0).getString("SP_USERID", "");
		assertNotEquals(String.valueOf(registered.getUsrId()), stored);
		assertEquals(String.valueOf(registered.getUsrId()), DESEncrypt.decrypt(stored, "CHANGEME"));
	}

	@Test
	public void refusedLogonShowsTheServersMessage() throws Exception {
		UserView registered = TestSupport.logOnNewUser();
		new UserManager(org.robolectric.RuntimeEnvironment.getApplication()).Logonout();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logon(login, registered.getUsrName(), "wrong");
		// A refusal is shown as the progress dialog's message rather than as a toast or a new
		// dialog.
		waitFor(() -> progressMessage().equals("用户名或密码错误"));
		assertFalse(login.isFinishing());

		login.findViewById(R.id.btnReg_Log).performClick();
		assertEquals(RegActivity.class.getName(), TestSupport.started(login));
		// Moving to registration finishes the logon screen.
		assertTrue(login.isFinishing());
	}
}
