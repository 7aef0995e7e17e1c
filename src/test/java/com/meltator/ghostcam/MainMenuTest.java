/*
 * Clicks MainMenu's buttons by id and reads what each one started from the activity's shadow; also
 * checks the about dialog and the two-press exit. JUnit builds a new instance per test, so the
 * field gives every test a fresh MainMenu.
 */
package com.meltator.ghostcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private final MainMenu menu = Robolectric.setupActivity(MainMenu.class);

	private Intent click(int button) {
		menu.findViewById(button).performClick();
		// Takes the next started intent off the shadow's queue, or null when the click started
		// nothing.
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void buttonsOpenTheirScreens() {
		assertEquals(GhostList.class.getName(), click(R.id.btn1).getComponent().getClassName());
		assertEquals(PhotoEdit.class.getName(), click(R.id.btn4).getComponent().getClassName());
		assertEquals(Statistics.class.getName(), click(R.id.btn10).getComponent().getClassName());
	}

	@Test
	public void galleryWithoutPhotosSaysSo() {
		// btn3 with no saved photos starts nothing and only shows a message.
		assertNull(click(R.id.btn3));
		assertEquals("No photos yet!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsVersionAndTappableLink() {
		click(R.id.btn6);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ghost Cam 1.0", shadowOf(about).getTitle());
		assertTrue(shadowOf(about).getMessage().toString().contains("ExampleStudio"));
		// LinkMovementMethod on the message view is what makes a link in it respond to taps.
		assertTrue(((TextView) about.findViewById(android.R.id.message)).getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void shareVisitAndMoreSendTheirIntents() {
		Intent chooser = click(R.id.btn7);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent inside its EXTRA_INTENT extra.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ghost Cam\nGet it for Free"));
		Intent visit = click(R.id.btn5);
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals("https://www.facebook.com/ExampleStudio", visit.getDataString());
		assertEquals("market://search?q=pub:%22ExampleStudio%22", click(R.id.btn8).getDataString());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		menu.onBackPressed();
		assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		// Two seconds after the first press, it no longer counts: the second press only starts a
		// new wait, and the third, straight after, finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		menu.onBackPressed();
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}
}
