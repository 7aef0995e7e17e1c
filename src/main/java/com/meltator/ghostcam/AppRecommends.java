/*
 * Keeps its own launch count in a preferences file apart from AppRater's and has no stop flag, so
 * the dialog keeps returning and declining only closes it.
 */
package com.meltator.ghostcam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Recommends the maker's other apps on every 10th launch.
 */
public class AppRecommends {
	private final static int LAUNCHES_BETWEEN_PROMPTS = 10;

	public static void app_launched(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprecommends", Context.MODE_PRIVATE);
		int launches = prefs.getInt("launch_count", 0) + 1;
		prefs.edit().putInt("launch_count", launches).commit();
		// Launches 10, 20 and 30 give a remainder of 0 and show the dialog; launches such as 9 or
		// 11 return here.
		if (launches % LAUNCHES_BETWEEN_PROMPTS != 0)
			return;

		new AlertDialog.Builder(context)
				.setTitle("More apps")
				.setMessage("Like Ghost Cam? Try our other apps too!")
				.setPositiveButton("Show", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pub:%22ExampleStudio%22")));
					}
				})
				.setNegativeButton("Not now", null)
				.show();
	}
}
