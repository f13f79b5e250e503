/*
 * Receives Mobfox interstitial callbacks for one MobfoxInterstitialLoader and relays them to the
 * loader's interstitial field. Loaded, failed and closed events drive that interstitial: a failure
 * hands off to tryNextAd with the same identifier string the loader returns, and a close goes to
 * notifyClosed. Finished, clicked and shown events are only logged.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.JsonRequester;

class MobfoxInterstitialListener implements com.mobfox.sdk.interstitialads.InterstitialAdListener {
    /**
     * Both showOnLoad and interstitial are read from the loader on each callback, so the loader's
     * load must have stored them before Mobfox calls back.
     */
    final MobfoxInterstitialLoader owner;

    MobfoxInterstitialListener(MobfoxInterstitialLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onInterstitialLoaded(com.mobfox.sdk.interstitialads.InterstitialAd mobfoxAd) {
        JsonRequester.logNetwork("ea03d8dd-336c-4ad3-880a-8c4eb013a6b5", "onInterstitialLoaded()");
        // With the loader's showOnLoad set, the ad is shown at once; otherwise it is only reported
        // as loaded.
        if (owner.showOnLoad) {
            owner.interstitial.showAd();
        } else {
            owner.interstitial.notifyLoaded();
        }
    }

    @Override
    public void onInterstitialFailed(com.mobfox.sdk.interstitialads.InterstitialAd iad, Exception exception) {
        JsonRequester.logNetwork("ea03d8dd-336c-4ad3-880a-8c4eb013a6b5", "onInterstitialFailed()" + exception.getMessage());
        owner.interstitial.tryNextAd("ea03d8dd-336c-4ad3-880a-8c4eb013a6b5");
    }

    @Override
    public void onInterstitialClosed(com.mobfox.sdk.interstitialads.InterstitialAd iad) {
        JsonRequester.logNetwork("ea03d8dd-336c-4ad3-880a-8c4eb013a6b5", "onInterstitialClosed()");
        owner.interstitial.notifyClosed();
    }

    @Override
    public void onInterstitialFinished() {
        JsonRequester.logNetwork("ea03d8dd-336c-4ad3-880a-8c4eb013a6b5", "onInterstitialFinished()");
    }

    @Override
    public void onInterstitialClicked(com.mobfox.sdk.interstitialads.InterstitialAd iad) {
        JsonRequester.logNetwork("ea03d8dd-336c-4ad3-880a-8c4eb013a6b5", "onInterstitialClicked()");
    }

    @Override
    public void onInterstitialShown(com.mobfox.sdk.interstitialads.InterstitialAd iad) {
        JsonRequester.logNetwork("ea03d8dd-336c-4ad3-880a-8c4eb013a6b5", "onInterstitialShown()");
    }
}
