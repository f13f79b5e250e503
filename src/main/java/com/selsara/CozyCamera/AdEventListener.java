/*
 * Keeps a reference to the exit screen so the ad callbacks can toggle its adContainer field; a
 * failure also logs the error code.
 */
package com.selsara.CozyCamera;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;

/** Ad listener of the exit screen: the ad container shows when the ad loads and hides when it fails. */
class AdEventListener extends AdListener {
	final ExitApp activity;

	AdEventListener(ExitApp activity) {
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
		activity.adContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Log.d("devstudio", "Ad failed to load : " + errorCode);
		// GONE also gives up the container's layout space, unlike INVISIBLE.
		activity.adContainer.setVisibility(View.GONE);
	}
}
