/*
 * Opens the payment result screen for an order number and checks which outcome line it shows. The
 * unpaid state shows the failure line and hides the success line; after markPaid on the server, a
 * fresh screen shows the opposite. It also checks the route, station address and bus fields, and
 * that the order list button opens MyorderActivity.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.text;
import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayresultActivityTest {

	/**
	 * The screen fills its fields from a server reply, so it counts as ready once the order number
	 * appears.
	 */
	private static Activity result(String orderSN) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayresultActivity.class)
				.putExtra("CurTicketOrderSN", orderSN);
		Activity result = Robolectric.buildActivity(PayresultActivity.class, intent).setup().get();
		waitFor(() -> text(result, R.id.tvordersn_pr).equals(orderSN));
		return result;
	}

	@Test
	public void unpaidAndPaidOrdersShowTheirOwnLine() throws Exception {
		TestSupport.logOnNewUser();
		String orderSN = TestSupport.order(1);
		Activity unpaid = result(orderSN);
		assertEquals("中心客运站-安阳", text(unpaid, R.id.tvqujian_pr));
		assertEquals("中心客运站售票大厅", text(unpaid, R.id.tvsiteaddress_pr));
		assertEquals("K101", text(unpaid, R.id.tvCarnumber_pr));
		// Only checks that a seat is shown, not which one.
		assertFalse(text(unpaid, R.id.tvseat_pr).isEmpty());
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tvfail_pr).getVisibility());
		assertEquals(View.GONE, unpaid.findViewById(R.id.tvaccess_pr).getVisibility());

		// A new screen is opened because the first one loaded the unpaid state once and is not
		// reloaded.
		TestSupport.server().markPaid(orderSN);
		Activity paid = result(orderSN);
		assertEquals(View.VISIBLE, paid.findViewById(R.id.tvaccess_pr).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.tvfail_pr).getVisibility());
		paid.findViewById(R.id.btnOrderList).performClick();
		assertEquals(MyorderActivity.class.getName(), TestSupport.started(paid));
	}
}
