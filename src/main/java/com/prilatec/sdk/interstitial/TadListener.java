/*
 * Forwards AdInterstitial results to the TadInterstitial's owner. A failure tries the next entry.
 * A load that is ready shows the ad at once and then calls the owner's showAd or reports it as
 * loaded, as direct says. Errors while showing are only printed, and the other callbacks do
 * nothing.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.JsonRequester;
import com.skplanet.tad.AdInterstitialListener;
import com.skplanet.tad.AdRequest;

class TadListener implements AdInterstitialListener {
	final TadInterstitial owner;

	TadListener(TadInterstitial owner) {
		this.owner = owner;
	}

	@Override
	public void onAdFailed(AdRequest.ErrorCode errorcode) {
		// 광고 로딩에 실패 했을 때 호출 됩니다.
		JsonRequester.logNetwork("2da616c3-a376-4f1d-ab5e-2bb4ea5b5f2c", "interstitial onAdFailed " + errorcode);
		owner.owner.tryNextAd("2da616c3-a376-4f1d-ab5e-2bb4ea5b5f2c");
	}

	@Override
	public void onAdLoaded() {
		// 광고 로딩에 성공했습니다.
		JsonRequester.logNetwork("2da616c3-a376-4f1d-ab5e-2bb4ea5b5f2c", "interstitial onAdLoaded");
		if (owner.ad.isReady()) {
			try {
				owner.ad.showAd();
				if (owner.direct) {
					owner.owner.showAd();
				} else {
					owner.owner.notifyLoaded();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAdDismissScreen() {
	}

	@Override
	public void onAdLeaveApplication() {
	}

	@Override
	public void onAdPresentScreen() {
	}

	@Override
	public void onAdWillLoad() {
	}
}
