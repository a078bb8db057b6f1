/*
 * Walks the search screen from choosing sites to ordering. The end site is picked from a pinyin
 * dialog, and querying without a start site shows a toast. A query with a start site lists buses.
 * Tapping a bus needs a logon: without one it shows a toast, and with one it opens
 * PreorderActivity. The home button returns to MainActivity and finishes search.
 */
package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.text;
import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void endSiteByPinyinThenBusesThenPreorder() throws Exception {
		// No user is logged on yet, which is why the first tap on a bus is refused.
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		Spinner start = search.findViewById(R.id.spStart);
		// Entry 0 of the start spinner is the prompt, not a site.
		assertEquals("请选择发车站", start.getSelectedItem());
		// The date spinner offers 10 dates.
		assertEquals(10, ((Spinner) search.findViewById(R.id.spDate)).getCount());

		((EditText) search.findViewById(R.id.txtEnd)).setText("luo");
		search.findViewById(R.id.btnEnd).performClick();
		AlertDialog sites = TestSupport.alert();
		assertEquals(2, sites.getListView().getCount());
		shadowOf(sites).clickOnItem(1);
		assertEquals("洛阳", text(search, R.id.txtEnd));

		search.findViewById(R.id.btnQuery).performClick();
		assertEquals(search.getString(R.string.spe_needstart), ShadowToast.getTextOfLatestToast());

		// Index 1 is the first real start site after the prompt.
		start.setSelection(1);
		search.findViewById(R.id.btnQuery).performClick();
		ListView buses = search.findViewById(R.id.ticketView);
		waitFor(() -> buses.getAdapter() != null);
		// The first listed bus is K201.
		assertEquals("K201", ((Ticket) buses.getAdapter().getItem(0)).getCarnumber());
		shadowOf(buses).performItemClick(0);
		assertEquals(search.getString(R.string.spe_needlogin), ShadowToast.getTextOfLatestToast());
		TestSupport.logOnNewUser();
		shadowOf(buses).performItemClick(0);
		assertEquals(PreorderActivity.class.getName(), TestSupport.started(search));

		search.findViewById(R.id.imgBtnHome).performClick();
		assertEquals(MainActivity.class.getName(), TestSupport.started(search));
		// Going home also finishes the search screen.
		assertTrue(search.isFinishing());
	}
}
