/*
 * Checks the shared footer. On the notice screen the About entry is highlighted and ignores taps,
 * while the other four entries start their screens. After a login, the Reg entry opens
 * UViewActivity and About leads to the notice.
 */
package com.braranex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	// A finger on the entry's icon: the touch has to reach the entry itself.
	private static Intent tapIcon(Activity activity, int entryId, int iconId) {
		View entry = activity.findViewById(entryId);
		View icon = entry.findViewById(iconId);
		// getLeft and getTop are relative to the icon's parent, so this point is in the entry's
		// coordinates when the icon sits directly in the entry.
		float x = icon.getLeft() + icon.getWidth() / 2f, y = icon.getTop() + icon.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		entry.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down, then an up 50 ms later, makes a click. The view posts performClick on release,
		// so the idle below is needed to run it.
		entry.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns, so each tap sees only its own
		// start. Null means nothing started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void footerOpensEachEntryAndIgnoresTheCurrentOne() {
		Activity notice = Robolectric.buildActivity(BooknoteActivity.class).setup().visible().get();
		assertEquals(notice.getResources().getColor(R.color.selTxt),
				((TextView) notice.findViewById(R.id.ftv_about)).getCurrentTextColor());
		assertEquals(R.drawable.ic_menu_note_sel,
				shadowOf(((ImageButton) notice.findViewById(R.id.fib_about)).getDrawable()).getCreatedFromResId());
		assertNull(tapIcon(notice, R.id.fmenu_About, R.id.fib_about));

		assertEquals(LoginActivity.class.getName(), target(tapIcon(notice, R.id.fmenu_Reg, R.id.fib_login)));
		assertEquals(MyorderActivity.class.getName(), target(tapIcon(notice, R.id.fmenu_Order, R.id.fib_order)));
		assertEquals(AboutActivity.class.getName(), target(tapIcon(notice, R.id.fmenu_Premise, R.id.fib_premise)));
		assertEquals(TicketSearchActivity.class.getName(), target(tapIcon(notice, R.id.fmenu_Query, R.id.fib_search)));
		// Checked after all four taps, so it shows that at least one of them finished the notice
		// screen.
		assertTrue("search finishes the current screen", notice.isFinishing());

		// Logging in the TestSupport.user() account changes where the Reg and About entries lead.
		new UserManager(notice).LogonUsr(TestSupport.user());
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().visible().get();
		assertEquals(UViewActivity.class.getName(), target(tapIcon(about, R.id.fmenu_Reg, R.id.fib_login)));
		assertEquals(BooknoteActivity.class.getName(), target(tapIcon(about, R.id.fmenu_About, R.id.fib_about)));
	}
}
