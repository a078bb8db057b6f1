/*
 * Exercises the order confirmation screen against the local ticket server. confirm() opens the
 * screen with an order number in the "CurTicketOrderSN" extra. The tests then read the loaded
 * fields, open the payment choice and check the error for an empty number. PaymentTest also calls
 * confirm(), so the extra's key must stay the one ConfirmOrderActivity reads.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.text;
import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderActivityTest {

	/**
	 * Public and static so PaymentTest can reuse it; setup() runs create, start and resume, so the
	 * screen's loading has begun before this returns.
	 */
	public static Activity confirm(String orderSN) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
				.putExtra("CurTicketOrderSN", orderSN);
		return Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheOrderAndOffersBothPayments() throws Exception {
		TestSupport.logOnNewUser();
		Activity confirm = confirm(TestSupport.order(2));
		// The fields fill after a server reply, so a non-empty total is taken as the sign that
		// loading has finished.
		waitFor(() -> !text(confirm, R.id.tv_allmoney_con).isEmpty());
		assertEquals(TestSupport.tomorrow() + " 07:30", text(confirm, R.id.tvdatetime_con));
		assertEquals("中心客运站-安阳", text(confirm, R.id.tvqujian_con));
		assertEquals("K101", text(confirm, R.id.tvbc_con));
		assertEquals("45.0", text(confirm, R.id.tv_price_con));
		assertEquals("2", text(confirm, R.id.tv_amount_con));
		assertEquals("2.00", text(confirm, R.id.tv_fee_con));
		// 2 seats at 45.0 give 90.00, and the 2.00 fee above brings the total to 92.00.
		assertEquals("92.00", text(confirm, R.id.tv_allmoney_con));

		confirm.findViewById(R.id.btnConfirmOrder).performClick();
		ShadowAlertDialog ways = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("请选择支付方式", ways.getTitle().toString());
		// The confirm screen lists two payment ways, where the contact screen in LinkActivityTest
		// lists only one.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void emptyOrderNumberSaysSo() {
		// Neither a logon nor the server is needed: the empty number is refused while the screen
		// starts.
		confirm("");
		assertEquals("订单号错误，请重新订票！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
