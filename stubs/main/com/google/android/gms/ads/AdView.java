// Stand-in for the AdMob SDK's com.google.android.gms.ads.AdView: a banner that "loads" without network.
// A non-empty ad unit id fills (a text made from the id is shown), an empty one fails with no fill;
// the listener is called on the main thread after loadAd returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private String adUnitId = "";
	private AdSize adSize;
	private AdListener listener;
	private boolean paused;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean fill = adUnitId != null && adUnitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (destroyed) return;
				if (fill) {
					removeAllViews();
					TextView text = new TextView(getContext());
					text.setText("Ad " + adUnitId);
					text.setGravity(Gravity.CENTER);
					addView(text);
				}
				if (listener == null) return;
				if (fill) listener.onAdLoaded();
				else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
		removeAllViews();
	}
}
