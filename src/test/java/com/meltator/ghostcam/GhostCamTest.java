/*
 * Drives GhostCam, and GhostList's hand-off to it, through the children of its root layout: index
 * 1 is the ghost, 3 the LED toggle, 4 back, 5 gallery and 6 the shutter. Two shadows stand in for
 * hardware: the preview holder returns a Surface, and takePicture hands back a real JPEG at once.
 * drawn() turns a view's drawing into text, so ghost placement is asserted as the translate values
 * that GesturesView computes.
 */
package com.meltator.ghostcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Registered for every test in the class, so each GhostCam created here gets both shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GhostCamTest.WindowSurface.class, GhostCamTest.JpegCamera.class })
public class GhostCamTest {
	/** Stands for the window: the preview's holder has a Surface, as on a device. */
	@Implements(SurfaceView.class)
	public static class WindowSurface extends ShadowSurfaceView {
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return new Surface();
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			// The same holder is returned each time, so the emitSurfaceChanged calls in the tests
			// reach whatever callback GhostCam added to it.
			return holder;
		}
	}

	/** Stands for the camera: the JPEG callback gets a real 640x480 JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@RealObject
		Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}

	private final File folder = new File(Environment.getExternalStorageDirectory(), "Ghost Cam");

	private static String drawn(View view) {
		// A bitmap the view's size; Robolectric's description of it lists the draw calls, which
		// the tests match as text.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return shadowOf(bitmap).getDescription();
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void idle(long ms) {
		// Advances the main looper's clock, running every task that falls due within ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void tappedGhostIsShownCentredAndDragged() {
		GhostList list = Robolectric.setupActivity(GhostList.class);
		ListView rows = (ListView) list.findViewById(R.id.lsComposer);
		assertEquals(104, rows.getAdapter().getCount());
		// The last position with padding, the first without it, and the last row.
		int[] positions = { 8, 9, 103 };
		int[] ghosts = { R.drawable.ghost09, R.drawable.ghost10, R.drawable.ghost104 };
		for (int i = 0; i < positions.length; i++) {
			ImageView row = (ImageView) rows.getAdapter().getView(positions[i], null, rows);
			assertEquals(ghosts[i], shadowOf(row.getDrawable()).getCreatedFromResId());
		}
		// Position 4 is stored in GhostList.posicion, which the GhostCam created next reads, hence
		// ghost05.
		rows.performItemClick(null, 4, 4);
		assertEquals(GhostCam.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		GhostCam cam = Robolectric.setupActivity(GhostCam.class);
		View ghost = ((RelativeLayout) cam.findViewById(R.id.root)).getChildAt(1);
		String before = drawn(ghost);
		assertTrue(before, before.contains("drawable/ghost05"));
		// 320x470 view, 120x140 ghost: centred at (100, 165).
		assertTrue(before, before.endsWith("translate 100.0 165.0]]"));
		// A drag of 30 px right and 10 px up moves the translate from (100, 165) to (130, 155).
		touch(ghost, MotionEvent.ACTION_DOWN, 100, 100);
		touch(ghost, MotionEvent.ACTION_MOVE, 130, 90);
		touch(ghost, MotionEvent.ACTION_UP, 130, 90);
		String after = drawn(ghost);
		assertTrue(after, after.endsWith("translate 130.0 155.0]]"));
	}

	/** Two fingers on a horizontal line through the view's centre, spread apart from each other. */
	private static MotionEvent twoFingers(int action, float spread) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[1].id = 1;
		at[0].x = 160 - spread / 2;
		at[1].x = 160 + spread / 2;
		at[0].y = at[1].y = 235;
		return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchScalesGhostAndRemainingFingerDragsOn() {
		GhostCam cam = Robolectric.setupActivity(GhostCam.class);
		View ghost = ((RelativeLayout) cam.findViewById(R.id.root)).getChildAt(1);
		// The first finger lands where twoFingers puts pointer 0 for a spread of 200, at 160 - 100
		// = 60, so adding the second finger does not move it.
		touch(ghost, MotionEvent.ACTION_DOWN, 60, 235);
		// Pointer index 1 is in the action bits: the second finger goes down at 260.
		ghost.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200));
		// The fingers stay symmetric about the view centre, and the drag logic ignores two-finger
		// moves, so dx and dy stay 0 while the spread widens.
		ghost.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 240));
		ghost.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 480));
		// Twice the span: twice the size, still centred at (160 - 120, 235 - 140).
		String pinched = drawn(ghost);
		assertTrue(pinched, pinched.contains("scale=2.0 2.0") && pinched.endsWith("translate 40.0 95.0]]"));
		// The first finger lifts; the second, at x = 400, drags on from where it is.
		ghost.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, 480));
		// The 10 px move adds 10 to dx, so translate x goes from 40 to 50.
		touch(ghost, MotionEvent.ACTION_MOVE, 410, 235);
		String dragged = drawn(ghost);
		assertTrue(dragged, dragged.endsWith("translate 50.0 95.0]]"));
	}

	@Test
	public void shutterSavesPhotoWithGhost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Background work of AsyncTasks runs at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GhostCam cam = Robolectric.setupActivity(GhostCam.class);
		SurfaceView preview = (SurfaceView) cam.findViewById(R.id.preview);
		((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).emitSurfaceChanged(0, 800, 480);
		RelativeLayout root = (RelativeLayout) cam.findViewById(R.id.root);
		View foto = root.getChildAt(6);

		// Down then up inside the button is a press; the shutter sound then plays, and the button
		// is hidden and disabled.
		touch(foto, MotionEvent.ACTION_DOWN, 5, 5);
		touch(foto, MotionEvent.ACTION_UP, 5, 5);
		assertTrue(shadowOf((android.media.SoundPool) ReflectionHelpers.getField(cam, "soundPool"))
				.wasResourcePlayed(R.raw.shutter));
		assertEquals(View.GONE, foto.getVisibility());
		assertFalse(foto.isEnabled());

		// After 500 ms the save has been reported and children 3 to 6 are visible again.
		idle(500);
		assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());
		for (int i = 3; i <= 6; i++)
			assertEquals(View.VISIBLE, root.getChildAt(i).getVisibility());
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("ghost\\d+\\.jpg"));
		// 800x600 is the smallest picture size covering the 800x480 surface.
		Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(800, photo.getWidth());
		assertEquals(600, photo.getHeight());
		assertFalse(foto.isEnabled());
		// Still disabled at 500 ms, and enabled by 3000 ms after the press.
		idle(2500);
		assertTrue(foto.isEnabled());
	}

	@Test
	public void photoIsSavedWhenScreenIsLeftDuringSave() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<Runnable> saves = new ArrayList<Runnable>();
		// Keeps each background save instead of running it, so it can run after the activity is
		// gone.
		ShadowPausedAsyncTask.overrideExecutor(saves::add);
		ActivityController<GhostCam> controller = Robolectric.buildActivity(GhostCam.class).setup();
		SurfaceView preview = (SurfaceView) controller.get().findViewById(R.id.preview);
		((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).emitSurfaceChanged(0, 800, 480);
		View foto = ((RelativeLayout) controller.get().findViewById(R.id.root)).getChildAt(6);
		touch(foto, MotionEvent.ACTION_DOWN, 5, 5);
		touch(foto, MotionEvent.ACTION_UP, 5, 5);
		// The save runs only after destroy and must still write the file.
		controller.pause().stop().destroy();
		saves.get(0).run();
		assertEquals(1, folder.listFiles().length);
	}

	@Test
	public void shutterWithoutSdCardSavesNothing() {
		GhostCam cam = Robolectric.setupActivity(GhostCam.class);
		View foto = ((RelativeLayout) cam.findViewById(R.id.root)).getChildAt(6);
		// Lifted outside the button: no photo is tried.
		touch(foto, MotionEvent.ACTION_DOWN, 5, 5);
		touch(foto, MotionEvent.ACTION_UP, -5, 5);
		assertEquals(0, ShadowToast.shownToastCount());
		touch(foto, MotionEvent.ACTION_DOWN, 5, 5);
		touch(foto, MotionEvent.ACTION_UP, 5, 5);
		// Storage state is left at Robolectric's default here, which GhostCam treats as no card:
		// it shows a message, keeps the shutter visible and creates no folder.
		assertEquals("Insert sd card, please.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, foto.getVisibility());
		assertFalse(folder.exists());
	}

	@Test
	public void ledTogglesTorch() {
		GhostCam cam = Robolectric.setupActivity(GhostCam.class);
		ToggleButton led = (ToggleButton) ((RelativeLayout) cam.findViewById(R.id.root)).getChildAt(3);
		// The private camera field, read by reflection; its parameters show the flash mode.
		Camera camera = ReflectionHelpers.getField(cam, "camera");
		led.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		led.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void galleryButtonNeedsAJpg() throws IOException {
		GhostCam cam = Robolectric.setupActivity(GhostCam.class);
		View gallery = ((RelativeLayout) cam.findViewById(R.id.root)).getChildAt(5);
		folder.mkdirs();
		// A folder holding only a non-JPEG file counts as empty, so a message shows and no Gallery
		// starts.
		new File(folder, "note.txt").createNewFile();
		gallery.performClick();
		assertEquals("No photos yet!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(cam).getNextStartedActivity());
		new File(folder, "ghost1.jpg").createNewFile();
		gallery.performClick();
		assertEquals(Gallery.class.getName(), shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backButtonAndKeyFinish() {
		GhostCam cam = Robolectric.setupActivity(GhostCam.class);
		((RelativeLayout) cam.findViewById(R.id.root)).getChildAt(4).performClick();
		assertTrue(cam.isFinishing());
		cam = Robolectric.setupActivity(GhostCam.class);
		cam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(cam.isFinishing());
	}
}
