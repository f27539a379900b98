// Stand-in for Google's ad SDK (com.google.android.gms.ads.AdRequest): a request with nothing in it.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
