// Stand-in for Google's ad SDK (com.google.android.gms.ads.AdListener): the callbacks Main overrides.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdClosed() {
	}

	public void onAdLoaded() {
	}
}
