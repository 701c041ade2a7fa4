/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: the callback that the app
 * overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
