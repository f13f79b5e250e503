package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.JsonRequester;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * An error tries the next entry, and a load shows the ad at once. Dismissal is only logged, so the
 * container listener gets neither onAdLoaded nor onAdClosed for this type.
 */
class FacebookListener implements InterstitialAdListener {
	final FacebookInterstitial owner;
				
	FacebookListener(FacebookInterstitial owner) {this.owner = owner;}
	
	@Override
    public void onInterstitialDisplayed(Ad ad) {
		JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "onInterstitialDisplayed : "+ad);
    }
    @Override
    public void onInterstitialDismissed(Ad ad) {
    	JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "onInterstitialDismissed : "+ad);
    }
    @Override
    public void onError(Ad ad, AdError error) {
      // 로드 실패 시 다음 광고를 시도함.
    	JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "onError : "+ error.getErrorMessage());
    	owner.owner.tryNextAd("9868ea6b-5afd-11e7-8214-02c31b446301");
    }
    @Override
    public void onAdLoaded(Ad ad) {
      // 광고 로드가 완료되면 바로 보여줌.
    	JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "onAdLoaded");
    	// Shows through the container without calling notifyLoaded, regardless of the direct flag.
    	owner.owner.showAd();
        JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "Imp call result : 200");
    }

    @Override
    public void onAdClicked(Ad ad) {
    	
    }
    @Override
    public void onLoggingImpression(Ad ad) {
    }    
}
