/*
 * Drives the end-site chooser: the full list of 48 sites in order, filtering by the typed key,
 * jumping with the side bar and its letter overlay, handing the chosen name back as a result, and
 * dropping the overlay when the screen is destroyed.
 */
package com.braranex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ChooseEndSiteActivityTest {

	private static String site(ListView list, int position) {
		return ((SiteBarItem) list.getAdapter().getItem(position)).getSiteName();
	}

	private static TextView overlay(Activity chooser) {
		// The letter overlay is found among the window manager's views, not in the layout. The
		// first TextView there is taken.
		ShadowWindowManagerImpl windows = Shadow.extract(chooser.getWindowManager());
		for (View view : windows.getViews())
			if (view instanceof TextView)
				return (TextView) view;
		throw new AssertionError("no overlay");
	}

	// Touches the side bar at the letter's place and returns the list's selected row.
	private static int jump(Activity chooser, char letter) {
		View bar = chooser.findViewById(R.id.end_sideBar);
		// Aims at the middle of the letter's band, which SideBar maps back to the same index. X is
		// index 23, so y is 23.5/26 of the height, which gives 23.
		float y = (letter - 'A' + 0.5f) * bar.getHeight() / 26;
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, so the overlay stays visible for the checks that follow.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		return ((ListView) chooser.findViewById(R.id.end_site_list)).getSelectedItemPosition();
	}

	@Test
	public void listsFiltersJumpsAndHandsBackTheName() {
		ActivityController<ChooseEndSiteActivity> screen = Robolectric.buildActivity(ChooseEndSiteActivity.class).setup().visible();
		Activity chooser = screen.get();
		ListView list = chooser.findViewById(R.id.end_site_list);
		assertEquals(48, list.getAdapter().getCount());
		assertEquals("安阳", site(list, 0));
		assertEquals("驻马店", site(list, 47));

		EditText key = chooser.findViewById(R.id.txtSite_Key);
		key.setText("zh");
		// The key zh narrows the list to three sites.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("郑州", site(list, 0));
		// The side bar works on a list that a filter gave too.
		key.setText("");
		int x = jump(chooser, 'X');
		assertEquals("西安", site(list, x));
		assertEquals("X", overlay(chooser).getText().toString());
		assertEquals(View.VISIBLE, overlay(chooser).getVisibility());

		// Clicking the row returns RESULT_OK with the name under Q_SITE_NAME and finishes the
		// chooser.
		shadowOf(list).performItemClick(x);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals("西安", shadowOf(chooser).getResultIntent().getStringExtra("Q_SITE_NAME"));
		assertTrue(chooser.isFinishing());
		// The overlay leaves the window manager with the screen.
		TextView letter = overlay(chooser);
		// The view is captured before destroy because overlay() throws once none is left.
		screen.destroy();
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(chooser.getWindowManager())).getViews().contains(letter));
	}
}
