/*
 * Checks that UpdateHelper.updateSite applies a JSON array of site changes to the site database:
 * an entry with ut New adds its site, and one with ut Del removes it.
 */
package com.braranex.ticket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

	private static List<String> siteNames() {
		List<String> names = new ArrayList<String>();
		// Reads the database afresh on each call, so each check sees the changes made so far.
		for (SiteBarItem site : new SiteDbProvider(RuntimeEnvironment.getApplication()).GetAllSite())
			names.add(site.getSiteName());
		return names;
	}

	@Test
	public void siteChangesReachTheDatabase() throws Exception {
		// The site to be deleted must exist first, or its absence afterwards would prove nothing.
		assertTrue(siteNames().contains("洛阳"));
		JSONArray changes = new JSONArray()
				.put(new JSONObject().put("ut", "New").put("mc", "新站").put("py", "xinzhan"))
				.put(new JSONObject().put("ut", "Del").put("mc", "洛阳").put("py", "luoyang"));
		assertTrue(new UpdateHelper(RuntimeEnvironment.getApplication()).updateSite(changes));
		assertTrue(siteNames().contains("新站"));
		assertFalse(siteNames().contains("洛阳"));
	}
}
