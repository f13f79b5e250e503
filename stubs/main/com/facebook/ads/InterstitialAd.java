// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.InterstitialAd: no network.
// A non-empty placement id fills, an empty one fails with NO_FILL; the listener is called on the main
// thread after loadAd returns. show() opens a dialog with a text made from the placement id.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final Context context;
	private final String placementId;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		final boolean fill = placementId != null && placementId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = fill;
				if (listener == null) return;
				if (fill) listener.onAdLoaded(InterstitialAd.this);
				else listener.onError(InterstitialAd.this, AdError.NO_FILL);
			}
		});
	}

	public boolean show() {
		if (!loaded) return false;
		new AlertDialog.Builder(context).setMessage("Facebook interstitial " + placementId)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
					}
				}).show();
		if (listener != null) listener.onInterstitialDisplayed(this);
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
