/*
 * Forwards Google Mobile Ads interstitial callbacks to the owner of the AdmobInterstitial host,
 * logging each one. On load it shows the ad at once when host.direct is set, or else only reports
 * it loaded. A load failure passes control to the owner's tryNextAd, and a close goes to
 * notifyClosed.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.JsonRequester;
import com.google.android.gms.ads.AdListener;

class GoogleAdListenerAdapter extends AdListener {
    final AdmobInterstitial host;

    GoogleAdListenerAdapter(AdmobInterstitial host) {
        this.host = host;
    }

    @Override
    public void onAdLoaded() {
        JsonRequester.logNetwork("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "onAdLoaded");
        if(host.direct) {
            host.owner.showAd();
        }
        else
            host.owner.notifyLoaded();
        JsonRequester.logNetwork("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "Imp call result : 200");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        JsonRequester.logNetwork("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "onAdFailedToLoad");
        host.owner.tryNextAd("41350b05-4415-44b2-8e17-b5fe52d1bd6e");
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        JsonRequester.logNetwork("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "onAdClosed");
        host.owner.notifyClosed();
    }
}
