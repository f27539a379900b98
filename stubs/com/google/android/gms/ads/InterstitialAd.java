// Stand-in for Google's ad SDK (com.google.android.gms.ads.InterstitialAd): no ad is fetched or
// shown. It is loaded as soon as it is asked for, and when shown it closes at once, so that the
// caller's own onAdLoaded and onAdClosed paths run.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private AdListener listener = new AdListener();
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		listener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		listener.onAdClosed();
	}
}
