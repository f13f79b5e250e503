// Stand-in for the Cauly SDK's com.fsn.cauly.CaulyInterstitialAd: no network.
// A non-empty app code fills with a charged ad, an empty one fails; the listener is called on the main
// thread after the request returns. show() opens a dialog with a text made from the app code.
package com.fsn.cauly;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class CaulyInterstitialAd {
	private CaulyAdInfo adInfo;
	private CaulyInterstitialAdListener listener;
	private Activity activity;

	public void setAdInfo(CaulyAdInfo adInfo) {
		this.adInfo = adInfo;
	}

	public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void requestInterstitialAd(Activity activity) {
		this.activity = activity;
		final boolean fill = adInfo != null && adInfo.appCode != null && adInfo.appCode.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (fill) listener.onReceiveInterstitialAd(CaulyInterstitialAd.this, true);
				else listener.onFailedToReceiveInterstitialAd(CaulyInterstitialAd.this, 200, "No filled AD");
			}
		});
	}

	public void show() {
		new AlertDialog.Builder(activity).setMessage("Cauly interstitial " + adInfo.appCode)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (listener != null) listener.onClosedInterstitialAd(CaulyInterstitialAd.this);
					}
				}).show();
	}
}
