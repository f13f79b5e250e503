/*
 * Wraps an InterstitialAd for one entry. loadAd maps the entry's gender to the request and takes
 * the ad unit from its adcode. It then starts loading, with GoogleAdListenerAdapter, which holds
 * this wrapper, as the listener. Any exception during setup hands control back to the owner's
 * tryNextAd. showAd displays the ad only once it reports loaded, so an early call does nothing.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.JsonRequester;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial {
    private InterstitialAd ad = null;
    boolean direct = false;
    BaseInterstitial owner;
    private AdEntry entry = null;
    /**
     * One listener instance is made per wrapper and is given to the ad that loadAd creates.
     */
    private AdListener listener = new GoogleAdListenerAdapter(this);

    public String loadAd(BaseInterstitial base, AdEntry entry, boolean direct) {
        try {
            this.owner = base;
            this.direct = direct;
            this.entry = entry;

            int gender = AdRequest.GENDER_UNKNOWN;
            // Gender is matched by value against AdEntry.MALE and AdEntry.FEMALE. An empty or
            // any other value leaves GENDER_UNKNOWN.
            if(!entry.getGender().equals("")) {
                if(entry.getGender().equals(AdEntry.MALE)) gender = AdRequest.GENDER_MALE;
                else if(entry.getGender().equals(AdEntry.FEMALE)) gender = AdRequest.GENDER_FEMALE;
            }

            ad = new InterstitialAd(base.getContext());
            ad.setAdUnitId(entry.getAdcode());

            AdRequest areq = new AdRequest.Builder()
                    .setGender(gender).build();

            ad.loadAd(areq);
            ad.setAdListener(listener);
        } catch (Exception e) {
            JsonRequester.logNetwork("41350b05-4415-44b2-8e17-b5fe52d1bd6e","Exception loadInterstitial");
            owner.tryNextAd("41350b05-4415-44b2-8e17-b5fe52d1bd6e");
        }

        // Returns the same type key that BaseInterstitial.loadAd uses to create this wrapper,
        // whether or not loading started.
        return "41350b05-4415-44b2-8e17-b5fe52d1bd6e";
    }

    public void showAd() {
        if(ad != null && ad.isLoaded()) {
            ad.show();
        }
    }
}
