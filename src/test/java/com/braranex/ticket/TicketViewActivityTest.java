/*
 * Checks the ticket list screen against two queries for DATE: one route with two buses and one
 * with none. On the route with buses, a click is refused with a login toast until a new user logs
 * on. After that, the clicked bus goes to the preorder screen as a parcelable Ticket. On the empty
 * route, an alert leads back to the search screen.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TicketViewActivityTest {

	// Three days ahead, a date on which no other test orders seats.
	private static final String DATE = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 3 * 86400000L));

	private static Activity query(String start, String end) {
		return TestSupport.ticketList(start, end, DATE);
	}

	@Test
	public void listsBusesAndOpensPreorderForALoggedOnUser() throws Exception {
		Activity view = query("中心客运站", "安阳");
		ListView buses = view.findViewById(R.id.ticketView);
		// The adapter can still be null when the activity is built, so the test waits until it
		// exists and holds exactly two buses.
		waitFor(() -> buses.getAdapter() != null && buses.getAdapter().getCount() == 2);
		Ticket first = (Ticket) buses.getAdapter().getItem(0);
		assertEquals("K101", first.getCarnumber());
		// The seat count is compared as the string "45", so getSurplus gives text, not a number.
		assertEquals("45", first.getSurplus());

		shadowOf(buses).performItemClick(0);
		assertEquals(view.getString(R.string.spe_needlogin), ShadowToast.getTextOfLatestToast());
		TestSupport.logOnNewUser();
		shadowOf(buses).performItemClick(1);
		Intent preorder = shadowOf(view).getNextStartedActivity();
		assertEquals(PreorderActivity.class.getName(), preorder.getComponent().getClassName());
		Ticket chosen = preorder.getParcelableExtra(SysConfig.CurChooseTicket);
		assertEquals("K102", chosen.getCarnumber());
		assertEquals(DATE, chosen.getDate());
	}

	@Test
	public void noBusesLeadBackToSearch() {
		Activity view = query("中心客运站", "鹤壁");
		AlertDialog none = TestSupport.alert();
		assertEquals("没有相关车票信息", shadowOf(none).getMessage().toString());
		none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the button click posted, so the started
		// activity is read only after that work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TicketSearchActivity.class.getName(), TestSupport.started(view));
	}
}
