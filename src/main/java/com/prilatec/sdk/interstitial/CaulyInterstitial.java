/*
 * Loads a CaulyInterstitialAd for one entry through an Activity context, with a CaulyListener that
 * stores the received ad in ad and calls back into this wrapper's owner. A setup failure or a
 * context that is not an Activity moves the owner to its next entry. showAd shows whatever ad has
 * been stored.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.JsonRequester;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;

public class CaulyInterstitial {
    BaseInterstitial owner;
    CaulyInterstitialAd ad;
    CaulyInterstitialAdListener listener = new CaulyListener (this);

    boolean direct = false;
    private AdEntry entry = null;

    public String loadAd(BaseInterstitial base, AdEntry entry, boolean direct) {
        this.owner = base;
        this.direct = direct;
        this.entry = entry;
        try {
            // Without an Activity context no request is made, and the next entry is tried.
            if(owner.getContext() instanceof Activity) {
                // Targeting is fixed at "all" for both age and gender, whatever the entry holds.
                CaulyAdInfo adInfo = new CaulyAdInfoBuilder(entry.getAdcode()).age("all").gender("all").build();
                ad = new CaulyInterstitialAd();
                ad.setAdInfo(adInfo);
                ad.setInterstialAdListener(listener);

                // The request needs an Activity, which is why the context check above gates this
                // branch.
                ad.requestInterstitialAd((Activity)owner.getContext());
            } else {
                owner.tryNextAd("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
            }
        } catch (Exception e) {
            JsonRequester.logNetwork("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63","Exception loadInterstitial");
            owner.tryNextAd("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
        }

        return "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63";
    }

    public void showAd() {
        if(ad != null) {
            // 광고 보여줌
            ad.show();
        }
    }
}
