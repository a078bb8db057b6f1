/*
 * Covers the contact screen that follows the choice of a bus. link() builds the screen from a real
 * ticket taken from the ticket list, with its amount set to one. submit() presses the submit
 * button and returns the payment dialog. PaymentTest reuses both helpers. Because no Alipay
 * package is installed in this test, choosing Alipay ends in the not-installed message.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.text;
import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {

	// LinkActivity with a chosen ticket of one seat, its contact filled from the user.
	public static Activity link() throws Exception {
		TestSupport.logOnNewUser();
		Intent chosen = TestSupport.chosenTicket("中心客运站", "安阳", TestSupport.tomorrow(), 0);
		Ticket ticket = chosen.getParcelableExtra(SysConfig.CurChooseTicket);
		// The amount is set on the parcelled ticket before it goes into the new intent, so the
		// screen sees one seat.
		ticket.setAmount(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class)
				.putExtra(SysConfig.CurChooseTicket, ticket);
		return Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
	}

	// Submits the contact and waits for the payment choice, which offers Alipay only.
	public static AlertDialog submit(Activity link) {
		link.findViewById(R.id.btnSubOrder).performClick();
		AlertDialog ways = TestSupport.alert();
		// Here the only payment way is Alipay, at index 0.
		assertEquals(1, ways.getListView().getCount());
		return ways;
	}

	@Test
	public void checksContactBuildsOrderAndOffersAlipay() throws Exception {
		Activity link = link();
		assertEquals("张三", text(link, R.id.txtGetname));
		((EditText) link.findViewById(R.id.txtGetPhone)).setText("");
		link.findViewById(R.id.btnSubOrder).performClick();
		assertEquals("请填写取票人电话", ShadowToast.getTextOfLatestToast());
		((EditText) link.findViewById(R.id.txtGetPhone)).setText("13900000000");

		// With no Alipay package registered in the package manager, choosing Alipay shows the
		// install prompt rather than paying.
		shadowOf(submit(link)).clickOnItem(0);
		assertEquals("尚未安装支付宝，请安装后再支付",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
