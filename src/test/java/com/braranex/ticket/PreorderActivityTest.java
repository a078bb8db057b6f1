/*
 * Tests the order form that follows the choice of a bus, starting it from the real intent that
 * TicketViewActivity sends. The first test covers the field checks, submitting, and the saved
 * contact. The amount is capped at 10, and a blank name or a wrong ID card is refused by toasts. A
 * valid order finishes the form, opens ConfirmOrderActivity with an order number, and fills the
 * next form with the contact just used. The second test covers a refused order for yesterday's
 * date.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.progressMessage;
import static com.braranex.ticket.TestSupport.text;
import static com.braranex.ticket.TestSupport.fill;
import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PreorderActivityTest {

	@Test
	public void checksFieldsSavesContactAndBuildsTheOrder() throws Exception {
		TestSupport.logOnNewUser();
		// Row 0 of the ticket list, whose intent is then used to start the form.
		Intent chosen = TestSupport.chosenTicket("中心客运站", "安阳", TestSupport.tomorrow(), 0);
		Activity preorder = Robolectric.buildActivity(PreorderActivity.class, chosen).setup().get();
		assertEquals("中心客运站 到 安阳", text(preorder, R.id.tvStartEnd));
		assertEquals("张三", text(preorder, R.id.txtGetname));
		assertEquals(TestSupport.ID_CARD, text(preorder, R.id.txtGetIdcard));

		fill(preorder, R.id.tvAmount, "11");
		assertEquals("最多只能购买10张票", ShadowToast.getTextOfLatestToast());
		// Entering 11 leaves 10 in the field and shows the limit toast.
		assertEquals("10", text(preorder, R.id.tvAmount));
		// A single space is refused like an empty name.
		fill(preorder, R.id.txtGetname, " ");
		preorder.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请填写取票人姓名", ShadowToast.getTextOfLatestToast());
		fill(preorder, R.id.txtGetname, "王五");
		// This number differs from ID_CARD only in its last digit, yet it is refused while ID_CARD
		// is accepted.
		fill(preorder, R.id.txtGetIdcard, "410102199003071231");
		preorder.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请正确填写取票人身份证号，以免影响取票", ShadowToast.getTextOfLatestToast());
		fill(preorder, R.id.txtGetIdcard, TestSupport.ID_CARD);
		fill(preorder, R.id.tvAmount, "2");

		preorder.findViewById(R.id.btnSubmit).performClick();
		// The form finishes only after the server has returned the order number.
		waitFor(() -> preorder.isFinishing());
		Intent confirm = shadowOf(preorder).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
		assertFalse(confirm.getStringExtra("CurTicketOrderSN").isEmpty());
		// The saved contact fills the next order.
		Activity next = Robolectric.buildActivity(PreorderActivity.class, chosen).setup().get();
		assertEquals("王五", text(next, R.id.txtGetname));
	}

	@Test
	public void serverRefusalShowsInTheProgressDialog() throws Exception {
		TestSupport.logOnNewUser();
		// Yesterday's date is computed as now minus 86400000 ms, one day.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		Activity preorder = Robolectric.buildActivity(PreorderActivity.class,
				TestSupport.chosenTicket("中心客运站", "安阳", yesterday, 0)).setup().get();
		preorder.findViewById(R.id.btnSubmit).performClick();
		// The server's refusal is shown as the progress dialog's message, and the form stays open.
		waitFor(() -> progressMessage().equals("乘车日期已过"));
		assertTrue(!preorder.isFinishing());
	}
}
