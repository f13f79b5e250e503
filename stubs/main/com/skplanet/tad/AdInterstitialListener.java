// Stand-in for the T ad SDK's com.skplanet.tad.AdInterstitialListener.
package com.skplanet.tad;

public interface AdInterstitialListener {
	void onAdFailed(AdRequest.ErrorCode errorCode);

	void onAdLoaded();

	void onAdDismissScreen();

	void onAdLeaveApplication();

	void onAdPresentScreen();

	void onAdWillLoad();
}
