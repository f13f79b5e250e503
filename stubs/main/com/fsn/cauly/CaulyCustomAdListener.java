// Stand-in for the Cauly SDK's com.fsn.cauly.CaulyCustomAdListener: results of a custom (native) ad request.
package com.fsn.cauly;

public interface CaulyCustomAdListener {
	void onShowedAd();

	void onFailedAd(int errorCode, String errorMessage);

	void onLoadedAd(boolean isChargeable);

	void onClikedAd();
}
