/*
 * Launches the splash screen against the local TicketServer, whose update answer each test sets
 * with setUpdate as a version and a JSON array of site changes. The @After step restores the plain
 * answer so later tests see no pending update. The cases are: the same version applies site
 * changes and opens search; a newer version logs the user out, downloads the package and offers to
 * install it through a content URI; and no server gives a connection error.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.server;
import static com.braranex.ticket.TestSupport.text;
import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import ticketserver.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	// Starts the launcher screen and lets the splash fade in until the update check has answered.
	private static Activity launch() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		// Advancing the main looper by a simulated 5 seconds runs the splash's delayed messages,
		// while waitFor in the tests covers work done on other threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return home;
	}

	@After
	public void plainUpdate() {
		server().setUpdate(null, null);
	}

	@Test
	public void sameVersionAppliesSiteChangesAndOpensSearch() throws Exception {
		// One site change with mc "新站" and py "xinzhan"; after launch, a pinyin prefix query for
		// "xinz" must find it in the local site database.
		server().setUpdate(null, new JSONArray().put(new JSONObject().put("ut", "New").put("mc", "新站").put("py", "xinzhan")));
		Activity home = launch();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(TicketSearchActivity.class.getName(), TestSupport.started(home));
		assertEquals("新站", new SiteDbProvider(home).GetQuerySite("xinz").get(0).getSiteName());
	}

	@Test
	public void newerVersionLogsOutDownloadsOwnPackageAndOffersInstall() throws Exception {
		TestSupport.logOnNewUser();
		server().setUpdate("9.9", null);
		Activity home = launch();
		// The update alert appears after the progress dialog, so alert() skips the progress
		// dialog.
		TestSupport.alert();
		assertEquals("有新版本  9.9，请下载更新 \n新版本 9.9", text(home, R.id.txtUpdateMsg));
		// Finding a newer version logs the user out before anything is downloaded.
		assertFalse(new UserManager(home).isLogon());

		// Pressing the positive button starts the download; the message line then changes to say
		// the download is complete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(home, R.id.txtUpdateMsg).equals("下载完毕，请安装"));
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		// The FileProvider cache is cleared before the install click, so the content URI resolves
		// against this test's data folder rather than a folder from an earlier test.
		TestSupport.forgetFileProviderRoots();
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue(intent.getData().toString().endsWith("/tempticket.apk"));
		// The installer reads the package through the app's FileProvider, with the right to read it.
		assertEquals("content", intent.getData().getScheme());
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The bytes read back through the content URI match the size of target/ticket.apk, which
		// shows the server's package was saved whole.
		assertEquals(new File("target/ticket.apk").length(),
				home.getContentResolver().openInputStream(intent.getData()).readAllBytes().length);
	}

	@Test
	public void noAnswerSaysSo() {
		// server() makes sure the server is running, and stop() then leaves the update request
		// unanswered.
		server();
		TicketServer.stop();
		try {
			Activity home = launch();
			waitFor(() -> text(home, R.id.txtUpdateMsg).equals("连接互联网失败"));
		} finally {
			// The server is restarted even if the wait fails, so the following tests still have a
			// server.
			server();
		}
	}
}
