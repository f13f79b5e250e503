package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.JsonRequester;
import com.facebook.ads.InterstitialAd;

/**
 * Wrapper around InterstitialAd. FacebookListener shows the ad as soon as it loads when direct is
 * set, and otherwise only reports it as loaded.
 */
public class FacebookInterstitial {
    private InterstitialAd ad;
    boolean direct = false;
    BaseInterstitial owner;

    public String loadAd(BaseInterstitial base, AdEntry entry, boolean direct) {
        this.owner = base;
        this.direct = direct;
        try {
            // Any error while creating or loading skips to the next entry.
            ad = new InterstitialAd(base.getContext(), entry.getAdcode());
            ad.setAdListener(new FacebookListener(this));

            ad.loadAd();
        } catch (Exception e) {
            JsonRequester.logNetwork("9868ea6b-5afd-11e7-8214-02c31b446301","Exception loadInterstitial");
            owner.tryNextAd("9868ea6b-5afd-11e7-8214-02c31b446301");
        }

        return "9868ea6b-5afd-11e7-8214-02c31b446301";
    }

    public void showAd() {
        if(ad != null) {
            ad.show();
        }
    }
}
