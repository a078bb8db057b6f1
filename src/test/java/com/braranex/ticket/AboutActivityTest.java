/*
 * Robolectric test. Clicking cBtn_About on MainActivity must start AboutActivity, whose text shows
 * the expected name and version and whose Premise footer label has the selected color.
 */
package com.braranex.ticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void mainMenuOpensAboutWithNameAndVersion() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.cBtn_About).performClick();
		// The About screen is built from the intent the main screen actually started, so the test
		// follows real navigation.
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("汽车票 1.0", ((TextView) about.findViewById(R.id.tvAbout)).getText().toString());
		assertEquals(about.getResources().getColor(R.color.selTxt),
				((TextView) about.findViewById(R.id.ftv_premise)).getCurrentTextColor());
	}
}
