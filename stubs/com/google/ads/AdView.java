// Stand-in for the ad service's banner view: it keeps the banner's place in the layout and
// fetches and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fetches nothing here, unlike the library's.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
