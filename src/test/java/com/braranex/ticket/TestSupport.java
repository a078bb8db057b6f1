package com.braranex.ticket;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

// Shared data and steps of the tests.
public class TestSupport {
	public static final String ID_CARD = "410102199003071230";

	public static UserView user() {
		UserView uv = new UserView();
		uv.setUsrId(7);
		uv.setUsrName("zhangsan");
		uv.setLinkName("张三");
		uv.setPhone("13800000000");
		uv.setIdCard(ID_CARD);
		uv.setAddress("中心路1号");
		return uv;
	}

	// Runs the main looper until the condition holds, while the app's own threads work.
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
