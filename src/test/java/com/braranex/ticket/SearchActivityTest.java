package com.braranex.ticket;

import static com.braranex.ticket.TestSupport.text;
import static com.braranex.ticket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Activity;
import android.widget.EditText;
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
	public void endSiteIsLookedUpByPinyinAndStartIsRequired() {
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		Spinner start = search.findViewById(R.id.spStart);
		assertEquals("请选择发车站", start.getSelectedItem());
		assertEquals(10, ((Spinner) search.findViewById(R.id.spDate)).getCount());

		((EditText) search.findViewById(R.id.txtEnd)).setText("luo");
		search.findViewById(R.id.btnEnd).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog sites = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, sites.getListView().getCount());
		org.robolectric.Shadows.shadowOf(sites).clickOnItem(1);
		assertEquals("洛阳", text(search, R.id.txtEnd));

		search.findViewById(R.id.btnQuery).performClick();
		assertEquals(search.getString(R.string.spe_needstart), ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.imgBtnHome).performClick();
		assertEquals(MainActivity.class.getName(), TestSupport.started(search));
		assertTrue(search.isFinishing());
	}
}
