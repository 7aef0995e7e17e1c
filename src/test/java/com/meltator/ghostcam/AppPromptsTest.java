/*
 * Drives AppRater and AppRecommends through repeated MainMenu launches, tapping dialog buttons and
 * checking the intents that get started. Each test starts with no stored counts, so launch numbers
 * count from 1.
 */
package com.meltator.ghostcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppPromptsTest {
	private MainMenu menu;

	/** Launches MainMenu as the user would, and returns the dialog it shows, if any. */
	private AlertDialog launch() {
		// Without the reset, a launch that shows no dialog would still return the one from an
		// earlier launch.
		ShadowAlertDialog.reset();
		menu = Robolectric.setupActivity(MainMenu.class);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets the work that the click posted to the main looper run before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void raterAsksFromFifthLaunchUntilDeclined() {
		for (int i = 1; i < 5; i++)
			assertNull(launch());
		AlertDialog rate = launch();
		assertEquals("Rate Ghost Cam", shadowOf(rate).getTitle());
		// Later sets no flag and starts nothing, so launch 6 asks again and is declined.
		tap(rate, AlertDialog.BUTTON_NEUTRAL);
		assertNull(shadowOf(menu).getNextStartedActivity());
		tap(launch(), AlertDialog.BUTTON_NEGATIVE);
		assertNull(launch());
	}

	@Test
	public void rateOpensTheStoreOnce() {
		for (int i = 1; i < 5; i++)
			launch();
		tap(launch(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.meltator.ghostcam", shadowOf(menu).getNextStartedActivity().getDataString());
		assertNull(launch());
	}

	@Test
	public void recommendsOnEveryTenthLaunch() {
		for (int i = 1; i < 5; i++)
			launch();
		// Declining on launch 5 keeps the rater away, so launch 10 shows only the recommends
		// dialog.
		tap(launch(), AlertDialog.BUTTON_NEGATIVE);
		for (int i = 6; i < 10; i++)
			assertNull(launch());
		AlertDialog more = launch();
		assertEquals("More apps", shadowOf(more).getTitle());
		tap(more, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://search?q=pub:%22ExampleStudio%22", shadowOf(menu).getNextStartedActivity().getDataString());
	}
}
