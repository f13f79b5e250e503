/*
 * Routes CaulyInterstitialAd events back to the wrapper's BaseInterstitial owner. A received free
 * ad counts as a miss and moves to the next entry. A charged ad is stored on the wrapper, then
 * shown at once or reported as loaded, as direct says. A failure to receive also tries the next
 * entry, and closing the ad reports onAdClosed.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.JsonRequester;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;

class CaulyListener implements CaulyInterstitialAdListener {
	final CaulyInterstitial owner;
	
	CaulyListener(CaulyInterstitial owner) {this.owner = owner;}
	
	@Override
    public void onReceiveInterstitialAd(CaulyInterstitialAd ad, boolean isChargeAd) {
        // 광고 정보 수신 성공

        if (!isChargeAd) {
            // 무료 광고에 대한 수신 처리
	        JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "InterstitialCauly free interstitial AD received.");
	        owner.owner.tryNextAd("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
        } else {        	
        	JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "normal interstitial AD received.");
        	// Stored before showAd runs, because BaseInterstitial.showAd reaches
        	// CaulyInterstitial.showAd, which shows only a non-null ad.
        	owner.ad = ad;
            // 보여줄 수 있는 광고에 대한 수신 처리
            if(owner.direct) {
            	owner.owner.showAd();    
            } else {
          	  owner.owner.notifyLoaded();
            }           
        }
        
        // Written for both free and charged ads.
        JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "Imp call result : 200");
    }

    @Override
    public void onLeaveInterstitialAd(CaulyInterstitialAd ad) {
        // 사용자가 광고를 클릭하여 대기 상태로 들어감
    	JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onLeaveInterstitialAd");
    }

    @Override
    public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd ad, int errorCode, String errorMsg) {
        // 광고 정보 수신 실패
    	JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onFailedToReceiveInterstitialAd");
	    owner.owner.tryNextAd("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
    }
    
    @Override
	public void onClosedInterstitialAd(CaulyInterstitialAd ad) {
    	//닫기 버튼 눌름
    	JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onClosedInterstitialAd");
    	owner.owner.notifyClosed();
    }
}
