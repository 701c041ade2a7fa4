/*
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: a plain View where the banner
 * goes. A load is answered as InterstitialAd answers it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private final InterstitialAd loader;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loader = new InterstitialAd(context);
	}

	public void setAdListener(AdListener adListener) {
		loader.setAdListener(adListener);
	}

	public void loadAd(AdRequest request) {
		loader.loadAd(request);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
