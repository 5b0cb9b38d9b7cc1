/*
 * Walks the running app from the splash screen onward, printing each activity's class name and
 * visible texts, then any alert dialog still showing, and building the next activity from the
 * intent the current one starts.
 */
package com.zensato.themall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test (surefire leaves it out of the test run): launches the app in Robolectric
 * against the stand-in server and prints each screen it reaches, until no new one starts.
 * Run with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Mall server stand-in at " + TheMallApplication.serverUrl);
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		while (screen != null) {
			System.out.println("== " + screen.getClass().getSimpleName());
			for (String text : visibleTexts(screen))
				System.out.println("   " + text);
			// The lambda needs effectively final copies, because screen is reassigned at the end
			// of each pass; the one-element array carries the intent out of it.
			final Activity shown = screen;
			final Intent[] next = new Intent[1];
			// The two-argument waitFor returns false on timeout instead of failing, and that is
			// what ends the walk.
			waitFor(() -> (next[0] = shadowOf(shown).getNextStartedActivity()) != null, 10000);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
				System.out.println("   [dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			screen = next[0] == null ? null : open(next[0]);
		}
	}
}
