/*
 * Checks Gallery's file filter and PhotoEdit's pick-then-save flow against the Ghost Cam folder.
 * Each test starts from empty storage, so the folder's contents and existence can be asserted
 * exactly.
 */
package com.meltator.ghostcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryPhotoEditTest {
	private final File folder = new File(Environment.getExternalStorageDirectory(), "Ghost Cam");

	@Test
	public void galleryShowsOneCellPerJpg() throws IOException {
		folder.mkdirs();
		new File(folder, "ghost1.jpg").createNewFile();
		new File(folder, "ghost2.jpg").createNewFile();
		// note.txt fails the suffix test and old.jpg is a directory that fails isFile, which
		// leaves a count of 2.
		new File(folder, "note.txt").createNewFile();
		new File(folder, "old.jpg").mkdir();
		Gallery gallery = Robolectric.setupActivity(Gallery.class);
		assertEquals(2, ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void pickedPhotoIsSavedWithTheGhost() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = File.createTempFile("picked", ".jpg");
		// A real 64x48 JPEG, so PhotoEdit's decode yields a bitmap and the ImageView gets a
		// drawable.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		PhotoEdit edit = Robolectric.setupActivity(PhotoEdit.class);

		edit.findViewById(R.id.button1).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Hands the activity the result as if the chooser had returned this file, which runs its
		// onActivityResult.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertNotNull(((ImageView) edit.findViewById(R.id.imageView1)).getDrawable());

		edit.findViewById(R.id.button2).performClick();
		assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());
		File[] saved = folder.listFiles();
		// Exactly one file: the folder did not exist before, and save created it.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("ghost\\d+\\.jpg"));
	}

	@Test
	public void saveWithoutPhotoWritesNothing() {
		PhotoEdit edit = Robolectric.setupActivity(PhotoEdit.class);
		edit.findViewById(R.id.button2).performClick();
		assertEquals("Choose a photo first", ShadowToast.getTextOfLatestToast());
		// The no-photo branch returns before mkdirs, so not even the folder appears.
		assertFalse(folder.exists());
	}
}
