package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.JsonRequester;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * An error tries the next entry, and a load shows the ad at once or reports it as loaded, as
 * direct says. Dismissal reaches the container listener as onAdClosed.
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
    	owner.owner.notifyClosed();
    }
    @Override
    public void onError(Ad ad, AdError error) {
      // 로드 실패 시 다음 광고를 시도함.
    	JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "onError : "+ error.getErrorMessage());
    	owner.owner.tryNextAd("9868ea6b-5afd-11e7-8214-02c31b446301");
    }
    @Override
    public void onAdLoaded(Ad ad) {
      // 광고 로드가 완료되면 direct일 때 바로 보여주고, 아니면 로드를 알림.
    	JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "onAdLoaded");
    	if (owner.direct) {
    		owner.owner.showAd();
    	} else {
    		owner.owner.notifyLoaded();
    	}
        JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301", "Imp call result : 200");
    }

    @Override
    public void onAdClicked(Ad ad) {
    	
    }
    @Override
    public void onLoggingImpression(Ad ad) {
    }    
}
