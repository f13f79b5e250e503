// Stand-in for the AdMob SDK's com.google.android.gms.ads.InterstitialAd: no network.
// A non-empty ad unit id fills, an empty one fails with no fill; the listener is called on the main
// thread after loadAd returns (so it may be set after loadAd). show() opens a dialog with a text made
// from the ad unit id; dismissing it reports onAdClosed.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private final Context context;
	private String adUnitId = "";
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean fill = adUnitId != null && adUnitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = fill;
				if (listener == null) return;
				if (fill) listener.onAdLoaded();
				else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		new AlertDialog.Builder(context).setMessage("AdMob interstitial " + adUnitId)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (listener != null) listener.onAdClosed();
					}
				}).show();
		if (listener != null) listener.onAdOpened();
	}
}
