// Stand-in for the AdMob SDK's com.google.android.gms.ads.AdListener: the ad event callbacks, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
