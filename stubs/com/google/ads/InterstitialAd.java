// Stand-in for the ad service's full-screen ad: it fetches nothing and shows nothing.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd {
	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Shows nothing, unlike the library.
	 */
	public void show() {
	}
}
