// Stand-in for the Mobfox SDK's com.mobfox.sdk.interstitialads.InterstitialAd: no network.
// A non-empty inventory hash fills, an empty one fails; the listener is called on the main thread after
// load returns. show() opens a dialog with a text made from the inventory hash.
package com.mobfox.sdk.interstitialads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Context context;
	private InterstitialAdListener listener;
	private String inventoryHash = "";
	private boolean ready;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void setInventoryHash(String inventoryHash) {
		this.inventoryHash = inventoryHash;
	}

	public void load() {
		final boolean fill = inventoryHash != null && inventoryHash.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = fill;
				if (listener == null) return;
				if (fill) listener.onInterstitialLoaded(InterstitialAd.this);
				else listener.onInterstitialFailed(InterstitialAd.this, new Exception("no fill"));
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		new AlertDialog.Builder(context).setMessage("Mobfox interstitial " + inventoryHash)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (listener != null) listener.onInterstitialClosed(InterstitialAd.this);
					}
				}).show();
		if (listener != null) listener.onInterstitialShown(this);
	}
}
