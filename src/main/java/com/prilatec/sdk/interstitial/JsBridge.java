/*
 * Exposes closeBtnClick to page JavaScript, which finishes the Activity that registered the
 * bridge.
 */
package com.prilatec.sdk.interstitial;

import android.webkit.JavascriptInterface;

class JsBridge {

	final InterstitialAdopActivity activity;

	JsBridge(InterstitialAdopActivity activity) {		
		this.activity = activity;		
	}

	@JavascriptInterface
	public void closeBtnClick() {
		activity.finish();
	}
}
