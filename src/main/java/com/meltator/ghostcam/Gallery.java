/*
 * Reads the Ghost Cam folder on external storage once in onCreate and shows its JPEG files as a
 * grid of cropped thumbnails. The adapter serves the photos list by position, so files added later
 * appear only when the activity is created again.
 */
package com.meltator.ghostcam;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class Gallery extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		// Every .jpg in the folder the photos are saved to; other files and folders are left out.
		final ArrayList<File> photos = new ArrayList<File>();
		File[] files = new File(Environment.getExternalStorageDirectory() + "/Ghost Cam").listFiles();
		// listFiles gives null when the folder is missing or can't be read, which leaves the grid
		// empty; the suffix test below is case-sensitive, so names ending in .JPG are skipped.
		if (files != null)
			for (int i = 0; i < files.length; i++)
				if (files[i].isFile() && files[i].getName().endsWith(".jpg"))
					photos.add(files[i]);

		((GridView) findViewById(R.id.gridview)).setAdapter(new BaseAdapter() {
			public int getCount() {
				return photos.size();
			}

			public Object getItem(int position) {
				return photos.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell already has its layout and scale type, so only the bitmap is
				// replaced; every call decodes the file again.
				ImageView thumb = (ImageView) convertView;
				if (thumb == null) {
					thumb = new ImageView(Gallery.this);
					thumb.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 200));
					thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// Thumbnails are decoded at a quarter of each side, to keep memory low.
				BitmapFactory.Options o = new BitmapFactory.Options();
				// A 4000x3000 photo, for example, decodes as 1000x750.
				o.inSampleSize = 4;
				thumb.setImageBitmap(BitmapFactory.decodeFile(photos.get(position).getPath(), o));
				return thumb;
			}
		});
	}
}
