/*
 * Shows 104 ghost drawables in a list, each found by name through ghost(); a tap stores its
 * position in the static posicion and opens GhostCam with a fade. PhotoEdit loads its ghost
 * through the same ghost(), so both screens map a position to the same drawable.
 */
package com.meltator.ghostcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class GhostList extends Activity {
	/** The ghost last tapped, 0 for ghost01. GhostCam and PhotoEdit read it. */
	static int posicion = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);

		ListView list = (ListView) findViewById(R.id.lsComposer);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				// Must match the number of ghostNN drawables; getIdentifier returns 0 for a name
				// with no resource.
				return 104;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.item_composer, parent, false);
				((ImageView) convertView.findViewById(R.id.lImage)).setImageResource(ghost(GhostList.this, position));
				return convertView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before startActivity, so the opened screen finds the new value when it is
				// created.
				posicion = position;
				startActivity(new Intent(GhostList.this, GhostCam.class));
				overridePendingTransition(R.anim.fadeout, R.anim.fadein);
			}
		});
	}

	/** The drawable of the ghost at this position: ghost01 for 0, ghost104 for 103. */
	static int ghost(Context context, int position) {
		// Only positions 0 to 8 get the extra zero: 8 gives "ghost0" + 9 = ghost09, while 9 gives
		// "ghost" + 10 = ghost10.
		return context.getResources().getIdentifier((position < 9 ? "ghost0" : "ghost") + (position + 1), "drawable",
				context.getPackageName());
	}
}
