// Stand-in for the Avocarrot SDK's com.avocarrot.sdk.nativeassets.NativeAssetsAdPool: no network.
// A non-empty ad unit id fills, an empty one fails with NO_FILL; the callback is called on the main
// thread after load returns.
package com.avocarrot.sdk.nativeassets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.avocarrot.sdk.mediation.ResponseStatus;
import com.avocarrot.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.avocarrot.sdk.nativeassets.model.NativeAssets;

public class NativeAssetsAdPool {
	public static NativeAssetsAd load(Context context, final String adUnitId, NativeAssetsConfig.Builder config,
			final NativeAssetsAdCallback callback) {
		final NativeAssetsAd ad = new NativeAssetsAd();
		// onAdOpened and onAdClicked are never called here, where the SDK reports those user
		// actions.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adUnitId != null && adUnitId.length() > 0) callback.onAdLoaded(ad, new NativeAssets(adUnitId));
				else callback.onAdFailed(ad, ResponseStatus.NO_FILL);
			}
		});
		return ad;
	}
}
