// Plain stand-in for the ad network's ad request, which no reachable registry serves: it carries
// nothing, since the stand-in AdView loads no ads.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
