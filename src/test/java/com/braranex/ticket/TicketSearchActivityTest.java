/*
 * Drives the ticket search screen under Robolectric. The first test presses query three times:
 * with nothing chosen, with only the end site, and with end, start and date all set. Each time it
 * checks the toast or the started intent, which shows that the screen asks for the end before the
 * start. The second test checks that a first back press only shows a toast.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TicketSearchActivityTest {

	@Test
	public void queryChecksEndThenStartThenOpensTheTicketList() {
		Activity search = Robolectric.buildActivity(TicketSearchActivity.class).setup().get();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The date label starts at today, written yyyy-MM-dd, then a space and CommonHelper's week
		// string for the same date.
		assertEquals(today + " " + CommonHelper.getWeekStr(new Date()), text(search, R.id.tv_date_wait));

		search.findViewById(R.id.btnQueryTicket).performClick();
		assertEquals(search.getString(R.string.spe_needend), ShadowToast.getTextOfLatestToast());

		// The end site comes from the chooser.
		search.findViewById(R.id.lay_choose_end).performClick();
		// Robolectric records started activities instead of running them. So the chooser is built
		// from the recorded intent, and its result is handed back through receiveResult with that
		// same intent.
		Intent choose = shadowOf(search).getNextStartedActivity();
		Activity chooser = Robolectric.buildActivity(ChooseEndSiteActivity.class, choose).setup().get();
		shadowOf((ListView) chooser.findViewById(R.id.end_site_list)).performItemClick(0);
		shadowOf(search).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertEquals("安阳", text(search, R.id.tv_end_wait));

		search.findViewById(R.id.btnQueryTicket).performClick();
		assertEquals(search.getString(R.string.spe_needstart), ShadowToast.getTextOfLatestToast());
		// The chooser's intent was already taken off the queue above, so null here shows that the
		// refused query started nothing.
		assertNull(shadowOf(search).getNextStartedActivity());

		search.findViewById(R.id.lay_choose_start).performClick();
		ShadowAlertDialog starts = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, starts.getItems().length);
		// Item 1 of the four start choices is the site that the list intent later carries.
		starts.clickOnItem(1);
		search.findViewById(R.id.lay_choose_date).performClick();
		ShadowAlertDialog dates = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(10, dates.getItems().length);
		// Index 2 of the ten date choices gives the date two days ahead that is checked below: 2 *
		// 86400000 ms is 172,800,000 ms.
		dates.clickOnItem(2);

		search.findViewById(R.id.btnQueryTicket).performClick();
		Intent list = shadowOf(search).getNextStartedActivity();
		assertEquals(TicketViewActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("中心客运站", list.getStringExtra(SysConfig.CurQueryStartSite));
		assertEquals("安阳", list.getStringExtra(SysConfig.CurQueryEndSite));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L)),
				list.getStringExtra(SysConfig.CurQueryTravelDate));
		// Opening the list also finishes the search screen.
		assertTrue(search.isFinishing());
	}

	@Test
	public void firstBackOnlyWarns() {
		Activity search = Robolectric.buildActivity(TicketSearchActivity.class).setup().get();
		search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertEquals(false, search.isFinishing());
	}
}
