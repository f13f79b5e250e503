/*
 * Loads one Mobfox interstitial for a BaseInterstitial from an AdEntry's adcode and shows it on
 * request. load stores the interstitial and the direct flag before it creates the ad, because the
 * listener reads both when Mobfox calls back. Any exception during setup moves straight on to the
 * interstitial's next ad.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.JsonRequester;
import com.mobfox.sdk.interstitialads.InterstitialAd;

public class MobfoxInterstitialLoader {

    BaseInterstitial interstitial;
    private InterstitialAd mobfoxAd;
    boolean showOnLoad = false;

    public String load(BaseInterstitial interstitial, AdEntry entry, boolean direct) {

        this.interstitial = interstitial;
        this.showOnLoad = direct;
        try {
            mobfoxAd = new InterstitialAd(interstitial.getContext());
            mobfoxAd.setListener(new MobfoxInterstitialListener(this));
            mobfoxAd.setInventoryHash(entry.getAdcode());
            mobfoxAd.load();
        } catch (Exception e) {
            JsonRequester.logNetwork("ea03d8dd-336c-4ad3-880a-8c4eb013a6b5", "Exception loadInterstitial");
            interstitial.tryNextAd("ea03d8dd-336c-4ad3-880a-8c4eb013a6b5");
        }
        return "ea03d8dd-336c-4ad3-880a-8c4eb013a6b5";
    }

    /**
     * Does nothing until load has created the ad and Mobfox reports it ready.
     */
    public void show() {

        if (mobfoxAd != null) {

            if (mobfoxAd.isReady()) {
                mobfoxAd.show();
            }
        }
    }
}
