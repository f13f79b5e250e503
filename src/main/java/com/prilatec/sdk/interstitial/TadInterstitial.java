/*
 * Loads an AdInterstitial for one entry, using its adcode as the client id and a TadListener that
 * handles the result. The ad is built only from an Activity context. Any exception from setup or
 * from loadAd makes the owner try its next entry. TadListener shows the ad itself once it is
 * ready.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.JsonRequester;
import com.skplanet.tad.AdInterstitial;
import com.skplanet.tad.AdInterstitialListener;

public class TadInterstitial {
    AdInterstitial ad = null;
    boolean direct = false;
    BaseInterstitial owner;
    private AdEntry entry = null;
    private AdInterstitialListener listener = new TadListener(this);

    public String loadAd(BaseInterstitial base, AdEntry entry, boolean direct) {
        try {
            this.owner = base;
            this.direct = direct;
            this.entry = entry;

            // Without an Activity context, ad stays null, and the load below fails.
            if (owner.getContext() instanceof Activity) {
                ad = new AdInterstitial((Activity) owner.getContext());
                ad.setClientId(entry.getAdcode());

                // Slot 3 and both auto-close options being off are fixed values, not read from the
                // entry.
                ad.setSlotNo(3);
                ad.setAutoCloseWhenNoInteraction(false);
                ad.setAutoCloseAfterLeaveApplication(false);
                ad.setListener(listener);
            }

            try {
                // Errors here are printed and the next ad is tried.
                ad.loadAd(null);
            } catch (Exception e) {
                e.printStackTrace();
                owner.tryNextAd("2da616c3-a376-4f1d-ab5e-2bb4ea5b5f2c");
            }

        } catch (Exception e) {
            JsonRequester.logNetwork("2da616c3-a376-4f1d-ab5e-2bb4ea5b5f2c", "Exception loadInterstitial");
            // This outer handler covers failures before loadAd, such as while the ad is being set
            // up.
            owner.tryNextAd("2da616c3-a376-4f1d-ab5e-2bb4ea5b5f2c");
        }

        return "2da616c3-a376-4f1d-ab5e-2bb4ea5b5f2c";
    }
}
