/*
 * Records usage by visiting MainMenu and GhostCam, then opens Statistics and reads its text views.
 * Time is added for each visit when it pauses, and only MainMenu visits count as launches.
 */
package com.meltator.ghostcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private static String text(Statistics stats, int id) {
		return ((TextView) stats.findViewById(id)).getText().toString();
	}

	@Test
	public void timeAndLaunchesAddUpAcrossPauses() throws InterruptedException {
		// Calendar reads the real clock: each visit lasts 1.5 real seconds, counted as 1 s.
		ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class).setup();
		Thread.sleep(1500);
		menu.pause();
		ActivityController<GhostCam> cam = Robolectric.buildActivity(GhostCam.class).setup();
		Thread.sleep(1500);
		cam.pause();
		Robolectric.buildActivity(MainMenu.class).setup().pause();

		Statistics stats = Robolectric.setupActivity(Statistics.class);
		// 1 s + 1 s, plus 0 s for the last MainMenu visit, which is paused at once.
		assertEquals("0h:0m:2s", text(stats, R.id.statsTime));
		// Two MainMenu visits; the GhostCam visit adds time but no launch.
		assertEquals("2", text(stats, R.id.statsStartGame));
	}

	/** A MainMenu visit that lasted 90061 s, as if resumed that long ago. */
	private static MainMenu dayLongVisit() {
		ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class).setup();
		// Moves the visit's recorded start 90061 s into the past, so the pause adds that whole
		// span.
		ReflectionHelpers.setField(menu.get(), "time", Calendar.getInstance().getTimeInMillis() - 90061000L);
		return menu.pause().get();
	}

	@Test
	public void dayLongTotalShowsInHoursAndIsShared() {
		dayLongVisit();

		Statistics stats = Robolectric.setupActivity(Statistics.class);
		// 90061 = 25 × 3600 + 60 + 1; hours are not folded into days.
		assertEquals("25h:1m:1s", text(stats, R.id.statsTime));
		stats.findViewById(R.id.statsShare).performClick();
		Intent chooser = shadowOf(stats).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The shared text begins with the same figures the screen shows.
		assertTrue(body, body.startsWith("Time in app: 25h:1m:1s\nLaunches: 1\n"));
	}

	@Test
	public void keyAndDataWrittenApartStartOver() {
		File index = new File(dayLongVisit().getFilesDir(), "index.dat");
		// Backdating index.dat by 10 s sets its timestamp apart from the data's. The next visit
		// then finds the totals discarded and starts from its own 0 s and 1 launch.
		index.setLastModified(index.lastModified() - 10000);
		Robolectric.buildActivity(MainMenu.class).setup().pause();
		Statistics stats = Robolectric.setupActivity(Statistics.class);
		assertEquals("0h:0m:0s", text(stats, R.id.statsTime));
		assertEquals("1", text(stats, R.id.statsStartGame));
	}

	@Test
	public void noStatisticsSaysSoAndCloses() {
		Statistics stats = Robolectric.setupActivity(Statistics.class);
		// With nothing recorded, the screen reports it and finishes at once.
		assertEquals("You don't have any statistics", ShadowToast.getTextOfLatestToast());
		assertTrue(stats.isFinishing());
	}

	@Test
	public void backKeyCloses() {
		Statistics stats = Robolectric.setupActivity(Statistics.class);
		stats.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(stats.isFinishing());
	}
}
