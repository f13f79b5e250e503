// Stand-in for the T ad SDK's com.skplanet.tad.AdInterstitial: no network.
// A non-empty client id fills, an empty one fails with NO_AD; the listener is called on the main thread
// after loadAd returns. showAd() opens a dialog with a text made from the client id.
package com.skplanet.tad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class AdInterstitial {
	private final Activity activity;
	private String clientId = "";
	private AdInterstitialListener listener;
	private boolean ready;

	public AdInterstitial(Activity activity) {
		this.activity = activity;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setSlotNo(int slotNo) {
	}

	public void setAutoCloseWhenNoInteraction(boolean autoClose) {
	}

	public void setAutoCloseAfterLeaveApplication(boolean autoClose) {
	}

	public void setListener(AdInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean fill = clientId != null && clientId.length() > 0;
		if (listener != null) listener.onAdWillLoad();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = fill;
				if (listener == null) return;
				if (fill) listener.onAdLoaded();
				else listener.onAdFailed(AdRequest.ErrorCode.NO_AD);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd() {
		new AlertDialog.Builder(activity).setMessage("T ad interstitial " + clientId)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (listener != null) listener.onAdDismissScreen();
					}
				}).show();
		if (listener != null) listener.onAdPresentScreen();
	}
}
