/*
 * Opens the user's order list and checks what a tap does for each order state. An unpaid order
 * offers the two payment ways, an expired one shows a toast, and a paid one shows its pickup
 * password. The server's backdate and markPaid set those states. PaymentTest reuses orders() to
 * reach the list.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyorderActivityTest {

	// Opens my orders and waits for the server's list.
	public static ListView orders(int count) {
		Activity mine = Robolectric.buildActivity(MyorderActivity.class).setup().get();
		ListView list = mine.findViewById(R.id.myorderView);
		waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	@Test
	public void unpaidOffersPaymentExpiredSaysSoPaidShowsPassword() throws Exception {
		TestSupport.logOnNewUser();
		String young = TestSupport.order(1), old = TestSupport.order(1), paid = TestSupport.order(1);
		// Backdating by 41 on the server is enough for the app to treat this order as expired, as
		// the toast below shows.
		TestSupport.server().backdate(old, 41);
		TestSupport.server().markPaid(paid);
		ListView list = orders(3);
		// The rows are checked in this order: row 0 is the fresh order, row 1 the backdated one
		// and row 2 the paid one.
		assertEquals(young, ((OrderDetail) list.getAdapter().getItem(0)).getOrderno());

		shadowOf(list).performItemClick(0);
		AlertDialog ways = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择支付方式", shadowOf(ways).getTitle().toString());
		assertEquals(2, ways.getListView().getCount());

		shadowOf(list).performItemClick(1);
		assertEquals("订单已经过期，请重新下单", ShadowToast.getTextOfLatestToast());

		shadowOf(list).performItemClick(2);
		ShadowAlertDialog password = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("取票密码", password.getTitle().toString());
		// The pickup password is exactly six digits.
		assertTrue(password.getMessage().toString().matches("\\d{6}"));
	}
}
