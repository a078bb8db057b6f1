/*
 * Runs the app's launch sequence on Robolectric and prints where it settles. It asserts nothing,
 * so it fails only on an exception.
 */
package com.braranex.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ticketserver.TicketServer;

/**
 * The start (mvn -q test -Dtest=AppStart): starts the stand-in ticket server, launches the app under
 * Robolectric as Android's launcher does, lets the splash and its update check run, and prints the
 * screen it lands on with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void launch() throws Exception {
		TicketServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent names whichever activity the manifest marks as launcher, so no screen
		// class is hard-coded.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// visible() attaches the window so the views lay out and can be printed.
		Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().visible().get();
		Intent next = null;
		// Polls for up to 20 s. Each round advances the main looper 500 ms so posted delays fire,
		// then sleeps 50 ms of real time so background threads can progress.
		for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
			next = shadowOf(screen).getNextStartedActivity();
		}
		// When no new screen starts, the first one is printed.
		if (next != null)
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().visible().get();
		System.out.println("Landed on " + screen.getClass().getSimpleName() + ":");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree from the listing.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Empty text prints the hint in parentheses. With neither text nor hint the result is
			// (null), and the view is skipped.
			String text = tv.getText().length() > 0 ? tv.getText().toString() : "(" + tv.getHint() + ")";
			if (!text.equals("(null)"))
				System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
