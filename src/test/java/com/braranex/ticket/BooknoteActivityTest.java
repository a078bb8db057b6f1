/*
 * Checks that the notice screen shows its HTML as rendered text. The expected opening and a later
 * section heading are present, and no raw p or br tags remain.
 */
package com.braranex.ticket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BooknoteActivityTest {

	@Test
	public void noticeIsRenderedFromItsHtml() {
		BooknoteActivity notice = Robolectric.buildActivity(BooknoteActivity.class).setup().get();
		String text = ((TextView) notice.findViewById(R.id.tvBooknote)).getText().toString();
		assertTrue(text.startsWith("网上订购票须知"));
		assertTrue(text.contains("七、退票规定"));
		assertFalse(text.contains("<p") || text.contains("<br>"));
	}
}
