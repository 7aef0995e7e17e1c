/*
 * onCreate lays a GesturesView carrying the current ghost over the photo ImageView. button1 asks
 * another app for an image, onActivityResult decodes it into that ImageView, and button2 renders
 * the whole frame to a JPEG. The ghost is fixed when the screen is created, from
 * GhostList.posicion at that moment.
 */
package com.meltator.ghostcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meltator.utils.GesturesView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Adds the ghost last chosen in GhostList to a photo the user picks, and saves both beside the
 * photos GhostCam takes.
 */
public class PhotoEdit extends Activity {
	/**
	 * Request code sent with the pick intent and checked again when the result comes back.
	 */
	private static final int PICK_PHOTO = 1;
	private ImageView photo;
	private RelativeLayout frame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_edit);

		photo = (ImageView) findViewById(R.id.imageView1);
		// The photo and the ghost share this frame; the buttons lie outside it, so saving leaves
		// them out.
		frame = (RelativeLayout) photo.getParent();
		// Added after the photo, so it is drawn above it in the frame.
		frame.addView(new GesturesView(this,
				BitmapFactory.decodeResource(getResources(), GhostList.ghost(this, GhostList.posicion))));

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, PICK_PHOTO);
			}
		});
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no drawable, nothing is written and the folder isn't created.
				if (photo.getDrawable() == null)
					Toast.makeText(PhotoEdit.this, "Choose a photo first", Toast.LENGTH_SHORT).show();
				else
					save();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without data leaves the current photo as it is.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				photo.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (IOException e) {
				Toast.makeText(PhotoEdit.this, "Can't open this photo", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void save() {
		// The cache must be on before getDrawingCache renders the frame into a bitmap; it is
		// turned off again after the try, whether the write worked or not.
		frame.setDrawingCacheEnabled(true);
		Bitmap image = frame.getDrawingCache();
		File folder = new File(Environment.getExternalStorageDirectory() + "/Ghost Cam");
		// The result of mkdirs is ignored; if the folder can't be made, opening the stream fails
		// and the catch below shows the sd card message.
		folder.mkdirs();
		try {
			OutputStream os = new FileOutputStream(new File(folder, "ghost" + Calendar.getInstance().getTimeInMillis() + ".jpg"));
			image.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
			Toast.makeText(PhotoEdit.this, "Photo saved", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(PhotoEdit.this, "Insert sd card, please.", Toast.LENGTH_SHORT).show();
		}
		frame.setDrawingCacheEnabled(false);
	}
}
